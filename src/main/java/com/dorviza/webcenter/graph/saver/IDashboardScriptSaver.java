/*
 * Narrows the generic entity saver to dashboard scripts without adding members.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.dashboardscript.DashboardScript;

public interface IDashboardScriptSaver extends IEntitySaver<DashboardScript> {
}
