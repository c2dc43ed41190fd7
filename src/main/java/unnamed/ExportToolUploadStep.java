/*
 * Decides whether an export tool file has to be uploaded for the current micro version, and
 * handles that upload. onInit reads the micro version and scans StorageMainVersion.txt in the SVP
 * runtime location. On a matching line it shows the version and clears newUploadFlag; otherwise it
 * shows the upload field and ties the Next button to the confirm script built in getHeadElements.
 * onNext reads newUploadFlag, so onInit must run first. For an upload it writes the file into an
 * "exporttool" folder under the app temp folder and records the path; otherwise it records an
 * empty path.
 */
package unnamed;

import com.cs.core.AppProperties;
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.apache.click.control.FileField;
import org.apache.click.control.Label;
import org.apache.click.element.JsScript;
import org.apache.commons.fileupload.FileItem;

public class ExportToolUploadStep extends WizardStep {

	private static final long serialVersionUID = 1L;
	/**
	 * Field initializers run after the super constructor call returns, so this reads wizardData as
	 * it is at that point.
	 */
	Locale locale = wizardData.getLocale();
	
	private FileField exportFileField = new FileField("exportFile",AppMessages.get(locale, "PADUL_UPLOAD_NEW_EXPORT_FILE"), true);
	public Label exportLocationLabel,microVersionLabel;
	/**
	 * 1 means a new upload is needed, and onInit sets 0 when the file lists the current micro
	 * version. onNext writes the value as the string "1" or "0" under "isNewUpload".
	 */
	private int newUploadFlag = 1;

	public ExportToolUploadStep(WizardPage wizardPage, WizardStepDef wizardStepDef,
			WizardData wizardData) {
		super(wizardPage, wizardStepDef, wizardData);
	}

	public void onInit() {
		super.onInit();
		
		exportFileField.setTitle(AppMessages.get(locale, "PADUL_EXPORT_TOOL_TITLE"));
		String microVersion = RaidcomInstaller.getMicroVersion();
		AppLogger.info("Micro Verrsion ", microVersion);
		try {
			String storageMainVersionFile = FileLocations.getPath(AppProperties.get("SVP.runtime.location"),"StorageMainVersion.txt");
			if(new File(storageMainVersionFile).exists())
	        {
				FileInputStream fstream = new FileInputStream(storageMainVersionFile);
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String microVersionFromFile;
				try {
					// Reading stops at the first matching line because of the break. When no line
					// matches, newUploadFlag stays 1.
					while ((microVersionFromFile = br.readLine()) != null) {
						// Only a line that is this micro version matches. A null microVersion matches
						// no line, and the upload field is then shown.
						if (microVersionFromFile.trim().equals(microVersion)) {
							microVersionLabel = new Label("microVersionLabel", AppMessages.get(locale, "PADUL_CURRENT_MICRO_CODE_VERSION<COL>_") +" "+microVersion);
							newUploadFlag=0;
							form.add(microVersionLabel);
							break;
						}
					}
				} finally {
					// Closing in finally releases the file even when readLine throws.
					br.close();
					in.close();
					fstream.close();
				}
	        }
		} catch (Exception e) {
			// A missing property, path or read error is only traced. newUploadFlag is left as it
			// was, so the upload field is shown.
			AppLogger.trace(e,"",new Object[]{""});
		}
		
		if(newUploadFlag!=0)
		{
			// handleChange asks the user to confirm. On OK, the Next and Previous buttons are
			// hidden and the submit goes ahead; on cancel, returning false stops the submit.
			nextButton.setAttribute("onclick","javascript:var res=handleChange();if(res==true){handleNext();handlePrevious();}else{return false;};");
			
			exportLocationLabel = new Label("exportToolInstallLocation", AppMessages.get(locale, "PADUL_TO_UPLOAD_EXPORT_TOOL_DEFAULT_LOCATION_<COL>")+microVersion);
			form.add(exportLocationLabel);
			form.add(exportFileField);
		}
		
		// handleCancel resets the form before the cancel request is handled.
		cancelButton.setAttribute("onclick","return handleCancel();");
	
	}

	@Override
	protected boolean onNext() {
	
		String exportFile = "";
						
		// The flag is stored before branching so that SvpExportToolVerifier can read it in both
		// cases.
		wizardData.addFieldData("isNewUpload", String.valueOf(newUploadFlag));
		if(newUploadFlag!=0)	{
			AppLogger.info("it is a newUpload", new Object[]{});
			try {
				FileItem fileItem = exportFileField.getFileItem();
				String fileNameWithPath = fileItem.getName();
				// An empty name means no file was chosen, and returning false keeps the user on
				// this step.
				if (FileMover.isEmpty(fileNameWithPath))
		                return false;
				String fileName = FileMover.getFileName(fileNameWithPath);
				File tempFolder = FileLocations.getAppTempFolder();
				String destination = FileLocations.getPath(tempFolder.getAbsolutePath(), "exporttool");
				File destinationFolder = new File(destination);
				// mkdir creates only the last folder level, under the existing temp folder.
				if (!destinationFolder.exists())
					destinationFolder.mkdir();
				File dest = FileLocations.getFile(destination, fileName);
				fileItem.write(dest);
				String path = dest.getAbsolutePath();
				wizardData.addFieldData("exportFile", path);


			} catch (Exception e) {
				AppLogger.trace(e, LogCategory.UPLOAD, "", new Object[]{});
				// The exception text is shown through the "msg" model value, and the step stays
				// open.
				addModel("msg", AppMessages.get(locale, "PADUR_EXPORT_FILE_UPLOAD_ISSUE_<COL>_%S", new Object[]{e.getMessage()}));
				return false;
			}
		}
		else
		{
			// With no upload, exportFile is stored as "", which SvpExportToolVerifier also uses
			// for a missing value.
			wizardData.addFieldData("exportFile", exportFile);
		}
		return super.onNext();
	}
	
	 protected boolean onCancel() {
		   
		   String ipAddress = wizardData.getFieldValue("SVPIP", null);
		   StringBuilder cause = new StringBuilder();
		   
		   // If the instance cannot be deleted, the user stays on the step instead of leaving the
		   // wizard.
		   boolean deleteInstance = RaidcomInstaller.deleteRaidcomInstance(ipAddress, RaidcomInstaller.getInstanceNumber(), cause);
		   if (!deleteInstance)
		    return false;
		   return super.onCancel();
		  }

	@Override
	protected boolean canShowOnPreviousClick()
	  {
	    // Returning false keeps this step from being shown again when the user clicks Previous.
	    return false;
	  }
	
	@Override
	  public List getHeadElements()
	  {
	    // The script is added only when the list is first built, so later calls return the cached
	    // list without adding it twice.
	    if (headElements == null)
	    {
	        headElements = super.getHeadElements();

	        JsScript modalWin = new JsScript("function handleChange() {"
	        		+ "return confirm('It will take few minutes to upload file. Do you want to continue?');}"
	        		+ "function handleNext(){ "
	        		+ "document.getElementById('form_next').style.visibility='hidden';}"
	        		+ "function handlePrevious(){ "
	        		+ "document.getElementById('form_previous').style.visibility='hidden';}"
	        		+ "function handleCancel(){ "
	        		+ "document.getElementById('form').reset();}");
	        headElements.add(modalWin);
	      
	    }
	    return headElements;
	  }
}
