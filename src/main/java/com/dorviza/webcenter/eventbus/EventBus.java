package com.dorviza.webcenter.eventbus;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcher;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of a simple eventbus
 */
public class EventBus {

    private final static Logger _logger = LogMgr.getLogger(EventBus.class);
    /**
     * Watchers are called in list order, so registration order decides the order of calls.
     */
    private List<EventBusWatcher> watchers;

    EventBus() {
        watchers = new ArrayList<EventBusWatcher>();
    }

    /**
     * Register a new watcher to this eventbus. If the watcher was already registered, it then is first removed
     * to ensure that it is at the bottom of the list and therefore is called last.
     *
     * @param watcher the listener that listens to this eventbus
     */
    public void register(EventBusWatcher watcher) {
        // Uses equals, so a watcher equal to one already registered replaces it and moves to the
        // end.
        if (watchers.contains(watcher))
            watchers.remove(watcher);

        watchers.add(watcher);
    }

    /**
     * Remove a watcher from the eventbus
     *
     * @param watcher
     */
    public void unregister(EventBusWatcher watcher) {
        watchers.remove(watcher);
    }

    /**
     * Push an event to every listener that is registered.
     *
     * @param event
     */
    public void submitEvent(EBEvent event) {
        // The loop keeps going after a watcher fails, so every watcher still sees the event.
        for (EventBusWatcher watcher : watchers) {
            try {
                watcher.onEvent(event);
            } catch (RuntimeException re) {
                // we catch runtime exceptions to prevent a failure in one of the listeners
                // to have impact for the following listeners.
                _logger.log(Level.SEVERE, "An error occured in a watcher. Event: " + WcEvent.getEventName(event.getEventId()) + ".", re);
            }
        }
    }

}
