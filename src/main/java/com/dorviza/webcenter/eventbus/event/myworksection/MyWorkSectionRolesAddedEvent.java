/*
 * Reports roles added to a homepage section. Everything except the watcher callback comes from
 * MyWorkSectionVisibilityEvent, which holds the section and the role list.
 */
package com.dorviza.webcenter.eventbus.event.myworksection;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.root.HomepageSectionRole;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class MyWorkSectionRolesAddedEvent extends MyWorkSectionVisibilityEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructors
     */
    public MyWorkSectionRolesAddedEvent(AppContext context, Operator user, HistoryVersionComment versionComment,
            HomepageSection section, List<HomepageSectionRole> hpsRoles) {
        // No event ID is passed here: the visibility base class supplies it, so the added-roles
        // and removed-roles events share one ID.
        super(context, user, versionComment, section, hpsRoles);
    }

    /**
     * This callback keeps additions apart from removals at the watcher, since both classes carry
     * the same data.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onMyWorkSectionRolesAddedEvent(this);
    }
}
