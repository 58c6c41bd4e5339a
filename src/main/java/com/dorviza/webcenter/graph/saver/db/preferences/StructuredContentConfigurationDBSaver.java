/*
 * Writes the structured content configuration from the incoming global preferences to the database
 * as submitted, with no merging against the stored values. It then submits a change event carrying
 * both the stored and the new configuration.
 */
package com.dorviza.webcenter.graph.saver.db.preferences;

import com.dorviza.webcenter.eventbus.event.genericconfiguration.StructuredContentConfigurationChangeEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.profile.defaults.SCMConfigMigrationDB;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;
import com.google.inject.Inject;

import java.sql.SQLException;

public class StructuredContentConfigurationDBSaver extends GlobalPreferencesDBSaver {

    @Inject
    private SCMConfigMigrationDB scmConfigMigrationDB;

    public StructuredContentConfigurationDBSaver() {
    }

    @Override
    public GlobalPreferences update( GlobalPreferences preferences, ImportData<GlobalPreferences> existingData) throws SQLException {
        ResolvedStructuredContentConfig existingSCMConfigs = existingData.getData().getStructuredContentConfigs();
        ResolvedStructuredContentConfig newSCMConfigs = preferences.getStructuredContentConfigs();

        // An SQLException here leaves the method before any event is submitted.
        scmConfigMigrationDB.update(ctx, newSCMConfigs);
        eventBus.submitEvent(new StructuredContentConfigurationChangeEvent(ctx, operator, comment, existingSCMConfigs, newSCMConfigs, true));
        return preferences;
    }

}
