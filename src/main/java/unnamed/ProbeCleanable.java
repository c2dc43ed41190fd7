package unnamed;

import com.cs.core.probe.conf.ProbeConfig;

/** Removes what a saved probe set up; errors go into the builder. */
public interface ProbeCleanable {

	boolean cleanUp(ProbeConfig probeConfig, StringBuilder errorBuilder);
}
