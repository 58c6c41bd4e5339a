package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event built directly on ProjectEvent rather than on the document approval classes, holding a
 * document and one of its versions. Together with the inherited project ID, operator and event ID,
 * both fields are Mandatory, so EBEvent throws if any of them is null.
 */
public class ApprovalStoppedEvent extends ProjectEvent {
    private static final long serialVersionUID = 1L;
    /**
     * Required non-null; getDocVersionId reads its object ID.
     */
    @Mandatory
    private DocVersion docVersion;

    @Mandatory
    private Document document;

    public ApprovalStoppedEvent(AppContext context, Operator operator, String projectId, Document doc, DocVersion docVersion) {
        super(context, operator, projectId, "00001_0000000064");
        this.docVersion = docVersion;
        this.document = doc;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // Double dispatch to the stopped-approval watcher method.
        watcher.onApprovalStoppedEvent(this);

    }

    public DocVersion getDocVersion() {
        return docVersion;
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public String getDocVersionId() {
        // Derived from the held version rather than stored separately, so it always matches
        // getDocVersion.
        return docVersion.getObjectID();
    }
}
