package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeForceDeletedEvent;

/**
 * Every attribute callback defaults to doing nothing, including the import and force-delete
 * variants. Overriding onAttributeCreatedEvent alone leaves onAttributeCreatedByImportEvent empty,
 * so each variant a listener needs must be overridden separately.
 */
public interface EBDefaultAttributeEvents extends EBAllAttributeEvents {
    @Override
    default void onAttributeCreatedEvent(AttributeCreatedEvent attributeCreatedEvent){
        //On default do nothing
    }

    @Override
    default void onAttributeChangedEvent(AttributeChangedEvent attributeChangedEvent) {
        //On default do nothing
    }

    @Override
    default void onAttributeDeletedEvent(AttributeDeletedEvent attributeDeletedEvent) {
        //On default do nothing
    }

    @Override
    default void onAttributeForceDeletedEvent(AttributeForceDeletedEvent attributeForceDeletedEvent) {
        //On default do nothing
    }

    @Override
    default void onAttributeChangedByImportEvent(AttributeChangedByImportEvent attributeChangedByImportEvent) {
        //On default do nothing
    }

    @Override
    default void onAttributeCreatedByImportEvent(AttributeCreatedByImportEvent attributeCreatedByImportEvent) {
        //On default do nothing
    }

}
