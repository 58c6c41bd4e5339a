/*
 * Declares five callbacks for global project status events: created and changed, each also in a
 * by-import form, plus deleted; every method takes one event type and must be implemented, as none
 * has a default.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusCreatedEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusDeletedEvent;

public interface EBAllProjectStatusEvents {
    void onGlobalProjectStatusChangedEvent(GlobalProjectStatusChangedEvent event);

    void onGlobalProjectStatusChangedByImportEvent(GlobalProjectStatusChangedByImportEvent event);

    void onGlobalProjectStatusCreatedEvent(GlobalProjectStatusCreatedEvent event);

    void onGlobalProjectStatusCreatedByImportEvent(GlobalProjectStatusCreatedByImportEvent event);

    /**
     * Deletion has no by-import counterpart in this contract.
     */
    void onGlobalProjectStatusDeletedEvent(GlobalProjectStatusDeletedEvent event);
}
