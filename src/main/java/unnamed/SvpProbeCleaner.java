/*
 * Removes an SVP probe's installer state when the probe is deleted. It reads SVPIP, InstanceNumber
 * and MicroVersion from the probe config, deletes the raidcom instance and then the export tool.
 * It returns true only when both steps succeed; otherwise it appends a localized error to
 * errorBuilder.
 */
package unnamed;

import com.cs.core.AppProperties;
import com.cs.core.i18n.AppMessages;
import com.cs.core.probe.conf.ProbeConfig;

import java.util.Locale;

public class SvpProbeCleaner implements ProbeCleanable {

	public boolean cleanUp(ProbeConfig probeConfig,
			StringBuilder errorBuilder) {

		Locale locale = AppProperties.getDefaultLocale();
		String svpIp = probeConfig.getProps().getProperty(
				"SVPIP");
		String instanceNumber = probeConfig.getProps()
				.getProperty("InstanceNumber");
		String microVersion = probeConfig.getProps().getProperty(
				"MicroVersion");

		// A missing InstanceNumber makes Integer.parseInt throw NumberFormatException, and no
		// cleanup happens.
		boolean deleteInstance = RaidcomInstaller
				.deleteRaidcomInstance(svpIp,
						Integer.parseInt(instanceNumber), errorBuilder);
		// the export tool is only cleaned up once the instance is deleted
		boolean removeFolder = deleteInstance
				&& RaidcomInstaller.cleanUpExportTool(svpIp, microVersion);
		if (deleteInstance && removeFolder) {
			AppLogger.log(LogCategory.SVP, LogEvent.SUCCESS,
					"Clean Up successfully", new Object[] {});
			return true;
		} else {
			AppLogger.log(LogCategory.SVP, LogEvent.ERROR,
					"Error while deleting the SVP probe", new Object[] {});
			// The localized message is appended after any text the delete call put in
			// errorBuilder.
			errorBuilder.append(AppMessages.get(locale,
					"PADUR_ERROR_WHILE_DELETING_THE_SVP_PROBE"));
			return false;
		}

	}

}
