/*
 * Records a change of the search crawler setup as the IndexCrawlConfig before the change and the
 * one after it. Both configs are stored at construction. The watcher reached through
 * onSearchCrawlerSetupChangedEvent reads them with getOldConfig and getNewConfig. No target object
 * ID is given.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;

@SuppressWarnings("unused")
public class SearchCrawlerSetupChangedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both configs are the references passed in, not copies, so later changes to those objects
	 * show through the getters.
	 */
	@Mandatory
	private final IndexCrawlConfig oldConfig;
	@Mandatory
	private final IndexCrawlConfig newConfig;

	
	public SearchCrawlerSetupChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
		super(context, operator, "00001_0000000149", versionComment);
		this.oldConfig = oldConfig;
		this.newConfig = newConfig;
	}
	
	public IndexCrawlConfig getOldConfig(){
		return this.oldConfig;
		
	}
	
	public IndexCrawlConfig getNewConfig(){
		return this.newConfig;
	}
	
	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onSearchCrawlerSetupChangedEvent(this);
	}
}
