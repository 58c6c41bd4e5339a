package com.dorviza.webcenter.eventbus.event.attribute;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * This class is the base of the events concerning an attribute.
 *
 */
public abstract class AttributeEvent extends SystemEvent {
    /** Unique ID for this class */
    private static final long serialVersionUID = 1L;

    /** Attribute the event refers to */
    @Mandatory
    private final Attribute attribute;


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
     * @param attribute
     *            The attribute the event refers to
     */
    public AttributeEvent(final AppContext context, final Operator operator, final String eventId,
            final HistoryVersionComment versionComment, final Attribute attribute) {
        // The base receives the fixed event id and the comment; the attribute is kept only in this
        // class.
        super(context, operator, eventId, versionComment);
        // Marked Mandatory and dereferenced without a null check below, so a null attribute fails
        // in the dependency check and in getTargetObjectID.
        this.attribute = attribute;
    }


    /**
     * Returns the attribute
     *
     * @return the attribute the event refers to
     */
    public Attribute getAttribute() {
        return this.attribute;
    }


    @Override
    protected boolean performExtraDependencyChecks() {
        // At least one flag must be set; an attribute that is neither a document attribute nor a
        // project attribute is rejected.
        boolean isAttr = attribute.isDocAttribute() || attribute.isProjectAttribute();
        if (!isAttr) {
            // A failed check throws instead of returning false, so callers never see a false
            // result from this branch.
            throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR,
                    "The parameter is not a document/project attribute");
        }
        // Inherited checks run only after the attribute-type check has passed.
        return super.performExtraDependencyChecks();
    }


    @Override
    public String getTargetObjectID() {
        // For duo events this is the new attribute's object id, not the old one.
        return this.attribute.getObjectID();
    }
}
