/*
 * Reports roles removed from a homepage section and is built the same way as the added-roles
 * event, with only the watcher callback differing.
 */
package com.dorviza.webcenter.eventbus.event.myworksection;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.root.HomepageSectionRole;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class MyWorkSectionRolesRemovedEvent extends MyWorkSectionVisibilityEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructors
     */
    public MyWorkSectionRolesRemovedEvent(AppContext context, Operator user, HistoryVersionComment versionComment,
            HomepageSection section, List<HomepageSectionRole> hpsRoles) {
        // The section and the role list go unchanged to the visibility base, which also fixes the
        // event ID.
        super(context, user, versionComment, section, hpsRoles);
    }

    /**
     * This callback is the only thing that tells a watcher the roles were removed rather than
     * added.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onMyWorkSectionRolesRemovedEvent(this);
    }
}
