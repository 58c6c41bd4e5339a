/*
 * Writes history lines for changes to a Dashboard's name, context, data model and configuration,
 * using ctx to resolve IDs into display names. Attribute category, task type and category-link
 * callbacks are left empty, so they add nothing to the history.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.DashboardComparator;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.history.util.CategoryHistoryWriterUtil;
import com.dorviza.webcenter.history.util.DashboardHistoryWriterUtil;
import com.dorviza.webcenter.history.util.TaskTypeHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

/**
 * Compares two {@link Dashboard}s for difference history purposes
 *
 */
public class DashboardHistoryComparison extends HistoryComparison<Dashboard> implements DashboardComparator {
    /**
     * Needed only to look up project, category and task type names for the data-model line.
     */
    private final AppContext ctx;

    public DashboardHistoryComparison(AppContext ctx, Dashboard oldValue, Dashboard newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
        this.ctx = ctx;
    }

    @Override
    public void handleNameDifference(Dashboard oldDashboard, Dashboard newDashboard) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Name",
                oldDashboard::getName, newDashboard::getName));
    }

    @Override
    public void handleContextDifference(Dashboard oldDashboard, Dashboard newDashboard) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Context",
                () -> DashboardHistoryWriterUtil.getContextName(oldDashboard.getContext()),
                () -> DashboardHistoryWriterUtil.getContextName(newDashboard.getContext())));
    }

    /**
     * Left empty on purpose; data-model changes involving categories are reported by
     * handleDataModelDifference.
     */
    public void handleAttributeCategoryDifference(Dashboard oldDashboard, Dashboard newDashboard) {
        // do nothing
    }

    public void handleTaskTypeDifference(Dashboard olDashboard, Dashboard newDashboard) {
        // do nothing
    }

    public void handleDataModelDifference(Dashboard oldDashboard, Dashboard newDashboard) {
        String oldDataModelName = getDataModelNameForHistory(oldDashboard);
        String newDataModelName = getDataModelNameForHistory(newDashboard);

        // The word "selected " is left out only when the old side has no data model, so the line
        // reads "The Dashboard changed from <empty> to X" when one is newly set, and "from
        // selected X to Y" otherwise.
        hsb.addNewLineWithDash().append("The Dashboard changed from ")
                .append(("<empty>".equals(oldDataModelName)) ? "" : "selected ")
                .append(oldDataModelName).append(" to ").append(newDataModelName);
    }

    /**
     * Returns the first set reference in this order: source project, then category, then task
     * type; it returns "<empty>" when none is set, so a dashboard with both a source and a
     * category is named by its project.
     */
    private String getDataModelNameForHistory(Dashboard dashboard) {
        String sourceID = DashboardHistoryWriterUtil.getSourceID(dashboard);
        if (StringUtils.checkForValue(sourceID)) {
            return DashboardHistoryWriterUtil.get().getProjectNameWithPrefix(ctx, sourceID);
        }
        if (StringUtils.checkForValue(dashboard.getCategoryID())) {
            return CategoryHistoryWriterUtil.get().getCategoryNameWithPrefix(ctx, dashboard.getCategoryID());
        }
        if (StringUtils.checkForValue(dashboard.getTaskTypeID())) {
            return TaskTypeHistoryWriterUtil.get().getTaskTypeNameWithPrefix(ctx, dashboard.getTaskTypeID());
        }
        return "<empty>";
    }

    /**
     * Produces no line here: the category links of a dashboard are not part of its history.
     */
    @Override
    public void compareCategory(Optional<CategoryDashboard> oldCategory, Optional<CategoryDashboard> newCategory) {
        // do nothing
    }

    @Override
    public void handleConfigurationDifference(Dashboard oldDashboard, Dashboard newDashboard, String oldDashboardConfig, String newDashboardConfig) {
        hsb.addNewLineWithDash().append("The dashboard configuration was modified");
    }

    @Override
    protected Optional<String> getName() {
        // Named after the new dashboard, so a rename is logged under the new name.
        return Optional.ofNullable(newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
