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

public interface EBDefaultAttributeCategoryEvents extends EBAllAttributeCategoryEvents{


    @Override
    default void onAttributeCategoryCreatedEvent(AttributeCategoryCreatedEvent attributeCategoryCreatedEvent) {
        // Do nothing
    }

    @Override
    default void onAttributeCategoryCopiedEvent(AttributeCategoryCopiedEvent attributeCategoryCopiedEvent) {
        // Do nothing
    }

    @Override
    default   void onAttributeCategoryChangedEvent(AttributeCategoryChangedEvent attributeCategoryChangedEvent) {
        // Do nothing
    }

    @Override
    default void onAttributeCategoryDeletedEvent(AttributeCategoryDeletedEvent attributeCategoryDeletedEvent) {
        // Do nothing
    }

    /**
     * The parameter is named like the plain deleted event, but its type is
     * AttributeCategoryForceDeletedEvent.
     */
    @Override
    default  void onAttributeCategoryForceDeletedEvent(AttributeCategoryForceDeletedEvent attributeCategoryDeletedEvent) {
        // Do nothing
    }

    /**
     * The import variants have their own callbacks, so overriding the plain changed or created
     * handler leaves these as no-ops.
     */
    @Override
    default void onAttributeCategoryChangedByImportEvent(AttributeCategoryChangedByImportEvent attributeCategoryChangedByImportEvent) {
        // Do nothing
    }
    @Override
    default void onAttributeCategoryCreatedByImportEvent(AttributeCategoryCreatedByImportEvent attributeCategoryCreatedByImportEvent) {
        // Do nothing
    }

    @Override
    default void onAttributeCategoryDashboardLinkCreatedEvent(AttributeCategoryDashboardLinkCreatedEvent attributeCategoryDashboardLinkCreatedEvent) {
        // Do nothing
    }

    /**
     * These dashboard link callbacks have no body comment, but they do nothing, just like the ones
     * above.
     */
    @Override
    default void onAttributeCategoryDashboardLinkDeletedEvent(AttributeCategoryDashboardLinkDeletedEvent attributeCategoryDashboardLinkDeletedEvent) {
    }

    @Override
    default void onAttributeCategoryDashboardLinkUpdatedEvent(AttributeCategoryDashboardLinkUpdatedEvent attributeCategoryDashboardLinkUpdatedEvent) {
    }

    @Override
    default void onAttributeCategoryDashboardLinksBatchSavedEvent(AttributeCategoryDashboardLinksBatchSavedEvent attributeCategoryDashboardLinksBatchSavedEvent) {
    }
}
