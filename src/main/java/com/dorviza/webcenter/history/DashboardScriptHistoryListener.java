/*
 * Writes history for dashboard script create, change and delete events. Changes go to
 * DashboardScriptHistoryComparison together with the event's import flag. Creation picks the
 * import or the normal created header and adds description, context and script type lines.
 * Deletion records only the script's name.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllDashboardScriptEvents;
import com.dorviza.webcenter.history.compare.DashboardScriptHistoryComparison;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.function.BiFunction;
import java.util.function.Consumer;

@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DashboardScriptHistoryListener extends EventBusWatcherAllDashboardScriptEvents
		implements GenericHistoryListener<DashboardScriptEvent, DashboardScript> {

	@Override
	public String getHistoryTypeLabel(final DashboardScriptEvent event) {
		return "Dashboard Script";
	}

	@Override
	public void onDashboardScriptChangedEvent(final DashboardScriptChangedEvent event) {
		// The import flag comes from the event itself, unlike the dashboard listener, which has
		// separate import event types.
		compareWithinTransaction(event, (ctx) -> new DashboardScriptHistoryComparison(event.getOldDashboardScript(),
				event.getNewDashboardScript(), event.isImport()));
	}

	@Override
	public void onDashboardScriptCreatedEvent(final DashboardScriptCreatedEvent event) {
		final DashboardScript dashboardScript = event.getDashboardScript();
		this.executewithinTransaction(event, (ctx, util) -> {
			// Both util methods take a name and a detail consumer, so the import flag selects one
			// and the detail lambda below is written only once.
			final BiFunction<String, Consumer<HistoryStringBuilder>, HistoryStringBuilder> createdStringSupplier = event
					.isImport() ? util::getGenericCreatedByImportString : util::getGenericCreatedString;
			return createdStringSupplier.apply(dashboardScript.getName(), hsb -> {
				// The description line appears only when it has a value.
				if (StringUtils.checkForValue(dashboardScript.getDescription())) {
					hsb.addNewLine().append("With Description: ").append(dashboardScript.getDescription());
				}
				// Context and type are dereferenced unconditionally, so a created script must have
				// both set.
				hsb.addNewLine().append("With Dashboard Context: ")
						.append(dashboardScript.getContext().getDisplayName());
				hsb.addNewLine().append("With Script Type: ").append(dashboardScript.getType().getDisplayName());
			});
		});
	}

	@Override
	public void onDashboardScriptDeletedEvent(DashboardScriptDeletedEvent event) {
		// Deletion records only the script's name, with no details.
		this.executewithinTransaction(event,
				(ctx, util) -> util.getGenericDeletedString(event.getDashboardScript().getName()));
	}

}
