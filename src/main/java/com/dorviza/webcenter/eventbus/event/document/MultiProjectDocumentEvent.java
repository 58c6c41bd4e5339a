/*
 * Abstract base for document events built on MultiProjectEvent rather than on a single project: it
 * stores the document and its version ID, and leaves the event ID to each subclass.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class MultiProjectDocumentEvent extends MultiProjectEvent {
    private static final long serialVersionUID = 1L;
    @Mandatory
    private Document document;

    @Mandatory
    private String docVersionID;

    public MultiProjectDocumentEvent(AppContext ctx, Operator operator, String eventID, Document document, String docVersionID) {
        super(ctx, operator, eventID);
        this.document = document;
        this.docVersionID = docVersionID;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Returns the stored ID as given and overrides the inherited getter.
     */
    @Override
    public String getDocVersionId() {
        return docVersionID;
    }
}
