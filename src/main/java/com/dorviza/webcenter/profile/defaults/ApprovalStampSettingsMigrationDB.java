package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.src.root.ProfileDefault;

/**
 * Writes the imported approval stamp settings of the PDF download.
 */
public class ApprovalStampSettingsMigrationDB extends ProfileDefaultGroupMigrationDB {

    @Override
    protected void takeGroup(ProfileDefault stored, ProfileDefault imported) {
        stored.setApprovalStampSettings(imported);
    }
}
