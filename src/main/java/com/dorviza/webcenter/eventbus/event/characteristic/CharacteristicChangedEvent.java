/*
 * Event for a changed characteristic, carrying the old and new versions through
 * DuoCharacteristicEvent along with the operator and a version comment from the caller. When
 * dispatched, it routes itself to the watcher's changed-characteristic handler.
 */
package com.dorviza.webcenter.eventbus.event.characteristic;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.util.AppContext;

public class CharacteristicChangedEvent extends DuoCharacteristicEvent {

    private static final long serialVersionUID = 1L;

    public CharacteristicChangedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment, Characteristic oldCharacteristic, Characteristic newCharacteristic) {
        super(appContext, operator,
                "00001_0000000132",
                versionComment,
                oldCharacteristic,
                newCharacteristic);
    }

    /**
     * The bus can hand this event any watcher, and this override picks the handler that matches
     * the event's concrete type.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onCharacteristicChangedEvent(this);
    }
}
