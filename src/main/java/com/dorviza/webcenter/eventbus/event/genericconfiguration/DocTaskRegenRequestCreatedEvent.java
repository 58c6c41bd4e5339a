/*
 * Event for a newly created document-task regeneration request, carrying the request and
 * dispatching to onDocTaskRegenRequestCreatedEvent. resolveSavedSearchDisplay turns the request's
 * saved-search ID into a readable label by loading the saved search through SavedSearchDB, using
 * the context inherited from SystemEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class DocTaskRegenRequestCreatedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	private final DocTaskRegenerationRequest docTaskRegenerationRequest;

	public DocTaskRegenRequestCreatedEvent(AppContext context, Operator operator, DocTaskRegenerationRequest docTaskRegenerationRequest) {
		super(context, operator, "00001_0000000268", new HistoryVersionComment());
		this.docTaskRegenerationRequest = docTaskRegenerationRequest;
	}

	public DocTaskRegenerationRequest getDocTaskRegenerationRequest() {
		return docTaskRegenerationRequest;
	}

	/**
	 * Builds "name (id)" only when StringUtils.checkForValue accepts the ID and the load returns
	 * true. For example, ID "42" with name "Open tasks" gives "Open tasks (42)". In every other
	 * case, including a failed load, it returns an empty string. Any SQLException from the load
	 * propagates to the caller.
	 */
	public String resolveSavedSearchDisplay() throws SQLException {
		DocTaskRegenerationRequest request = getDocTaskRegenerationRequest();
		String savedSearchId = request.getSavedSearch();
		if (StringUtils.checkForValue(savedSearchId)) {
			SavedSearch savedSearch = new SavedSearch();
			SavedSearchDB savedSearchDB = new SavedSearchDB();
			if (savedSearchDB.load(context, savedSearchId, savedSearch)) {
				return savedSearch.getName() + " (" + savedSearchId + ")";
			}
		}
		return "";
	}

	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocTaskRegenRequestCreatedEvent(this);
	}

}
