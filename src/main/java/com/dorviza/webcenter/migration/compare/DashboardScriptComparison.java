/*
 * Records the differences between two dashboard scripts under five keys, one for each handler
 * method of DashboardScriptComparator.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.DashboardScriptComparator;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;

/**
 * Compares two dashboard scripts under the keys of a script; context and type are reported by
 * their display names.
 */
public class DashboardScriptComparison extends ConfigComparison<DashboardScript> implements DashboardScriptComparator {

    /**
     * Five keys, one for each handler below.
     */
    public static final String[] fields = new String[] { "NAME", "DESCRIPTION", "CONTEXT", "TYPE", "SCRIPT" };

    public DashboardScriptComparison(DashboardScript source, DashboardScript target) {
        super(source, target);
    }

    @Override
    public void handleNameDifference(DashboardScript obj1, DashboardScript obj2) {
        addDifference("NAME", DashboardScript::getName);
    }

    @Override
    public void handleDescriptionDifference(DashboardScript obj1, DashboardScript obj2) {
        addDifference("DESCRIPTION", DashboardScript::getDescription);
    }

    @Override
    public void handleContextDifference(DashboardContext context1, DashboardContext context2) {
        // Context arrives as the two enum values rather than the two scripts. Each value is
        // reported by its display name, and a missing one as null, so a script with no context
        // against one with a context shows null on that side.
        addDifference("CONTEXT", context1 == null ? null : context1.getDisplayName(), context2 == null ? null : context2.getDisplayName());
    }

    @Override
    public void handleTypeDifference(DashboardScriptType type1, DashboardScriptType type2) {
        // The type follows the same rule as the context: the display name, or null when absent.
        addDifference("TYPE", type1 == null ? null : type1.getDisplayName(), type2 == null ? null : type2.getDisplayName());
    }

    @Override
    public void handleScriptDifference(DashboardScript obj1, DashboardScript obj2) {
        addDifference("SCRIPT", DashboardScript::getScript);
    }
}
