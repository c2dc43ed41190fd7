package com.cs.core.web.common;

import com.cs.core.AppProperties;

import java.util.Locale;

import org.apache.click.Page;

/**
 * Base page: renders every page inside border-template.htm with its title and head elements.
 */
public class BorderPage extends Page {

	private static final long serialVersionUID = 1L;

	public String title = "";

	protected Locale locale = AppProperties.getDefaultLocale();

	@Override
	public String getTemplate() {
		return "/border-template.htm";
	}
}
