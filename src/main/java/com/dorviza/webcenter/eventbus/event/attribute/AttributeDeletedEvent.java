package com.dorviza.webcenter.eventbus.event.attribute;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that deleted an existing attribute.
 *
 */
public class AttributeDeletedEvent extends AttributeEvent {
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
    public AttributeDeletedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final Attribute attribute) {
        // The event id is shared with AttributeForceDeletedEvent, so only the class and the
        // watcher callback tell a normal delete from a forced one.
        super(context, operator, "00001_0000000102", versionComment, attribute);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Routes the event to the normal-delete callback.
        watcher.onAttributeDeletedEvent(this);
    }
}
