/*
 * Groups eleven void callbacks for attribute-category events into one contract, with one method
 * per event type. None has a default body, so a concrete implementor has to define every method,
 * including any it ignores. A new method added here breaks every existing implementor until they
 * add it too.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCopiedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkUpdatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinksBatchSavedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryForceDeletedEvent;

public interface EBAllAttributeCategoryEvents {

    void onAttributeCategoryCreatedEvent(AttributeCategoryCreatedEvent event);

    void onAttributeCategoryCopiedEvent(AttributeCategoryCopiedEvent event);

    void onAttributeCategoryChangedEvent(AttributeCategoryChangedEvent attributeCategoryChangedEvent);

    void onAttributeCategoryDeletedEvent(AttributeCategoryDeletedEvent attributeCategoryDeletedEvent);

    void onAttributeCategoryForceDeletedEvent(AttributeCategoryForceDeletedEvent attributeCategoryForceDeletedEvent);

    /**
     * Creation through import has its own callback, separate from onAttributeCategoryCreatedEvent.
     * An implementor that handles only the plain created event never receives this event type.
     */
    void onAttributeCategoryCreatedByImportEvent(AttributeCategoryCreatedByImportEvent event);

    void onAttributeCategoryChangedByImportEvent(AttributeCategoryChangedByImportEvent attributeCategoryChangedByImportEvent);

    void onAttributeCategoryDashboardLinkCreatedEvent(AttributeCategoryDashboardLinkCreatedEvent event);

    void onAttributeCategoryDashboardLinkDeletedEvent(AttributeCategoryDashboardLinkDeletedEvent event);

    void onAttributeCategoryDashboardLinkUpdatedEvent(AttributeCategoryDashboardLinkUpdatedEvent event);

    /**
     * Receives a batch-save event as one whole object, separate from the three per-link callbacks
     * above. An implementor that reacts to link changes therefore also needs logic in this method.
     */
    void onAttributeCategoryDashboardLinksBatchSavedEvent(AttributeCategoryDashboardLinksBatchSavedEvent event);

}
