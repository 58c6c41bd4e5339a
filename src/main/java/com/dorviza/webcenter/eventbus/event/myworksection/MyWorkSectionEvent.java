/*
 * Shared base for the homepage section events: it keeps the affected section and hands the
 * context, operator, event ID and version comment to SystemEvent. The target object ID is taken
 * from the section. Subclasses fix the event ID and pick the watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.myworksection;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class MyWorkSectionEvent extends SystemEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final HomepageSection section;

    /**
     * Constructors
     */
    public MyWorkSectionEvent(AppContext context, Operator user, String eventID,
            HistoryVersionComment versionComment, HomepageSection section) {

        super(context, user, eventID, versionComment);
        this.section = section;
    }

    /**
     * Methods
     */
    public HomepageSection getSection() {
        return this.section;
    }

    /**
     * Reads the ID from the stored section; a null section makes this throw NullPointerException.
     */
    @Override
    public String getTargetObjectID() {
        return this.section.getObjectID();
    }

}
