package com.cs.core.probe.conf;

import com.cs.core.AppProperties;

/** Per-probe-type defaults: the setting <type>.<key>, else the given default. */
public final class ProbeConfigDef {

	private ProbeConfigDef() {
	}

	public static String getValue(String type, String key, String defaultValue) {
		String value = AppProperties.get(type + "." + key);
		return value == null ? defaultValue : value;
	}
}
