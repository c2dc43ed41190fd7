/*
 * Builds the home page's probe table on every render from the SVP properties files of the probe
 * config folder, and handles the Test and Delete links of each row. Both links carry the probe's
 * file name, which find() matches against a fresh listing of the folder, so a name no longer there
 * does nothing. Click runs the link listeners before onRender, so a probe deleted in this request
 * is already missing from the table drawn in the same response.
 */
package com.cs.manage.ui;

import com.cs.core.i18n.AppMessages;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.common.BorderPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.click.control.ActionLink;

import unnamed.ProbeCleanable;
import unnamed.ProbeVerifiable;
import unnamed.SvpConnectionVerifier;
import unnamed.SvpProbeCleaner;

/**
 * The home page: links to RAIDCOM upload and to the add-SVP-probe wizard, and the saved SVP probes
 * with Test, Delete and the status the probe service recorded.
 */
public class ManageLinkPage extends BorderPage {

	private static final long serialVersionUID = 1L;

	private ActionLink testLink = new ActionLink("testLink", this, "onTestClick");
	private ActionLink deleteLink = new ActionLink("deleteLink", this, "onDeleteClick");

	public ManageLinkPage() {
		this.title = AppMessages.get(locale, "MNGUD_MANAGE_SVP_PROBES");
		addControl(testLink);
		addControl(deleteLink);
	}

	public boolean onTestClick() {
		ProbeConfig probe = find(testLink.getValue());
		if (probe != null) {
			String name = probe.getProps().getProperty("StorageName");
			StringBuilder builder = new StringBuilder();
			ProbeVerifiable verifier = new SvpConnectionVerifier(null, null, 1);
			// When messages.properties lacks the key, the key itself is formatted, and %S
			// upper-cases its argument: a probe named First then gives MNGUM_TEST_OF_FIRST_PASSED.
			addModel("msg", verifier.test(probe, builder, getContext())
					? AppMessages.get(locale, "MNGUM_TEST_OF_%S_PASSED", name)
					: AppMessages.get(locale, "MNGUR_TEST_OF_%S_FAILED_<COL>_%S", name, builder));
		}
		return true;
	}

	public boolean onDeleteClick() {
		ProbeConfig probe = find(deleteLink.getValue());
		if (probe != null) {
			StringBuilder errors = new StringBuilder();
			ProbeCleanable cleaner = new SvpProbeCleaner();
			// The files are removed only after the cleaner succeeds; otherwise they stay and the
			// cleaner's errors are shown instead.
			if (cleaner.cleanUp(probe, errors)) {
				probe.getFile().delete();
				probe.getStatusFile().delete();
				addModel("msg", AppMessages.get(locale, "MNGUM_PROBE_%S_DELETED", probe.getProps().getProperty("StorageName")));
			} else {
				addModel("msg", errors.toString());
			}
		}
		return true;
	}

	@Override
	public void onRender() {
		List<Map<String, String>> probes = new ArrayList<Map<String, String>>();
		for (ProbeConfig probe : ProbeConfig.loadAll("SVP")) {
			Properties status = probe.getStatus();
			Map<String, String> row = new HashMap<String, String>();
			row.put("file", probe.getFile().getName());
			row.put("name", probe.getProps().getProperty("StorageName"));
			row.put("ip", probe.getProps().getProperty("SVPIP"));
			// Status holds a message key written by the collector; a probe whose status file is
			// absent or has no Status line shows the text of MNGUL_NOT_STARTED.
			row.put("status", AppMessages.get(locale, status.getProperty("Status", "MNGUL_NOT_STARTED")));
			row.put("startTime", status.getProperty("StartTime", ""));
			probes.add(row);
		}
		addModel("probes", probes);
	}

	private ProbeConfig find(String fileName) {
		for (ProbeConfig probe : ProbeConfig.loadAll("SVP")) {
			if (probe.getFile().getName().equals(fileName)) {
				return probe;
			}
		}
		return null;
	}
}
