package com.dorviza.webcenter.eventbus.event.attribute;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the event that changed an attribute while importing.
 *
 */
public class AttributeChangedByImportEvent extends DuoAttributeEvent {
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
     * @param oldAttribute
     *            The attribute before the change
     * @param newAttribute
     *            The attribute after the change
     */
    public AttributeChangedByImportEvent(final AppContext context, final Operator operator,
            final MigrationChangeComment comment, final Attribute oldAttribute, final Attribute newAttribute) {
        // Same event id as AttributeChangedEvent; only the comment type and the watcher callback
        // distinguish an import change. The migration comment is accepted where the base expects a
        // version comment.
        super(context, operator, "00001_0000000100", comment, oldAttribute, newAttribute);
    }


    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher) {
        // Separate callback so watchers can treat import changes differently from interactive
        // ones.
        watcher.onAttributeChangedByImportEvent(this);
    }
}
