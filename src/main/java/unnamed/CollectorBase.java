package unnamed;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Base of a probe's collector. The status, start time and snapshot interval are appended to the
 * probe's status file as key=value lines, so reading it as properties gives the latest of each.
 */
public abstract class CollectorBase implements Runnable, ProbeSetup {

	protected volatile boolean shutdownRequested = false;
	protected volatile boolean finished = false;

	protected void updateStatus(String statusKey, boolean isError, ProbeConfig probeConfig) {
		AppLogger.log(LogCategory.CONF, isError ? LogEvent.ERROR : LogEvent.INFO, statusKey);
		record(probeConfig, "Status", statusKey);
	}

	protected void writeStartTime(Date startTime, ProbeConfig probeConfig) {
		record(probeConfig, "StartTime", String.valueOf(startTime));
	}

	protected void writeSnapshotInterval(Date snapshotStart, int intervalSecs, ProbeConfig probeConfig) {
		record(probeConfig, "SnapshotInterval", intervalSecs + " s from " + snapshotStart);
	}

	private void record(ProbeConfig probeConfig, String key, String value) {
		try (Writer writer = new FileWriter(probeConfig.getStatusFile(), true)) {
			writer.write(key + "=" + value + System.lineSeparator());
		} catch (IOException e) {
			AppLogger.trace(e, "Could not record %s in %s", key, probeConfig.getStatusFile());
		}
	}
}
