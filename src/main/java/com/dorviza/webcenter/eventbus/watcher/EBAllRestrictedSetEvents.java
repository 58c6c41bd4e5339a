/*
 * Declares six callbacks for restricted-set events: create, change, delete, forced delete, and
 * by-import forms of create and change. Each takes one event type and returns nothing, and none
 * has a default.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetChangedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetCreatedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetDeletedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetForceDeletedEvent;

public interface EBAllRestrictedSetEvents {
    void onRestrictedSetCreatedEvent(RestrictedSetCreatedEvent event);

    void onRestrictedSetChangedEvent(RestrictedSetChangedEvent event);

    void onRestrictedSetDeletedEvent(RestrictedSetDeletedEvent event);

    /**
     * Forced deletion is its own type and callback, so an implementation handles it here apart
     * from plain deletion.
     */
    void onRestrictedSetForceDeletedEvent(RestrictedSetForceDeletedEvent event);

    void onRestrictedSetCreatedByImportEvent(RestrictedSetCreatedByImportEvent event);

    void onRestrictedSetChangedByImportEvent(RestrictedSetChangedByImportEvent event);
}
