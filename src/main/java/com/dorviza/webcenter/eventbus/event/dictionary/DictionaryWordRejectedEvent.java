/*
 * Covers rejected word requests. It passes a null dictionary name to its parent and keeps the
 * acting user's name plus a list of request field maps, whereas the requested and cancelled events
 * each hold one map. Dispatch goes to the watcher's word-rejected handler.
 */
package com.dorviza.webcenter.eventbus.event.dictionary;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

public class DictionaryWordRejectedEvent extends DictionaryEvent {

    private static final long serialVersionUID = 1L;
    private List<Map<String, String>> requestData;
    private String userName;

    public DictionaryWordRejectedEvent(AppContext appContext, Operator operator, HistoryVersionComment historyVersionComment, String userName, List<Map<String, String>> requestData) {
        super(appContext, operator, "00001_0000000234", historyVersionComment, null);
        this.requestData = requestData;
        this.userName = userName;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDictionaryWordRejectedEvent(this);
    }

    /**
     * Returns the list reference received by the constructor, not a copy, in the same order it was
     * given.
     */
    public List<Map<String, String>> getRequestedData() {
        return this.requestData;
    }

    public String getUserName() {
        return this.userName;
    }
    
}
