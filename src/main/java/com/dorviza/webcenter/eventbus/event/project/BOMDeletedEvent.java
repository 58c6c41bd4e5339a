/*
 * Event for a BOM removed from a document version; it carries the removed BOM and the version view
 * through ProjectBOMChangedEvent and adds no fields of its own.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

public class BOMDeletedEvent extends ProjectBOMChangedEvent {

    private static final long serialVersionUID = 1L;

    public BOMDeletedEvent(AppContext ctx, Operator operator, String projectID, ProjectDocBOM docBom,
            DocVersionView docVersionView) {
        super(ctx, operator, projectID, docBom, docVersionView);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // All three BOM events share one event ID, so the watcher method reached here is what
        // tells a deletion apart.
        eventBusWatcher.onBOMDeletedEvent(this);
    }
}
