package com.dorviza.webcenter.eventbus.event.attribute;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that triggers after creating a new attribute.
 *
 */
public class AttributeCreatedEvent extends AttributeEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     * @param context
     *            Application context
     * @param operator
     *            Operator who triggered the event
     * @param attribute
     *            The attribute that has been created
     */
    public AttributeCreatedEvent(final AppContext context, final Operator operator, final Attribute attribute) {
        // There is no comment parameter, so a new default HistoryVersionComment is supplied for
        // the audit trail.
        super(context, operator, "00001_0000000101", new HistoryVersionComment(), attribute);
    }


    @Override
    protected boolean performExtraDependencyChecks() {
        // Skips the document/project attribute check of the base class
        return true;
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Routes the event to the creation callback.
        watcher.onAttributeCreatedEvent(this);
    }
}
