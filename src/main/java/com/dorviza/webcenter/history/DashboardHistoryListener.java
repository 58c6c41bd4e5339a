/*
 * Writes dashboard history entries for create, change, copy, delete and import events. Normal and
 * import changes both go to DashboardHistoryComparison through compareWithinTransaction and differ
 * only in the import flag passed to it. Creation adds a context line and at most one selected-item
 * line. Copying writes a created-from line, then uses one comparison object to report context,
 * data-model and configuration differences between the source and the copy. Deletion records only
 * the name.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCopiedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllDashboardEvents;
import com.dorviza.webcenter.history.compare.DashboardHistoryComparison;
import com.dorviza.webcenter.history.util.CategoryHistoryWriterUtil;
import com.dorviza.webcenter.history.util.DashboardHistoryWriterUtil;
import com.dorviza.webcenter.history.util.TaskTypeHistoryWriterUtil;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;


@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DashboardHistoryListener extends EventBusWatcherAllDashboardEvents
		implements GenericHistoryListener<DashboardEvent, Dashboard> {

	/**
	 * Shared by all three selected-item lines that appendCreatedDetails may write.
	 */
	private static final String WITH_SELECTED_ITEM_PREFIX = "With selected ";

	@Override
	public String getHistoryTypeLabel(final DashboardEvent event) {
		return "Dashboard";
	}

	@Override
	public void onDashboardChangedEvent(final DashboardChangedEvent event) {
		// The false flag marks a normal edit; the import variant below passes true.
		compareWithinTransaction(event,
				(ctx) -> new DashboardHistoryComparison(ctx, event.getOldDashboard(), event.getNewDashboard(), false));
	}

	@Override
	public void onDashboardCreatedEvent(final DashboardCreatedEvent event) {
		// Captured once so the lambda uses the same dashboard for the name and the details.
		final Dashboard dashboard = event.getDashboard();
		executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(dashboard.getName(),
				hsb -> appendCreatedDetails(ctx, dashboard, hsb)));
	}

	@Override
	public void onDashboardCopiedEvent(final DashboardCopiedEvent event) {
		final Dashboard oldDashboard = event.getOldDashboard();
		final Dashboard newDashboard = event.getNewDashboard();
		executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(newDashboard.getName(), hsb -> {
			// Placed right after the generic created text, ahead of any differences found below.
			hsb.append(" from Dashboard \"").append(oldDashboard.getName()).append("\"");

			// The comparison collects messages from each handle call, and its history string is
			// appended at the end, so the order of the calls below sets the order of the output.
			final DashboardHistoryComparison historyComparator = new DashboardHistoryComparison(ctx,
					event.getOldDashboard(), event.getNewDashboard(), false);

			// If the context has changed, report it
			if (!StringUtils.valueEquals(oldDashboard.getContext(), newDashboard.getContext())) {
				// Context is checked on its own here, which is why the configuration comparison
				// further down uses context-free strings.
				historyComparator.handleContextDifference(oldDashboard, newDashboard);
			}

			final boolean categoryDifferent = !StringUtils.valueEquals(oldDashboard.getCategoryID(),
					newDashboard.getCategoryID());
			final boolean taskTypeDifferent = !StringUtils.valueEquals(oldDashboard.getTaskTypeID(),
					newDashboard.getTaskTypeID());
			// A source difference counts only when the category IDs match and the old dashboard
			// has no category ID, so a category change is not reported a second time as a source
			// change.
			final boolean sourceDifferent = !categoryDifferent
					&& !StringUtils.checkForValue(oldDashboard.getCategoryID())
					&& !StringUtils.valueEquals(DashboardHistoryWriterUtil.getSourceID(oldDashboard), DashboardHistoryWriterUtil.getSourceID(newDashboard));

			// If the datamodel (source and/or category and/or tasktype) has changed, report
			// it
			if (categoryDifferent || taskTypeDifferent || sourceDifferent) {
				// One call reports any mix of category, task type and source changes.
				historyComparator.handleDataModelDifference(oldDashboard, newDashboard);
			}
			final String oldDashboardConfig = oldDashboard.toComparableStringNoContext();
			final String newDashboardConfig = newDashboard.toComparableStringNoContext();
			// The configuration difference is reported only when the context-free strings differ,
			// so a context-only change does not appear again here.
			if (!StringUtils.valueEquals(oldDashboardConfig, newDashboardConfig)) {
				historyComparator.handleConfigurationDifference(oldDashboard, newDashboard, oldDashboardConfig,
						newDashboardConfig);
			}
			hsb.append(historyComparator.getHistoryString());
		}));
	}

	@Override
	public void onDashboardDeletedEvent(final DashboardDeletedEvent event) {
		executewithinTransaction(event,
				(ctx, util) -> util.getGenericDeletedString(event.getDashboard().getName()));
	}

	@Override
	public void onDashboardChangedByImportEvent(final DashboardChangedByImportEvent event) {
		// Same comparison as a normal change, with the import flag set to true.
		compareWithinTransaction(event,
				(ctx) -> new DashboardHistoryComparison(ctx, event.getOldDashboard(), event.getNewDashboard(), true));
	}

	@Override
	public void onDashboardCreatedByImportEvent(final DashboardCreatedByImportEvent event) {
		// Import creation shares appendCreatedDetails with normal creation; only the generic
		// header differs.
		executewithinTransaction(event,
				(ctx, util) -> util.getGenericCreatedByImportString(event.getDashboard().getName(),
						hsb -> appendCreatedDetails(ctx, event.getDashboard(), hsb)));
	}

	/**
	 * Always writes the context line, then at most one selected-item line, taking the first that
	 * applies: a source ID in ID format is shown as a project, otherwise a category ID, otherwise
	 * a task type ID. For example, a dashboard with no source ID but both a category and a task
	 * type shows only the category.
	 */
	private void appendCreatedDetails(final AppContext ctx, final Dashboard dashboard, final HistoryStringBuilder hsb) {
		hsb.addNewLine().append("With context: ")
				.append(DashboardHistoryWriterUtil.getContextName(dashboard.getContext()));
		final String sourceID = DashboardHistoryWriterUtil.getSourceID(dashboard);
		if (IdGenerator.isIDFormat(sourceID)) {
			hsb.addNewLine().append(WITH_SELECTED_ITEM_PREFIX).append(DashboardHistoryWriterUtil.get()
					.getProjectNameWithPrefix(ctx, sourceID));
		} else if (StringUtils.checkForValue(dashboard.getCategoryID())) {
			hsb.addNewLine().append(WITH_SELECTED_ITEM_PREFIX).append(
					CategoryHistoryWriterUtil.get().getCategoryNameWithPrefix(ctx, dashboard.getCategoryID()));
		} else if (StringUtils.checkForValue(dashboard.getTaskTypeID())) {
			hsb.addNewLine().append(WITH_SELECTED_ITEM_PREFIX).append(
					TaskTypeHistoryWriterUtil.get().getTaskTypeNameWithPrefix(ctx, dashboard.getTaskTypeID()));
		}
	}

}
