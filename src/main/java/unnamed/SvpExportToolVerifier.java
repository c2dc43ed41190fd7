/*
 * Validator that checks the export tool install for the SVP. It passes the connection fields, the
 * isNewUpload flag and the uploaded file path recorded by ExportToolUploadStep.onNext, together
 * with the current micro version, to RaidcomInstaller.testExportToolInstaller. When that returns
 * false it sets message from the cause text and status to Failed. The per-step process does
 * nothing.
 */
package unnamed;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.List;

public class SvpExportToolVerifier extends ProbeValidator {

	@SuppressWarnings("deprecation")
	public SvpExportToolVerifier(WizardData wizardData,
			List<WizardRepetitiveStepData> repetitiveSteps,
			int totalProbeInstanceCount) {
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
		
		AppLogger.log(LogCategory.SVP, "Enetered SvpExportToolVerifier process()",new Object[]{});
		// Verification code
		
		StringBuilder cause = new StringBuilder();
		String storageType = wizardData.getFieldValue("StorageType", null);
		String ipAddress = wizardData.getFieldValue("SVPIP", null);
		String username = wizardData.getFieldValue("Username", null);
		String password = wizardData.getFieldValue("Password", null);
		// The flag holds "1" for a new upload or "0" when the current version is already listed,
		// as written by the upload step.
		String flag = wizardData.getFieldValue("isNewUpload", null);
		String exportFile = wizardData.getFieldValue("exportFile", null);
		 // A null or empty path becomes "", the same value the upload step stores when no upload
		 // is needed.
		 if(FileMover.isEmpty(exportFile)){
	            exportFile = "";
		 }
		String microVersion = RaidcomInstaller.getMicroVersion();
		boolean isInstalled = RaidcomInstaller.testExportToolInstaller(ipAddress,storageType,flag,username,password,microVersion,exportFile, cause);
		if (!isInstalled) {
			// The cause text is used as it is; unlike the connection check, there is no fallback
			// message when it is empty.
			message = cause.toString();
			status = ValidatorStatusEnum.Failed;
			return;
		}
		
		AppLogger.log(LogCategory.SVP, "Exited SvpConnectionVerifier process()",new Object[]{});

	}

}
