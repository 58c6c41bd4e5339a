/*
 * Crawler-start event with no extra data. It only supplies the dispatch to the watcher's
 * full-rebuild handler, and inherits the identifier and the null target from
 * SearchCrawlerStartedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class SearchCrawlerStartedFullRebuildEvent extends SearchCrawlerStartedEvent{
    private static final long serialVersionUID = 1L;
    
    public SearchCrawlerStartedFullRebuildEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment) {
        super(appCtx, operator, versionComment);
    }
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // Choosing the full-rebuild handler is the only runtime difference from the
        // transaction-log variant.
        eventBusWatcher.onSearchCrawlerStartedFullRebuildEvent(this);
    }
}
