package com.cs.core.i18n;

import com.cs.core.AppProperties;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up the text of a message key in messages.properties and formats it with its arguments. A
 * key with no text comes back as the key itself, formatted the same way.
 */
public final class AppMessages {

	private AppMessages() {
	}

	public static String get(Locale locale, String key, Object... args) {
		ResourceBundle bundle = ResourceBundle.getBundle("messages", locale);
		String text = bundle.containsKey(key) ? bundle.getString(key) : key;
		return args.length == 0 ? text : String.format(locale, text, args);
	}

	public static Locale getDefaultAppLocale() {
		return AppProperties.getDefaultLocale();
	}
}
