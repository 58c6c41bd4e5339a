package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingChangedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingCreatedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingDeletedEvent;

/**
 * The three content mapping callbacks have empty defaults, so implementers override only the ones
 * they need.
 */
public interface EBDefaultContentMappingEvents extends EBAllContentMappingEvents {

    @Override
    default void onContentMappingChangedEvent(ContentMappingChangedEvent contentMappingChangedEvent) { }

    @Override
    default void onContentMappingCreatedEvent(ContentMappingCreatedEvent contentMappingCreatedEvent) { }

    @Override
    default void onContentMappingDeletedEvent(ContentMappingDeletedEvent contentMappingDeletedEvent) { }
}
