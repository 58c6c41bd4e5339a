/*
 * Imports notification settings, which are a ProfileDefault plus a list of events. Before writing,
 * reminder detail fields are carried over from the existing settings when the matching reminder
 * flag is "0". It then updates the settings and each incoming event, and submits a
 * NotificationsSetupChangedEvent with old and new lists and settings.
 */
package com.dorviza.webcenter.graph.saver.db.preferences;

import com.dorviza.webcenter.eventbus.event.genericconfiguration.NotificationsSetupChangedEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.profile.defaults.NotificationSettingsMigrationDB;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.WcEventDB;
import com.google.inject.Inject;

import java.util.List;

public class NotificationSettingsDBSaver extends GlobalPreferencesDBSaver {

    @Inject NotificationSettingsMigrationDB notificationSettingsDB;
    @Inject WcEventDB wcEventDB;
    
    @Override
    public GlobalPreferences update(GlobalPreferences data, ImportData<GlobalPreferences> existing) throws Exception {
        ProfileDefault existingNotificationSettings = existing.getData().getNotifications().getProfileDefault();
        ProfileDefault newNotificationSettings = data.getNotifications().getProfileDefault();

        List<WcEvent> exisitingWcEventList = existing.getData().getNotifications().getEventList();
        List<WcEvent> newWcEventList = data.getNotifications().getEventList();

        // With send-reminder set to "0", the imported due date reminder type is replaced by the
        // stored one. For example, stored type Y and imported type X with the flag "0" writes Y,
        // so a disabled reminder keeps its previous type.
        if (newNotificationSettings.getAdminPrefSendReminder().equalsIgnoreCase("0")) {
            newNotificationSettings
                .setAdminPrefTaskDueDateReminderType(existingNotificationSettings.getAdminPrefTaskDueDateReminderType());
        }

        // The same carry-over applies to the resend interval. When resend is "0", the stored
        // interval days replace the imported ones.
        if (newNotificationSettings.getAdminPrefResendReminder().equalsIgnoreCase("0")) {
            newNotificationSettings
                .setAdminPrefResendReminderIntervalDays(existingNotificationSettings.getAdminPrefResendReminderIntervalDays());
        }

        notificationSettingsDB.update(ctx, newNotificationSettings);

        // Only events in the imported list are updated. Events absent from it stay as stored.
        for (WcEvent event : newWcEventList) {
            wcEventDB.update(ctx, event);
        }

        // The new settings were changed in place above, so the event carries the carried-over
        // reminder values that were written.
        eventBus.submitEvent(new NotificationsSetupChangedEvent(ctx, operator, comment,
                exisitingWcEventList, newWcEventList, existingNotificationSettings, newNotificationSettings, true));

        return data;
    }
}
