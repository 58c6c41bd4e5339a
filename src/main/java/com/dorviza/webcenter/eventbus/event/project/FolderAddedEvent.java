/*
 * Event for a folder added to a project; FolderEvent stores the folder and the event ID, and this
 * class only routes itself to the watcher's folder-added handler.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.AppContext;

public class FolderAddedEvent extends FolderEvent {

    private static final long serialVersionUID = 1L;

    public FolderAddedEvent(AppContext ctx, Operator operator, String projectId, Folder folder) {
        super(ctx, operator, projectId, folder);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // The folder subclasses share one event ID, so this call is what marks the event as an
        // addition.
        eventBusWatcher.onFolderAddedEvent(this);
    }
}
