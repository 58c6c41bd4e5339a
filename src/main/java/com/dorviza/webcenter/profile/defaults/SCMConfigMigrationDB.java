package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.src.root.ProfileDefaultDB;

/**
 * Writes the imported structured content configuration, a property bag of the profile defaults.
 */
public class SCMConfigMigrationDB extends ProfileDefaultDB {
}
