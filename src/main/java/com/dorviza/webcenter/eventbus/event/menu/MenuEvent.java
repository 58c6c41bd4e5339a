/*
 * Common base for the menu events: it stores the affected menu and the import flag and forwards
 * the context, operator, event ID and version comment to SystemEvent. It also derives the target
 * object ID from the menu. Subclasses choose the event ID and the watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.menu;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class MenuEvent extends SystemEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final Menu menu;

    /**
     * Records whether the change came from an import; only the constructor sets it.
     */
    private boolean isImport;

    /**
     * Constructors
     */
    protected MenuEvent(AppContext context, Operator user, String eventID, HistoryVersionComment versionComment,
            Menu menu, boolean isImport) {

        super(context, user, eventID, versionComment);
        this.menu = menu;
        this.isImport  = isImport;
    }

    /**
     * Methods
     */
    public Menu getMenu() {
        return menu;
    }
    
    public boolean isImport() {
        return isImport;
    }

    /**
     * Reads from the stored menu, so a null menu makes this throw NullPointerException; for a
     * change event it is the new menu's ID.
     */
    @Override
    public String getTargetObjectID() {
        return menu.getObjectID();
    }

}
