/*
 * Imports the PCM configuration. The profile-level settings are written with the global permission
 * list emptied, and then all stored content permissions are replaced by the imported ones. A
 * warning goes to the import listener when the import has a translation key the existing
 * configuration lacks. The permission list is then restored and a PCMConfigurationChangeEvent is
 * submitted.
 */
package com.dorviza.webcenter.graph.saver.db.preferences;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PCMConfigurationChangeEvent;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.dorviza.webcenter.src.root.ContentPermissionDB;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class PCMConfigurationDBSaver extends GlobalPreferencesDBSaver {
    @Inject private ProfileDefaultDB profileDefaultDB;
    @Inject private ContentPermissionDB contentPermissionDB;

    @Override
    public GlobalPreferences update(GlobalPreferences data, ImportData<GlobalPreferences> existing) throws Exception {
        ResolvedPCMConfiguration existingPCMConfigs = existing.getData().getPCMConfigurations();
        ResolvedPCMConfiguration newPCMConfigs = data.getPCMConfigurations();

        // The imported permission list is set aside and the configuration's list emptied, so the
        // profile update below writes no permissions. They are saved separately and put back on
        // the configuration before the event is built.
        List<ContentPermission> contentPermissionsList = data.getPCMConfigurations().getGlobalPermission();
        newPCMConfigs.setGlobalPermissionConfig(new ArrayList<>());

        profileDefaultDB.update(ctx, newPCMConfigs);

        // Every stored content permission is deleted first, so the stored set matches the import.
        // When CollectionUtils.checkForValue is false for the list, nothing is saved afterwards
        // and no permissions remain.
        contentPermissionDB.deleteAll(ctx);
        if (CollectionUtils.checkForValue(contentPermissionsList)) {
            for (ContentPermission contentPermission : contentPermissionsList) {
                contentPermissionDB.saveContentPermission(ctx, contentPermission);
            }
        }

        checkTranslationKeyExistence(data, existing.getData());
        newPCMConfigs.setGlobalPermissionConfig(contentPermissionsList);

        eventBus.submitEvent(new PCMConfigurationChangeEvent(ctx, operator, comment,
                existingPCMConfigs, newPCMConfigs, true));

        return data;
    }

    /**
     * Warns only when the new configuration has a translation key and the existing one does not.
     * The import is not stopped, and without an import listener nothing is reported.
     */
    private void checkTranslationKeyExistence(GlobalPreferences data, GlobalPreferences existing) {
        if (data.getPCMConfigurations().hasTranslationKey() && !existing.getPCMConfigurations().hasTranslationKey()) {
            importer.getImportListener().ifPresent(listener ->
                listener.onEvent(ImportEvent.WARNING, EntityTypes.globalPreferences.reference(data),
                        "PCM Translation API key is not migrated. Please make sure to provide an API key in the PCM settings."));
        }
    }

}
