package unnamed;

import com.cs.core.AppProperties;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

import org.apache.click.MockContainer;
import org.apache.click.Page;
import org.apache.click.servlet.MockRequest;

/**
 * Test helpers: a fresh copy of the stand-in SVP runtime (stubs/svp) in the runtime folder the
 * tests point at, requests to the web app through click-mock, and stand-in packages.
 */
final class TestSupport {

	static final File RUNTIME = new File(AppProperties.get("SVP.runtime.location"));
	static final File TEMP = new File("target/test-files").getAbsoluteFile();

	static {
		try {
			deleteTree(RUNTIME.toPath());
			deleteTree(TEMP.toPath());
			Path stubs = Paths.get("stubs/svp");
			try (Stream<Path> paths = Files.walk(stubs)) {
				for (Path path : (Iterable<Path>) paths::iterator) {
					String name = stubs.relativize(path).toString();
					if (name.isEmpty() || name.matches("array.*|[^/]*\\.(sh|pl|pm)")) {
						Files.copy(path, RUNTIME.toPath().resolve(name), StandardCopyOption.COPY_ATTRIBUTES);
					}
				}
			}
			TEMP.mkdirs();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private TestSupport() {
	}

	/** Points the probe config folder at a new, empty folder for one test. */
	static File newProbeFolder(String name) throws IOException {
		File folder = new File(TEMP, name);
		deleteTree(folder.toPath());
		folder.mkdirs();
		System.setProperty("probe.config.folder", folder.getPath());
		return folder;
	}

	/** A stand-in package: a tar archive named name holding VERSION (version) and the given empty files. */
	static File tar(String name, String version, String... files) throws Exception {
		File content = Files.createTempDirectory(TEMP.toPath(), "package").toFile();
		Files.write(new File(content, "VERSION").toPath(), (version + "\n").getBytes());
		for (String file : files) {
			new File(content, file).getParentFile().mkdirs();
			new File(content, file).createNewFile();
		}
		File archive = new File(Files.createTempDirectory(TEMP.toPath(), "upload").toFile(), name);
		new ProcessBuilder("tar", "-cf", archive.getAbsolutePath(), "-C", content.getPath(), ".")
				.inheritIO().start().waitFor();
		return archive;
	}

	static void installRaidcom(String version) throws Exception {
		if (!RaidcomInstaller.testRaidcomInstallation(tar("RMHORC", version, "usr/bin/raidqry").getParent(),
				new StringBuilder())) {
			throw new IllegalStateException("The stand-in RAIDCOM did not install");
		}
	}

	static MockContainer webApp() {
		MockContainer container = new MockContainer("src/main/webapp");
		container.start();
		return container;
	}

	/** One request to the page: parameters as name, value pairs; a File value is uploaded. */
	static Page request(MockContainer container, String path, Object... params) {
		MockRequest request = new MockRequest(Locale.getDefault(), container.getServletContext(),
				container.getSession());
		request.setAttribute("mock_mode_enabled", Boolean.TRUE);
		container.setRequest(request);
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] instanceof File) {
				container.setParameter((String) params[i], (File) params[i + 1], "application/octet-stream");
			} else {
				container.setParameter((String) params[i], (String) params[i + 1]);
			}
		}
		return container.testPage(path);
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	static void deleteTree(Path root) throws IOException {
		if (Files.exists(root)) {
			try (Stream<Path> paths = Files.walk(root)) {
				for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(path);
				}
			}
		}
	}
}
