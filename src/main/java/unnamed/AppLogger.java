/*
 * Every overload funnels into write(), differing only in level, category and throwable: log and
 * info write INFO under GENERAL unless a category is given, debug writes FINE, and trace writes
 * WARNING with the exception under ERROR unless a category is given.
 */
package unnamed;

import com.cs.core.AppProperties;
import com.cs.core.i18n.AppMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The application log. Each message goes through the same lookup as the UI's messages, so a key
 * is logged as its text (or as itself) formatted with the arguments.
 */
public final class AppLogger {

	private static final Logger LOGGER = Logger.getLogger("app");

	private AppLogger() {
	}

	public static void log(String message, Object... args) {
		write(Level.INFO, LogCategory.GENERAL, null, message, args);
	}

	public static void log(LogCategory category, String message, Object... args) {
		write(Level.INFO, category, null, message, args);
	}

	public static void log(LogCategory category, LogEvent event, String message, Object... args) {
		// Only an ERROR event raises the line to SEVERE; every other event, and null, stays at
		// INFO.
		write(event == LogEvent.ERROR ? Level.SEVERE : Level.INFO, category, null, message, args);
	}

	public static void info(String message, Object... args) {
		write(Level.INFO, LogCategory.GENERAL, null, message, args);
	}

	public static void info(LogCategory category, String message, Object... args) {
		write(Level.INFO, category, null, message, args);
	}

	public static void debug(String message, Object... args) {
		write(Level.FINE, LogCategory.GENERAL, null, message, args);
	}

	public static void trace(Throwable e, String message, Object... args) {
		write(Level.WARNING, LogCategory.ERROR, e, message, args);
	}

	public static void trace(Throwable e, LogCategory category, String message, Object... args) {
		write(Level.WARNING, category, e, message, args);
	}

	private static void write(Level level, LogCategory category, Throwable e, String message, Object... args) {
		// The level check comes first so the bundle lookup and formatting are skipped when the
		// level is off. With no arguments the text is not formatted, so "Cannot read the site
		// settings" is logged as written, after a prefix such as "[ERROR] ".
		if (LOGGER.isLoggable(level)) {
			LOGGER.log(level, "[" + category + "] "
					+ AppMessages.get(AppProperties.getDefaultLocale(), message, args), e);
		}
	}
}
