package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryRequestCancelledEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordAddedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordRejectedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordRequestedEvent;

/**
 * Every dictionary callback defaults to doing nothing. Word requests, rejections and cancellations
 * are separate callbacks, so a listener that follows requests must override each one it depends
 * on.
 */
public interface EBDefaultDictionaryEvents extends EBAllDictionaryEvents {
    @Override
    default void onDictionaryCreatedEvent(DictionaryCreatedEvent dictionaryCreatedEvent) {
        // Do nothing
    }

    @Override
    default void onDictionaryDeletedEvent(DictionaryDeletedEvent dictionaryDeletedEvent) {
        // Do nothing
    }

    @Override
    default void onDictionaryWordAddedEvent(DictionaryWordAddedEvent dictionaryWordAddedEvent) {
        // Do nothing
    }

    @Override
    default void onDictionaryWordDeletedEvent(DictionaryWordDeletedEvent dictionaryWordDeletedEvent) {
        // Do nothing
    }

    @Override
    default void onDictionaryWordRejectedEvent(DictionaryWordRejectedEvent dictionaryWordRejectedEvent) {
        // Do nothing
    }

    @Override
    default void onDictionaryWordRequestedEvent(DictionaryWordRequestedEvent dictionaryWordRequestedEvent) {
        // Do nothing
    }

    @Override
    default void onDictionaryRequestCancelledEvent(DictionaryRequestCancelledEvent dictionaryRequestCancelledEvent) {
        // Do nothing
    }

}
