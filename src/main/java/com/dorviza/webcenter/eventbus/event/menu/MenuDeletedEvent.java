/*
 * Announces a removed menu; its one constructor always flags the event as not an import, and
 * watchers are routed to onMenuDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.menu;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.util.AppContext;

public class MenuDeletedEvent extends MenuEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructors
     */
    public MenuDeletedEvent(AppContext context, Operator user, HistoryVersionComment versionComment, Menu menu) {

        // Deletion takes no import flag from the caller, so false is passed to the base
        // constructor.
        super(context, user, "00001_0000000128", versionComment, menu, false);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onMenuDeletedEvent(this);
    }

}
