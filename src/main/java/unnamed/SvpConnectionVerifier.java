/*
 * Validator that tests SVP credentials by passing StorageType, SVPIP, Username, Password and an
 * optional serial number from the wizard fields to RaidcomInstaller.testCredential. On failure it
 * sets message and status to Failed; on success it leaves both as the base class set them. The
 * per-step process does nothing, and test always returns true.
 */
package unnamed;

import com.cs.core.i18n.AppMessages;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.List;
import java.util.Locale;

import org.apache.click.Context;

public class SvpConnectionVerifier extends ProbeValidator implements
		ProbeVerifiable {

	@SuppressWarnings("deprecation")
	public SvpConnectionVerifier(WizardData wizardData,
			List<WizardRepetitiveStepData> repetitiveSteps,
			int totalProbeInstanceCount) {
		// "SVP" and the key names SiteName and SVPIP are handed to ProbeValidator along with the
		// wizard data.
		super(wizardData, repetitiveSteps, totalProbeInstanceCount,
				"SVP", new String[] { "SiteName",
						"SVPIP" });
	}

	@Override
	protected void process(WizardRepetitiveStepData repetitiveStepData)
			throws InterruptedException {
	}

	@Override
	protected void process() throws InterruptedException {
		
		AppLogger.log("Enetered SvpConnectionVerifier process()",new Object[]{});
		
		Locale locale = wizardData.getLocale();
		// Verification code

		String storageType = getFieldValue("StorageType");
		String ipAddress = getFieldValue("SVPIP").trim();
		String userName = getFieldValue("Username").trim();
		String password = getFieldValue("Password").trim();
		
		String serialNumber = getFieldValue("SerialNumber");
		// An empty serial stays 0, and "12345" becomes 12345. A non-numeric value throws
		// NumberFormatException out of process.
		int enteredSerialNumber = 0;
		if(!FileMover.isEmpty(serialNumber))
		enteredSerialNumber = Integer.parseInt(serialNumber);
		
		StringBuilder cause = new StringBuilder();
		boolean isValid = RaidcomInstaller.testCredential(storageType, ipAddress,
				userName, password, enteredSerialNumber, cause);
		if (!isValid) {
			AppLogger.log(LogCategory.SVP, "Invalid details.. credentials not matched", new Object[]{});
			// An empty cause is replaced with the generic error text, so a failure always carries
			// a message.
			if(cause.length() == 0)
				cause.append(AppMessages.get(locale, "PADUR_UNKONWN_ERROR"));
			message = cause.toString();
			status = ValidatorStatusEnum.Failed;
			return;
		}
		
		AppLogger.log("Exited SvpConnectionVerifier process()",new Object[]{});
	}

	@Override
	public boolean test(ProbeConfig probeConfig, StringBuilder builder,
			Context context) {
		
		AppLogger.debug("SVPConnectionVerifier::test() => Entered.");
		// Always returns true without checking probeConfig.
		return true;
	}

}
