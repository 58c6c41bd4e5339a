/*
 * Event for a forced characteristic deletion. It is built like CharacteristicDeletedEvent with the
 * same target system event ID string, but it is dispatched to the watcher's separate force-deleted
 * handler.
 */
package com.dorviza.webcenter.eventbus.event.characteristic;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.util.AppContext;

public class CharacteristicForceDeletedEvent extends CharacteristicEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Inherits CharacteristicEvent's checks, so the characteristic must still have a readable full
     * path even when the deletion is forced.
     */
    public CharacteristicForceDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment, Characteristic characteristic) {
        super(appContext, operator,
                "00001_0000000134",
                versionComment,
                characteristic);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onCharacteristicForceDeletedEvent(this);
    }

}
