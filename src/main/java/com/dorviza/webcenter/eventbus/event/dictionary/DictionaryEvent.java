/*
 * Common base for the dictionary events: it stores the dictionary name alongside the operator,
 * type id and history comment that SystemEvent handles. It answers an empty target object id for
 * every subclass that does not override it.
 */
package com.dorviza.webcenter.eventbus.event.dictionary;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DictionaryEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;
    
    private final String dictionaryName;

    public DictionaryEvent(AppContext appContext, Operator operator, String eventTypeId, HistoryVersionComment historyVersionComment, String dictionaryName) {
        super(appContext, operator, eventTypeId, historyVersionComment);
        this.dictionaryName = dictionaryName;
    }

    @Override
    public String getTargetObjectID() {
        return "";
    }
    
    /**
     * Returns the name given at construction; the request, rejection and cancellation events pass
     * null, so it is null for them.
     */
    public String getDictionaryName(){
        return this.dictionaryName;
    }
}
