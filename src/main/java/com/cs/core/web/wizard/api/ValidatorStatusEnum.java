package com.cs.core.web.wizard.api;

/** The state of a wizard step's validator. */
public enum ValidatorStatusEnum {
	Running, Success, Failed
}
