package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.WcEvent;

import java.util.Objects;
import java.util.Optional;

/**
 * Specialized Comparator interface for comparing Notification Settings.
 * Implement this class to create a Comparator that verifies only the Notification Settings.
 */
public interface NotificationSettingsComparator
        extends ConfigurationComparator<NotificationSettings> {

    /**
     * Both settings must carry a non-null profile default, because it is dereferenced without a
     * check. The admin preference handlers receive the whole NotificationSettings. Events are
     * compared last and are matched by object ID through CollectionUtils.compareCollections.
     * compareEvent receives Optionals, so either side may be empty when an event appears in only
     * one list.
     */
    default void compare(NotificationSettings obj1, NotificationSettings obj2) {
        //Admin reminder emails settings comparison
        if (!Objects.equals(obj1.getProfileDefault().getAdminPrefSendReminder(),
                obj2.getProfileDefault().getAdminPrefSendReminder())) {
            handleAdminPrefSendReminderDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getProfileDefault().getAdminPrefTaskDueDateReminderType(),
                obj2.getProfileDefault().getAdminPrefTaskDueDateReminderType())) {
            handleAdminPrefTaskDueDateReminderTypeDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getProfileDefault().getAdminPrefResendReminder(),
                obj2.getProfileDefault().getAdminPrefResendReminder())) {
            handleAdminPrefResendReminderDifference(obj1, obj2);
        }

        // The interval is compared even when resend reminder is off on both sides, so an unused
        // interval that differs is still reported.
        if (!Objects.equals(obj1.getProfileDefault().getAdminPrefResendReminderIntervalDays(),
                obj2.getProfileDefault().getAdminPrefResendReminderIntervalDays())) {
            handleAdminPrefResendReminderIntervalDaysDifference(obj1, obj2);
        }

        // This flag is compared with != rather than Objects.equals, unlike the admin preferences
        // above.
        if (obj1.getProfileDefault().optOutOfEmailsIsAllowed() != obj2.getProfileDefault()
                .optOutOfEmailsIsAllowed()) {
            handleOptOutOfEmailsIsAllowedDifference(obj1, obj2);
        }

        //compare all the events individually
        CollectionUtils.compareCollections(obj1.getEventList(), obj2.getEventList(),
                WcEvent::getObjectID, this::compareEvent);
    }

    /**
     * Callback method which when implemented provides the logic to determine  how to compare the individual WC Events.
     * Subclass must override this method to handle further comparisons.
     * @param obj1 - the optionally present object 1.
     * @param obj2 - the optionally present object 2.
     */
    void compareEvent(Optional<WcEvent> obj1, Optional<WcEvent> obj2);

    /**
     * Callback method to indicate the differences in admin prefs in the notification settings if any.
     * @param obj1 - notification settings of backup 1.
     * @param obj2- notification settings of backup 2.
     */
    void handleAdminPrefSendReminderDifference(NotificationSettings obj1, NotificationSettings obj2);

    /**
     * Callback method to indicate the differences in admin prefs in the notification settings if any.
     * @param obj1 - notification settings of backup 1.
     * @param obj2- notification settings of backup 2.
     */
    void handleAdminPrefTaskDueDateReminderTypeDifference(
            NotificationSettings obj1,
            NotificationSettings obj2);

    /**
     * Callback method to indicate the differences in admin prefs in the notification settings if any.
     * @param obj1 - notification settings of backup 1.
     * @param obj2- notification settings of backup 2.
     */
    void handleAdminPrefResendReminderDifference(NotificationSettings obj1, NotificationSettings obj2);

    /**
     * Callback method to indicate the differences in admin prefs in the notification settings if any.
     * @param obj1 - notification settings of backup 1.
     * @param obj2- notification settings of backup 2.
     */
    void handleAdminPrefResendReminderIntervalDaysDifference(
            NotificationSettings obj1,
            NotificationSettings obj2);

    /**
     * Callback method to indicate the differences in admin prefs in the notification settings if any.
     * @param obj1 - notification settings of backup 1.
     * @param obj2- notification settings of backup 2.
     */
    void handleOptOutOfEmailsIsAllowedDifference(NotificationSettings obj1, NotificationSettings obj2);

}
