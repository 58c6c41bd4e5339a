/*
 * Adds a second, earlier version to the single-characteristic event. The new characteristic goes
 * into the inherited field, so getCharacteristic, getNewCharacteristic and getTargetObjectID all
 * refer to it, while the old one is held here.
 */
package com.dorviza.webcenter.eventbus.event.characteristic;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Super class for all events that follow the pattern: Old object and new object.
 * For example: CharacteristicChangedEvent.
 * 
 */
public abstract class DuoCharacteristicEvent extends CharacteristicEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final Characteristic oldCharacteristic;

    public DuoCharacteristicEvent(AppContext appContext, Operator operator, String targetSystemEventID, HistoryVersionComment versionComment,
            Characteristic oldCharacteristic, Characteristic newCharacteristic) {
        super(appContext, operator, targetSystemEventID, versionComment, newCharacteristic);
        this.oldCharacteristic = oldCharacteristic;
    }

    public Characteristic getNewCharacteristic() {
        return getCharacteristic();
    }

    public Characteristic getOldCharacteristic() {
        return oldCharacteristic;
    }

    /**
     * Checks run old first: the old characteristic's path, then, through super, the new one's,
     * then SystemEvent's. The first check that fails throws and stops the rest.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        checkCharacteristic(getOldCharacteristic());
        return super.performExtraDependencyChecks();
    }
}
