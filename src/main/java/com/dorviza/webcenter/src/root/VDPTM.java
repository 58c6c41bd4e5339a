/*
 * Declares the operations on the artwork of variable data printing. It loads the artwork graph as
 * a string and finds document versions and their info by name within a project or artwork version.
 * It also checks whether something is outdated, gives upload info, and reads the dataset and
 * preflight report attributes. Finally, it links a dataset, preflight report or asset to an
 * artwork version. Every operation takes the calling user's identity as its first argument.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.vdp.VDPDocumentVersionInfo;
import com.dorviza.webcenter.vdp.VDPGraphOptions;
import com.dorviza.webcenter.vdp.VDPUploadInfo;
import com.dorviza.webcenter.vdp.dto.IsOutdatedRequest;

/**
 * Variable data printing: the artwork graph of a document version and the documents linked to
 * it (dataset, preflight report, font library, assets).
 */
public interface VDPTM {

	String JNDI_NAME = "VDPTM";

	/**
	 * The graph is returned as a string whose content is shaped by options.
	 */
	String loadArtworkGraph(String contextUserIdentity, String projectID, String artworkVersionID, VDPGraphOptions options);

	/**
	 * This and findFontLibraryDocumentVersionId are the only operations declaring a checked
	 * exception.
	 */
	String findDocumentVersionByName(String contextUserIdentity, String projectID, String artworkVersionID, String name) throws Exception;

	VDPDocumentVersionInfo findDocumentInfoByNameInProject(String contextUserIdentity, String projectID, String documentName);

	boolean isOutdated(String contextUserIdentity, IsOutdatedRequest isOutdatedRequest);

	VDPUploadInfo getUploadInfo(String contextUserIdentity, String artworkVersionID, String projectID);

	VDPDocumentVersionInfo findDocumentInfoByName(String contextUserIdentity, String projectID, String artworkVersionID, String name);

	String findFontLibraryDocumentVersionId(String contextUserIdentity, String projectID, String artworkVersionID) throws Exception;

	DocumentReferenceAttributeView findDatasetAttribute(String contextUserIdentity, String artworkVersionID);

	DocumentReferenceAttributeView findPreflightReportAttribute(String contextUserIdentity, String artworkVersionID);

	/**
	 * Each link operation reports its outcome as a boolean.
	 */
	boolean linkDataset(String contextUserIdentity, String projectID, DocVersion artworkVersion, DocVersion dataSet);

	boolean linkPreflightReport(String contextUserIdentity, String projectID, DocVersion artworkVersion, DocVersion preflightReport);

	boolean linkAssetIfPossible(String contextUserIdentity, String projectID, DocVersion artworkVersion, DocVersion asset);
}
