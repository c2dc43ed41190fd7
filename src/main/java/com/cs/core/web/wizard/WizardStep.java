package com.cs.core.web.wizard;

import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.Locale;

import org.apache.click.control.Field;
import org.apache.click.control.Form;
import org.apache.click.control.Panel;
import org.apache.click.control.Submit;
import org.apache.click.control.TextField;

/**
 * A wizard step: a panel with the form "form" and its Next, Previous and Cancel buttons. A plain
 * step shows a text field for each field name of its definition; subclasses add their own.
 */
public class WizardStep extends Panel {

	private static final long serialVersionUID = 1L;

	protected WizardPage wizardPage;
	protected WizardStepDef wizardStepDef;
	protected WizardData wizardData;

	protected Form form = new Form("form");
	protected Submit nextButton;
	protected Submit previousButton;
	protected Submit cancelButton;

	public WizardStep(WizardPage wizardPage, WizardStepDef wizardStepDef, WizardData wizardData) {
		super("step", "/wizard-panel.htm");
		this.wizardPage = wizardPage;
		this.wizardStepDef = wizardStepDef;
		this.wizardData = wizardData;
		Locale locale = wizardData.getLocale();
		nextButton = new Submit("next", AppMessages.get(locale, "PADUL_NEXT"), this, "onNextClick");
		previousButton = new Submit("previous", AppMessages.get(locale, "PADUL_PREVIOUS"), this, "onPreviousClick");
		cancelButton = new Submit("cancel", AppMessages.get(locale, "PADUL_CANCEL"), this, "onCancelClick");
	}

	@Override
	public void onInit() {
		for (String field : wizardStepDef.getFields()) {
			String name = field.replace("?", "");
			form.add(new TextField(name, AppMessages.get(wizardData.getLocale(), name), !field.endsWith("?")));
		}
		form.add(nextButton);
		if (wizardData.getCurrentStep() > 0) {
			form.add(previousButton);
		}
		form.add(cancelButton);
		add(form);
		super.onInit();
	}

	/** Next: copies the form's values into the wizard data, then runs onNext(). */
	public boolean onNextClick() {
		for (Field field : form.getFieldList()) {
			wizardData.addFieldData(field.getName(), field.getValue() == null ? "" : field.getValue());
		}
		onNext();
		return true;
	}

	public boolean onPreviousClick() {
		if (canShowOnPreviousClick()) {
			wizardPage.showStep(wizardData.getCurrentStep() - 1);
		}
		return true;
	}

	public boolean onCancelClick() {
		onCancel();
		return true;
	}

	/**
	 * Moves on when the form is valid, the step's action succeeds and the validator it started (if
	 * any) has not failed; else stays and shows why.
	 */
	protected boolean onNext() {
		if (!form.isValid()) {
			return false;
		}
		try {
			if (wizardStepDef.getActionClass() != null) {
				WizardAction action = (WizardAction) Class.forName(wizardStepDef.getActionClass())
						.getConstructor(WizardData.class).newInstance(wizardData);
				WizardActionResult result = action.process(wizardData.getLocale());
				if (!result.getStatus()) {
					showMessage(result.getMessage());
					return false;
				}
			}
			ProbeValidator validator = wizardData.getValidator();
			if (validator != null) {
				wizardData.setValidator(null);
				validator.join();
				if (validator.getStatus() == ValidatorStatusEnum.Failed) {
					showMessage(validator.getMessage());
					return false;
				}
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		wizardPage.showStep(wizardData.getCurrentStep() + 1);
		return true;
	}

	/** Cancel: drops the wizard and goes to the home page. */
	protected boolean onCancel() {
		wizardPage.finish();
		return true;
	}

	protected boolean canShowOnPreviousClick() {
		return true;
	}

	private void showMessage(String message) {
		addModel("msg", message == null ? "" : message);
	}
}
