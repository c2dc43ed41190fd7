package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.FileLocations;
import unnamed.ProbeSettings;
import unnamed.SvpConfigCollector;

/**
 * The probe service: runs the configuration collection of every saved SVP probe, each on its own
 * thread, until they end; Ctrl-C asks each to shut down.
 */
public class ProbeController {

	private static final ProbeController INSTANCE = new ProbeController();

	public static ProbeController getInstance() {
		return INSTANCE;
	}

	/**
	 * The licence check. No licence can be had here, so it always refuses: collection runs up to
	 * it, records the licence status and stops.
	 */
	public boolean isLicenseValid(ProbeConfig probeConfig) {
		return false;
	}

	public static void main(String[] args) throws InterruptedException {
		List<ProbeConfig> probes = ProbeConfig.loadAll("SVP");
		if (probes.isEmpty()) {
			AppLogger.log("PRBLI_NO_SVP_PROBE_IS_SAVED_IN_%S", FileLocations.getProbeConfigFolder());
			return;
		}
		List<SvpConfigCollector> collectors = new ArrayList<SvpConfigCollector>();
		for (ProbeConfig probe : probes) {
			collectors.add(new SvpConfigCollector(new ProbeSettings(probe), probe));
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (SvpConfigCollector collector : collectors) {
				collector.setShutdownRequested();
				collector.onShutdownRequest();
			}
		}));
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < collectors.size(); i++) {
			threads.add(new Thread(collectors.get(i), probes.get(i).getFile().getName()));
			threads.get(i).start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
	}
}
