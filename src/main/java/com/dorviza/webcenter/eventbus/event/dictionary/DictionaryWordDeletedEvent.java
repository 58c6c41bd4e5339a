/*
 * Records a single word removed from a named dictionary; the name goes to DictionaryEvent, the
 * removed word stays here in a final field, and watchers receive it through their word-deleted
 * handler.
 */
package com.dorviza.webcenter.eventbus.event.dictionary;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DictionaryWordDeletedEvent extends DictionaryEvent {

    private static final long serialVersionUID = 1L;
    private final String deletedWord;

    public DictionaryWordDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment historyVersionComment, String dictionaryName, String deletedWord) {
        super(appContext, operator, "00001_0000000232", historyVersionComment, dictionaryName);
        this.deletedWord = deletedWord;
    }

    /**
     * Each event class picks its own watcher method here, so the caller can dispatch any event
     * without inspecting its concrete type.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDictionaryWordDeletedEvent(this);
    }

    public String getDeletedWord() {
        return deletedWord;
    }
}
