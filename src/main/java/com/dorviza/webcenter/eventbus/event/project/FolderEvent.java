/*
 * Abstract base for the folder events: it fixes one event ID for every folder subclass and stores
 * the folder each subclass passes in.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class FolderEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;


    @Mandatory
    private Folder folder;

    public FolderEvent(AppContext ctx, Operator operator, String projectId, Folder folder) {
        super(ctx, operator, projectId, "00001_0000000061");
        this.folder = folder;
    }

    /**
     * For FolderChangedEvent this is the folder as it was before the change.
     */
    public Folder getFolder() {
        return folder;
    }

}
