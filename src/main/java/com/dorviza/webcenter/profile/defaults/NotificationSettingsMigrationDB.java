package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.src.root.ProfileDefault;

/**
 * Writes the imported notification settings (the task reminders).
 */
public class NotificationSettingsMigrationDB extends ProfileDefaultGroupMigrationDB {

    @Override
    protected void takeGroup(ProfileDefault stored, ProfileDefault imported) {
        stored.setNotificationSettings(imported);
    }
}
