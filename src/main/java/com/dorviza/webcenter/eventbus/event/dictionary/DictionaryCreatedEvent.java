/*
 * Carries the name of a newly created dictionary into DictionaryEvent, together with a fixed event
 * type id, and routes itself to the watcher's dictionary-created handler when the bus dispatches
 * it.
 */
package com.dorviza.webcenter.eventbus.event.dictionary;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DictionaryCreatedEvent extends DictionaryEvent {

    private static final long serialVersionUID = 1L;

    public DictionaryCreatedEvent(AppContext appContext, Operator operator, HistoryVersionComment historyVersionComment, String dictionaryName) {
        // The type id is fixed for this class, so every instance reports the same event kind; the
        // name itself is kept by DictionaryEvent.
        super(appContext, operator, "00001_0000000229", historyVersionComment, dictionaryName);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDictionaryCreatedEvent(this);
    }
}
