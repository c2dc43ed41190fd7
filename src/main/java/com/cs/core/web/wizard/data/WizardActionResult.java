package com.cs.core.web.wizard.data;

/** The outcome of a wizard action: false keeps the step and shows the message. */
public class WizardActionResult {

	private boolean status;
	private String message;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
