package unnamed;

import com.cs.core.AppProperties;

import java.io.File;

/** The application's folders, from the settings, and paths within them. */
public final class FileLocations {

	private FileLocations() {
	}

	public static String getPath(String folder, String name) {
		return getFile(folder, name).getPath();
	}

	public static File getFile(String folder, String name) {
		return new File(folder, name);
	}

	public static File getAppTempFolder() {
		return folder("app.temp.folder");
	}

	/** The folder holding the saved probes, one properties file each. */
	public static File getProbeConfigFolder() {
		return folder("probe.config.folder");
	}

	private static File folder(String key) {
		File folder = new File(AppProperties.get(key));
		folder.mkdirs();
		return folder;
	}
}
