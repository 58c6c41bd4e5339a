/*
 * Event for a BOM added to a document version in a project; the BOM, the version view and the
 * event ID all come from ProjectBOMChangedEvent, so this class only routes itself to the watcher's
 * BOM-added handler.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

public class BOMAddedEvent extends ProjectBOMChangedEvent {

    private static final long serialVersionUID = 1L;

    public BOMAddedEvent(AppContext ctx, Operator operator, String projectID, ProjectDocBOM docBom,
            DocVersionView docVersionView) {
        super(ctx, operator, projectID, docBom, docVersionView);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // The three BOM subclasses differ only in which watcher method this calls.
        eventBusWatcher.onBOMAddedEvent(this);
    }
}
