/*
 * Compares notification settings. The reminder type and resend interval are folded into the send
 * and resend reminder settings, so each reminder yields one combined value, and their own handlers
 * do nothing. The opt-out flag is compared directly. Events are compared as a sublist keyed by a
 * name derived from the object ID, with each pair handled by a WcEventComparison.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.NotificationSettingsComparator;
import com.dorviza.webcenter.enums.NotificationOverdueSettingOptions;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.WcEvent;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;

public class NotificationSettingsComparison extends ConfigWithSublistComparison<NotificationSettings, WcEvent> implements NotificationSettingsComparator {

    public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
            "NOTIFICATIONS_SEND_REMINDER", "NOTIFICATIONS_RESEND_REMINDER"
    });

    public NotificationSettingsComparison(final NotificationSettings source, final NotificationSettings target) {
        super(source, target);
    }

    @Override
    protected DifferenceCollection createDifferences() {
        // The collection holds this class's two reminder keys followed by the event field keys.
        final DifferenceCollection coll = super.createDifferences();
        coll.addFields(fields);
        coll.addFields(WcEventComparison.fields);
        return coll;
    }

    @Override
    public void handleAdminPrefSendReminderDifference(final NotificationSettings obj1, final NotificationSettings obj2) {
        // When the send flag equals "1", ignoring case, the reminder type picks the option.
        // Otherwise option 0 is used whatever the type is. For example, flag "1" with type 2
        // records valueOf(2)'s comparison tag, while flag "0" records option 0's tag. Two sides
        // with reminders off therefore compare equal even if their types differ.
        // getAdminPrefSendReminder must not return null.
        final String value1 = NotificationOverdueSettingOptions.valueOf(obj1.getProfileDefault().getAdminPrefSendReminder().equalsIgnoreCase("1") ? obj1.getProfileDefault().getAdminPrefTaskDueDateReminderType() : (short) 0).getComparisonTag();
        final String value2 = NotificationOverdueSettingOptions.valueOf(obj2.getProfileDefault().getAdminPrefSendReminder().equalsIgnoreCase("1") ? obj2.getProfileDefault().getAdminPrefTaskDueDateReminderType() : (short) 0).getComparisonTag();

        this.addDifference("NOTIFICATIONS_SEND_REMINDER", value1, value2);
    }

    @Override
    public void handleAdminPrefTaskDueDateReminderTypeDifference(final NotificationSettings obj1, final NotificationSettings obj2) {
        // ignored. Handled in previous comparison
    }

    @Override
    public void handleAdminPrefResendReminderDifference(final NotificationSettings obj1, final NotificationSettings obj2) {
        // When resend is "1", the interval days string is recorded as it is. Otherwise option 0's
        // label is recorded. For example, "1" with "3" gives "3", while "0" with "3" gives that
        // label, so a differing interval is hidden while resend is off on both sides.
        final String noOfDays1 = obj1.getProfileDefault().getAdminPrefResendReminder().equalsIgnoreCase("1") ? obj1.getProfileDefault().getAdminPrefResendReminderIntervalDays() : NotificationOverdueSettingOptions.valueOf((short) 0).getLabel();
        final String noOfDays2 = obj2.getProfileDefault().getAdminPrefResendReminder().equalsIgnoreCase("1") ? obj2.getProfileDefault().getAdminPrefResendReminderIntervalDays() : NotificationOverdueSettingOptions.valueOf((short) 0).getLabel();

        this.addDifference("NOTIFICATIONS_RESEND_REMINDER", noOfDays1, noOfDays2);
    }

    @Override
    public void handleAdminPrefResendReminderIntervalDaysDifference(final NotificationSettings obj1, final NotificationSettings obj2) {
        // ignored. Handled in previous comparison
    }

    @Override
    public void handleOptOutOfEmailsIsAllowedDifference(final NotificationSettings obj1, final NotificationSettings obj2) {
        // The opt-out flag is compared directly, with no other setting folded in.
        this.addDifference("ALLOW_OPT_OUT_OF_NOTIFICATIONS", obj1.getProfileDefault().optOutOfEmailsIsAllowed(),
                obj2.getProfileDefault().optOutOfEmailsIsAllowed());
    }

    @Override
    public void compareEvent(final Optional<WcEvent> source, final Optional<WcEvent> target) {
        // Each event's name is overwritten with the one derived from its object ID before
        // comparing, because that name is the sub item key. This modifies the passed events.
        source.ifPresent(s -> s.setName(WcEvent.getEventName(s.getObjectID())));
        target.ifPresent(t -> t.setName(WcEvent.getEventName(t.getObjectID())));

        this.compareSubItem(source, target, WcEvent::getName);
    }

    @Override
    protected String getSubItemLanguageKey() {
        return "EVENTS";
    }

    @Override
    protected ConfigComparison<WcEvent> getSubItemComparison(final WcEvent source, final WcEvent target) {
        // Each matched pair of events gets its own WcEventComparison.
        return new WcEventComparison(source, target);
    }
}
