/*
 * Holds one upload's working state: a temporary directory from the active accessor of the document
 * type's asset type, a random base name for chunk files, and, after the first merge, the
 * RemoteFile the chunks were merged into. Chunks are stored as separate files named from the base
 * name and the chunk number, and mergeFiles joins chunks 1 through the total into the remote file.
 * reset, clear and forceCleanup each remove the chunk directory, but they differ in what happens
 * to the merged file.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.upload.InstantUploadChunk;
import com.dorviza.webcenter.upload.InstantUploadCompleted;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class InstantUploadFolder {

	private final static Logger	logger	= LogMgr.getLogger(InstantUploadFolder.class);

	private final AssetType		assetType;
	private final Accessor		accessor;
	/**
	 * Random UUID string used both as the chunk file prefix and as the stem of the merged file's
	 * name.
	 */
	private final String		fileName;
	private final File			uploadFolder;
	/**
	 * Null until the first mergeFiles; later merges and reset reuse the same file.
	 */
	private RemoteFile			uploadedFile;

	public InstantUploadFolder(AppContext ctx, String docTypeID) {
		assetType = AssetType.getAssetTypeFromDocTypeID(docTypeID);
		accessor = new AccessorDB().load(ctx, assetType.getActiveAccessorID());
		uploadFolder = accessor.getTempDir();
		fileName = UUID.randomUUID().toString();
	}

	/**
	 * The upload ID is the temp directory's name, which InstantUploadAPI uses as its map key.
	 */
	public String getUploadID() {
		return uploadFolder.getName();
	}

	/**
	 * Deletes the chunks, truncates a merged file to zero bytes and recreates the directory so
	 * that new chunks can be written.
	 */
	public void reset() {
		clear();
		if (uploadedFile != null) {
			try (OutputStream out = uploadedFile.openOutputStream()) {
				IOUtils.write(new byte[0], out);
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "InstantUploadFolder::reset", ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, ex);
			}
		}
		// Needed because clear has deleted the directory, and chunk writes would otherwise have no
		// folder to write into.
		uploadFolder.mkdir();
	}

	public void forceCleanup(AppContext ctx) {
		clear();
		if (uploadedFile != null)
			uploadedFile.deleteDocumentData();
	}

	public void clear() {
		if (uploadFolder.exists()) {
			FileUtils.deleteDirectory(uploadFolder);
		}
	}

	public boolean doesChunkExists(InstantUploadChunk chunk) {
		return getChunkFile(chunk.getChunkNumber()).exists();
	}

	public void uploadChunk(InstantUploadChunk chunk) {
		try {
			Files.write(chunk.getBytes(), getChunkFile(chunk.getChunkNumber()));
		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to write chunk " + chunk.getChunkNumber() + " of " + chunk.getId());
		}
	}

	/**
	 * Every chunk is checked before a file pointer is created, so a missing chunk leaves no new
	 * pointer. Example: a total of 3 with base name u reads u.1, u.2 and u.3 in that order.
	 */
	public void mergeFiles(AppContext ctx, InstantUploadCompleted instantUploadCompleted) throws IOException {
		List<File> files = new ArrayList<>();
		for (long chunkNumber = 1; chunkNumber <= instantUploadCompleted.getTotalNumberOfChunks(); chunkNumber++) {
			File chunk = getChunkFile(chunkNumber);
			if (!chunk.exists()) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Chunk " + chunkNumber + " does not exist for id " + getUploadID());
			}
			files.add(chunk);
		}
		
		if(uploadedFile == null) {
			// Named from the base name and the extension in the completion request, for example
			// u.pdf.
			FilePointer fp = new FilePointerDB().createNewFilePointer(ctx, accessor, assetType, fileName + "." + instantUploadCompleted.getExtension());
			uploadedFile = new RemoteFile(accessor, fp);
		}

		// The stream is closed even if the merge throws, and the IOException passes on to the
		// caller.
		try (OutputStream output = uploadedFile.openOutputStream()) {
			FileUtils.mergeFiles(output, files);
		}
	}

	private File getChunkFile(long chunkNumber) {
		return new File(uploadFolder, fileName + "." + chunkNumber);
	}

	public RemoteFile getUploadedFile() {
		if(uploadedFile == null)
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The upload was not yet completed");
		return uploadedFile;
	}
}
