/*
 * Marks a word request. It passes a null dictionary name to its parent, so getDictionaryName
 * yields null. It keeps the requesting user's name and one map of request fields. Watchers receive
 * it through their word-requested handler.
 */
package com.dorviza.webcenter.eventbus.event.dictionary;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public class DictionaryWordRequestedEvent extends DictionaryEvent {

    private static final long serialVersionUID = 1L;
    private Map<String, String> requestData;
    private String userName;

    public DictionaryWordRequestedEvent(AppContext appContext, Operator operator, HistoryVersionComment historyVersionComment, String userName, Map<String, String> requestData) {
        // Its type id differs from those of the rejected and cancelled request events, while all
        // three carry no dictionary name.
        super(appContext, operator, "00001_0000000235", historyVersionComment, null);
        this.requestData = requestData;
        this.userName = userName;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDictionaryWordRequestedEvent(this);
    }

    public Map<String, String> getRequestedData() {
        return this.requestData;
    }

    public String getUserName() {
        return this.userName;
    }
    
}
