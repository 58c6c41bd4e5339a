/*
 * A search crawler start event that names only an index and the two flags held by
 * SearchCrawlerStartedBySupportEvent, with no further selection; it dispatches to
 * onSearchCrawlerStartedByIndex.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;

public class SearchCrawlerStartedByIndex extends SearchCrawlerStartedBySupportEvent{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Passes every argument straight to the superclass; nothing is stored in this class.
	 */
	public SearchCrawlerStartedByIndex(AppContext context, Operator operator,HistoryVersionComment versionComment,
			RFDataObjectTypeEnum index, boolean cleanQueue, boolean destroyIndex) {
		super(context, operator, versionComment, index, cleanQueue, destroyIndex);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onSearchCrawlerStartedByIndex(this);
	}
}
