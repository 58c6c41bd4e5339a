/*
 * A search crawler start event that limits the crawl to listed IDs. The index and the cleanQueue
 * and destroyIndex flags go to SearchCrawlerStartedBySupportEvent. This class adds only the ID
 * list and dispatches to onSearchCrawlerStartedByIDsEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

@SuppressWarnings("unused")
public class SearchCrawlerStartedByIDsEvent extends SearchCrawlerStartedBySupportEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The list is stored as passed, with no check for null, empty or duplicate entries.
	 */
	@Mandatory
	private final List<String> ids;
	
	public SearchCrawlerStartedByIDsEvent(AppContext context, Operator operator,HistoryVersionComment versionComment,
			RFDataObjectTypeEnum index, boolean cleanQueue, boolean destroyIndex, List<String> ids) {
		super(context, operator, versionComment, index, cleanQueue, destroyIndex);
		this.ids = ids;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onSearchCrawlerStartedByIDsEvent(this);
	}
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getIDs(){
		return this.ids;
	}
}
