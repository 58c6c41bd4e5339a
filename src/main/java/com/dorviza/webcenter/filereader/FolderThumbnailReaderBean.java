/*
 * Serves a folder's thumbnail image to a remote caller in chunks. The caller first calls open with
 * a project and folder ID. open checks both IDs, releases any earlier stream, checks VIEW
 * permission on the project, loads the folder and keeps its thumbnail RemoteFile in thumbnailFile,
 * returning that file's name or null. Later read calls are handed to GenericReaderBean, which
 * opens the stream through getInputStream on the first read. close is the @Remove method, so a
 * remote call to it ends the stateful session.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Concrete implementation of GenericReader. Enables access to a folder thumbnail
 */
@Stateful(name = "FolderThumbnailReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(FolderThumbnailReader.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class FolderThumbnailReaderBean extends GenericReaderBean implements FolderThumbnailReader
{
	private final static Logger logger = LogMgr.getLogger(FolderThumbnailReaderBean.class);

	/**
	 * Set only by open and null when no thumbnail was found; read and getInputStream both check it
	 * before touching the file.
	 */
	private RemoteFile thumbnailFile;

	@WCRUser
	@Override
	public String open(String userIdentity, String projectID, String folderId) throws WebCenterRemoteException
	{
		if (!IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		if (!IdGenerator.isIDFormat(folderId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Folder ID parameter");
		}
		// Closes the stream of an earlier open so the next read opens the new file from its start;
		// thumbnailFile is then cleared so a failed lookup cannot serve the previous thumbnail.
		super.close();
		this.thumbnailFile = null;
		return EjbSetup.withContext((ctx, setupUtil) -> {
			setupUtil.validateProject(userIdentity, projectID, Permission.VIEW);
			final Folder folder = new Folder();
			new FolderDB().load(ctx, folderId, folder);
			// If the folder did not load, open returns null and thumbnailFile stays null.
			if (folder.isLoaded()) {
				try {
					Optional<RemoteFile> optThumb = ctx.fileAPI().getFolderThumbnailFile(folder);
					if (!optThumb.isPresent()) {
						return null;
					} else {
						this.thumbnailFile = optThumb.get();
						return thumbnailFile.getFileName();
					}
				} catch (FileDoesNotExistException e) {
					// A missing thumbnail file is only logged as a warning; control falls through
					// to return null with thumbnailFile still null.
					logger.log(Level.WARNING,
							"Could not find folder thumbnail for Folder " + folder.getObjectID());
				}
			}
			return null;
		});
	}

	@Override
	public byte[] read(int nrBytes)
	{
		// With no thumbnail, read returns null, the same value a caller gets at end of stream,
		// instead of letting getInputStream throw.
		if (thumbnailFile == null) {
			return null;
		}
		return super.read(nrBytes);
	}

	@Override
	protected InputStream getInputStream() throws FileDoesNotExistException
	{
		if (thumbnailFile == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Folder thumbnail file cannot be found");
		}
		return thumbnailFile.openInputStream();
	}

	@Remove
	@Override
	public void close() throws WebCenterRemoteException
	{
		super.close();
	}
}
