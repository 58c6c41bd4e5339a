/*
 * Event for a deleted location, carrying the location through LocationEvent and, when one is
 * given, a company. Watchers receive it through onLocationDeletedEvent and read the company
 * through getCompany.
 */
package com.dorviza.webcenter.eventbus.event.location;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;

public class LocationDeletedEvent extends LocationEvent {
    private static final long serialVersionUID = 1;

    /**
     * May be null. The annotation is the package's own Optional, not java.util.Optional, which is
     * why the getter spells out the full name.
     */
    @Optional
    private final Company company;

    public LocationDeletedEvent(AppContext appContext, Operator operator, HistoryVersionComment versionComment,
                                Location location, Company company) {
        super(appContext, operator, "00001_0000000117", versionComment, location);
        this.company = company;
    }

    /**
     * Wraps the field so that a null company comes back as an empty Optional instead of null.
     */
    public java.util.Optional<Company> getCompany() {
        return java.util.Optional.ofNullable(company);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
        eventBusWatcherAllEvents.onLocationDeletedEvent(this);
    }
}
