/*
 * Event announcing a search crawler start that carries a fromTime value. It reuses the identifier
 * string and the null target of SearchCrawlerStartedEvent, and adds only that long and its watcher
 * dispatch.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class SearchCrawlerStartedByTransactionLogEvent extends SearchCrawlerStartedEvent {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so it always holds a value: 0 is stored as given, like any other number.
     */
    @Mandatory
    private final long fromTime;

    public SearchCrawlerStartedByTransactionLogEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment,
            long fromTime) {
        super(appCtx, operator, versionComment);
        this.fromTime = fromTime;
    }
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // Double dispatch: it routes the watcher to its transaction-log handler rather than the
        // full-rebuild one.
        eventBusWatcher.onSearchCrawlerStartedByTransactionLogEvent(this);
    }

    public long getFromTime() {
        return fromTime;
    }
}
