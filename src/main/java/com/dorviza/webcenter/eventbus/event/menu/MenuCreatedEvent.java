/*
 * Announces a newly created menu, dispatches to onMenuCreatedEvent, and offers a short constructor
 * for the usual case that is not an import.
 */
package com.dorviza.webcenter.eventbus.event.menu;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.util.AppContext;

public class MenuCreatedEvent extends MenuEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructors
     */
    public MenuCreatedEvent(AppContext context, Operator user, HistoryVersionComment versionComment, Menu menu,
            boolean isImport) {

        super(context, user, "00001_0000000127", versionComment, menu, isImport);
    }

    /**
     * Shortcut for ordinary creation: it builds a new HistoryVersionComment and marks the event as
     * not an import.
     */
    public MenuCreatedEvent(AppContext context, Operator user, Menu menu) {
        this(context, user, new HistoryVersionComment(), menu, false);
    }

    /**
     * Answers true unconditionally, without inspecting the menu.
     */
    @Override
    protected boolean performExtraDependencyChecks() {

        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onMenuCreatedEvent(this);
    }

}
