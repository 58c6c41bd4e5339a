/*
 * Declares five callbacks for global task status events, mirroring the project status contract:
 * created and changed, each also by import, and deleted. All are abstract and each takes one event
 * type.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusCreatedEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusDeletedEvent;

public interface EBAllTaskStatusEvents {
    void onGlobalTaskStatusChangedEvent(GlobalTaskStatusChangedEvent event);

    void onGlobalTaskStatusChangedByImportEvent(GlobalTaskStatusChangedByImportEvent event);

    void onGlobalTaskStatusCreatedEvent(GlobalTaskStatusCreatedEvent event);

    void onGlobalTaskStatusCreatedByImportEvent(GlobalTaskStatusCreatedByImportEvent event);

    /**
     * As with project statuses, deletion has no import form here.
     */
    void onGlobalTaskStatusDeletedEvent(GlobalTaskStatusDeletedEvent event);
}
