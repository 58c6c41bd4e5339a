/*
 * Base for project events about a single document: it stores the Document and the version ID
 * string given by the caller and reports that string through getDocVersionId. Subclasses that only
 * know a folder ID call loadFolder to turn it into a Folder, as DocumentRemovedEvent does in its
 * constructor.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that signals that a document was changed.
 */
public abstract class DocumentEvent extends ProjectEvent {

	private static final Logger _logger = LogMgr.getLogger(DocumentEvent.class);

	private static final long serialVersionUID = 1L;
	@Mandatory
	private String docVersionID;
	@Mandatory
	private Document document;

	public DocumentEvent(AppContext appCtx, Operator operator, String projectID, String eventID, Document document, String docVerID) {
		super(appCtx, operator, projectID, eventID);
		this.document = document;
		this.docVersionID = docVerID;
	}

	public Document getDocument() {
		return document;
	}

	@Override
	public String getDocVersionId() {
		return docVersionID;
	}

	/**
	 * Returns null when the ID fails IdGenerator's format check or when FolderDB loads nothing;
	 * otherwise it returns the loaded folder.
	 */
	protected Folder loadFolder(String folderID, AppContext appCtx) {
		if (IdGenerator.isIDFormat(folderID)) {
			try {
				Folder folder = new Folder();
				new FolderDB().load(appCtx, folderID, folder);
				if (!folder.isLoaded())
					return null;
				return folder;

			} catch (SQLException e) {
				_logger.logp(Level.SEVERE, "DocumentUploadEvent", "loadFolder", e.getMessage());
				// A SQLException is logged at SEVERE and rethrown as the unchecked
				// WebCenterRemoteException, so the subclass constructor that called this fails.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}
		return null;
	}
}
