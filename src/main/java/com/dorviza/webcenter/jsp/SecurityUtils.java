package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.http.HttpSession;

/**
 * The pages' checks of the logged-in user's effective permission (one of the Permission types,
 * VIEW to CHANGEBOM) on a project or a document version, as the beans compute it. An object the
 * user may not even view grants nothing.
 */
public final class SecurityUtils {

	private SecurityUtils() {
	}

	/** Whether the logged-in user has the permission on the project. */
	public static boolean checkEffectiveProjectSecurity(HttpSession session, short permission, String projectID, ProjectTM projectTM) {
		try {
			return granted(projectTM.loadEffectiveUserPermission(LoginMgr.getLoginMgr(session).getLoginID(), projectID), permission);
		} catch (WebCenterRemoteException e) {
			return refused(e);
		}
	}

	/** Whether the logged-in user has the permission on the document version. */
	public static boolean checkEffectiveDocVersionSecurity(HttpSession session, short permission, String docVersionID, DocumentMgrTM documentMgrTM) {
		try {
			return granted(documentMgrTM.loadEffectiveDocVersionUserPermission(LoginMgr.getLoginMgr(session).getLoginID(), docVersionID), permission);
		} catch (WebCenterRemoteException e) {
			return refused(e);
		}
	}

	private static boolean granted(Permission effective, short permission) {
		return effective != null && effective.getValueByPosition(permission);
	}

	/** A denied view answers false; any other failure goes on to the caller. */
	private static boolean refused(WebCenterRemoteException e) {
		if (GeneralErrorTags.PERMISSION_DENIED.equals(e.getTag())) {
			return false;
		}
		throw e;
	}
}
