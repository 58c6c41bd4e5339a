/*
 * Event for a folder deleted from a project; FolderEvent stores the removed folder and the event
 * ID, and this class only routes itself to the watcher's folder-deleted handler.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.AppContext;

public class FolderDeletedEvent extends FolderEvent {

    private static final long serialVersionUID = 1L;

    public FolderDeletedEvent(AppContext ctx, Operator operator, String projectId, Folder folder) {
        super(ctx, operator, projectId, folder);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // The folder subclasses share one event ID, so this call is what marks the event as a
        // deletion.
        eventBusWatcher.onFolderDeletedEvent(this);
    }

}
