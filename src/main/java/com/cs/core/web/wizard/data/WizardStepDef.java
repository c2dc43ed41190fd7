package com.cs.core.web.wizard.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One step of a wizard definition: the step's class, the action run after it, and for a plain
 * step its field names (a name ending in ? may be left empty).
 */
public class WizardStepDef implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String stepClass;
	private final String actionClass;
	private final String[] fields;

	public WizardStepDef(String stepClass, String actionClass, String[] fields) {
		this.stepClass = stepClass;
		this.actionClass = actionClass;
		this.fields = fields;
	}

	public String getStepClass() {
		return stepClass;
	}

	public String getActionClass() {
		return actionClass;
	}

	public String[] getFields() {
		return fields;
	}

	/**
	 * Reads a wizard definition from the class path: "steps" lists the step ids in order, and each
	 * id has "id.step", "id.action" and "id.fields".
	 */
	public static List<WizardStepDef> load(String resource) {
		Properties def = new Properties();
		try (InputStream in = WizardStepDef.class.getResourceAsStream(resource)) {
			def.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the wizard definition " + resource, e);
		}
		List<WizardStepDef> steps = new ArrayList<WizardStepDef>();
		for (String id : def.getProperty("steps").split(",")) {
			String fields = def.getProperty(id + ".fields", "");
			steps.add(new WizardStepDef(def.getProperty(id + ".step"), def.getProperty(id + ".action"),
					fields.isEmpty() ? new String[0] : fields.split(",")));
		}
		return steps;
	}
}
