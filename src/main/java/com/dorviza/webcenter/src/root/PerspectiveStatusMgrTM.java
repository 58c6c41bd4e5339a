/*
 * Declares reading a perspective's status for a document version and writing download history
 * entries. Authenticated and unauthenticated downloads use separate calls, and both take the
 * download URL with an unencoded file name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.perspectivestatus.PerspectiveStatus;

/**
 * Use this to generate download URL for perspective & guest approval link
 *
 */
public interface PerspectiveStatusMgrTM {

	final public static String JNDI_NAME = "PerspectiveStatusMgrTM";

	public PerspectiveStatus getStatus(final String sessionId, final String docVersionId,
			final String perspectiveId);

	public void writeAuthenticatedPerspectiveDownloadedHistory(String sessionId, DocVersion pDocVersion,
			String pUrlWithUnEncodedFileName);

	public void writeUnauthenticatedPerspectiveDownloadedHistory(String sessionId, DocVersion pDocVersion,
			String pUrlWithUnEncodedFileName);
}
