/*
 * Describes a cancelled dictionary request. Unlike the dictionary and word events it passes a null
 * dictionary name to its parent. Instead it keeps the requesting user's name and a single map of
 * request fields. Watchers receive it through their request-cancelled handler.
 */
package com.dorviza.webcenter.eventbus.event.dictionary;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public class DictionaryRequestCancelledEvent extends DictionaryEvent {

    private static final long serialVersionUID = 1L;
    private Map<String, String> requestData;
    private String userName;

    public DictionaryRequestCancelledEvent(AppContext appContext, Operator operator, HistoryVersionComment historyVersionComment, String userName, Map<String, String> requestData) {
        super(appContext, operator, "00001_0000000237", historyVersionComment, null);
        this.requestData = requestData;
        this.userName = userName;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDictionaryRequestCancelledEvent(this);
    }

    /**
     * Returns the same map instance handed to the constructor, not a copy, so changes through
     * either reference are seen by both.
     */
    public Map<String, String> getRequestedData() {
        return this.requestData;
    }

    public String getUserName() {
        return this.userName;
    }
    
}
