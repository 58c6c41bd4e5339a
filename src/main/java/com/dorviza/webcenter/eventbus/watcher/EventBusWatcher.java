/*
 * Receives each event from the event bus through a single onEvent callback.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.EBEvent;

public interface EventBusWatcher {
       public void onEvent(EBEvent event);
}
