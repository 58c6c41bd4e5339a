/*
 * Announces a removed homepage section; the caller supplies the version comment, and watchers are
 * routed to onMyWorkSectionDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.myworksection;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.util.AppContext;

public class MyWorkSectionDeletedEvent extends MyWorkSectionEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructors
     */
    public MyWorkSectionDeletedEvent(AppContext context, Operator user, HistoryVersionComment versionComment,
            HomepageSection section) {
        super(context, user, "00001_0000000147", versionComment, section);
    }

    /**
     * Each concrete event picks its own watcher callback, so a watcher handles deletions without
     * type checks.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onMyWorkSectionDeletedEvent(this);
    }

}
