/*
 * Asks for a storage name and saves a new SVP probe configuration. The name defaults to
 * StorageType plus "_" plus the installer's serial number. On a submitted Next, the step checks
 * that the name is present and valid, then checks it against every SVP*.properties file in the
 * probe config folder, then writes the properties file. These run in that order, and any failure
 * returns false, so the step stays open and no later check runs. The saved file combines fields
 * gathered by earlier steps with installer values, and its name is built from the site's
 * CustomerName and the SVP IP. Cancel deletes the raidcom instance first.
 */
package unnamed;

import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.apache.click.control.TextField;

public class StorageNameStep extends WizardStep {

	private static final long serialVersionUID = 1L;
	Locale locale = wizardData.getLocale();

	private TextField storageNameField = new TextField("storageName",
			AppMessages.get(locale, "PADUL_STORAGE_NAME"), true);
	/**
	 * StorageType "T1" with serial 12345 gives "T1_12345". A missing StorageType gives
	 * "null_12345" through string concatenation.
	 */
	String defaultStorageName = wizardData.getFieldValue("StorageType", null)+"_"+RaidcomInstaller.getSerialNumber();

	public StorageNameStep(WizardPage wizardPage, WizardStepDef wizardStepDef,
			WizardData wizardData) {
		super(wizardPage, wizardStepDef, wizardData);
	}

	/** Init the storage name page. */
	public void onInit() {
		super.onInit();

		// The entered name must be 2 to 64 characters long.
		storageNameField.setMinLength(2);
		storageNameField.setMaxLength(64);
		// The field is already required through the constructor's third argument; this call only
		// reads that flag.
		storageNameField.isRequired();
		storageNameField.setValue(defaultStorageName);
		storageNameField.setTitle(AppMessages.get(locale,"PADUL_PLEASE_ENTER_A_DESCRIPTIVE_NAME"));
		form.add(storageNameField);
		}

	@Override
	protected boolean onNext() {
		
		  // Outside a form submission the checks are skipped and the wizard moves on directly.
		  if (form.isFormSubmission()) { 
			  if
		  (FileMover.isEmpty(storageNameField.getValue()) || !storageNameField.isValid()) { 
			  return false; 
			  }
		  // Uniqueness is checked before saving, so no file is written when the name clashes.
		  if(!isStorageNameUnique())
			  return false; 
		  if(!saveProbeConfig())
			  return false; 
			  }
		 
		return super.onNext();
	}

	private boolean saveProbeConfig() {
		Properties prop = new Properties();
		// The trimmed IP is used both as a property value and as part of the file name.
		String ipAddress = wizardData.getFieldValue("SVPIP", null).trim();
		

		prop.setProperty("StorageType",
				wizardData.getFieldValue("StorageType", null));
		
		prop.setProperty("SVPIP", ipAddress);
		prop.setProperty("Username", wizardData.getFieldValue("Username", null));
		prop.setProperty("Password", wizardData.getFieldValue("Password", null));
		prop.setProperty("SVPTimeZone", wizardData.getFieldValue("Timezone", null));
		prop.setProperty("StorageName", wizardData.getFieldValue("storageName", null));
		prop.setProperty("RaidcomVersion", String.valueOf(RaidcomInstaller.getRaidcomVersion()));
		prop.setProperty("MicroVersion", String.valueOf(RaidcomInstaller.getMicroVersion()));
		prop.setProperty("InstanceNumber", String.valueOf(RaidcomInstaller.getInstanceNumber()));
		
		String serialNumber = wizardData.getFieldValue("SerialNumber", null);
		// When no serial number was entered, the installer's serial number is stored instead.
		if(FileMover.isEmpty(serialNumber))
			serialNumber = String.valueOf(RaidcomInstaller.getSerialNumber());
		prop.setProperty("SerialNumber", serialNumber);
		
		String alias = "";
		// If the site properties cannot be read or hold no CustomerName, alias stays "" and the
		// file name becomes "SVP__<ip>.properties".
		try {
			alias = SiteConfig.getProperties().getProperty("CustomerName", "");
		} catch (Exception e) {
			AppLogger.trace(e,"",new Object[]{""});
		}
		prop.setProperty("SiteName", alias);
		
		prop.setProperty("probe.perf.export.interval.secs", String.valueOf(RaidcomInstaller.getExportIntervalSecs()));
		File configFolder = FileLocations.getProbeConfigFolder();
		// Alias "SiteA" and IP a.b.c.d give SVP_SiteA_a.b.c.d.properties inside the probe config
		// folder.
		String propFile = configFolder
				.getAbsolutePath()
				+ File.separator
				+ "SVP_" + alias +"_"+ ipAddress + ".properties";
		OutputStream output = null;
		try {
			// Alias and IP come from outside this step, so a name containing separators or ".."
			// could resolve outside the folder. Such a name is rejected, and the catch below
			// reports it as a save failure.
			if (!isInsideFolder(configFolder, new File(propFile)))
				throw new IOException("Invalid probe config file name: " + propFile);
			output = new FileOutputStream(propFile);
			// Properties.store writes the "#" comment line and a timestamp line, then one
			// key=value line per property.
			prop.store(output, "#");
		} catch (Exception e) {
			// The error names the full file path that could not be written.
			form.setError(AppMessages.get(locale, "PADUR_FAILED_TO_SAVE_TO_FILE_<COL>_%S", new Object[] { propFile }));
			return false;
		} finally {
			if (output != null)
				try {
					// Close errors are ignored, because the properties have already been handed to
					// the stream.
					output.close();
				} catch (Exception e) {
				}
		}
		
		
		
		return true;
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// The trailing separator is needed because folder /cfg must not accept /cfg2/x, and
		// "/cfg2/x" does not start with "/cfg/".
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * A clash is any property value, under any key, in any SVP*.properties file that equals the
	 * entered name. Any exception, including a null listFiles() result, also returns false and
	 * keeps the step open with an error.
	 */
	private boolean isStorageNameUnique() {
		
		FileInputStream input = null;
		Properties prop = null;
		File configFolder = FileLocations.getProbeConfigFolder();
		try {
			for (
					File file : configFolder.listFiles())
			{
			 // Only files named SVP*.properties are compared, which is the naming saveProbeConfig
			 // uses.
			 if ((file.getName().startsWith("SVP"))
					 && (file.getName().endsWith(".properties"))) {
				 
			   if (file.exists())
			    {
			     prop = new Properties();
			     input = new FileInputStream(file);
			     prop.load(input);
			     // Each stream is closed right after loading. The finally block closes the last
			     // one again, and a second close has no further effect on a FileInputStream.
			     input.close();
			     Iterator iterator = prop.keySet().iterator();
			     while (iterator.hasNext())
			      if (prop.getProperty((String)iterator.next()).equals(
			       wizardData.getFieldValue("storageName", null)))
			      {
			       form.setError(AppMessages.get(
			        locale,
			        "PADUR_PROBE_WITH_SAME_NAME_IS_ALREADY_FOUND"));
			       return false;

			      }
			    }
			   }
			 }
			return true;
			}
	
	   catch (Exception e) {

		   AppLogger.trace(e, " ", new Object[] { " " });
		   form.setError(AppMessages.get(locale, "PADUR_UNKONWN_ERROR"));
		   return false;
		  }
	 
	 finally {
	   // This close covers a stream left open when load or a comparison throws.
	   if (input != null) try {
		    input.close();
	   } catch (IOException e) {

		   AppLogger.trace(e, "", new Object[] {});
	   } 
	 }
	 
	}

	protected boolean onCancel() {
		   
		   String ipAddress = wizardData.getFieldValue("SVPIP", null);
		   StringBuilder cause = new StringBuilder();
		   
		   boolean deleteInstance = RaidcomInstaller.deleteRaidcomInstance(ipAddress, RaidcomInstaller.getInstanceNumber(), cause);
		   if (!deleteInstance)
		    return false;
		   return super.onCancel();
		  }
	
	/**
	 * Returning false keeps this step from being shown again when the user clicks Previous.
	 */
	protected boolean canShowOnPreviousClick()
	  {
	    return false;
	  }
}
