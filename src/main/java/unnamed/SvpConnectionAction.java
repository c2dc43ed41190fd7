/*
 * Starts the SVP credential check for the wizard. If a probe with the same configuration already
 * exists, it returns a failed result with a message. Otherwise it sets an SvpConnectionVerifier as
 * the wizard's validator and starts it.
 */
package unnamed;

import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

public class SvpConnectionAction extends WizardAction {

	public SvpConnectionAction(WizardData wizardData) {
		super(wizardData);
	}

	@SuppressWarnings("deprecation")
	public WizardActionResult process(Locale locale) {
		WizardActionResult result = new WizardActionResult();
		SvpConnectionVerifier verifier = new SvpConnectionVerifier(wizardData,
				null, 1);
		
		boolean hasProbeWithSameConfiguration = verifier.hasProbeWithSameConfiguration();
		if (hasProbeWithSameConfiguration) {
		   result.setMessage(AppMessages.get(locale,
		    "PADUR_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND"));
		   result.setStatus(false);
		   return result;
		  }
		wizardData.setValidator(verifier);
		verifier.start();
		// Status true only reports that the verifier was set and started. The credential outcome
		// is held in the verifier's status and message.
		result.setStatus(true);
		return result;
	}

}
