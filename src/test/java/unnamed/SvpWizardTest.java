/*
 * Drives the probe-creation wizard through the mock web container, one request per step. The
 * connect step posts the type, address and credentials. An optional upload step for the export
 * tool follows. A storage-name step then saves a probe properties file and redirects to the link
 * management page. A redirect back to the wizard means a step passed, while no redirect plus a
 * message in the HTML means it was refused. setUp installs a package at version 01-70-00 and gives
 * each test an empty probe folder. Tests also watch the instance file under the runtime folder,
 * which connect creates and cancel removes, and call RaidcomInstaller's static methods directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestSupport.RUNTIME;
import static unnamed.TestSupport.request;
import static unnamed.TestSupport.tar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.click.MockContainer;
import org.junit.Before;
import org.junit.Test;

public class SvpWizardTest {

	private static final String WIZARD = "/wizardPage.htm";

	/**
	 * One container per test instance; its session carries the wizard's state between requests, so
	 * each test's steps must run in order.
	 */
	private final MockContainer webApp = TestSupport.webApp();
	private File probes;

	@Before
	public void setUp() throws Exception {
		TestSupport.installRaidcom("01-70-00");
		probes = TestSupport.newProbeFolder("wizard");
	}

	static void connect(MockContainer webApp, String storageType, String ip, String password) {
		// The first request opens the wizard; the second submits the connection step with an empty
		// SerialNumber and UTC as the timezone.
		request(webApp, WIZARD);
		request(webApp, WIZARD, "form_name", "form", "next", "Next", "StorageType", storageType, "SVPIP", ip,
				"Username", "maintenance", "Password", password, "SerialNumber", "", "Timezone", "UTC");
	}

	/** Adds a probe with the wizard, uploading the export tool when the step asks for it. */
	static void addProbe(MockContainer webApp, String ip, String storageName) throws Exception {
		connect(webApp, "HUS-VM", ip, "raid-maint");
		request(webApp, WIZARD);
		// The tool archive, with an extra empty script file, is sent only if the step's HTML has
		// an exportFile field; otherwise an empty string is the value.
		Object exportFile = webApp.getHtml().contains("name=\"exportFile\"")
				? tar("tool.tar", "83-05-02", "runUnix.sh") : "";
		request(webApp, WIZARD, "form_name", "form", "next", "Next", "exportFile", exportFile);
		request(webApp, WIZARD, "form_name", "form", "next", "Next", "storageName", storageName);
		// The redirect is the failure message, so a refusal shows where the wizard went instead.
		assertTrue(webApp.getRedirect(), webApp.getRedirect().endsWith("manageLinkPage.htm"));
	}

	private static boolean instanceExists() {
		// The file name carries whatever number RaidcomInstaller.getInstanceNumber returns at the
		// time of the check.
		return new File(RUNTIME, "instances/horcm" + RaidcomInstaller.getInstanceNumber() + ".conf").exists();
	}

	/**
	 * Writes a probe file straight into this test's folder, named from site DemoSite and the
	 * address, so duplicate checks have something to match.
	 */
	private void saveProbe(String ip, String storageName) throws Exception {
		Properties probe = new Properties();
		probe.setProperty("SiteName", "DemoSite");
		probe.setProperty("SVPIP", ip);
		probe.setProperty("StorageName", storageName);
		try (OutputStream out = new FileOutputStream(new File(probes, "SVP_DemoSite_" + ip + ".properties"))) {
			probe.store(out, null);
		}
	}

	@Test
	public void theWizardSavesTheProbeAndEndsOnTheHomePage() throws Exception {
		// Removed first so that the next step is expected to ask for the export tool upload.
		new File(RUNTIME, "StorageMainVersion.txt").delete();
		connect(webApp, "HUS-VM", "127.0.0.1", "raid-maint");
		assertTrue(webApp.getRedirect().endsWith(WIZARD));

		request(webApp, WIZARD);
		assertTrue(webApp.getHtml().contains("Upload the export tool for micro version:83-05-02"));
		request(webApp, WIZARD, "form_name", "form", "next", "Next", "exportFile", tar("tool.tar", "83-05-02"));
		assertTrue(webApp.getRedirect().endsWith(WIZARD));

		request(webApp, WIZARD);
		// The name step's default value is built from the storage type and serial 412345.
		assertTrue(webApp.getHtml().contains("value=\"HUS-VM_412345\""));
		request(webApp, WIZARD, "form_name", "form", "next", "Next", "storageName", "Array1");
		assertTrue(webApp.getRedirect().endsWith("manageLinkPage.htm"));

		Properties saved = new Properties();
		// The saved file must record the chosen name, the serial, both versions, the instance
		// number and an export interval of 3600.
		saved.load(new java.io.FileInputStream(new File(probes, "SVP_DemoSite_127.0.0.1.properties")));
		assertEquals("Array1", saved.getProperty("StorageName"));
		assertEquals("412345", saved.getProperty("SerialNumber"));
		assertEquals("83-05-02", saved.getProperty("MicroVersion"));
		assertEquals("01-70-00", saved.getProperty("RaidcomVersion"));
		assertEquals(String.valueOf(RaidcomInstaller.getInstanceNumber()), saved.getProperty("InstanceNumber"));
		assertEquals("3600", saved.getProperty("probe.perf.export.interval.secs"));

		// A later SVP of the same micro version needs no upload.
		connect(webApp, "HUS-VM", "127.0.0.2", "raid-maint");
		request(webApp, WIZARD);
		assertTrue(webApp.getHtml().contains("Current micro code version: 83-05-02"));
		assertFalse(webApp.getHtml().contains("name=\"exportFile\""));
		request(webApp, WIZARD, "form_name", "form", "next", "Next");
		assertTrue(webApp.getRedirect().endsWith(WIZARD));
	}

	@Test
	public void aSiteWithNoCustomerNameSavesTheProbeWithAnEmptySiteName() throws Exception {
		saveProbe("127.0.0.9", "Taken");
		File site = new File(TestSupport.TEMP, "site-without-name.properties");
		site.createNewFile();
		// An empty site config gives no site name, so the saved file has nothing between its two
		// underscores; finally clears the property so later tests use the default site config.
		System.setProperty("site.config.file", site.getPath());
		try {
			addProbe(webApp, "127.0.0.1", "Array1");
		} finally {
			System.clearProperty("site.config.file");
		}
		assertTrue(new File(probes, "SVP__127.0.0.1.properties").exists());
	}

	@Test
	public void aFailedValidatorKeepsTheStepWithItsMessage() {
		connect(webApp, "HUS-VM", "127.0.0.1", "wrong");
		// A refused step renders the page again with no redirect.
		assertNull(webApp.getRedirect());
		assertTrue(webApp.getHtml().contains("Invalid user name or password."));
	}

	@Test
	public void theSerialNumberLengthMustMatchTheStorageType() {
		connect(webApp, "VSP", "127.0.0.1", "raid-maint");
		assertNull(webApp.getRedirect());
		assertTrue(webApp.getHtml().contains("This is a HUS-VM storage, you have selected VSP."));
		// The refused connect leaves no instance file.
		assertFalse(instanceExists());

		// USPV takes a serial number of any length.
		assertTrue(RaidcomInstaller.testCredential("USPV", "127.0.0.1", "maintenance", "raid-maint", 0,
				new StringBuilder()));
		assertTrue(instanceExists());
	}

	@Test
	public void aProbeWithTheSameSiteAndAddressIsRefusedBeforeAnyCheck() throws Exception {
		saveProbe("127.0.0.1", "Saved");
		// The serial-number file is deleted so its absence afterwards shows the duplicate check
		// came before any connection test.
		new File(RUNTIME, "insSerialNum.txt").delete();
		connect(webApp, "HUS-VM", "127.0.0.1", "raid-maint");
		assertNull(webApp.getRedirect());
		assertTrue(webApp.getHtml().contains("A probe with the same details already exists."));
		assertFalse(new File(RUNTIME, "insSerialNum.txt").exists());
	}

	@Test
	public void theStorageNameMustBeLongEnoughAndUniqueAndCancelRemovesTheInstance() throws Exception {
		saveProbe("127.0.0.9", "Taken");
		connect(webApp, "HUS-VM", "127.0.0.1", "raid-maint");
		request(webApp, WIZARD, "form_name", "form", "next", "Next", "exportFile", tar("tool.tar", "83-05-02"));

		// "X" fails the 2-character minimum; "Taken" equals the saved probe's StorageName, and the
		// folder still holds only that saved probe.
		request(webApp, WIZARD, "form_name", "form", "next", "Next", "storageName", "X");
		assertTrue(webApp.getHtml().contains("Storage name must be at least 2 characters"));
		request(webApp, WIZARD, "form_name", "form", "next", "Next", "storageName", "Taken");
		assertTrue(webApp.getHtml().contains("A probe with the same name already exists."));
		assertNull(webApp.getRedirect());
		assertEquals(1, probes.list().length);

		// The instance made at connect survives the refused name steps; cancel then removes it.
		assertTrue(instanceExists());
		request(webApp, WIZARD, "form_name", "form", "cancel", "Cancel");
		assertTrue(webApp.getRedirect().endsWith("manageLinkPage.htm"));
		assertFalse(instanceExists());
	}

	@Test
	public void cancelOnTheExportToolStepRemovesTheInstance() {
		connect(webApp, "HUS-VM", "127.0.0.1", "raid-maint");
		assertTrue(instanceExists());
		request(webApp, WIZARD, "form_name", "form", "cancel", "Cancel");
		assertTrue(webApp.getRedirect().endsWith("manageLinkPage.htm"));
		assertFalse(instanceExists());
	}

	@Test
	public void theExportIntervalGrowsByTheRunTimeRoundedToTheInterval() throws Exception {
		// setExportInterval is private, so reflection reaches it; it is static, and each call
		// replaces the value the getter returns.
		Method setExportInterval = RaidcomInstaller.class.getDeclaredMethod("setExportInterval", int.class);
		setExportInterval.setAccessible(true);
		setExportInterval.invoke(null, 5000);
		assertEquals(3600 + 3600, RaidcomInstaller.getExportIntervalSecs());
		// Worked values: 5000 adds one interval (7200 in all), 5500 adds two (10800), and 1800
		// adds none, leaving the base 3600.
		setExportInterval.invoke(null, 5500);
		assertEquals(3600 + 7200, RaidcomInstaller.getExportIntervalSecs());
		setExportInterval.invoke(null, 1800);
		assertEquals(3600, RaidcomInstaller.getExportIntervalSecs());
	}
}
