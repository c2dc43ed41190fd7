package com.cs.core.web.wizard;

import com.cs.core.i18n.AppMessages;
import com.cs.core.web.common.BorderPage;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.IOException;
import java.util.List;

import unnamed.AppLogger;
import unnamed.SiteConfig;

/**
 * The add-SVP-probe wizard. Its WizardData lives in the HTTP session; each request shows the
 * current step of the SVP wizard definition.
 */
public class WizardPage extends BorderPage {

	private static final long serialVersionUID = 1L;

	private static final String WIZARD_DATA = "svpWizardData";
	private static final List<WizardStepDef> STEPS = WizardStepDef.load("/svpWizard.properties");

	private WizardData wizardData;

	public WizardPage() {
		this.title = AppMessages.get(locale, "PADUD_ADD_SVP_PROBE");
	}

	@Override
	public void onInit() {
		wizardData = (WizardData) getContext().getSessionAttribute(WIZARD_DATA);
		if (wizardData == null) {
			wizardData = new WizardData(locale);
			try {
				wizardData.addFieldData("SiteName", SiteConfig.getProperties().getProperty("CustomerName", ""));
			} catch (IOException e) {
				AppLogger.trace(e, "Cannot read the site settings");
			}
			getContext().setSessionAttribute(WIZARD_DATA, wizardData);
		}
		WizardStepDef def = STEPS.get(wizardData.getCurrentStep());
		try {
			addControl((WizardStep) Class.forName(def.getStepClass())
					.getConstructor(WizardPage.class, WizardStepDef.class, WizardData.class)
					.newInstance(this, def, wizardData));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Shows the step of that index next; past the last step the wizard ends. */
	public void showStep(int index) {
		if (index >= STEPS.size()) {
			finish();
		} else {
			wizardData.setCurrentStep(index);
			setRedirect(WizardPage.class);
		}
	}

	/** Drops the wizard and goes to the home page. */
	public void finish() {
		getContext().removeSessionAttribute(WIZARD_DATA);
		setRedirect("manageLinkPage.htm");
	}
}
