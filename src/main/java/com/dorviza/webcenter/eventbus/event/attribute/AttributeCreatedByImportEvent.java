package com.dorviza.webcenter.eventbus.event.attribute;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that created a new attribute while importing.
 *
 */
public class AttributeCreatedByImportEvent extends AttributeEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     * @param context
     *            Application context
     * @param operator
     *            Operator who triggered the event
     * @param comment
     *            Migration comment related to the audit trail
     * @param attribute
     *            The attribute that has been created
     */
    public AttributeCreatedByImportEvent(final AppContext context, final Operator operator,
            final MigrationChangeComment comment, final Attribute attribute) {
        // Same id as AttributeCreatedEvent, but this class keeps the base dependency check, so the
        // attribute must be both a document and a project attribute or construction checks throw.
        super(context, operator, "00001_0000000101", comment, attribute);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Separate callback from the non-import creation event.
        watcher.onAttributeCreatedByImportEvent(this);
    }
}
