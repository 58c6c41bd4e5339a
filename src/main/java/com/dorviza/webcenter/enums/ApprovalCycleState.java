package com.dorviza.webcenter.enums;

/**
 * The approval cycle of a document version (DocVersion.getApprovalCycle) or stage: no rule
 * applies, not started, running, ended, or ended by the workflow that manages it.
 */
public enum ApprovalCycleState {
    NO_RULE(-1),
    NOT_STARTED(0),
    ONGOING(1),
    FINALIZED(2),
    WORKFLOW_FINALIZED(3);

    private final int value;

    ApprovalCycleState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The state with the given stored value.
     * @throws IllegalArgumentException for a value no state has
     */
    public static ApprovalCycleState valueOf(int value) {
        for (ApprovalCycleState state : values()) {
            if (state.value == value)
                return state;
        }
        throw new IllegalArgumentException("Unknown approval cycle state: " + value);
    }
}
