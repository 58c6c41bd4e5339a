package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.src.root.ProfileDefault;

/**
 * Writes the imported general preferences: every profile default but those of the security,
 * approval stamp and notification groups, which keep their stored values.
 */
public class GeneralPreferencesMigrationDB extends ProfileDefaultGroupMigrationDB {

    @Override
    protected void takeGroup(ProfileDefault stored, ProfileDefault imported) {
        ProfileDefault kept = new ProfileDefault();
        kept.copy(stored);
        stored.copy(imported);
        stored.setSecuritySettings(kept);
        stored.setApprovalStampSettings(kept);
        stored.setNotificationSettings(kept);
    }
}
