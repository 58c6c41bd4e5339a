/*
 * Assembles the PCM configuration entry of the global preferences. A ResolvedPCMConfiguration
 * wrapped around a new ProfileDefault is filled from the profile-default store, then given the
 * content permission list, the PCM license state and the translation-key setting before it is set
 * on the caller's object. A SQLException is rethrown with the unknown-SQL tag and its cause. Any
 * other exception is rethrown with the unknown-exception tag and the caller's preference type.
 */
package com.dorviza.webcenter.graph.loader.db.preferences;

import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.dorviza.webcenter.src.root.ContentPermissionDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PCMConfigurationDBLoader extends GlobalPreferencesDBLoader {
    /**
     * Injected store whose loadAll fills the list it is given.
     */
    @Inject
    ContentPermissionDB contentPermissionDB;

    @Override
    public void load(GlobalPreferences globalPreferences) {
        try {
            List<ContentPermission> contentPermissions = new ArrayList<>();
            ResolvedPCMConfiguration pcmConfig = new ResolvedPCMConfiguration(new ProfileDefault());
            profileDefaultDB.load(ctx, pcmConfig);
            contentPermissionDB.loadAll(ctx, contentPermissions);
            pcmConfig.setGlobalPermissionConfig(contentPermissions);
            pcmConfig.setHasPCMLicense(PCMLicense.hasLicense());
            pcmConfig.setHasTranslationKey();
            globalPreferences.setPCMConfigurations(pcmConfig);

        } catch (SQLException sqlException) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlException);

        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    String.format("Unable to load global preferences of type: %s", globalPreferences.getPreferenceType()), e);
        }
    }
}
