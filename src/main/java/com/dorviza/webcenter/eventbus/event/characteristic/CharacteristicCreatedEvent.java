/*
 * Event for a newly created characteristic, built with a fresh HistoryVersionComment from its
 * no-argument constructor instead of one from the caller.
 */
package com.dorviza.webcenter.eventbus.event.characteristic;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.util.AppContext;

public class CharacteristicCreatedEvent extends CharacteristicEvent {

    private static final long serialVersionUID = 1L;

    public CharacteristicCreatedEvent(AppContext appContext, Operator operator, Characteristic characteristic) {
        super(appContext, operator,
                "00001_0000000133",
                new HistoryVersionComment(),
                characteristic);
    }

    /**
     * Checks only the characteristic's readable full path and returns true without calling super.
     * SystemEvent's own extra dependency checks are therefore skipped for this event, unlike the
     * other characteristic events.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        checkCharacteristic(getCharacteristic());
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onCharacteristicCreatedEvent(this);
    }
}
