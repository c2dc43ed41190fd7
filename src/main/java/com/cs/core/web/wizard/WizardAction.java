package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

/** The work a wizard runs after a step's Next, named by the step's definition. */
public abstract class WizardAction {

	protected WizardData wizardData;

	public WizardAction(WizardData wizardData) {
		this.wizardData = wizardData;
	}

	public abstract WizardActionResult process(Locale locale);
}
