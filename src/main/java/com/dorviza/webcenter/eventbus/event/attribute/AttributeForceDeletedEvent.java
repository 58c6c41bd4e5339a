package com.dorviza.webcenter.eventbus.event.attribute;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that force-deleted an existing attribute.
 *
 */
public class AttributeForceDeletedEvent extends AttributeEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor
     *
     * @param context
     *            Application context
     * @param operator
     *            Operator who triggered the event
     * @param versionComment
     *            Version comment related to the audit trail
     * @param attribute
     *            The attribute that has been deleted
     */
    public AttributeForceDeletedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final Attribute attribute) {
        // The event id matches AttributeDeletedEvent; only the class and the watcher callback mark
        // the delete as forced.
        super(context, operator, "00001_0000000102", versionComment, attribute);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Routes the event to the force-delete callback, kept separate from the normal delete.
        watcher.onAttributeForceDeletedEvent(this);
    }
}
