/*
 * Reads the password settings from the injected store into a new PasswordSettings and sets it on
 * the caller's global preferences. A SQLException is rethrown as an unchecked
 * WebCenterRemoteException with the unknown-SQL tag and the caller's preference type in its
 * message.
 */
package com.dorviza.webcenter.graph.loader.db.preferences;

import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;

public class PasswordSettingsDBLoader extends GlobalPreferencesDBLoader {
    @Inject
    private PasswordSettingsDB passwordSettingsDB;

    @Override
    public void load(GlobalPreferences globalPreferences) {
        try {
            PasswordSettings passwordSettings = new PasswordSettings();
            // Fills the object in place before it is handed over on the next line.
            passwordSettingsDB.load(ctx, passwordSettings);
            globalPreferences.setPasswordSettings(passwordSettings);

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    String.format("Unable to load global preferences of type: %s", globalPreferences.getPreferenceType()));
        }
    }
}
