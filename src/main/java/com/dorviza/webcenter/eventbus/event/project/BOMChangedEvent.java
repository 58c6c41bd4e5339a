/*
 * Event for a changed BOM on a document version: ProjectBOMChangedEvent stores the new BOM and the
 * version view, and this class adds the previous BOM beside them.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

public class BOMChangedEvent extends ProjectBOMChangedEvent {

    private static final long serialVersionUID = 1L;

    /**
     * May be null, and nothing here checks it, so code that reads it has to handle a missing
     * previous BOM.
     */
    @Optional
    private ProjectDocBOM oldDocBom;

    /**
     * The new BOM comes before the old one in the arguments, the reverse of FolderChangedEvent's
     * old-then-new order; both are ProjectDocBOM, so a swap still compiles.
     */
    public BOMChangedEvent(AppContext ctx, Operator operator, String projectID, ProjectDocBOM docBom, ProjectDocBOM oldDocBom,
            DocVersionView docVersionView) {
        super(ctx, operator, projectID, docBom, docVersionView);
        this.oldDocBom = oldDocBom;
    }

    public ProjectDocBOM getOldDocBom() {
        return oldDocBom;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onBOMChangedEvent(this);
    }
}
