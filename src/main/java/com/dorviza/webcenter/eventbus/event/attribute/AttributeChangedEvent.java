package com.dorviza.webcenter.eventbus.event.attribute;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that changed an existing attribute.
 *
 */
public class AttributeChangedEvent extends DuoAttributeEvent {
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
     * @param oldAttribute
     *            The attribute before the change
     * @param newAttribute
     *            The attribute after the change
     */
    public AttributeChangedEvent(final AppContext context, final Operator operator,
            final HistoryVersionComment versionComment, final Attribute oldAttribute, final Attribute newAttribute) {
        // Old attribute first, then new. The base stores the new one as the event's attribute, so
        // getAttribute returns the post-change value. The event id is shared with the import
        // variant.
        super(context, operator, "00001_0000000100", versionComment, oldAttribute, newAttribute);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Routes the event to the interactive-change callback.
        watcher.onAttributeChangedEvent(this);
    }
}
