/*
 * Abstract base for events about a single document version that may span several projects. It
 * keeps the document and its version id and answers getDocVersionId for the multi-project parent.
 * Subclasses supply the event id and build the project map.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class MultiProjectSingleDocumentEvent extends MultiProjectContextEvent {

    private static final long serialVersionUID = 1L;
    @Mandatory
    private Document document;
    @Mandatory
    private String docVersionID;

    public MultiProjectSingleDocumentEvent(AppContext context, Operator operator, String eventId, Document document,
                                           String docVersionID) {
        // The parent receives only the context, operator and event id; the document and version id
        // are held here.
        super(context, operator, eventId);
        this.document = document;
        this.docVersionID = docVersionID;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Answers the parent's version-id query with the value given at construction.
     */
    @Override
    public String getDocVersionId() {
        return docVersionID;
    }
}
