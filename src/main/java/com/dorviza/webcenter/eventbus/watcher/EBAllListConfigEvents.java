/*
 * Groups five list-configuration callbacks into one contract, each a void method taking exactly
 * one event type; none has a default body, so an implementer writes all five.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigDeletedEvent;

public interface EBAllListConfigEvents {
    void onListConfigCreatedEvent(ListConfigCreatedEvent event);

    void onListConfigChangedEvent(ListConfigChangedEvent event);

    void onListConfigDeletedEvent(ListConfigDeletedEvent event);

    /**
     * Import variants take distinct event types, so to share logic with the plain handlers an
     * implementation must delegate explicitly.
     */
    void onListConfigCreatedByImportEvent(ListConfigCreatedByImportEvent event);

    void onListConfigChangedByImportEvent(ListConfigChangedByImportEvent event);
}
