/*
 * Posts package archives to the upload page and checks the message and installed version it
 * renders. It then calls RaidcomInstaller's check methods directly to see their error lines come
 * back localized with zero, one or two arguments. Archives come from TestSupport.tar, whose
 * VERSION file sets the version the page reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.TestSupport.request;
import static unnamed.TestSupport.tar;

import java.io.File;
import java.nio.file.Files;

import org.apache.click.MockContainer;
import org.junit.Test;

public class UploadRaidcomTest {

	private final MockContainer webApp = TestSupport.webApp();

	private String upload(File file) {
		// Submits the upload form with the file as raidcomFile and returns the rendered HTML.
		request(webApp, "/uploadRaidcom.htm", "form_name", "uploadRaidcom", "Submit", "Submit", "raidcomFile", file);
		return webApp.getHtml();
	}

	@Test
	public void uploadInstallsThePackageAndShowsItsVersion() throws Exception {
		String html = upload(tar("RMHORC", "01-70-00", "usr/bin/raidqry"));
		assertTrue(html.contains("The RAIDCOM file was uploaded successfully."));
		assertTrue(html.contains("Current version installed: 01-70-00"));
		// The installed binary must land under /HORCM and be executable.
		assertTrue(new File("/HORCM/usr/bin/raidqry").canExecute());

		// A second upload replaces the first; a fresh page request then shows the newer version.
		upload(tar("RMHORC", "01-71-00", "usr/bin/raidqry"));
		request(webApp, "/uploadRaidcom.htm");
		assertTrue(webApp.getHtml().contains("Current version installed: 01-71-00"));
	}

	@Test
	public void aFileNotNamedRmhorcIsRefusedAndNothingIsInstalled() throws Exception {
		TestSupport.installRaidcom("01-60-00");
		// Only the archive's file name differs from a valid upload, and the version installed
		// beforehand must remain.
		String html = upload(tar("raidcom.tar", "01-99-00", "usr/bin/raidqry"));
		assertTrue(html.contains("The RAIDCOM file is not valid, so it was not uploaded."));
		assertEquals("01-60-00", RaidcomInstaller.getRaidcomVersion());
	}

	@Test
	public void theStandInsErrorLineBecomesTheLocalizedMessage() throws Exception {
		// One part: the key alone.
		File broken = new File(Files.createTempDirectory(TestSupport.TEMP.toPath(), "broken").toFile(), "RMHORC");
		// The right name but non-archive content gives the message with no arguments.
		Files.write(broken.toPath(), "not an archive".getBytes());
		assertTrue(upload(broken).contains("The RAIDCOM package is not valid."));

		// Two parts: the key and its argument.
		StringBuilder message = new StringBuilder();
		File empty = Files.createTempDirectory(TestSupport.TEMP.toPath(), "empty").toFile();
		// An empty folder holds no package, so installation fails and the folder path fills the
		// message.
		assertFalse(RaidcomInstaller.testRaidcomInstallation(empty.getPath(), message));
		assertTrue(message.toString(), message.toString().contains(
				"No RAIDCOM package (RMHORC) was found in " + empty.getPath() + "."));

		// Three parts: the key and two arguments.
		assertFalse(RaidcomInstaller.testExportToolInstaller("127.0.0.1", "HUS-VM", "1", "maintenance",
				"raid-maint", "83-05-02", tar("tool.tar", "83-04-00").getPath(), message));
		assertTrue(message.toString(), message.toString().contains(
				"The export tool version 83-04-00 does not match the micro version 83-05-02."));
	}
}
