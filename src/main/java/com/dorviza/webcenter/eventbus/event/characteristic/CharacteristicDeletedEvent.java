/*
 * Event for a deleted characteristic, carrying the operator, a version comment from the caller and
 * the removed characteristic. Dispatch sends it to the watcher's deleted-characteristic handler.
 */
package com.dorviza.webcenter.eventbus.event.characteristic;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.util.AppContext;

public class CharacteristicDeletedEvent extends CharacteristicEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Uses the same target system event ID string as CharacteristicForceDeletedEvent. Watchers see
     * the difference through the separate handler method that each class calls.
     */
    public CharacteristicDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment, Characteristic characteristic) {
        super(appContext, operator,
                "00001_0000000134",
                versionComment,
                characteristic);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onCharacteristicDeletedEvent(this);
    }
}
