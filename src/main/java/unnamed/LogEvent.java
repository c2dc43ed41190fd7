package unnamed;

/** The kind of event a log line records. */
public enum LogEvent {
	INFO, TRACE, SUCCESS, ERROR, SHUTDOWN
}
