/*
 * Event for a characteristic created by import. Unlike CharacteristicCreatedEvent, it takes a
 * MigrationChangeComment from the caller and passes it up as the version comment, so that type
 * must be a HistoryVersionComment. It uses the same target system event ID string.
 */
package com.dorviza.webcenter.eventbus.event.characteristic;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.util.AppContext;

public class CharacteristicCreatedByImportEvent extends CharacteristicEvent {

    private static final long serialVersionUID = 1L;

    /**
     * There is no performExtraDependencyChecks override here, so CharacteristicEvent's path check
     * runs first and then SystemEvent's checks.
     */
    public CharacteristicCreatedByImportEvent(AppContext appContext, Operator operator, MigrationChangeComment migrationChangeComment, Characteristic characteristic) {
        super(appContext, operator,
                "00001_0000000133",
                migrationChangeComment,
                characteristic);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onCharacteristicCreatedByImportEvent(this);
    }
}
