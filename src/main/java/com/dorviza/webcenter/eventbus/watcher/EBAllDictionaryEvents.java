/*
 * Declares seven void callbacks for dictionary events, one per event type: two for whole
 * dictionaries, four for words and one for a cancelled request. A concrete implementor must define
 * all seven, as none has a default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryRequestCancelledEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordAddedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordRejectedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordRequestedEvent;

public interface EBAllDictionaryEvents {
    void onDictionaryCreatedEvent(DictionaryCreatedEvent event);

    void onDictionaryDeletedEvent(DictionaryDeletedEvent event);

    void onDictionaryWordAddedEvent(DictionaryWordAddedEvent event);

    void onDictionaryWordDeletedEvent(DictionaryWordDeletedEvent event);

    void onDictionaryWordRejectedEvent(DictionaryWordRejectedEvent event);

    void onDictionaryWordRequestedEvent(DictionaryWordRequestedEvent event);

    /**
     * Cancelled requests and rejected words have separate callbacks, and each one receives only
     * its own event type.
     */
    void onDictionaryRequestCancelledEvent(DictionaryRequestCancelledEvent event);

}
