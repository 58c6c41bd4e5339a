package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.component.ComponentMgr;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.ViewType;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

/**
 * What the document pages may do with a document version: open it in the viewer, edit it.
 */
public final class DocumentUtils {

	private DocumentUtils() {
	}

	/** Whether the version is a component document whose references the viewer can show. */
	public static boolean isViewableComponentDocument(HttpServletResponse response, HttpSession session, DocVersion docVersion) throws IOException {
		return docVersion.isComponentDocument()
				&& DBTMUtils.findBean(response, session, ComponentMgr.class).isViewableComponent(docVersion.getObjectID());
	}

	/**
	 * Whether the viewer can open the version: a viewable component document, or a document whose
	 * type and file name have a view type; with checkViewPermission the logged-in user must also
	 * be allowed to view it.
	 */
	public static boolean canOpenViewer(HttpServletRequest request, HttpServletResponse response, HttpSession session, DocVersion docVersion,
			boolean checkViewPermission) throws IOException {
		if (checkViewPermission && !SecurityUtils.checkEffectiveDocVersionSecurity(session, Permission.VIEW, docVersion.getObjectID(),
				DBTMUtils.findBean(response, session, DocumentMgrTM.class))) {
			return false;
		}
		if (docVersion.isComponentDocument()) {
			return isViewableComponentDocument(response, session, docVersion);
		}
		return DocTypeUtils.getViewType(docVersion.getDocTypeID(), docVersion.getOrigFileName()) != ViewType.ViewTypeNone;
	}

	/**
	 * Whether the logged-in user may edit the version in the project: not when the documents of an
	 * inactive project take no operations (pharma setting) and the project is inactive, else when
	 * the user has the update permission on the version.
	 */
	public static boolean canEditDocumentVersion(HttpServletResponse response, HttpSession session, String docVersionID, Project project) throws IOException {
		if (project == null) {
			return false;
		}
		if ("1".equals(ProfileMgr.getInstance().getDefPharmaNoDocumentOperationsInactiveProj(null))
				&& !ProjDetailsUtils.isProjectActive(session, response, project)) {
			return false;
		}
		return SecurityUtils.checkEffectiveDocVersionSecurity(session, Permission.UPDATE, docVersionID,
				DBTMUtils.findBean(response, session, DocumentMgrTM.class));
	}

	/**
	 * Whether the version's attributes may change given its approval: not when approved
	 * attributes are locked (pharma setting) and the version is approved in approval cycle 2.
	 */
	public static boolean canChangeApprovedDocumentAttributes(ServletContext application, DocVersion docVersion) {
		return !("1".equals(ProfileMgr.getInstance().getProfileDefault(application).getPharmaNoChangeApprovedDocAttributes())
				&& docVersion.getApprovalCycle() == 2 && ApprovalStatus.isApprovedAppStatus(docVersion.getApprovalStatus()));
	}
}
