/*
 * Loads the structured content configuration from the profile-default store into a
 * ResolvedStructuredContentConfig built around a new ProfileDefault. It then records the
 * structured content license state on that config and sets it on the caller's global preferences.
 */
package com.dorviza.webcenter.graph.loader.db.preferences;

import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

public class StructuredContentConfigurationDBLoader extends GlobalPreferencesDBLoader {
    @Override
    public void load(GlobalPreferences globalPreferences) {
        ProfileDefault profileDefaults = new ProfileDefault();
        ResolvedStructuredContentConfig scmConfigs = new ResolvedStructuredContentConfig(profileDefaults);
        // Only the load and the setters sit in the try. A SQLException is rethrown with the
        // unknown-SQL tag and the caller's preference type, but without the cause.
        try {
            profileDefaultDB.load(ctx, scmConfigs);
            scmConfigs.setStructContentLicense(StructuredContentLicense.hasLicense());
            globalPreferences.setStructuredContentConfigs(scmConfigs);

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    String.format("Unable to load global preferences of type: %s", globalPreferences.getPreferenceType()));
        }
        // Sets the same object again, and this runs only when the try finished without an
        // exception.
        globalPreferences.setStructuredContentConfigs(scmConfigs);
    }
}
