package com.cs.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The application's settings: a JVM system property of the same name wins, else app.properties on
 * the class path.
 */
public final class AppProperties {

	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = AppProperties.class.getResourceAsStream("/app.properties")) {
			PROPERTIES.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private AppProperties() {
	}

	public static String get(String key) {
		return System.getProperty(key, PROPERTIES.getProperty(key));
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static Locale getDefaultLocale() {
		return Locale.getDefault();
	}
}
