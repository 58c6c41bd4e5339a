package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * Loads what the document details page shows.
 */
public final class DocDetailsUtils {

	private DocDetailsUtils() {
	}

	/**
	 * The document version with its document; with checkBoundary only when the session's user may
	 * see it across the boundary of its projects.
	 */
	public static DocVersionView getDoc(HttpServletResponse response, HttpSession session, DocumentMgrTM documentMgrTM,
			boolean checkBoundary, String docVersionID) {
		return documentMgrTM.loadDocVersionViewById(LoginMgr.getLoginMgr(session).getLoginID(), docVersionID, checkBoundary);
	}
}
