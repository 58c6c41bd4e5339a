/*
 * Collects five callbacks for work-section events, each receiving a single event object and
 * returning nothing; none has a default, so an implementing class must define every one.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionRolesAddedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionRolesRemovedEvent;

public interface EBAllMyWorkSectionEvents {
    void onMyWorkSectionChangedEvent(MyWorkSectionChangedEvent event);

    void onMyWorkSectionCreatedEvent(MyWorkSectionCreatedEvent event);

    void onMyWorkSectionDeletedEvent(MyWorkSectionDeletedEvent event);

    /**
     * Role additions and removals are separate callbacks with separate types, beside the general
     * change callback.
     */
    void onMyWorkSectionRolesAddedEvent(MyWorkSectionRolesAddedEvent event);

    void onMyWorkSectionRolesRemovedEvent(MyWorkSectionRolesRemovedEvent event);
}
