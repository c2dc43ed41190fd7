/*
 * Holds one run of a wizard between requests: the locale its texts use, the field values entered
 * so far, the index of the step shown and the validator a step started. Values are kept by name,
 * so passing a step again replaces its earlier values.
 */
package com.cs.core.web.wizard.data;

import com.cs.web.probe.admin.ProbeValidator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A running wizard, kept in the HTTP session: its locale, field values, step and validator. */
public class WizardData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Locale locale;
	private final Map<String, String> fieldValues = new HashMap<String, String>();
	private int currentStep = 0;
	/**
	 * Transient, so a copy restored from the session has no validator, and WizardStep.onNext then
	 * moves on without waiting.
	 */
	private transient ProbeValidator validator;

	public WizardData(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getFieldValue(String name, String defaultValue) {
		return fieldValues.getOrDefault(name, defaultValue);
	}

	public void addFieldData(String name, String value) {
		fieldValues.put(name, value);
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	public ProbeValidator getValidator() {
		return validator;
	}

	public void setValidator(ProbeValidator validator) {
		this.validator = validator;
	}
}
