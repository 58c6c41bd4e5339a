/*
 * Tracks chunked uploads per session and forwards each request to the matching
 * InstantUploadFolder. A static map, shared by all instances, keys per-session maps by the
 * AccessControlObject's encrypted value, and each per-session map links upload IDs to folders. A
 * folder must be created with createNewInstantUploadFolder before its chunks can be checked,
 * written or merged, and a lookup of an unknown session or upload throws WebCenterRemoteException.
 * Release, forced release and logout cleanup remove folders from the map, and the last two also
 * delete uploaded data.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.upload.InstantUploadChunk;
import com.dorviza.webcenter.upload.InstantUploadCompleted;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class InstantUploadAPI {

	/**
	 * Static so that every API instance, each built with its own context, sees the same uploads;
	 * the inner maps are concurrent because requests from one session can run in parallel.
	 */
	private static final ConcurrentMap<String, ConcurrentMap<String, InstantUploadFolder>> ongoingUploadsBySessionID = new ConcurrentHashMap<>();
	/**
	 * Context handed to new folders, merges and forced cleanups.
	 */
	private final AppContext				ctx;

	public InstantUploadAPI(AppContext ctx) {
		this.ctx = ctx;
	}

	public InstantUploadFolder createNewInstantUploadFolder(AccessControlObject aco, String docTypeID) {
		InstantUploadFolder folder = new InstantUploadFolder(ctx, docTypeID);
		// compute creates the per-session map and adds the upload atomically, so concurrent first
		// uploads of one session end up in the same map and a logout never misses an added upload.
		ongoingUploadsBySessionID.compute(aco.getEncryptedValue(), (k, v) -> {
			ConcurrentMap<String, InstantUploadFolder> ongoingUploadsOfUser = v != null ? v : new ConcurrentHashMap<String, InstantUploadFolder>();
			ongoingUploadsOfUser.put(folder.getUploadID(), folder);
			return ongoingUploadsOfUser;
		});
		return folder;
	}

	/**
	 * Deletes the chunks and truncates any merged file but keeps the folder registered, so the
	 * same upload ID stays usable.
	 */
	public void clearUploadedChunks(AccessControlObject aco, String uploadID) {
		InstantUploadFolder uploadFolder = getInstantUploadFolder(aco, uploadID);
		uploadFolder.reset();
	}

	/**
	 * Deletes the chunk directory but keeps the merged file's data, then forgets the upload. An
	 * unknown upload ID is ignored, while a session with no map throws.
	 */
	public void releaseFinishedUploadResources(AccessControlObject aco, String uploadID) {
		Map<String, InstantUploadFolder> ongoingUploadsOfUser = ongoingUploadsBySessionID.get(aco.getEncryptedValue());
		if (ongoingUploadsOfUser == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Session does not have ongoing uploads");
		}
		if (ongoingUploadsOfUser.containsKey(uploadID)) {
			InstantUploadFolder uploadFolder = getInstantUploadFolder(aco, uploadID);
			uploadFolder.clear();
			ongoingUploadsOfUser.remove(uploadID);
		}
	}

	public boolean doesChunkExists(AccessControlObject aco, InstantUploadChunk chunk) {
		// Chunks are routed by their own ID, which must be an upload ID returned when the folder
		// was created.
		InstantUploadFolder uploadFolder = getInstantUploadFolder(aco, chunk.getId());
		return uploadFolder.doesChunkExists(chunk);
	}

	public void uploadChunk(AccessControlObject aco, InstantUploadChunk chunk) {
		InstantUploadFolder uploadFolder = getInstantUploadFolder(aco, chunk.getId());
		uploadFolder.uploadChunk(chunk);
	}

	/**
	 * Returns the upload ID; the merged file itself is fetched through getUploadedFile.
	 */
	public String completeUpload(AccessControlObject aco, InstantUploadCompleted instantUploadCompleted) throws IOException {
		InstantUploadFolder uploadFolder = getInstantUploadFolder(aco, instantUploadCompleted.getId());
		uploadFolder.mergeFiles(ctx, instantUploadCompleted);
		return uploadFolder.getUploadID();
	}

	public RemoteFile getUploadedFile(AccessControlObject aco, String uploadID) {
		InstantUploadFolder uploadFolder = getInstantUploadFolder(aco, uploadID);
		return uploadFolder.getUploadedFile();
	}

	/**
	 * Lookup shared by every per-upload operation; a missing session and a missing upload ID give
	 * different messages.
	 */
	private InstantUploadFolder getInstantUploadFolder(AccessControlObject aco, String uploadID) {
		Map<String, InstantUploadFolder> ongoingUploadsOfUser = ongoingUploadsBySessionID.get(aco.getEncryptedValue());
		
		if(ongoingUploadsOfUser == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Session does not have ongoing uploads");
		}
		
		InstantUploadFolder uploadFolder = ongoingUploadsOfUser.get(uploadID);
		
		if(uploadFolder == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Upload ID does not exist");
		} else {
			return uploadFolder;
		}
	}

	/**
	 * Removes the chunk directory and the merged file's data, then drops the entry; the lookup
	 * above has already shown that the session map exists.
	 */
	public void forceRelease(AccessControlObject aco, String uploadID) {
		InstantUploadFolder uploadFolder = getInstantUploadFolder(aco, uploadID);
		uploadFolder.forceCleanup(ctx);
		ongoingUploadsBySessionID.get(aco.getEncryptedValue()).remove(uploadID);
	}

	/**
	 * The whole session map is removed before cleanup, so later calls for this session fail the
	 * lookup instead of reaching folders that are being deleted.
	 */
	public void forceCleanupDueToLogout(AccessControlObject aco) {
		Map<String, InstantUploadFolder> ongoingUploadsOfUser = ongoingUploadsBySessionID.remove(aco.getEncryptedValue());
		if(ongoingUploadsOfUser != null) {
			for(InstantUploadFolder ongoingUpload : ongoingUploadsOfUser.values()) {
				ongoingUpload.forceCleanup(ctx);
			}
		}
	}

}
