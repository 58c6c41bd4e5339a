/*
 * Shared base for the search crawler start events, holding the target index and the cleanQueue and
 * destroyIndex flags. Each concrete subclass overrides invokeMatchingEventWatcherMethod to choose
 * its own watcher method while reusing these fields through the getters.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * will be extended by 3 options to tell what kind of crawler is started
 */
@SuppressWarnings("unused")
public abstract class SearchCrawlerStartedBySupportEvent extends SearchCrawlerStartedEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final RFDataObjectTypeEnum index;
	@Mandatory
	private final boolean cleanQueue;
	@Mandatory
	private final boolean destroyIndex;
	
	public SearchCrawlerStartedBySupportEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, RFDataObjectTypeEnum index, 
			boolean cleanQueue, boolean destroyIndex){
		// Unlike the SystemEvent subclasses in this package, this constructor passes no identifier
		// string; only the context, operator and version comment go up to
		// SearchCrawlerStartedEvent.
		super(context, operator, versionComment);
		this.index = index;
		this.cleanQueue = cleanQueue;
		this.destroyIndex = destroyIndex;
	}
	
	public RFDataObjectTypeEnum getIndex(){
		return this.index;
	}
	
	/**
	 * The flag accessors drop the is prefix, so callers use cleanQueue() and destroyIndex().
	 */
	public boolean cleanQueue(){
		return this.cleanQueue;
	}
	
	public boolean destroyIndex(){
		return this.destroyIndex;
	}
}
