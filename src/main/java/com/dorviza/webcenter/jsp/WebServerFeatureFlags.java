/*
 * Holds this server's boolean feature flags, each read from profile defaults that the
 * ProjectCenter bean loads, with a fallback value per constant. refreshAllFeatureFlags fetches the
 * flag map once, hands it to ProfileDefaultFeatureFlags, then rewrites the value field of every
 * constant.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.projectcenter.ProjectCenter;

import java.util.Map;

/**
 * Enum to store the feature flags of this server and make it accessible through a simple API
 * <br/>
 * These flags are read out of profile defaults, with fallback values encoded in this class.
 *
 */
public enum WebServerFeatureFlags {

    REMEMBER_SAVED_SEARCH_FILTERS_ACROSS_PROJECTS("WC_HF202511047_REMEMBER_FILTERS_ACROSS_PROJECTS", true);

    private final String profileDefaultKey;
    private final boolean defaultValue;

    /**
     * Starts as defaultValue from the constructor and is overwritten on each refresh.
     */
    private boolean value;

    public static void refreshAllFeatureFlags() {
        Map<String, String> flags = RemoteBeanFinder.find(ProjectCenter.class).loadProfileDefaultFlags();
        ProfileDefaultFeatureFlags.updateByValuesLoadedFromAppServer(flags);
        updateFeatureFlagValues(flags);
    }

    private static void updateFeatureFlagValues(Map<String, String> profileDefaults) {
        for (WebServerFeatureFlags flag : values()) {
            // A key missing from the loaded map resets the flag to its default, so a flag removed
            // from profile defaults does not keep its last loaded value.
            if (profileDefaults.containsKey(flag.profileDefaultKey)) {
                String value = profileDefaults.get(flag.profileDefaultKey);
                flag.value = toBoolean(value);
            } else {
                flag.value = flag.defaultValue;
            }
        }
    }

    private static boolean toBoolean(String value) {
        // Accepts "1" or "true" in any letter case; "0", "yes" or null give false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    WebServerFeatureFlags(String profileDefaultKey, boolean defaultValue) {
        this.profileDefaultKey = profileDefaultKey;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public boolean value() {
        return value;
    }

    public String getProfileDefaultKey() {
        return profileDefaultKey;
    }
}
