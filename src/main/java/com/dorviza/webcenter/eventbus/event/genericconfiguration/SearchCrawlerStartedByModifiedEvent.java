/*
 * A search crawler start event that selects by modification time. It adds a start value, an end
 * value and a modifiedDeleted flag to the index and flags from SearchCrawlerStartedBySupportEvent,
 * and dispatches to onSearchCrawlerStartedByModifiedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;

@SuppressWarnings("unused")
public class SearchCrawlerStartedByModifiedEvent extends SearchCrawlerStartedBySupportEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Both bounds are plain longs kept exactly as passed; the constructor makes no comparison
	 * between them, so their meaning is left to the watcher.
	 */
	@Mandatory
	private final long modifiedStart;
	
	@Mandatory
	private final long modifiedEnd;
	
	@Mandatory
	private final boolean modifiedDeleted;
	
	/**
	 * The superclass call runs first, as Java requires, and then the class's own three fields are
	 * assigned.
	 */
	public SearchCrawlerStartedByModifiedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, RFDataObjectTypeEnum index, 
			boolean cleanQueue, boolean destroyIndex, long modifiedStart, long modifiedEnd, boolean modifiedDeleted){
		super(context, operator, versionComment, index, cleanQueue, destroyIndex);
		
		this.modifiedStart = modifiedStart;
		this.modifiedEnd = modifiedEnd;
		this.modifiedDeleted = modifiedDeleted;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onSearchCrawlerStartedByModifiedEvent(this);
	}
	
	public long getModifiedStart(){
		return this.modifiedStart;
	}
	
	public long getModifiedEnd() {
		return this.modifiedEnd;
	}
	
	public boolean isModifiedDeleted() {
		return this.modifiedDeleted;
	}
}
