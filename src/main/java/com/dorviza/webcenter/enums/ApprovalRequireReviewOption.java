package com.dorviza.webcenter.enums;

/**
 * Which review a stage requires before its approval (ComplexApprovalStage.getRequireReviewState).
 */
public enum ApprovalRequireReviewOption {
	NO_REVIEW(0, "No review required"),
	ANY_REVIEW(1, "Any review"),
	CURRENT_REVIEW(2, "Current review");

	private final int value;
	private final String label;

	ApprovalRequireReviewOption(int value, String label) {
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
	public static ApprovalRequireReviewOption valueOf(int value) {
		for (ApprovalRequireReviewOption option : values()) {
			if (option.value == value) {
				return option;
			}
		}
		throw new IllegalArgumentException("Unknown require review option: " + value);
	}
}
