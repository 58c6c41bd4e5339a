/*
 * Defines six void callbacks for attribute events, one per event type. Creation and change by
 * import have their own methods alongside the plain created and changed ones. A concrete
 * implementor must define all six, since none has a default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeForceDeletedEvent;

public interface EBAllAttributeEvents {
    void onAttributeCreatedEvent(AttributeCreatedEvent attributeCreatedEvent);

    void onAttributeChangedEvent(AttributeChangedEvent attributeChangedEvent);

    void onAttributeDeletedEvent(AttributeDeletedEvent attributeDeletedEvent);

    /**
     * Forced deletion has its own callback, separate from onAttributeDeletedEvent.
     */
    void onAttributeForceDeletedEvent(AttributeForceDeletedEvent attributeForceDeletedEvent);

    void onAttributeCreatedByImportEvent(AttributeCreatedByImportEvent event);

    void onAttributeChangedByImportEvent(AttributeChangedByImportEvent event);

}
