/*
 * Saves the password part of the global preferences. It merges the submitted settings with the
 * stored ones, writes the result through PasswordSettingsDB and then submits a
 * PasswordSettingsChangedEvent. Each option group that the submission switches off keeps its
 * stored values, so a disabled feature does not wipe its previous limits. The no-argument
 * expirePasswords expires the passwords of all users. It then refreshes the search index entry of
 * every non-deleted user.
 */
package com.dorviza.webcenter.graph.saver.db.preferences;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PasswordSettingsChangedEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.graph.saver.preferences.IPasswordSettingsSaver;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordSettingsDBSaver extends GlobalPreferencesDBSaver implements IPasswordSettingsSaver {
	private static final Logger logger = LogMgr.getLogger(PasswordSettingsDBSaver.class);
    @Inject
    protected PasswordSettingsDB passwordSettingsDB;
    @Inject
    private UserMgrDB userMgrDB;

    public PasswordSettingsDBSaver() {
    }

    @Override
    public GlobalPreferences update(GlobalPreferences preferences, ImportData<GlobalPreferences> existingData) throws Exception {

        PasswordSettings existingPasswordSettings = existingData.getData().getPasswordSettings();
        PasswordSettings newPasswordSettings = preferences.getPasswordSettings();

        // Runs on the settings as submitted, before any field below is replaced with its stored
        // value.
        expirePasswords(newPasswordSettings, existingPasswordSettings);

        // With complex passwords off, the length and history fields come from the stored settings
        // rather than the request. For example, a stored minimum length of 8 stays 8 even if the
        // request carried 0.
        if (!newPasswordSettings.isComplexPasswordRequired()) {
            newPasswordSettings.setMinimumPasswordLength(existingPasswordSettings.getMinimumPasswordLength());
            newPasswordSettings.setEnforcedPasswordHistory(existingPasswordSettings.getEnforcedPasswordHistory());
        }
        // Likewise, the failed-login limit is only taken from the request while that limit is
        // enabled.
        if(!newPasswordSettings.isMaxConsecutiveFailedLoginsEnabled())
        {
            newPasswordSettings.setMaxConsecutiveFailedLogins(existingPasswordSettings.getMaxConsecutiveFailedLogins());
        }

        if(!newPasswordSettings.isApprovalPasswordRequired())
        {
            // The stored value is an object whose int value is copied, because the setter takes an
            // int.
            newPasswordSettings.setRequireUserNameRetype(existingPasswordSettings.getRequireUserNameRetype().getIntValue());
        }
        newPasswordSettings.setModified(true);
        passwordSettingsDB.update(ctx,newPasswordSettings );
        // The event carries both the stored settings and the merged new ones. It is only reached
        // if the database update did not throw.
        eventBus.submitEvent(new PasswordSettingsChangedEvent(ctx, operator, comment, existingPasswordSettings, newPasswordSettings, true));


        return preferences;
    }

    /**
     * Expires passwords for all users in one call, then re-indexes each non-deleted user one at a
     * time. A failure for one user is logged and the loop moves on to the next. Errors from the
     * expiry or the ID listing propagate to the caller.
     */
    public void expirePasswords() throws SQLException {
        userMgrDB.expireAllPasswords(ctx);
        Collection<String> usersToBeIndexed = new UserDB().listNonDeletedIDs(ctx, false);
        IndexModifierBean indexModifierBean = LocalBeanFinder.find(IndexModifierBean.class);
        usersToBeIndexed.forEach(userId ->{
            try {
                indexModifierBean.updateUser(userId);

            } catch (Exception e) {
                logger.log(Level.SEVERE, String.format("Error updating index for the user: %s", userId), e);
            }
        });
    }
}
