/*
 * Carries a document upload through the event bus: the base document event data, whether the
 * upload is a link document, and optionally the target folder, the copy source and the version
 * pair from the upload. The constructors chain from the plainest to the fullest, and each adds its
 * own fields on top of the one it calls. A folder ID is turned into a Folder during construction.
 * Watchers receive the event through the upload handler that invokeMatchingEventWatcherMethod
 * calls.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class DocumentUploadEvent extends DocumentEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Set only through the constructors, and the constructors that take a DocVersionPair always
     * pass false.
     */
    @Mandatory
    private boolean isLinkDoc;

    @Optional
    private Folder folder;

    /** The document this one was copied from, when it is a copy. */
    @Optional
    private Document sourceDocument;

    /**
     * Set together with sourceDocument, and only by the fullest constructor; null otherwise.
     */
    @Optional
    private Project sourceProject;

    /** The uploaded version as the upload made it, with its autonaming settings. */
    @Optional
    private DocVersionPair docVersionPair;

    public DocumentUploadEvent(AppContext ctx, Operator operator, String projectID, Document document,
        String docVersionID, boolean isLinkDoc) {
        // Every upload event passes this same fixed event ID, whichever constructor builds it.
        super(ctx, operator, projectID, "00001_0000000006", document, docVersionID);
        this.isLinkDoc = isLinkDoc;
    }

    public DocumentUploadEvent(AppContext ctx, Operator operator, String projectID, String folderID, Document document,
            String docVersionID, boolean isLinkDoc) {
        this(ctx, operator, projectID, document, docVersionID, isLinkDoc);
        // loadFolder is inherited and runs after the chained constructor has finished, so the
        // context has already gone to the superclass.
        folder = loadFolder(folderID, ctx);
    }

    public DocumentUploadEvent(AppContext ctx, Operator operator, String projectID, String folderID, Document document,
            DocVersionPair dvp) {
        // The link flag is fixed to false and the version ID is read from dvp, so a null dvp
        // throws NullPointerException here, before any field of this class is set.
        this(ctx, operator, projectID, folderID, document, dvp.getVersionID(), false);
        this.docVersionPair = dvp;
    }

    public DocumentUploadEvent(AppContext ctx, Operator operator, String projectID, String folderID, Document document,
            DocVersionPair dvp, Document sourceDocument, Project sourceProject) {
        this(ctx, operator, projectID, folderID, document, dvp);
        this.sourceDocument = sourceDocument;
        this.sourceProject = sourceProject;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // Overriding this lets a caller that holds only the base event type still reach the
        // watcher's upload handler.
        eventBusWatcher.onDocumentUploadEvent(this);
    }

    public boolean isLinkDoc() {
        return isLinkDoc;
    }

    public Folder getFolder() {
        return folder;
    }

    /**
     * Overwrites whatever the folder-ID constructors loaded; the other optional fields have no
     * setter.
     */
    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Project getSourceProject() {
        return sourceProject;
    }

    /** The uploaded version; without one from the upload, the document and version alone. */
    public DocVersionPair getDocVersionPair() {
        // The fallback builds a new pair on each call from the document's object ID and the
        // version ID given to the constructor.
        return docVersionPair != null ? docVersionPair : new DocVersionPair(getDocument().getObjectID(), getDocVersionId());
    }
}
