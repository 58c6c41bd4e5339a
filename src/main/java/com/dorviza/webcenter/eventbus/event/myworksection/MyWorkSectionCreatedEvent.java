/*
 * Announces a newly created homepage section and routes watchers to onMyWorkSectionCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.myworksection;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.util.AppContext;

public class MyWorkSectionCreatedEvent extends MyWorkSectionEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructors
     */
    public MyWorkSectionCreatedEvent(AppContext context, Operator user, HomepageSection section) {

        // Creation takes no version comment from the caller; a new HistoryVersionComment is built
        // for each event.
        super(context, user, "00001_0000000146", new HistoryVersionComment(), section);

    }

    /**
     * Answers true unconditionally, without inspecting the section.
     */
    @Override
    protected boolean performExtraDependencyChecks() {

        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onMyWorkSectionCreatedEvent(this);
    }

}
