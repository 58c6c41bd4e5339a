/*
 * Turns differences between two notification settings objects into readable history lines, which
 * it appends to the inherited builder hsb. Each overridden handler receives the old and new
 * settings and writes its own line. The four overdue-reminder handlers call
 * appendOverdueDifferenceStart first. That call and the firstOverdueDifference flag put a single
 * dashed heading above all of their arrow lines, however many of them fire. The opt-out handler
 * writes a top-level dashed line and leaves the flag alone. compareEvent hands event differences
 * to a nested event comparison that writes into the same builder.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.NotificationSettingsComparator;
import com.dorviza.webcenter.enums.NotificationOverdueSettingOptions;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.WcEvent;

import java.util.Optional;

public class NotificationSettingsHistoryComparison extends HistoryComparison<NotificationSettings>
        implements NotificationSettingsComparator {

    private static final String LABEL = "The Overdue Notifications";

    /**
     * Set once the overdue heading has been written and never reset, so one instance emits that
     * heading at most once.
     */
    private boolean firstOverdueDifference = false;

    public NotificationSettingsHistoryComparison(NotificationSettings oldValue, NotificationSettings newValue,
                                                 boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    /**
     * Only appends when both events are present; if either side is empty this method writes
     * nothing. The nested comparison gets this instance's isImport flag and appends into this
     * instance's hsb.
     */
    public void compareEvent(Optional<WcEvent> oldEvent, Optional<WcEvent> newEvent) {
        if (oldEvent.isPresent() && newEvent.isPresent()) {
            new WcEventHistoryComparison(oldEvent.get(), newEvent.get(), isImport).appendChanges(hsb);
        }
    }

    @Override
    public void handleAdminPrefSendReminderDifference(NotificationSettings oldSettings,
                                                      NotificationSettings newSettings) {
        appendOverdueDifferenceStart();
        hsb.addNewLineWithArrow().append("A reminder is ");
        // Only the new value is read: "1" gives the positive sentence, and any other value,
        // including null, inserts "not ".
        if (!"1".equals(newSettings.getProfileDefault().getAdminPrefSendReminder())) {
            hsb.append("not ");
        }
        hsb.append("sent to the assignee or approver when a Task or an Approval is overdue");
    }

    @Override
    public void handleAdminPrefTaskDueDateReminderTypeDifference(NotificationSettings oldSettings,
                                                                 NotificationSettings newSettings) {
        appendOverdueDifferenceStart();
        // Each stored string goes through NotificationOverdueSettingOptions.valueOf, so it must
        // match a constant name exactly; otherwise valueOf throws when the supplier is invoked.
        hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("Task Overdue Notification",
                () -> NotificationOverdueSettingOptions.valueOf(oldSettings.getProfileDefault().getAdminPrefTaskDueDateReminderType()).getLabel(),
                () -> NotificationOverdueSettingOptions.valueOf(newSettings.getProfileDefault().getAdminPrefTaskDueDateReminderType()).getLabel()));
    }

    @Override
    public void handleAdminPrefResendReminderDifference(NotificationSettings oldSettings,
                                                        NotificationSettings newSettings) {
        appendOverdueDifferenceStart();
        hsb.addNewLineWithArrow().append("The reminder is ");
        if (!"1".equals(newSettings.getProfileDefault().getAdminPrefResendReminder())) {
            hsb.append("not ");
        }
        hsb.append("repeated until the Task or Approval is finished");
    }

    @Override
    public void handleAdminPrefResendReminderIntervalDaysDifference(NotificationSettings oldSettings,
                                                                    NotificationSettings newSettings) {
        appendOverdueDifferenceStart();
        // Each getProfileDefault() call runs right away to bind the method reference, while the
        // interval getter itself runs only when getGenericFieldChangeString calls the supplier.
        hsb.addNewLineWithArrow().append(
                HistoryUtil.getGenericFieldChangeString("The reminder interval",
                        oldSettings.getProfileDefault()::getAdminPrefResendReminderIntervalDays,
                        newSettings.getProfileDefault()::getAdminPrefResendReminderIntervalDays));
        // The unit suffix is appended after whatever text the generic change string produced.
        hsb.append(" days");
    }

    /**
     * Writes the "The Overdue Notifications were changed:" heading before the first overdue line
     * only, so later overdue handlers add arrow lines under the same heading.
     */
    private void appendOverdueDifferenceStart() {
        if (!firstOverdueDifference) {
            hsb.addNewLineWithDash().append(LABEL).append(" were changed:");
            firstOverdueDifference = true;
        }
    }

    @Override
    public void handleOptOutOfEmailsIsAllowedDifference(NotificationSettings oldSettings, NotificationSettings newSettings) {
        // Uses a dashed line and skips appendOverdueDifferenceStart, so this setting is listed at
        // top level, outside the overdue group.
        hsb.addNewLineWithDash().append("It is ");
        if (!newSettings.getProfileDefault().optOutOfEmailsIsAllowed()) {
            hsb.append("not ");
        }
        hsb.append("allowed for Users to opt out of notifications");
    }
}
