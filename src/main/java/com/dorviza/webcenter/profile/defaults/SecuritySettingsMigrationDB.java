package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.src.root.ProfileDefault;

/**
 * Writes the imported security settings (compliance, forwarding, usage tracking); the download
 * link settings go through the property bag update.
 */
public class SecuritySettingsMigrationDB extends ProfileDefaultGroupMigrationDB {

    @Override
    protected void takeGroup(ProfileDefault stored, ProfileDefault imported) {
        stored.setSecuritySettings(imported);
    }
}
