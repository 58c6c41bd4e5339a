/*
 * Declares six specification event callbacks: created, changed, deleted and force-deleted, plus
 * by-import forms of created and changed. Each receives one event object, returns nothing and has
 * no default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationForceDeletedEvent;

public interface EBAllSpecificationEvents {
    void onSpecificationCreatedEvent(SpecificationCreatedEvent event);

    void onSpecificationChangedEvent(SpecificationChangedEvent event);

    void onSpecificationDeletedEvent(SpecificationDeletedEvent event);

    void onSpecificationForceDeletedEvent(SpecificationForceDeletedEvent event);

    /**
     * Import variants have their own types; to share handling with the direct callbacks above, an
     * implementation delegates to them explicitly.
     */
    void onSpecificationCreatedByImportEvent(SpecificationCreatedByImportEvent event);

    void onSpecificationChangedByImportEvent(SpecificationChangedByImportEvent event);
}
