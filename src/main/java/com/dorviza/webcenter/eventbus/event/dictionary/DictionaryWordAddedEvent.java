/*
 * Reports words added to a named dictionary: the name goes to DictionaryEvent, while this class
 * keeps the user's name, the added words as a map from string keys to word lists, and a list of
 * request field maps. The bus hands it to the watcher's word-added handler.
 */
package com.dorviza.webcenter.eventbus.event.dictionary;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

public class DictionaryWordAddedEvent extends DictionaryEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Both collections are stored as passed in and returned unchanged by the getters, so a caller
     * that mutates them after construction alters what watchers see.
     */
    private Map<String, List<String>> addedWords;
    private String userName;
    private List<Map<String, String>> requestData;

    public DictionaryWordAddedEvent(AppContext appContext, Operator operator, HistoryVersionComment historyVersionComment, String userName, String dictionaryName,
            Map<String, List<String>> addedWords, List<Map<String, String>> requestData) {
        super(appContext, operator, "00001_0000000231", historyVersionComment, dictionaryName);
        this.addedWords = addedWords;
        this.requestData = requestData;
        this.userName = userName;
    }


    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDictionaryWordAddedEvent(this);
    }

    public Map<String, List<String>> getAddedWords() {
        return addedWords;
    }

    
    public List<Map<String, String>> getRequestedData() {
        return this.requestData;
    }
    
    public String getUserName() {
        return this.userName;
    }
}
