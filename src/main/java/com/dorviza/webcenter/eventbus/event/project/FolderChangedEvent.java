/*
 * Event for a changed folder: the folder before the change is held in FolderEvent, and the folder
 * after it is held here.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.AppContext;

public class FolderChangedEvent extends FolderEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private Folder newFolder;

    /**
     * oldFolder goes to the superclass, so getFolder and getOldFolder return the same object.
     */
    public FolderChangedEvent(AppContext ctx, Operator operator, String projectId, Folder oldFolder, Folder newFolder) {
        super(ctx, operator, projectId, oldFolder);
        this.newFolder = newFolder;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onFolderChangedEvent(this);
    }
    
    /**
     * Gives the inherited folder a name that says which side of the change it is.
     */
    public Folder getOldFolder(){
    	return getFolder();
    }

    public Folder getNewFolder() {
        return newFolder;
    }
}
