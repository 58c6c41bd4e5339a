/*
 * Serves DashboardScript lookups by id and key from the in-memory model through the inherited
 * InMemoryLoader.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IDashboardScriptLoader;

/**
 * Loads DashboardScript objects from the in-memory model.
 */
public class InMemoryDashboardScriptLoader extends InMemoryLoader<DashboardScript> implements IDashboardScriptLoader {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.DASHBOARD_SCRIPT;
    }
}
