/*
 * Declares four void callbacks, one per list event type, with no default bodies, so implementing
 * classes must supply all four.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.list.ListChangedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListCreatedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListDataDeletedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListDeletedEvent;

public interface EBAllListEvents {
    void onListCreatedEvent(ListCreatedEvent event);

    void onListChangedEvent(ListChangedEvent event);

    void onListDeletedEvent(ListDeletedEvent event);

    /**
     * Takes its own event type, separate from the deletion event above, so each needs its own
     * body.
     */
    void onListDataDeletedEvent(ListDataDeletedEvent event);
}
