/*
 * Each call builds a new accessor over a legacy folder read from the application configuration.
 * config stores the folder's absolute path as the path setting, and the NTFS accessors also get
 * FileAPI's temp and view cache accessors. Nothing is cached, so each call reads the configuration
 * again.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;

import org.json.JSONObject;

/**
 * The accessors of the folders the application configuration names, in which the stored data was
 * kept before accessors could be configured; their data lies below the sub folder of the owning
 * object's ID.
 */
final class LegacyAccessor {

	private LegacyAccessor() {
	}

	private static JSONObject config(String dir) {
		// A relative folder is resolved here against the current working directory at the moment
		// of the call.
		return new JSONObject().put(NTFSAccessor.PATH, new File(dir).getAbsolutePath());
	}

	static NTFSAccessor getNTFSAccessor(String dir) {
		return new NTFSAccessor(FileAPI.tempAccessor, FileAPI.viewCacheAccessor, config(dir));
	}

	static NTFSAccessor getDocumentAccessor() {
		return getNTFSAccessor(AppConfig.getInstance().getDocumentDir());
	}

	static NTFSAccessor getPerspectiveAccessor() {
		return getNTFSAccessor(AppConfig.getInstance().getDocumentPerspectivesDir());
	}

	static NTFSAccessor getDocumentThumbnailAccessor() {
		return getNTFSAccessor(AppConfig.getInstance().getDocumentThumbnailsDir());
	}

	static NTFSAccessor getThumbnailAccessor() {
		return getNTFSAccessor(AppConfig.getInstance().getThumbnailDir());
	}

	static NTFSAccessor getAvatarAccessor() {
		// Avatars and workflow blobs use fixed sub folders of the document folder, so a document
		// folder D gives D/Avatars.
		return getNTFSAccessor(new File(AppConfig.getInstance().getDocumentDir(), "Avatars").getPath());
	}

	static NTFSAccessor getWorkflowBlobAccessor() {
		return getNTFSAccessor(new File(AppConfig.getInstance().getDocumentDir(), "WorkflowBlobs").getPath());
	}

	static NTFSAccessor getIconAccessor() {
		return getNTFSAccessor(AppConfig.getInstance().getWcstatusesDir());
	}

	static NTFSAccessor getViewAccessor() {
		return getNTFSAccessor(AppConfig.getInstance().getViewerDataLocation(null));
	}

	/**
	 * The temp accessor and the view cache accessor get no helper accessors, and the view cache
	 * lies in the ViewCache sub folder of the temp folder.
	 */
	static TempAccessor getTempAccessor() {
		return new TempAccessor(config(AppConfig.getInstance().getTempDir()));
	}

	static ViewCacheAccessor getViewCacheAccessor() {
		return new ViewCacheAccessor(config(new File(AppConfig.getInstance().getTempDir(), "ViewCache").getPath()));
	}

	static JDFHotfolderAccessor getJDFHotfolderAccessor() {
		return new JDFHotfolderAccessor(config(new File(AppConfig.getInstance().getDocumentDir(), JDFHotfolderAccessor.JDF_HOTFOLDER_ROOT).getPath()));
	}
}
