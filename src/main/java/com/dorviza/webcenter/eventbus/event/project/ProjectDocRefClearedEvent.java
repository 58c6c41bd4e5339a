/*
 * Reports that a document-reference attribute of a project was cleared. It holds both the
 * attribute that was emptied and the document it pointed to before. Both are fixed at construction
 * and read back through getters, so watchers can still see what the reference was after it is
 * gone.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectDocRefClearedEvent extends ProjectEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private Attribute attribute;
    @Mandatory
    private Document refDocument;

    /**
     * The operator here is the one who cleared the reference; clearedRefColumn becomes attribute
     * and oldRefDoc becomes refDocument.
     */
    public ProjectDocRefClearedEvent(AppContext appContext, Operator clearer, String projectID,
                                     Attribute clearedRefColumn, Document oldRefDoc) {
        super(appContext, clearer, projectID, "00001_0000000005");
        this.attribute = clearedRefColumn;
        this.refDocument = oldRefDoc;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectDocRefClearedEvent(this);
    }

    public Attribute getAttribute() {
        return this.attribute;
    }

    /**
     * Returns the document the attribute referred to before clearing, not its current value.
     */
    public Document getRefDocument() {
        return this.refDocument;
    }

}
