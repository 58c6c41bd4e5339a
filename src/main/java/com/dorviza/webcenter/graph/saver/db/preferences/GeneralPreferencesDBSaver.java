/*
 * Writes the general preferences section of imported global preferences and submits a
 * GeneralPreferencesChangedEvent with the existing and new ProfileDefault values. Both values are
 * taken from the import data, not reloaded from the database. The passed preferences are returned.
 */
package com.dorviza.webcenter.graph.saver.db.preferences;

import com.dorviza.webcenter.eventbus.event.genericconfiguration.GeneralPreferencesChangedEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.profile.defaults.GeneralPreferencesMigrationDB;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.google.inject.Inject;

import java.sql.SQLException;

public class GeneralPreferencesDBSaver extends GlobalPreferencesDBSaver {

    @Inject protected GeneralPreferencesMigrationDB generalPreferencesDB;
    
    
    @Override
    public GlobalPreferences update(GlobalPreferences data, ImportData<GlobalPreferences> existing) throws SQLException {
        ProfileDefault existingGeneralPreferences = existing.getData().getGeneralPreferences();
        ProfileDefault newGeneralPreferences = data.getGeneralPreferences();
        
        // The update runs before the event is built. If it throws SQLException, no event is
        // submitted.
        generalPreferencesDB.update(ctx, newGeneralPreferences);
        
        eventBus.submitEvent(new GeneralPreferencesChangedEvent(ctx, operator, comment, 
                existingGeneralPreferences, newGeneralPreferences, true));
        
        return data;
    }
}
