/*
 * Base of the cascading list configuration events. It stores the configuration an event is about
 * and reports that configuration's object ID as the event's target. The event ID and version
 * comment come from the subclass and go straight to SystemEvent.
 */
package com.dorviza.webcenter.eventbus.event.listconfig;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class ListConfigEvent extends SystemEvent {
    private static final long serialVersionUID = 1;

    @Mandatory
    private final CascadingListConfig listConfig;

    public ListConfigEvent(AppContext appContext, Operator operator, String eventID, HistoryVersionComment versionComment,
                           CascadingListConfig listConfig) {
        super(appContext, operator, eventID, versionComment);
        this.listConfig = listConfig;
    }

    public CascadingListConfig getListConfig() {
        return listConfig;
    }

    @Override
    public String getTargetObjectID() {
        return listConfig.getObjectID();
    }
}
