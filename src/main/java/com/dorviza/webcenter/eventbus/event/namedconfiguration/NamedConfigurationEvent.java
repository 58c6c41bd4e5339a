/*
 * Common base for the events in this package: it holds one configuration, passes the remaining
 * event data up to SystemEvent, and reports that configuration's object ID as the event target.
 */
package com.dorviza.webcenter.eventbus.event.namedconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Intermediate class to facilitate easy operations on target object
 */
public abstract class NamedConfigurationEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final NamedConfiguration namedConfiguration;

    /**
     * Package-private, so only classes in this package can extend it directly;
     * DuoNamedConfigurationEvent's public constructor is the route for subclasses elsewhere.
     */
    NamedConfigurationEvent(AppContext appCtx, Operator operator, String activityID, HistoryVersionComment versionComment, NamedConfiguration namedConfiguration) {
        super(appCtx, operator, activityID, versionComment);
        this.namedConfiguration = namedConfiguration;
    }

    @Override
    public String getTargetObjectID() {
        // Throws NullPointerException if the event was built with a null configuration.
        return namedConfiguration.getObjectID();
    }

    public NamedConfiguration getNamedConfiguration() {
        return namedConfiguration;
    }
}
