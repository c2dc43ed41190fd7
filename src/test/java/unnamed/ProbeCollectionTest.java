/*
 * Runs the probe service end to end on one saved probe file and checks what it leaves behind. The
 * collect helper points TestSupport's probe folder at a fresh folder, writes a probe that sends
 * its data under a new root folder, and calls ProbeController.main. It then finds the single
 * catalog file in the data folder and resolves the archive it names. Both tests share collect and
 * the root and probe fields it sets. With encryption on, the archive is an AES/CBC file whose
 * first 16 bytes are the IV, and the decrypted zip holds the generated configuration.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cs.core.AppProperties;
import com.cs.probe.ProbeController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;

public class ProbeCollectionTest {

	/**
	 * The expected encoded site-and-address part is computed with CryptoUtil.encodeName, so the
	 * file name patterns below follow whatever encoding it yields.
	 */
	private static final String ENCODED = CryptoUtil.encodeName("Site_127.0.0.1");

	/**
	 * Reset by each collect call; the first test reads probe afterwards to find the status file
	 * saved beside it.
	 */
	private File root;
	private File probe;

	/** Saves one SVP probe whose data go under a new root folder, then runs the probe service. */
	private File collect(String name) throws Exception {
		File probes = TestSupport.newProbeFolder(name);
		root = new File(TestSupport.TEMP, name + "-root").getAbsoluteFile();
		Properties props = new Properties();
		props.setProperty("SVPIP", "127.0.0.1");
		props.setProperty("SiteName", "Site");
		props.setProperty("RootDrive", root.getPath());
		probe = new File(probes, "SVP_Site_127.0.0.1.properties");
		try (OutputStream out = new FileOutputStream(probe)) {
			props.store(out, null);
		}
		ProbeController.main(new String[0]);
		File data = new File(root, "data");
		// A catalog name is a 14-digit stamp, the encoded name and a fixed suffix; exactly one
		// must exist, and its trimmed content is the archive's name in the same data folder.
		File[] catalogs = data.listFiles((folder, file) -> file.matches("ListOfFiles\\d{14}_" + ENCODED + "_SVP_Conf.raw.txt"));
		assertEquals(1, catalogs.length);
		// The site's conf folder must hold nothing after collection.
		assertEquals(0, new File(root, "Site/svp_127.0.0.1/conf").list().length);
		return new File(data, TestSupport.read(catalogs[0]).trim());
	}

	private static void assertHoldsTheGeneratedConfiguration(InputStream zipped) throws Exception {
		try (ZipInputStream zip = new ZipInputStream(zipped)) {
			ZipEntry entry = zip.getNextEntry();
			// Only the first entry is checked: a 14-digit folder holding the configuration file
			// for serial 412345.
			assertTrue(entry.getName(), entry.getName().matches("\\d{14}/configuration_412345.txt"));
			String content = new String(zip.readAllBytes());
			assertTrue(content, content.contains("SerialNumber=412345") && content.contains("LDEV 00:01 size=100GB pool=0"));
		}
	}

	@After
	public void restoreEncryption() {
		System.clearProperty("import.decrypt.raw.data.files");
	}

	@Test
	public void collectionEncryptsTheGeneratedConfigurationAndRecordsItsStatuses() throws Exception {
		File encrypted = collect("collect");
		assertTrue(encrypted.getName(), encrypted.getName().matches("Conf\\d{14}_" + ENCODED + "_SVP.zip.enc"));

		byte[] bytes = Files.readAllBytes(encrypted.toPath());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key is the base64 value of data.encryption.key; bytes 0 to 15 are the IV and the
		// remainder is the ciphertext.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(
				AppProperties.get("data.encryption.key")), "AES"), new IvParameterSpec(bytes, 0, 16));
		assertHoldsTheGeneratedConfiguration(new ByteArrayInputStream(cipher.doFinal(bytes, 16, bytes.length - 16)));

		// Every Status= line of the status file, with its 7-character prefix cut, kept in file
		// order.
		String[] statuses = Files.lines(new File(probe.getParentFile(), "SVP_Site_127.0.0.1.status").toPath())
				.filter(line -> line.startsWith("Status=")).map(line -> line.substring(7)).toArray(String[]::new);
		// Order matters: start and in-progress lead to the created configuration, then a second
		// start, the license runtime status and two stops.
		assertArrayEquals(new String[] { "PADUL_DATA_COLLECTION_IS_STARTED", "PADUL_DATA_COLLECTION_IS_IN_PROGRESS",
				"PADUL_CONFIGURATION_FILE_HAS_BEEN_CREATED", "PADUL_DATA_COLLECTION_IS_STARTED",
				"PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", "PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
				"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED" }, statuses);
		Properties status = new com.cs.core.probe.conf.ProbeConfig(probe).getStatus();
		// ProbeConfig reads the status back; it must hold StartTime and a SnapshotInterval
		// beginning with "20 s from".
		assertTrue(status.containsKey("StartTime") && status.getProperty("SnapshotInterval").startsWith("20 s from"));
		assertTrue(!new File("/etc/cron.d/svpConfDataGenerator_127.0.0.1.cron").exists());
	}

	@Test
	public void withoutEncryptionThePlainZipIsMoved() throws Exception {
		// Set before collect so the archive stays a plain zip; restoreEncryption clears it after
		// each test.
		System.setProperty("import.decrypt.raw.data.files", "false");
		File zip = collect("plain");
		assertTrue(zip.getName(), zip.getName().matches("Conf\\d{14}_" + ENCODED + "_SVP.zip"));
		assertHoldsTheGeneratedConfiguration(Files.newInputStream(zip.toPath()));
	}
}
