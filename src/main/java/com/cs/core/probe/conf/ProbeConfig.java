package com.cs.core.probe.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import unnamed.FileLocations;

/** A saved probe: its properties and the file in the probe config folder they came from. */
public class ProbeConfig {

	private static final String SUFFIX = ".properties";

	private final File file;
	private final Properties props;

	public ProbeConfig(File file) {
		this.file = file;
		this.props = load(file);
	}

	public Properties getProps() {
		return props;
	}

	public File getFile() {
		return file;
	}

	/** The file beside the properties where the probe service records the probe's status. */
	public File getStatusFile() {
		String name = file.getName();
		return new File(file.getParentFile(), name.substring(0, name.length() - SUFFIX.length()) + ".status");
	}

	/** What the probe service recorded in the status file, the latest value of each key. */
	public Properties getStatus() {
		return getStatusFile().exists() ? load(getStatusFile()) : new Properties();
	}

	/** Every saved probe of the type: each <type>*.properties of the probe config folder. */
	public static List<ProbeConfig> loadAll(String type) {
		File[] files = FileLocations.getProbeConfigFolder().listFiles(
				(folder, name) -> name.startsWith(type) && name.endsWith(SUFFIX));
		Arrays.sort(files);
		List<ProbeConfig> configs = new ArrayList<ProbeConfig>();
		for (File file : files) {
			configs.add(new ProbeConfig(file));
		}
		return configs;
	}

	private static Properties load(File file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}
}
