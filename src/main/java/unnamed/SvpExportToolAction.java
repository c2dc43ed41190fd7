/*
 * Starts the export tool check by setting an SvpExportToolVerifier as the wizard's validator and
 * starting it. The result is always status true, because the outcome is held in the verifier's
 * status and message.
 */
package unnamed;

import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

public class SvpExportToolAction extends WizardAction {

	public SvpExportToolAction(WizardData wizardData) {
		super(wizardData);
	}

	@SuppressWarnings("deprecation")
	public WizardActionResult process(Locale locale) {
		WizardActionResult result = new WizardActionResult();
		SvpExportToolVerifier verifier = new SvpExportToolVerifier(wizardData,null, 1);
		wizardData.setValidator(verifier);
		verifier.start();
		result.setStatus(true);
		return result;
	}

}
