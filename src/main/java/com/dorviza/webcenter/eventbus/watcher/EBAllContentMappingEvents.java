/*
 * Declares three void callbacks for content-mapping events, one each for change, creation and
 * deletion. A concrete implementor must define all three because none has a default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingChangedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingCreatedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingDeletedEvent;

public interface EBAllContentMappingEvents {
    void onContentMappingChangedEvent(ContentMappingChangedEvent event);

    void onContentMappingCreatedEvent(ContentMappingCreatedEvent event);

    void onContentMappingDeletedEvent(ContentMappingDeletedEvent event);
}
