/*
 * Loads DashboardScript entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.dashboardscript.DashboardScript;

public interface IDashboardScriptLoader extends IEntityLoader<DashboardScript> {
}
