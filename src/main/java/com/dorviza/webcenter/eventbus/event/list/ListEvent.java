/*
 * Base of the list events. It keeps the list an event is about and whether the event came from an
 * import, and it reports the list's object ID as the event's target. Subclasses choose the event
 * ID and version comment, and SystemEvent holds the rest of the event state.
 */
package com.dorviza.webcenter.eventbus.event.list;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class ListEvent extends SystemEvent {
    static final long serialVersionUID = 1;

    @Mandatory
    private final WcList list;

    /**
     * Set only in the constructor; it stays false when the shorter constructor is used.
     */
    private boolean isImport;

    protected ListEvent(AppContext appContext, Operator operator, String eventID, HistoryVersionComment versionComment,
                        WcList list, boolean isImport) {
        super(appContext, operator, eventID, versionComment);
        this.list = list;
        this.isImport = isImport;
    }


    protected ListEvent(AppContext appContext, Operator operator, String eventID, HistoryVersionComment versionComment,
                        WcList list) {
        // Shorter form for list events that are never marked as imports.
        this(appContext, operator, eventID, versionComment, list, false);
    }

    public WcList getList() {
        return list;
    }

    public boolean isImport() {
        return isImport;
    }

    @Override
    public String getTargetObjectID() {
        return list.getObjectID();
    }
}
