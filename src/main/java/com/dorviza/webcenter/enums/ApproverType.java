package com.dorviza.webcenter.enums;

import com.dorviza.webcenter.src.root.ComplexStageApprover;

/**
 * The kinds of approvers of an approval stage, by their stored value (ComplexStageApprover).
 */
public enum ApproverType {
	USER(ComplexStageApprover.USER),
	ONE_OF_GROUP(ComplexStageApprover.ONE_OF_GROUP),
	WHOLE_GROUP(ComplexStageApprover.WHOLE_GROUP),
	ONE_OF_ROLE(ComplexStageApprover.ONE_OF_ROLE);

	private final int value;

	ApproverType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The label of this kind for a group or, with isRole, for a role. */
	public String getLabel(boolean isRole) {
		return ComplexStageApprover.getHumanReadableApprovalType(value, isRole);
	}

	/**
	 * The kind with the given stored value.
	 * @throws IllegalArgumentException for a value no kind has
	 */
	public static ApproverType valueOf(int value) {
		for (ApproverType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown approver type: " + value);
	}
}
