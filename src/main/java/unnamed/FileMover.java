package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Small helpers on strings and files. */
public final class FileMover {

	private FileMover() {
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** The bare file name of a path, whether it uses / or \ (as some browsers send it). */
	public static String getFileName(String path) {
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	public static void moveFile(String source, String destination) throws IOException {
		Files.move(Paths.get(source), Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
	}
}
