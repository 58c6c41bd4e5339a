/*
 * Abstract base for events about one characteristic. It stores the characteristic, reports that
 * characteristic's object ID as the event target, and runs a readable-full-path check before
 * SystemEvent's dependency checks. Subclasses supply the event ID string, the version comment and
 * the dispatch.
 */
package com.dorviza.webcenter.eventbus.event.characteristic;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public abstract class CharacteristicEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final Characteristic characteristic;

    public CharacteristicEvent(AppContext appContext, Operator operator, String targetSystemEventID, HistoryVersionComment versionComment, Characteristic characteristic) {
        super(appContext, operator, targetSystemEventID, versionComment);
        this.characteristic = characteristic;
    }

    public Characteristic getCharacteristic() {
        return characteristic;
    }

    @Override
    public String getTargetObjectID() {
        return characteristic.getObjectID();
    }

    @Override
    protected boolean performExtraDependencyChecks() {
        checkCharacteristic(getCharacteristic());

        return super.performExtraDependencyChecks();
    }

    /**
     * Throws WebCenterRemoteException tagged FATAL_DEPENDENCY_ERROR when StringUtils.checkForValue
     * rejects the readable full path, and returns normally otherwise. Subclasses reuse it for the
     * old characteristic.
     */
    protected void checkCharacteristic(Characteristic charcteristic) {
        String readableFullPathOfCharacteristic = charcteristic.getReadableFullPath();
        if (!StringUtils.checkForValue(readableFullPathOfCharacteristic)) {
            throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The Readable Full Path of a characteristic cannot be empty!");
        }
    }

}
