package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Optional;

/**
 * Entry point of the file store for one AppContext: finds the file pointer of a stored asset and
 * the accessor that holds its data, and hands both out as a RemoteFile.
 */
public class FileAPI {

	private final AppContext ctx;
	private final FilePointerDB filePointerDB = new FilePointerDB();
	private final AccessorDB accessorDB = new AccessorDB();

	/**
	 * The context is not yet connected when this runs; the database is only reached on the first
	 * file lookup.
	 */
	public FileAPI(AppContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * The configured root directory of the document data.
	 */
	public String getDocumentDir() {
		return AppConfig.getInstance().getDocumentDir();
	}

	public InstantUploadAPI instantUpload() {
		return new InstantUploadAPI(ctx);
	}

	public RemoteFile getDocVersionFile(DocVersion docVersion) throws FileDoesNotExistException {
		return getRemoteFile(docVersion.getDocumentDataRemoteID());
	}

	/**
	 * An icon without a stored file pointer, or whose pointer no longer exists, gives empty.
	 */
	public Optional<RemoteFile> getIconFile(Icon icon) {
		if (!IdGenerator.isIDFormat(icon.getFilePointerID())) {
			return Optional.empty();
		}
		try {
			return Optional.of(getRemoteFile(icon.getFilePointerID()));
		} catch (FileDoesNotExistException e) {
			return Optional.empty();
		}
	}

	/**
	 * A data store entry is addressed by the ID of its file pointer; an unknown ID is an illegal
	 * state.
	 */
	public RemoteFile getDataStoreEntry(String filePointerID) {
		try {
			return getRemoteFile(filePointerID);
		} catch (FileDoesNotExistException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, e);
		}
	}

	private RemoteFile getRemoteFile(String filePointerID) throws FileDoesNotExistException {
		final FilePointer filePointer = new FilePointer();
		try {
			if (!IdGenerator.isIDFormat(filePointerID) || !filePointerDB.load(ctx, filePointerID, filePointer)) {
				throw new FileDoesNotExistException("No file pointer with ID " + filePointerID);
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		return new RemoteFile(accessorDB.load(ctx, filePointer.getAccessorID()), filePointer);
	}
}
