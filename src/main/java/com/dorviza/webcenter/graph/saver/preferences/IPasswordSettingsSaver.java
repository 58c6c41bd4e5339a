package com.dorviza.webcenter.graph.saver.preferences;

import com.dorviza.webcenter.src.root.PasswordSettings;

import java.sql.SQLException;

/**
 * Saver of imported password settings. As in the settings screen, all passwords are expired when
 * 'Passwords must be complex' is switched on; switching it off expires none.
 */
public interface IPasswordSettingsSaver {

    void expirePasswords() throws SQLException;

    default void expirePasswords(PasswordSettings newSettings, PasswordSettings existingSettings) throws SQLException {
        if (newSettings.isComplexPasswordRequired() && !existingSettings.isComplexPasswordRequired()) {
            expirePasswords();
        }
    }
}
