/*
 * Wraps the external shell and Perl scripts that validate and install the command-line package,
 * register a storage instance, install an export tool and remove its files. It also parses the
 * text files those scripts leave in the runtime location. Each operation runs a process and checks
 * its exit code. It then reads a result file of key=value or key:value lines, or on failure the
 * first line of an error file, which readErrorFile turns into a localized HTML message in the
 * caller's StringBuilder. Static fields hold the last parsed serial number, instance number, micro
 * version, export tool version and export interval; they are shared process-wide and only
 * meaningful after the operation that sets them.
 */
package unnamed;

import com.cs.core.AppProperties;
import com.cs.core.i18n.AppMessages;
import com.cs.core.probe.conf.ProbeConfigDef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.StringTokenizer;

public class RaidcomInstaller {
	/**
	 * Path built once in the static block from SVP.runtime.location, so changing that property
	 * later does not move it.
	 */
	private static String raidcomVersionFile;
	private static int serialNumber;
	private static String microVersion;
	private static int instanceNumber;
	private static String exportToolVersion;
	/**
	 * Fixed absolute path whose existence alone decides hasRaidcomInstalled.
	 */
	private static String raidQryFile;

	/**
	 * Starts at 0 and is set only by setExportInterval after a successful export tool install.
	 */
	private static int exportIntervalSecs;

	static {
		raidcomVersionFile = AppProperties.get("SVP.runtime.location")
				+ "/raidcomVersion.txt";
		serialNumber = 0;
		microVersion = null;
		instanceNumber = 0;
		exportToolVersion = null;

		raidQryFile = "/HORCM/usr/bin/raidqry";

		/* Stores export interval in seconds */
		exportIntervalSecs = 0;
	}

	/**
	 * Returns true only when the validator script exits with 0 and a non-empty version can then be
	 * read. stbMsg is cleared first, then receives an HTML error fragment or, on success, a
	 * version line.
	 */
	public static boolean testRaidcomInstallation(String raidcomDirectory,
			StringBuilder stbMsg) {
		AppLogger.info(LogCategory.GENERAL, "SvpUtil::testRaidcomInstallation => Entered.");

		stbMsg.setLength(0);
		Locale currentLocale = AppMessages.getDefaultAppLocale();
		if (FileMover.isEmpty(raidcomDirectory)) {
			AppLogger.log(LogCategory.GENERAL, "INSUFFICIENT_DATA");
			stbMsg.append("Insufficient data");
			return false;
		}
		AppLogger.info(LogCategory.GENERAL, "path where HORCM file is uploaded "
				+ raidcomDirectory);
		try {
			// Execute the validator script.
			String cmdInstaller = "sudo -n " + AppProperties.get("SVP.runtime.location")
					+ "/raidValidator.sh" + " " + raidcomDirectory;
			AppLogger.info(LogCategory.GENERAL, "Executing the command to test and install raidcom. Command: [" + cmdInstaller + "].");
			
			// runCommand passes one string, which Runtime.exec splits on whitespace, so
			// raidcomDirectory must contain no spaces to reach the script as a single argument.
			if (0 != runCommand(cmdInstaller)) {
				AppLogger.info(LogCategory.GENERAL, "Failed in executing command " + cmdInstaller);
				String errorFileName = AppProperties.get("SVP.runtime.location") +
						"/raidcomErrorfile.txt";
				// Replaces stbMsg with the localized message from the script's error file; if that
				// file cannot be read, stbMsg stays empty.
				readErrorFile(stbMsg, errorFileName);
				return false;
			}

			// The version is read again after the script runs, so a zero exit still fails when no
			// version was left in raidcomVersion.txt. getRaidcomVersion never returns null, so
			// isEmpty cannot throw here.
			String raidcomVersion = getRaidcomVersion();
			if (raidcomVersion.isEmpty()) {
				stbMsg.append("<p style='color:red'><u> "
						+ AppMessages.get(currentLocale, "PADUR_%S_FILE_FOUND", raidcomVersionFile) + "."
						+ "</u></p>");
				return false;
			}

			// print version
			stbMsg.append("Raidcom Version = [" + raidcomVersion + "].");
			AppLogger.info(LogCategory.GENERAL, "Successfully Installed.");
		} catch (Exception e) {
			AppLogger.trace(e, "SvpUtil::testRaidcomInstallation => Got exception in Installation of Raidcom");
			stbMsg.append("<p style='color:red'><u> Error:" + e.getMessage() + "</u></p>");
			return false;
		}
		return true;
	}

	/**
	 * Waits for the process and returns its exit code. The string is tokenized on whitespace with
	 * no shell involved, so quotes and pipes are not interpreted.
	 */
	public static int runCommand(String cmd) throws Exception {
		Process p = Runtime.getRuntime().exec(cmd);
		return p.waitFor();
	}

	/**
	 * Array form: each element reaches the program as exactly one argument, so values containing
	 * spaces stay intact.
	 */
	public static int runCommandArgs(String args[]) throws Exception {
		Process p = Runtime.getRuntime().exec(args);
		return p.waitFor();
	}

	/**
	 * Scans raidcomVersion.txt line by line, splitting on '='. The first token equal to
	 * RaidcomVersion anywhere in a line returns the token after it: 'RaidcomVersion=x' gives 'x',
	 * and 'RaidcomVersion=' gives ''. A missing file or read error is traced and also yields '',
	 * never null.
	 */
	public static String getRaidcomVersion() {
		AppLogger.info(LogCategory.GENERAL, "SvpUtil::getRaidcomVersion => Entered.");

		try (BufferedReader br = new BufferedReader(new FileReader(raidcomVersionFile))) {
			String strLine = "";
			while (null != (strLine = br.readLine())) {
				StringTokenizer st = new StringTokenizer(strLine, "=");
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if ((token.equals("RaidcomVersion"))) {
						if (st.hasMoreTokens()) {
							String str = st.nextToken();
							AppLogger.info("Raidcom Version = [" + str + "].");
							return str;
						} else {
							return "";
						}
					}
				}
			}
			AppLogger.info(LogCategory.GENERAL, raidcomVersionFile + " is found empty.");
		} catch (Exception e) {
			AppLogger.trace(e, "SvpUtil::getRaidcomVersion => Got exception");
		}
		return "";
	}

	/**
	 * Runs configureRaidcom.sh with the address, credentials, storage type and serial, then parses
	 * insSerialNum.txt into the static instanceNumber, serialNumber and microVersion. Returns true
	 * only if the script exits 0, every token in the file is a known key or its value, and the
	 * reported serial has the length expected for storageType. Otherwise stbMsg explains why.
	 */
	public static boolean testCredential(String storageType, String ipAddress,
			String userName, String password, int enteredSerialNumber,
			StringBuilder stbMsg) {
		AppLogger.info("SvpUtil::testCredential() => Entered.");

		stbMsg.setLength(0);
		
		String runtimeLocation;
		
		String testRaidcomScript;

		runtimeLocation = AppProperties.get("SVP.runtime.location");
		testRaidcomScript = "configureRaidcom.sh";
		String[] commandForRaidcomTest = null;
		String commandDisplay = null;

		commandForRaidcomTest = new String[] {
				"sudo",
				"-n",
				runtimeLocation + "/" + testRaidcomScript,
				ipAddress,
				userName,
				password,
				storageType,
				String.valueOf(enteredSerialNumber) };

		// Log-only copy of the command with the password replaced by asterisks; the array above is
		// what actually runs.
		commandDisplay = "sudo -n  " + runtimeLocation + "/"
				+ testRaidcomScript + " " + ipAddress + " " + userName + " "
				+ "******" + " " + storageType + " " + enteredSerialNumber;

		AppLogger.info("Executing command for test credential is : "
				+ commandDisplay);
		String strLine = "";

		try {
			int exitCode = runCommandArgs(commandForRaidcomTest);
			if (0 == exitCode) {
				AppLogger.info(LogCategory.GENERAL, "Successfully executed the command. Command: " + commandDisplay);
				String insFile = runtimeLocation + "/" + "insSerialNum.txt";
				Locale currentLocale = AppMessages.getDefaultAppLocale();
				AppLogger.info(LogCategory.GENERAL, "Reading vaerification file "+insFile);
				BufferedReader br = new BufferedReader(new FileReader(insFile));
				boolean invalidSerialNumber = false;
				// Lines are split on ':'. Each recognised key consumes the following token as its
				// value, and continue moves on within the same line, so 'InstanceNum:3' sets
				// instanceNumber to 3. A key with no value is skipped without error.
				while (null != (strLine = br.readLine())) {
					StringTokenizer st = new StringTokenizer(strLine, ":");
					while (st.hasMoreTokens()) {
						String token = st.nextToken();
						boolean isKey = token.equals("InstanceNum");
						if (isKey) {
							if (st.hasMoreTokens()) {
								// A non-numeric value throws NumberFormatException, which is
								// caught below and reported as an Error fragment in stbMsg.
								instanceNumber = Integer.parseInt(st.nextToken());
								AppLogger.info("Instance number create for this probe is [ "
										+ instanceNumber + " ].");
							}
							continue;
						}

						isKey = token.equals("SerialNumber");
						if (isKey) {
							if (st.hasMoreTokens()) {
								serialNumber = Integer
										.parseInt(st.nextToken());
								
								// A length mismatch does not stop parsing, so an InstanceNum entry
								// later in the file is still read before the instance is deleted.
								if (!isSerialNumberValid(storageType, serialNumber))
								{
									// Chooses between the two messages by the selected storage
									// type alone.
									if(storageType.equalsIgnoreCase("VSP"))
									{
										stbMsg.append("<p style='color:red'><u> "
												+ AppMessages.get(currentLocale, "PADUR_THIS_IS_A_HUS-VM_STORAGE,_YOU_HAVE_SELECTED_VSP")
												+ "</u></p>");
									}
									else
									{
										stbMsg.append("<p style='color:red'><u> "
												+ AppMessages.get(currentLocale, "PADUR_THIS_IS_A_VSP_STORAGE,YOU_HAVE_SELECTED_HUS-VM")
												+ "</u></p>");
									}
									
									invalidSerialNumber = true;
								}
								
								AppLogger.info(LogCategory.GENERAL, "Serial number = [ " + serialNumber + " ].");
							}
							continue;
						}

						isKey = token.equals("MicroVersion");
						if (isKey) {
							if (st.hasMoreTokens()) {
								microVersion = st.nextToken();
								AppLogger.info(LogCategory.GENERAL, "Micro Version = [ " + microVersion + " ].");
							}
							continue;
						}

						// Any token that is neither a known key nor a consumed value ends parsing
						// with false, and the static fields keep whatever was parsed so far.
						AppLogger.info(LogCategory.GENERAL, "Some invalid token found in " + insFile + ". Token = " + token);
						stbMsg.append("<p style='color:red'><u> "
								+ "Invalid token found in "+insFile+". Token = " + token + ". </u></p>");
						br.close();
						return false;
					}
				}
				br.close();
				// The instance created by the script is removed after a serial mismatch; the
				// deletion result is ignored, and false is returned either way.
				if(invalidSerialNumber)
				{
					deleteRaidcomInstance(ipAddress,instanceNumber,stbMsg);
					return false;
				}
				 return true;
			} else {
				// On a non-zero exit the script's error file supplies the message, and the static
				// fields keep their previous values.
				String errorFileName = AppProperties.get("SVP.runtime.location") +
						"/raidcomErrorfile.txt";
				readErrorFile(stbMsg, errorFileName);
				AppLogger.info(LogCategory.GENERAL, "Error while executing the command. Command: " + commandDisplay);
			}
		} catch (Exception e) {
			AppLogger.trace(e, "SvpUtil::testCredential => Got exception");
			stbMsg.append("<p style='color:red'><u> Error:" + e.getMessage() + "</u></p>");
		}
		return false;
	}

	/**
	 * Runs deleteRaidcomInstance.sh for the address and instance number and always returns true,
	 * whether the script fails or throws; failures are only logged.
	 */
	public static Boolean deleteRaidcomInstance(String ipAddress, int instanceNo,StringBuilder stbMsg) {
		AppLogger.info("SvpUtil::deleteRaidcomInstance() => Entered.");

		String runtimeLocation = AppProperties.get("SVP.runtime.location");
		String deleteInstanceScript = "deleteRaidcomInstance.sh";
		

		String commandForRaidcomInstanceDeletion = "sudo -n  " + runtimeLocation
				+ "/" + deleteInstanceScript + " " + ipAddress + " "
				+ instanceNo;

		String[] deletionArgs = {
				"sudo",
				"-n",
				runtimeLocation + "/" + deleteInstanceScript,
				ipAddress,
				String.valueOf(instanceNo) };

		AppLogger.info("Executing command for test credential is : "
				+ commandForRaidcomInstanceDeletion);

		try {
			int exitCode = runCommandArgs(deletionArgs);
			if (0 == exitCode) {
				AppLogger.info(LogCategory.GENERAL, "Executed command successfully " + commandForRaidcomInstanceDeletion);
			} else {
				AppLogger.info(LogCategory.GENERAL, "Error while executing the command. Command: " + commandForRaidcomInstanceDeletion);
			}
		} catch (Exception e) {
			AppLogger.trace(e, "SvpUtil::deleteRaidcomInstance => Got exception");
		}

		return true;
	}

	/**
	 * Deletes every direct entry of <runtime>/export_<microVersion> whose name contains ipAddress
	 * as a substring, so an address that is a prefix of another, such as one ending in .1 versus
	 * .12, matches both. A missing folder, failed deletes and exceptions are ignored, and true is
	 * returned.
	 */
	public static Boolean cleanUpExportTool(String ipAddress, String microVersion) {
		String runtimeLocation = AppProperties.get("SVP.runtime.location");

		String rmName = "export_" + microVersion;
		try {
			File exportToolFolder = FileLocations.getFile(runtimeLocation, rmName);

			if (exportToolFolder.isDirectory()) {

				File[] files = exportToolFolder.listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.getName().contains(ipAddress)) {
							AppLogger.info(LogCategory.GENERAL, "SvpUtil: exportToolCleanUp delete file [%s]", new Object[] {file});
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			AppLogger.trace(e, "SvpUtil::exportToolCleanUp => Got exception");
		}
		return true;
	}

	/**
	 * Runs the Perl installer, times it, then reads exportToolVersion.txt. On success it sets
	 * exportToolVersion and widens exportIntervalSecs by the measured run time. Returns false on a
	 * non-zero exit, a missing Version entry or any exception; the exception path leaves stbMsg
	 * empty.
	 */
	public static boolean testExportToolInstaller(String ipAddress,
			String storageType, String newUploadFlag, String userName,
			String password, String microVersion, String exportFile, StringBuilder stbMsg) {
		AppLogger.info("SvpUtil::testCredential() => Entered.");

		stbMsg.setLength(0);

		Locale currentLocale = AppMessages.getDefaultAppLocale();
		String runtimeLocation = "";

		String installerScript = "";
		String commandForExportToolInstaller = "";

		runtimeLocation = AppProperties.get("SVP.runtime.location");
		installerScript = "exportToolInstallation.pl";


		// All whitespace is removed before the type is passed to the script, so 'A B' becomes
		// 'AB'.
		storageType = storageType.replaceAll("\\s+", "");
		// Display string only: the password is masked and exportFile is wrapped in quotes here,
		// while cmdArray passes it unquoted as a single argument.
		commandForExportToolInstaller = "perl  " + runtimeLocation + "/"
				+ installerScript + " " + newUploadFlag + " " + storageType + " " + ipAddress + " " + userName
				+ " " + "*****" + " " + microVersion + " \'" + exportFile + "\'";

		AppLogger.info(LogCategory.GENERAL, "Command to execute : " + commandForExportToolInstaller);

		String[] cmdArray = { 
				"perl",
				runtimeLocation + "/" + installerScript,
				newUploadFlag,
				storageType,
				ipAddress,
				userName,
				password,
				microVersion,
				exportFile };
		
		String strLine = "";

		try {
			long startTime = System.currentTimeMillis();
			int exitCode = runCommandArgs(cmdArray);
			long endTime = System.currentTimeMillis();
			if (0 == exitCode) {
				AppLogger.info(LogCategory.GENERAL, "Successfully executed the command. Command: " + commandForExportToolInstaller);
				String versionFile = runtimeLocation + "/" + "exportToolVersion.txt";
				AppLogger.info(LogCategory.GENERAL, "Reading file "+versionFile);
				BufferedReader br = new BufferedReader(new FileReader(versionFile));
				exportToolVersion = "";

				// Lines are split on ':'. The token after each Version key replaces the previous
				// value, so the last one in the file wins; other tokens are ignored here, unlike
				// in testCredential.
				while (null != (strLine = br.readLine())) {
					StringTokenizer st = new StringTokenizer(strLine, ":");
					while (st.hasMoreTokens()) {
						String token = st.nextToken();
						boolean isKey = token.equals("Version");
						if (isKey) {
							if (st.hasMoreTokens()) {
								exportToolVersion = st.nextToken();
								AppLogger.info("Export Tool version for " + ipAddress
										+ " probe is [ " + exportToolVersion
										+ " ].");
							}
							continue;
						}
					}
				}
				br.close();
				if (exportToolVersion.isEmpty()) {
					AppLogger.info(LogCategory.GENERAL, "Some invalid token found in "+versionFile + "Not able to find Version");
					stbMsg.append("<p style='color:red'><u>"
							+ AppMessages.get(currentLocale, "PADUR_NOT_ABLE_TO_READ_VERSION_IN_FILE_%S",versionFile)+ ". </u></p>");
					return false;
				}

				/* Rounds the run time to the configured interval and extends the export interval by it. */
				setExportInterval((int) ((endTime - startTime) / 1000));
				
				return true;
			} else {
				// Cleared on failure so that getExportToolVersion does not report a version from
				// an earlier run.
				exportToolVersion = "";
				String errorFileName = AppProperties.get("SVP.runtime.location") +
						"/exportToolErrorfile.txt";
				readErrorFile(stbMsg, errorFileName);
				AppLogger.info(LogCategory.GENERAL, "Error while executing the command. Command: " + commandForExportToolInstaller);
			}
		} catch (Exception e) {
			AppLogger.trace(e, "SvpUtil::testExportToolInstaller => Got exception");
		}

		return false;
	}

	/**
	 * Reads export interval from config file and sets the export interval
	 * 
	 * @param exportTime
	 *            time taken to execute export tool
	 */
	private static void setExportInterval(int exportTime) {
		int increaseIntervalInSec;

		// Reset to the configured base interval on each call, defaulting to 3600, so increments
		// from earlier installs do not accumulate.
		exportIntervalSecs = FileMover.parseInt(
				ProbeConfigDef.getValue("SVP", "probe.perf.export.interval.secs",
						"3600"), 3600);
		// Rounds exportTime to the nearest multiple of the base, with an exact half rounding down.
		// With base 3600: 5000 s gives 3600 (remainder 1400 is not over 1800), 6000 s gives 7200,
		// and 100 s gives 0. The interval then becomes 7200, 10800 or 3600 respectively.
		increaseIntervalInSec = (exportTime / exportIntervalSecs)
				* exportIntervalSecs;

		if ((exportTime % exportIntervalSecs) > (exportIntervalSecs / 2))
			increaseIntervalInSec += exportIntervalSecs;

		exportIntervalSecs += increaseIntervalInSec;

		AppLogger.info(LogCategory.GENERAL, "SvpUtil: setExportInterval: increaseInervalInSec " + increaseIntervalInSec);
		AppLogger.info(LogCategory.GENERAL, "SvpUtil: setExportInterval: exportIntervalInSecs " + exportIntervalSecs);
	}

	/**
	 * Reads only the first line of errorFileName and turns it into an HTML error fragment in
	 * stbMsg, which is cleared first. A missing or unreadable file is traced and leaves stbMsg
	 * empty; an empty file yields a message naming the file.
	 */
	private static void readErrorFile(StringBuilder stbMsg,
			String errorFileName) {
		stbMsg.setLength(0);
		String strLine = "";
		String strConfigFileContent = "";
		Locale currentLocale = AppMessages.getDefaultAppLocale();
		try (BufferedReader br = new BufferedReader(new FileReader(errorFileName))) {
			strLine = "";
			strConfigFileContent = "";
			if (null != (strLine = br.readLine())) {
				// Splits on ':' and concatenates every token except one exactly equal to 'Error',
				// with no separator, so 'Error:KEY=a' becomes 'KEY=a' and 'Error:A:B' becomes
				// 'AB'.
				StringTokenizer st = new StringTokenizer(strLine, ":");
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if (!(token.equals("Error"))) {
						strConfigFileContent += token;
					}
				}
				StringTokenizer tokensError = new StringTokenizer(
						strConfigFileContent, "=");
				// The remaining text is split on '=': the first part is a message key and up to
				// two more parts are its arguments, so 'KEY=a' looks up key KEY with argument a.
				// Four or more parts fall back to using the whole text as the key.
				switch (tokensError.countTokens()) {
				case 1:
					stbMsg.append("<p style='color:red'><u> "
							+ AppMessages.get(currentLocale, tokensError.nextToken())
							+ "</u></p>");
					break;
				case 2:
					stbMsg.append("<p style='color:red'><u> "
							+ AppMessages.get(currentLocale, tokensError.nextToken(), tokensError.nextToken())
							+ "</u></p>");
					break;
				case 3:
					stbMsg.append("<p style='color:red'><u> "
							+ AppMessages.get(currentLocale, tokensError.nextToken(), tokensError.nextToken(), tokensError.nextToken())
							+ "</u></p>");
					break;
				default:
					stbMsg.append("<p style='color:red'><u> "
							+ AppMessages.get(currentLocale, strConfigFileContent)
							+ "</u></p>");
				}
				AppLogger.info(LogCategory.GENERAL,
						"Error found during SVP Probe addition = ["
								+ strConfigFileContent + "].");
			} else {
				AppLogger.info(LogCategory.GENERAL, errorFileName + " is found empty.");
				stbMsg.append("<p style='color:red'><u> "
						+ AppMessages.get(currentLocale, "PADUR_%S_FILE_FOUND",errorFileName) + "</u></p>");
			}
		} catch (Exception e) {
			AppLogger.trace(e, "SvpUtil::readErrorFile => Got exception in Reading Error File ["
					+ errorFileName + " ] .");
		}
	}

	/**
	 * Checks only the count of decimal digits: VSP needs exactly 5, USPV accepts any, and every
	 * other type needs exactly 6. For example, 12345 passes for VSP and 123456 for any non-VSP
	 * type. Leading zeros in the file are lost by parseInt before this count.
	 */
	private static boolean isSerialNumberValid(String storageType,
			int serialNumber) {
		int serialNumberLength = String.valueOf(serialNumber).length();
		if (storageType.equalsIgnoreCase("VSP")) {
			if (serialNumberLength == 5)
				return true;
			else
				return false;
		} else if (storageType.equalsIgnoreCase("USPV")) {
			return true;
		} else {
			if (serialNumberLength == 6)
				return true;
			else
				return false;
		}
	}

	/**
	 * Returns the process-wide value parsed by testCredential; it is 0 until a run sets it.
	 */
	public static int getSerialNumber() {
		return serialNumber;
	}

	public static String getMicroVersion() {
		return microVersion;
	}

	public static int getInstanceNumber() {
		return instanceNumber;
	}

	/**
	 * null until testExportToolInstaller sets it.
	 */
	public static String getExportToolVersion() {
		return exportToolVersion;
	}

	public static boolean hasRaidcomInstalled() {
		return (new File(raidQryFile).exists());
	}

	/**
	 * 0 until a successful testExportToolInstaller, then the base interval plus the rounded run
	 * time.
	 */
	public static int getExportIntervalSecs() {
		return exportIntervalSecs;
	}
}
