package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Category where group info changed in which two values belong to the same attribute: one old value and one new value.
 */
public abstract class DuoGroupInfoChangedEvent extends GroupInfoChangedEvent {

    /**
     * Passes both group snapshots to the parent unchanged; each subclass picks the watcher
     * callback that receives the event.
     */
    public DuoGroupInfoChangedEvent(AppContext appContext, Operator operator, Group oldGroup, Group newGroup) {
        super(appContext, operator, oldGroup, newGroup);
    }
}
