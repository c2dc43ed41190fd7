package unnamed;

/** The area of the application a log line belongs to. */
public enum LogCategory {
	GENERAL, ERROR, SVP, UPLOAD, CONF
}
