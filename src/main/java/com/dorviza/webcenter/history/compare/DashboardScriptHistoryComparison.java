/*
 * Writes history lines for changes to a DashboardScript. Name, description, context and type
 * changes show old and new values, while a script body change is reported only as modified.
 * Context and type arrive as values already pulled from the scripts, and their display names
 * appear in the lines.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.DashboardScriptComparator;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Optional;

/**
 * Compares two {@link DashboardScript}s for difference history purposes
 *
 */
public class DashboardScriptHistoryComparison extends HistoryComparison<DashboardScript> implements DashboardScriptComparator {

    public DashboardScriptHistoryComparison(DashboardScript oldValue, DashboardScript newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    public void handleNameDifference(DashboardScript oldDashboardScript, DashboardScript newDashboardScript) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name",
                oldDashboardScript::getName, newDashboardScript::getName));
    }

    @Override
    public void handleDescriptionDifference(DashboardScript oldDashboardScript, DashboardScript newDashboardScript) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Description",
                oldDashboardScript::getDescription, newDashboardScript::getDescription));
    }

    @Override
    public void handleContextDifference(DashboardContext oldContext, DashboardContext newContext) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Dashboard Context",
                () -> oldContext.getDisplayName(), () -> newContext.getDisplayName()));
    }

    @Override
    public void handleTypeDifference(DashboardScriptType oldType, DashboardScriptType newType) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Type",
                () -> oldType.getDisplayName(), () -> newType.getDisplayName()));
    }

    @Override
    public void handleScriptDifference(DashboardScript oldDashboardScript, DashboardScript newDashboardScript) {
        hsb.addNewLineWithDash().append("The Script was modified");
    }

    @Override
    protected Optional<String> getName() {
        // The new side's name labels the entry; a null name becomes empty.
        return Optional.ofNullable(newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
