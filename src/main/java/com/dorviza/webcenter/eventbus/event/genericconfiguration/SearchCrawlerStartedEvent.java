/*
 * Abstract base for the two crawler-start events. It fixes the identifier string passed to
 * SystemEvent and reports no target object, leaving the watcher dispatch to each subclass.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class SearchCrawlerStartedEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;

    public SearchCrawlerStartedEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment) {
        super(appCtx, operator, "00001_0000000150", versionComment);
    }

    @Override
    public String getTargetObjectID() {
        // No single target object is reported, so callers get null.
        return null;
    }
}
