package com.dorviza.webcenter.eventbus.event.attribute;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This class represents the duo events, like attribute changed events.
 *
 */
public abstract class DuoAttributeEvent extends AttributeEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;

    /** Attribute before the change */
    @Mandatory
    private final Attribute oldAttribute;


    /**
     * Constructor
     *
     * @param context
     *            Application context
     * @param operator
     *            Operator who triggered the event
     * @param eventId
     *            Fixed identifier of the event
     * @param versionComment
     *            Version comment related to the audit trail
     * @param oldAttribute
     *            The attribute before the change
     * @param newAttribute
     *            The attribute after the change
     */
    public DuoAttributeEvent(final AppContext context, final Operator operator, final String eventId,
            final HistoryVersionComment versionComment, final Attribute oldAttribute, final Attribute newAttribute) {
        // The new attribute becomes the base event's attribute, so getAttribute, getTargetObjectID
        // and the base dependency check all use the post-change value.
        super(context, operator, eventId, versionComment, newAttribute);
        // The old attribute is stored only here. It is marked Mandatory but is not examined by the
        // base dependency check.
        this.oldAttribute = oldAttribute;
    }


    /**
     * Returns the old attribute
     *
     * @return the attribute before the change
     */
    public Attribute getOldAttribute() {
        return this.oldAttribute;
    }
}
