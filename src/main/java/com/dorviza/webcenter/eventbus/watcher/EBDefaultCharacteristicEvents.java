package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicChangedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicCreatedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicDeletedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicForceDeletedEvent;

/**
 * All five characteristic callbacks are empty defaults. Unlike the attribute interfaces, this set
 * has a created-by-import callback but no changed-by-import one.
 */
public interface EBDefaultCharacteristicEvents extends EBAllCharacteristicEvents {

    @Override
    default void onCharacteristicChangedEvent(CharacteristicChangedEvent characteristicChangedEvent) {
    }

    @Override
    default void onCharacteristicCreatedEvent(CharacteristicCreatedEvent characteristicCreatedEvent) {
    }

    @Override
    default void onCharacteristicCreatedByImportEvent(CharacteristicCreatedByImportEvent characteristicCreatedByImportEvent) {
    }

    @Override
    default void onCharacteristicDeletedEvent(CharacteristicDeletedEvent characteristicDeletedEvent) {
    }

    @Override
    default void onCharacteristicForceDeletedEvent(CharacteristicForceDeletedEvent characteristicForceDeletedEvent) {
    }

}
