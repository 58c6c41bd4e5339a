package com.dorviza.webcenter.enums;

import com.dorviza.webcenter.src.root.ProfileDefault.TaskDueDateReminderType;

/**
 * When an overdue reminder is sent (ProfileDefault's task due date reminder type); NEVER stands
 * for reminders that are switched off.
 */
public enum NotificationOverdueSettingOptions {
    NEVER((short) 0, "NEVER", "Never"),
    ALWAYS(TaskDueDateReminderType.ALWAYS, "ALWAYS", "Always"),
    TASK_STARTED(TaskDueDateReminderType.TASK_STARTED, "TASK_STARTED", "When the task is started"),
    TASK_CAN_BE_COMPLETED(TaskDueDateReminderType.TASK_CAN_BE_COMPLETED, "TASK_CAN_BE_COMPLETED",
            "When the task can be completed"),
    TASK_STARTED_AND_CAN_BE_COMPLETED(TaskDueDateReminderType.TASK_STARTED_AND_CAN_BE_COMPLETED,
            "TASK_STARTED_AND_CAN_BE_COMPLETED", "When the task is started and can be completed");

    private final short value;
    private final String comparisonTag;
    private final String label;

    NotificationOverdueSettingOptions(final short value, final String comparisonTag, final String label) {
        this.value = value;
        this.comparisonTag = comparisonTag;
        this.label = label;
    }

    public short getValue() {
        return value;
    }

    public String getComparisonTag() {
        return comparisonTag;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The option with the given stored value.
     * @throws IllegalArgumentException for a value no option has
     */
    public static NotificationOverdueSettingOptions valueOf(final short value) {
        for (NotificationOverdueSettingOptions option : values()) {
            if (option.value == value) {
                return option;
            }
        }
        throw new IllegalArgumentException("Unknown overdue reminder type: " + value);
    }
}
