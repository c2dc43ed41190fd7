package unnamed;

import com.cs.core.probe.conf.ProbeConfig;

/** A probe's running part, as the probe service starts and stops it. */
public interface ProbeSetup {

	void setShutdownRequested();

	boolean isShutdownRequested();

	void onShutdownRequest();

	void markFinished(boolean result);

	boolean isFinished();

	ProbeSetup adapt(ProbeSettings probeSettings, ProbeConfig probeConfig);
}
