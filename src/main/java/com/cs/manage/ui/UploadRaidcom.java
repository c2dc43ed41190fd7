/*
 * Renders a form for uploading a package file, hands the saved file to RaidcomInstaller for
 * validation and installation, and reports the outcome in the msg model entry. onInit builds the
 * status line and assembles the form. getHeadElements supplies the two JavaScript functions that
 * the form's onclick and onsubmit attributes call. onSubmitClicked is the Submit listener.
 * raidcom_information is set in onInit and refreshed after a successful install.
 */
package com.cs.manage.ui;

import com.cs.core.i18n.AppMessages;
import com.cs.core.web.common.BorderPage;

import java.io.File;
import java.util.List;

import org.apache.click.control.Button;
import org.apache.click.control.FileField;
import org.apache.click.control.Form;
import org.apache.click.control.Submit;
import org.apache.click.element.JsScript;
import org.apache.commons.fileupload.FileItem;

import unnamed.AppLogger;
import unnamed.LogCategory;
import unnamed.RaidcomInstaller;
import unnamed.FileLocations;
import unnamed.FileMover;

/**
 * Page for uploading and installing a RAIDCOM package.
 */
public class UploadRaidcom extends BorderPage
{

	/**
	 * Serial Version of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Status line built by onInit and onSubmitClicked; both append a <br> tag to it.
	 */
	public String raidcom_information = "";
	public String raidcomInstallLocation = AppMessages.get(locale, "MNGUL_RAIDCOM_DEFAULT_LOCATION_<COL>");
	public String msg = null;

	/**
	 * The form name uploadRaidcom is also the prefix of the client-side id 'uploadRaidcom_Submit'
	 * that handleSubmit hides, so renaming the form or the Submit control breaks that script.
	 */
	private Form form = new Form("uploadRaidcom");
	/**
	 * The third argument true makes the field required, so form.isValid() is false when no file is
	 * chosen.
	 */
	private FileField raidcomFile = new FileField("raidcomFile"
			, AppMessages.get(locale, "MNGUL_UPLOAD_NEW_VERSION"), true);
	/**
	 * Bound to onSubmitClicked on this page, which Click invokes when this button submits the
	 * form.
	 */
	private Submit submit = new Submit("Submit",
	 AppMessages.get(locale, "MNGUL_SUBMIT"), this, "onSubmitClicked");
	private Button cancel = new Button("Cancel", AppMessages.get(locale, "MNGUL_CANCEL"));

	
	public UploadRaidcom()
	{
		this.title = AppMessages.get(locale, "MNGUD_UPLOAD_RAIDCOM");
	}

	/**
	 * @see org.apache.click.Page#onInit()
	 */
	@Override
	public void onInit()
	{
		AppLogger.log(LogCategory.GENERAL, "Inside UploadRaidcom onInit()");
		String raidcomVersion="";
		// The version stays empty unless the raidqry binary exists. Even then, getRaidcomVersion
		// returns an empty string when the version file is missing or has no value, and both cases
		// show the not-installed text.
		if (RaidcomInstaller.hasRaidcomInstalled())
		{
			raidcomVersion = RaidcomInstaller.getRaidcomVersion();
		}
		if (FileMover.isEmpty(raidcomVersion)) {
			raidcom_information = AppMessages.get(locale, "MNGUD_RAIDCOM_NOT_INSTALLED_<COL>") + "<br>" ;
		} else {
			raidcom_information = AppMessages.get(locale, "MNGUD_CURRENT_VERSION_INSTALLED<COL>_")  + " " + raidcomVersion +"<br>" ;
		}
		raidcomFile.setTitle(AppMessages.get(locale, "PADUL_RAIDCOM_TITLE"));
		// handleChange shows a confirm dialog, and returning its result cancels the submit when
		// the user declines.
		submit.setAttribute("onclick", "return handleChange();"); 
		// Hide the submit button on submit to avoid duplicate form submission.
		form.setAttribute("onsubmit", "return handleSubmit()"); 
		
		form.add(raidcomFile);
		form.add(submit);
		// Cancel is a plain button that navigates away in the browser, so it never reaches
		// onSubmitClicked.
		cancel.setOnClick("window.location.href='manageLinkPage.htm';");
		form.add(cancel);
		this.addControl(form);
	}
	
	@Override
    public List getHeadElements() {
		// Built once per page instance; later calls return the cached list, so the script is not
		// added twice.
		if (headElements == null) {
			headElements = super.getHeadElements();
			
			JsScript script =
	            new JsScript("function handleChange() {"
	                  +"return confirm('It will take few minutes to upload file. Do you want to continue?');"
	                 +"}"
	                  +"function handleSubmit(){ document.getElementById('uploadRaidcom_Submit').style.visibility='hidden';"
	                  +"}"
	                 );
			headElements.add(script);
		 }
			return headElements;
	} 
	

	/**
	 *
	 * Set an informational/error message linked to this page.
	 */
	public void setMsg(String m)
	{
		this.msg = m;
	}

	public void onGet()
	{
		// Only a message injected earlier through setMsg is published here; onSubmitClicked adds
		// its own msg to the model directly.
		if (null != this.msg)
		{
			addModel("msg", this.msg);
		}
	}

    /**
     * Event handler called when the submit button is clicked.
     * RAIDCOM file uploaded by user will be stored temporarily under the temp folder
     * Validation of RAIDCOM code is done from shell script
     * If validation is failed , we can see error message in JSP
     *
     * @return true if the form is invalid or the upload succeeded, otherwise false.
     */
    public boolean onSubmitClicked() {
        AppLogger.log(LogCategory.GENERAL, "Inside OnSubmitClicked()");
        // An invalid form, such as one with no file chosen, skips the upload entirely and returns
        // true.
        if (form.isValid()) {
            try {
                AppLogger.log(LogCategory.GENERAL, "Form is valid continue with uploading");
                FileItem fi = raidcomFile.getFileItem();
                String filename = fi.getName();
                AppLogger.log(LogCategory.GENERAL, "File name " + filename);

                // Case-sensitive suffix check on the client-supplied name: 'pkg.RMHORC' passes,
                // while 'pkg.rmhorc' or 'RMHORC.zip' is rejected before anything is written.
                if (!filename.endsWith("RMHORC")) {
                    addModel("msg", AppMessages.get(locale, "MNGUR_RAIDCOM_FILE_IS_NOT_VALID_!_SO_IT_WAS_NOT_UPLOADED_"));
                    return false;
                }

                // Whatever the upload was called, it is stored as raidcom/RMHORC under the
                // application temp folder, and it is the directory, not the file, that is passed
                // to the validator.
                String filenametemp = "RMHORC";
                String raidcomDirectory = FileLocations.getPath(FileLocations.getAppTempFolder().getAbsolutePath(), "raidcom");
                if(!new File(raidcomDirectory).exists()) {
                	// mkdir creates only the last directory level, and its boolean result is not
                	// checked.
                	new File(raidcomDirectory).mkdir();
                }
                File tempFile = FileLocations.getFile(raidcomDirectory, filenametemp);
                AppLogger.log(LogCategory.GENERAL, "Temp File name ---> " + tempFile.getName() + "temnp file path " + tempFile.getAbsolutePath());
                fi.write(tempFile);

                StringBuilder stb = new StringBuilder();
                // The installer clears stb and then fills it. On success it holds a version line
                // that this page does not display; on failure it holds an HTML error fragment or
                // nothing.
                if (RaidcomInstaller.testRaidcomInstallation(raidcomDirectory, stb)) {
                    AppLogger.log(LogCategory.GENERAL, "Installation is successfull");
                    String raidcomVersion = RaidcomInstaller.getRaidcomVersion();
                    if (!FileMover.isEmpty(raidcomVersion)) {
                        raidcom_information = AppMessages.get(locale, "MNGUD_CURRENT_VERSION_INSTALLED<COL>_") + " " + raidcomVersion + "<br>";
                    }
                    addModel("msg", AppMessages.get(locale, "MNGUM_RAIDCOM_FILE_UPLOADED_SUCCESSFULLY."));
                    return true;
                } else {
                    AppLogger.log(LogCategory.GENERAL, "Error during installation");
                    // An empty buffer means the installer could not read its error file, so a
                    // generic message is shown instead.
                    if (stb.length() == 0) {
                        addModel("msg", AppMessages.get(locale, "MNGUR_UNKNOWN_ERROR"));
                    } else {
                        addModel("msg", stb);
                    }
                    return false;
                }
            } catch (Exception e) {
                // Covers failures of fi.write and anything else thrown above; the exception text
                // fills the %S placeholder of the message.
                AppLogger.trace(e, LogCategory.ERROR, "");
                addModel("msg", AppMessages.get(locale, "MNGUR_RAIDCOM_FILE_UPLOAD_ISSUE_<COL>_%S", e.getMessage()));
                return false;
            }
        } else {
            return true;
        }

    }
}
