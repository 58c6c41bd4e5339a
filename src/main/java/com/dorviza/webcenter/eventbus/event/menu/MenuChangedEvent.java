/*
 * Carries a menu edit as an event that holds both the menu before the change and the one after it.
 * The new menu travels through the inherited MenuEvent field, so getMenu, getNewMenu and the
 * target object ID all refer to it. The old menu is kept only here, and watchers receive the event
 * through onMenuChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.menu;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.util.AppContext;

public class MenuChangedEvent extends MenuEvent {

    /**
     * Variables
     */
    private static final long serialVersionUID = 1L;

    /**
     * The state before the edit; the reference is stored as given and is not copied by this class.
     */
    @Mandatory
    private final Menu oldMenu;

    /**
     * Constructors
     */
    public MenuChangedEvent(AppContext context, Operator user, HistoryVersionComment versionComment, Menu oldMenu,
            Menu newMenu, boolean isImport) {

        super(context, user, "00001_0000000126", versionComment, newMenu, isImport);
        this.oldMenu = oldMenu;
    }

    public MenuChangedEvent(AppContext context, Operator user, HistoryVersionComment versionComment, Menu oldMenu,
            Menu newMenu) {

        // The short form fixes the import flag to false.
        this(context, user, versionComment, oldMenu, newMenu, false);
    }

    public Menu getNewMenu() {
        return this.getMenu();
    }

    public Menu getOldMenu() {
        return this.oldMenu;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onMenuChangedEvent(this);
    }

}
