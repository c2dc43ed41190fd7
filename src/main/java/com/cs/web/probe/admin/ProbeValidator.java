/*
 * Runs a probe check on its own thread: run() passes each repeated step's data to process(step),
 * then calls process() once, and leaves the outcome in status and message. A subclass reports a
 * failure either by setting status to Failed, which run() keeps, or by throwing; anything else
 * ends as Success. Before start() the status is null.
 */
package com.cs.web.probe.admin;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;

import java.util.List;

/**
 * Checks a wizard's probe details on its own thread; the wizard waits for it and shows its message
 * when it failed.
 */
public abstract class ProbeValidator extends Thread {

	protected WizardData wizardData;
	protected List<WizardRepetitiveStepData> repetitiveSteps;
	protected String probeType;
	protected String[] configKeys;
	protected volatile ValidatorStatusEnum status;
	protected volatile String message;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> repetitiveSteps,
			int totalProbeInstanceCount, String probeType, String[] configKeys) {
		this.wizardData = wizardData;
		this.repetitiveSteps = repetitiveSteps;
		this.probeType = probeType;
		this.configKeys = configKeys;
	}

	@Override
	public void run() {
		status = ValidatorStatusEnum.Running;
		try {
			if (repetitiveSteps != null) {
				for (WizardRepetitiveStepData step : repetitiveSteps) {
					process(step);
				}
			}
			process();
			if (status != ValidatorStatusEnum.Failed) {
				status = ValidatorStatusEnum.Success;
			}
		} catch (Exception e) {
			// An exception's message may be null; the wizard shows that as empty text.
			message = e.getMessage();
			status = ValidatorStatusEnum.Failed;
		}
	}

	protected abstract void process(WizardRepetitiveStepData repetitiveStepData) throws InterruptedException;

	protected abstract void process() throws InterruptedException;

	protected String getFieldValue(String name) {
		return wizardData.getFieldValue(name, "");
	}

	/** True when a saved probe of this type has the wizard's values for all the config keys. */
	public boolean hasProbeWithSameConfiguration() {
		for (ProbeConfig probe : ProbeConfig.loadAll(probeType)) {
			boolean same = true;
			for (String key : configKeys) {
				// A wizard field never filled reads as "" and a key missing from the saved probe
				// as null, so either way that probe does not match; with no config keys at all,
				// any saved probe of the type matches.
				same &= getFieldValue(key).equals(probe.getProps().getProperty(key));
			}
			if (same) {
				return true;
			}
		}
		return false;
	}

	public ValidatorStatusEnum getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
