/*
 * Reports an edited homepage section, keeping the section before the edit alongside the one after
 * it. The new section is stored by MyWorkSectionEvent, so getSection, getNewSection and the target
 * object ID all refer to it. The old one lives only here.
 */
package com.dorviza.webcenter.eventbus.event.myworksection;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.util.AppContext;

public class MyWorkSectionChangedEvent extends MyWorkSectionEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * The section before the edit, held as the caller's reference.
     */
    @Mandatory
    private final HomepageSection oldSection;

    /**
     * Constructors
     */
    public MyWorkSectionChangedEvent(AppContext context, Operator user, HistoryVersionComment versionComment,
            HomepageSection oldSection, HomepageSection newSection) {
        super(context, user, "00001_0000000145", versionComment, newSection);
        this.oldSection = oldSection;
    }

    public HomepageSection getOldSection() {
        return this.oldSection;
    }

    public HomepageSection getNewSection() {
        return this.getSection();
    }

    /**
     * Dispatches to the watcher's changed-section callback with this concrete type.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onMyWorkSectionChangedEvent(this);
    }

}
