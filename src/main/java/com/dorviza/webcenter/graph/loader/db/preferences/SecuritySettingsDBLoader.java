/*
 * Assembles the security settings of the global preferences from three database reads and one
 * license check. The reads give the general profile defaults, the download link settings and the
 * raw value stored under the approval-password key, and the check gives the forward action license
 * state. All four go into a new ResolvedSecuritySettings that is set on the caller's object.
 */
package com.dorviza.webcenter.graph.loader.db.preferences;

import com.dorviza.webcenter.cache.ForwardActionLicense;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.data.ResolvedSecuritySettings;
import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;

public class SecuritySettingsDBLoader extends GlobalPreferencesDBLoader {

  @Inject
  private PasswordSettingsDB pwdSettingsDB;

  @Override
  public void load(GlobalPreferences globalPreferences) {
    try {
      ProfileDefault profileDefaults = new ProfileDefault();
      // A second ProfileDefault receives only what setSecuritySettings copies from the loaded
      // defaults, and this object, not the loaded one, goes into the result.
      ProfileDefault securitySettings = new ProfileDefault();
      DownloadLinkSettingsConfig downloadLinkSettings = new DownloadLinkSettingsConfig();
      profileDefaultDB.load(ctx, profileDefaults);
      securitySettings.setSecuritySettings(profileDefaults);
      profileDefaultDB.load(ctx, downloadLinkSettings);
      // The value is passed on as the string read from the store, without conversion.
      String approvalPasswordRequired = pwdSettingsDB.loadKey(ctx, "WC_APPROVAL_PASSWORD_REQUIRED");
      globalPreferences.setSecuritySettings(new ResolvedSecuritySettings(
          securitySettings, downloadLinkSettings, approvalPasswordRequired, ForwardActionLicense.hasLicense()));

    } catch (SQLException exception) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
          String.format("Failed to load preferences of type %s", GlobalPreferenceType.SECURITY_SETTINGS.getName()), exception);
    }
  }
}
