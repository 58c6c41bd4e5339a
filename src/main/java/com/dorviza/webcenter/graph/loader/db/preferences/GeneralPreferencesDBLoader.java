/*
 * Builds the general-preferences entry of the global preferences. One profile-default read fills a
 * new ProfileDefault, which is copied into a ResolvedProfileDefault along with its
 * configuration-version-comment value and the automated artwork license state, then set on the
 * caller's object.
 */
package com.dorviza.webcenter.graph.loader.db.preferences;

import com.dorviza.webcenter.cache.AutomatedArtworkLicense;
import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.data.ResolvedProfileDefault;
import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

public class GeneralPreferencesDBLoader extends GlobalPreferencesDBLoader {
  @Override
  public void load(GlobalPreferences globalPreferences) {
    try {
      ProfileDefault profileDefaults = new ProfileDefault();
      ResolvedProfileDefault generalPreferences = new ResolvedProfileDefault();
      // Fills the object created above in place, and both setters below read from it, so this call
      // must come first.
      profileDefaultDB.load(ctx, profileDefaults);
      generalPreferences.setGeneralPreferences(profileDefaults);
      generalPreferences.setConfigurationVersionCommentRequired(profileDefaults.getConfigurationVersionComment());
      generalPreferences.setHasAutomatedArtworkLicense(AutomatedArtworkLicense.hasLicense());
      globalPreferences.setGeneralPreferences(generalPreferences);

    } catch (SQLException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);

    } catch (Exception exception) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
        String.format("Failed to load preferences of type %s", GlobalPreferenceType.GENERAL_PREFERENCES.getName()), exception);
    }
  }
}
