package unnamed;

import com.cs.core.probe.conf.ProbeConfig;

import org.apache.click.Context;

/** Tests a saved probe; the outcome's details go into the builder. */
public interface ProbeVerifiable {

	boolean test(ProbeConfig probeConfig, StringBuilder builder, Context context);
}
