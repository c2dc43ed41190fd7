/*
 * Gives the probe service a probe's saved properties by key, with a default when the key is
 * absent, plus two static helpers: one turning a throwable's printed stack trace, causes included,
 * into a string, and one zipping a folder's files.
 */
package unnamed;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A probe's settings for the probe service: its saved properties. */
public class ProbeSettings {

	private final ProbeConfig probeConfig;

	public ProbeSettings(ProbeConfig probeConfig) {
		this.probeConfig = probeConfig;
	}

	public String getPerfConfigVal(String key, String defaultValue) {
		return probeConfig.getProps().getProperty(key, defaultValue);
	}

	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** Zips the files of the folder (and of its subfolders when recursive) by their relative paths. */
	public static void zipDirectory(String zipPath, String folder, boolean recursive) throws IOException {
		Path root = Paths.get(folder);
		List<Path> files;
		// Depth 1 keeps only the files directly in the folder; keeping only regular files means
		// empty subfolders leave no entry. Sorting fixes the entry order.
		try (Stream<Path> walk = Files.walk(root, recursive ? Integer.MAX_VALUE : 1)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		try (OutputStream out = Files.newOutputStream(Paths.get(zipPath));
				ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Path file : files) {
				// Zip entry names use forward slashes: data/a/b.txt under folder data becomes
				// a/b.txt.
				zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
	}
}
