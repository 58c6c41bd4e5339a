/*
 * Saves the security part of the global preferences. It first merges some submitted forwarding
 * options with the stored ones. It then writes the profile defaults and the link settings as two
 * separate updates. Finally it submits a SecuritySettingsChangedEvent with the stored and the new
 * resolved settings.
 */
package com.dorviza.webcenter.graph.saver.db.preferences;

import com.dorviza.webcenter.eventbus.event.genericconfiguration.SecuritySettingsChangedEvent;
import com.dorviza.webcenter.graph.data.ResolvedSecuritySettings;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.profile.defaults.SecuritySettingsMigrationDB;
import com.google.inject.Inject;

public class SecuritySettingsDBSaver extends GlobalPreferencesDBSaver {

    public SecuritySettingsDBSaver() {
    }

    @Inject
    private SecuritySettingsMigrationDB securitySettingsDB;

    @Override
    public GlobalPreferences update(GlobalPreferences preferences, ImportData<GlobalPreferences> existingData) throws Exception {
        ResolvedSecuritySettings existingSecuritySettings = existingData.getData().getSecuritySettings();
        ResolvedSecuritySettings newSecuritySettings = preferences.getSecuritySettings();

        // Must run before the writes, because it changes newSecuritySettings in place.
        preUpdateCheck(existingSecuritySettings, newSecuritySettings);

        // Two separate writes. The event is only submitted once both have returned without
        // throwing.
        securitySettingsDB.update(ctx, newSecuritySettings.getProfileDefault());
        securitySettingsDB.update(ctx, newSecuritySettings.getLinkSettings());
        eventBus.submitEvent(new SecuritySettingsChangedEvent(ctx, operator, comment, existingSecuritySettings, newSecuritySettings, true));
        return preferences;
    }

    private void preUpdateCheck ( ResolvedSecuritySettings existingSecuritySettings, ResolvedSecuritySettings newSecuritySettings )
    {
          // When forwarding approval links to registered users is "0" (compared ignoring case),
          // the limited-users option from the request is replaced by the stored value.
          if ( newSecuritySettings.getProfileDefault().getAllowForwardApprovalLinkRegUser().equalsIgnoreCase("0") )
          {
              newSecuritySettings.getProfileDefault().setAllowForwardApprovalLimitedUsersRegUser(existingSecuritySettings.getProfileDefault().getAllowForwardApprovalLimitedUsersRegUser());
          }
        // without the forward action license the unregistered-user forward settings keep their existing values
        if ( !existingSecuritySettings.hasForwardActionLicense() )
        {
            newSecuritySettings.getProfileDefault().setAllowForwardApprovalLinkUnRegUser(existingSecuritySettings.getProfileDefault().getAllowForwardApprovalLinkUnRegUser());
            newSecuritySettings.getProfileDefault().setAllowForwardViewerLinkUnRegUser(existingSecuritySettings.getProfileDefault().getAllowForwardViewerLinkUnRegUser());

        }
    }
}
