/*
 * Adds two SVP probes through the wizard, deletes the first from the home page, and checks that
 * only the first one's files went away: its properties file, its instance config and its export
 * command file, while the page shows the deletion message and keeps only the second row.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.TestSupport.RUNTIME;

import java.io.File;

import org.apache.click.MockContainer;
import org.junit.Test;

public class ManageLinkPageTest {

	@Test
	public void deleteRemovesTheProbeWithItsInstanceAndExportToolFiles() throws Exception {
		TestSupport.installRaidcom("01-70-00");
		File probes = TestSupport.newProbeFolder("home");
		MockContainer webApp = TestSupport.webApp();
		SvpWizardTest.addProbe(webApp, "127.0.0.1", "First");
		// The instance number is read right after each addition, so each path uses the number
		// current for the probe just added.
		File firstInstance = new File(RUNTIME, "instances/horcm" + RaidcomInstaller.getInstanceNumber() + ".conf");
		SvpWizardTest.addProbe(webApp, "127.0.0.2", "Second");
		File secondInstance = new File(RUNTIME, "instances/horcm" + RaidcomInstaller.getInstanceNumber() + ".conf");

		TestSupport.request(webApp, "/manageLinkPage.htm", "actionLink", "deleteLink",
				"value", "SVP_DemoSite_127.0.0.1.properties");

		String html = webApp.getHtml();
		assertTrue(html.contains("Probe First was deleted."));
		assertFalse(html.contains("<td>First</td>"));
		assertTrue(html.contains("<td>Second</td>"));
		assertFalse(firstInstance.exists());
		assertTrue(secondInstance.exists());
		assertFalse(new File(RUNTIME, "export_83-05-02/command_127.0.0.1.txt").exists());
		assertTrue(new File(RUNTIME, "export_83-05-02/command_127.0.0.2.txt").exists());
		assertFalse(new File(probes, "SVP_DemoSite_127.0.0.1.properties").exists());
	}
}
