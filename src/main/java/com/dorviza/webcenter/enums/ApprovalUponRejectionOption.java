package com.dorviza.webcenter.enums;

/**
 * What a rejection does to the approval of a stage (ComplexApprovalStage.uponrejection).
 */
public enum ApprovalUponRejectionOption {
	STOP_AFTER_STAGE(0, "Reject stops the approval process after the Approval Stage"),
	STOP_IMMEDIATELY(1, "Reject stops the approval process immediately"),
	DO_NOT_STOP(2, "Reject does not stop the approval process");

	private final int value;
	private final String label;

	ApprovalUponRejectionOption(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The option with the given stored value.
	 * @throws IllegalArgumentException for a value no option has
	 */
	public static ApprovalUponRejectionOption valueOf(int value) {
		for (ApprovalUponRejectionOption option : values()) {
			if (option.value == value) {
				return option;
			}
		}
		throw new IllegalArgumentException("Unknown upon rejection option: " + value);
	}
}
