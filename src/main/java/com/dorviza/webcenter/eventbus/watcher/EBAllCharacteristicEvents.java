/*
 * Declares five void callbacks for characteristic events, one per event type, covering change,
 * creation, creation by import, deletion and forced deletion. Each concrete implementor has to
 * define all five because none has a default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicChangedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicCreatedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicDeletedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicForceDeletedEvent;

public interface EBAllCharacteristicEvents {
    void onCharacteristicChangedEvent(CharacteristicChangedEvent event);

    void onCharacteristicCreatedEvent(CharacteristicCreatedEvent event);

    void onCharacteristicCreatedByImportEvent(CharacteristicCreatedByImportEvent event);

    void onCharacteristicDeletedEvent(CharacteristicDeletedEvent event);

    /**
     * Forced deletion arrives through this separate method, not through
     * onCharacteristicDeletedEvent.
     */
    void onCharacteristicForceDeletedEvent(CharacteristicForceDeletedEvent event);

}
