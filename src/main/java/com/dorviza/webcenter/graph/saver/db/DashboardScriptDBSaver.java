/*
 * Writes imported dashboard scripts straight through DashboardScriptDB, generating no ID itself.
 * The event hooks report created or changed events, and a changed event also carries the prior
 * script.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.dal.dashboardscript.DashboardScriptDB;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptCreatedEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IDashboardScriptSaver;
import com.google.inject.Inject;

public class DashboardScriptDBSaver extends AbstractDBSaver<DashboardScript> implements IDashboardScriptSaver {

    @Inject
    private DashboardScriptDB db;

    @Override
    public DashboardScript update(DashboardScript data, ImportData<DashboardScript> existing) throws Exception {
        // The stored script is not consulted; the incoming data is written as is.
        db.update(data);

        return data;
    }

    @Override
    public DashboardScript insert(DashboardScript data) throws Exception {
        db.insert(data);

        return data;
    }

    @Override
    public void onCreate(DashboardScript dashboardScript) {
        eventBus.submitEvent(new DashboardScriptCreatedEvent(ctx, operator, comment, dashboardScript, true));
    }

    @Override
    public void onUpdate(DashboardScript dashboardScript, DashboardScript existingDashboardScript) {
        // The old script comes before the new one in the event.
        eventBus.submitEvent(
                new DashboardScriptChangedEvent(ctx, operator, comment, existingDashboardScript, dashboardScript, true));
    }
}
