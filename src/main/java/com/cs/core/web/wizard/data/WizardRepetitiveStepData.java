package com.cs.core.web.wizard.data;

import java.io.Serializable;

/** The data of one pass of a step that a wizard repeats; the SVP wizard has none. */
public class WizardRepetitiveStepData implements Serializable {

	private static final long serialVersionUID = 1L;
}
