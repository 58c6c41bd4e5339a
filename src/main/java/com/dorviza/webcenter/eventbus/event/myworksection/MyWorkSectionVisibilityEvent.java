/*
 * Base for events that carry a homepage section together with a list of HomepageSectionRole
 * entries. The added and removed subclasses only choose the watcher callback, and the section
 * handling comes from MyWorkSectionEvent.
 */
package com.dorviza.webcenter.eventbus.event.myworksection;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.root.HomepageSectionRole;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public abstract class MyWorkSectionVisibilityEvent extends MyWorkSectionEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as the caller's list reference, so later changes to that list show through
     * getHomepageSectionRoles.
     */
    @Mandatory
    private final List<HomepageSectionRole> hpsRoles;

    /**
     * Constructors
     */
    public MyWorkSectionVisibilityEvent(AppContext context, Operator user, HistoryVersionComment versionComment,
            HomepageSection section, List<HomepageSectionRole> hpsRoles) {
        // Every subclass gets this same fixed event ID, since none can pass its own.
        super(context, user, "00001_0000000145", versionComment, section);
        this.hpsRoles = hpsRoles;
    }

    /**
     * Methods
     */
    public List<HomepageSectionRole> getHomepageSectionRoles() {
        return this.hpsRoles;
    }

}
