/*
 * Describes an uploaded document version, optionally with the folder it landed in, the version it
 * follows and whether list documents may be refreshed. The five constructors all chain down to the
 * four-argument one, the only one that calls the superclass; the folder-ID variants then look the
 * folder up in the database while the event is being built. That lookup can end in a
 * WebCenterRemoteException, so creating the event may throw. Folder and folderID stay null when
 * the ID is not in ID format.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocVersionUploadEvent extends DocVersionEvent {

	private static final long serialVersionUID = 1L;
	private static final Logger _logger = LogMgr.getLogger(DocVersionUploadEvent.class);
	
	@Optional
	private Folder folder;
	@Optional
	private String folderID;
	/** The version that this upload follows, e.g. the one that was checked out. */
	@Optional
	private DocVersion originalDocVersion;
	/** Whether a list document may be read again from this upload; an import that brings the list's own data says no. */
	@Optional
	private boolean updateList = true;

	public DocVersionUploadEvent(AppContext appCtx, Operator operator, String projectID, DocVersion docVersion) {
		super(appCtx, operator, projectID, "00001_0000000007", docVersion);
	}
	
	public DocVersionUploadEvent(AppContext appCtx, Operator operator, String projectID, String folderID, DocVersion docVersion) {
		this(appCtx, operator, projectID, docVersion);
        loadFolder(folderID, appCtx);
	}

	public DocVersionUploadEvent(AppContext appCtx, Operator operator, String projectID, DocVersion docVersion, DocVersion originalDocVersion) {
		this(appCtx, operator, projectID, docVersion);
		this.originalDocVersion = originalDocVersion;
	}

	public DocVersionUploadEvent(AppContext appCtx, Operator operator, String projectID, String folderID, DocVersion docVersion, DocVersion originalDocVersion) {
		this(appCtx, operator, projectID, folderID, docVersion);
		this.originalDocVersion = originalDocVersion;
	}

	public DocVersionUploadEvent(AppContext appCtx, Operator operator, String projectID, String folderID, DocVersion docVersion, DocVersion originalDocVersion,
			boolean updateList) {
		this(appCtx, operator, projectID, folderID, docVersion, originalDocVersion);
		// Runs after the field initializer has set updateList to true, so the value passed here is
		// what canUpdateList returns.
		this.updateList = updateList;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentVersionUploadEvent(this);
	}

	public Folder getFolder() {
		return folder;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	public String getFolderID() {
		return folderID;
	}

	public DocVersion getOriginalDocVersion() {
		return originalDocVersion;
	}

	public boolean canUpdateList() {
		return updateList;
	}
	
	private void loadFolder(String folderID, AppContext appCtx) {
        // An ID that fails the format check leaves both folderID and folder null and skips the
        // database.
        if (IdGenerator.isIDFormat(folderID)){
            // folderID is recorded before the lookup, so it can be non-null even when no folder
            // loads.
            this.folderID = folderID;
            try {
                Folder folder = new Folder();
                new FolderDB().load(appCtx, folderID, folder);
                // A folder that was not found stays unset; getFolder then returns null while
                // getFolderID still returns the ID.
                if (folder.isLoaded())
                    setFolder(folder);

            } catch (SQLException e) {
                _logger.logp(Level.SEVERE, "DocumentUploadEvent", "loadFolder", e.getMessage());
                // SQL failures are logged at SEVERE and rethrown unchecked, which aborts the
                // constructor that called this.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
        }
    }

}
