/*
 * Signals that a named dictionary was deleted: the name and a fixed type id go to DictionaryEvent,
 * and dispatch lands on the watcher's dictionary-deleted handler.
 */
package com.dorviza.webcenter.eventbus.event.dictionary;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DictionaryDeletedEvent extends DictionaryEvent {

    private static final long serialVersionUID = 1L;

    public DictionaryDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment historyVersionComment, String dictionaryName) {
        // This type id differs from the created event's, so consumers keyed on the id can tell the
        // two apart.
        super(appContext, operator, "00001_0000000230", historyVersionComment, dictionaryName);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDictionaryDeletedEvent(this);
    }
}
