/*
 * Abstract base for CHILI configuration events. It stores one ChiliSetup, exposes it through
 * getSetup and reports its object ID as the event target, leaving the event ID string, version
 * comment and dispatch to subclasses.
 */
package com.dorviza.webcenter.eventbus.event.chiliconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class CHILIConfigurationEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final ChiliSetup setup;

    public CHILIConfigurationEvent(AppContext appContext, Operator operator, String targetSystemEventID, HistoryVersionComment versionComment, ChiliSetup setup) {
        super(appContext, operator, targetSystemEventID, versionComment);
        this.setup = setup;
    }

    public ChiliSetup getSetup() {
        return setup;
    }

    @Override
    public String getTargetObjectID() {
        return this.setup.getObjectID();
    }

}
