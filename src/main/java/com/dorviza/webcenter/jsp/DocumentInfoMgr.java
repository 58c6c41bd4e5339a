package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.ComplexApprovalTM;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Project;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * What the document pages read about a document version besides the version itself.
 */
public class DocumentInfoMgr {

	/** The IDs of the projects that hold the document version; null when they cannot be loaded. */
	public Vector<String> getProjectIDs(HttpServletResponse response, HttpSession session, String loginID, String docVersionID)
			throws IOException {
		Vector<Project> projects = DBUtils.getAllProjects(loginID, response, session, docVersionID);
		if (projects == null) {
			return null;
		}
		Vector<String> ids = new Vector<>();
		for (Project project : projects) {
			ids.add(project.getObjectID());
		}
		return ids;
	}

	/**
	 * The IDs of the users who approve the document version in its started approval cycle, each
	 * once, in the order of the approvers.
	 */
	public List<String> getDocumentApprovalUserIDs(HttpServletResponse response, HttpSession session, String loginID, String docVersionID,
			String projectID) throws Exception {
		List<String> userIDs = new ArrayList<>();
		Vector<ComplexStageApprover> approvers = DBTMUtils.findBean(response, session, ComplexApprovalTM.class).loadDocVersionApprovers(loginID, docVersionID);
		for (ComplexStageApprover approver : approvers == null ? new Vector<ComplexStageApprover>() : approvers) {
			if (approver.approverUserID() != null && !userIDs.contains(approver.approverUserID())) {
				userIDs.add(approver.approverUserID());
			}
		}
		return userIDs;
	}

	/** Whether the document of the version stands in more than one project (is linked). */
	public boolean isLinkedDocument(HttpServletResponse response, HttpSession session, String loginID, String docVersionID) throws IOException {
		DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
		return documentMgrTM.isLinkedDocument(loginID, documentMgrTM.findDocVersionById(loginID, docVersionID).getDocumentID());
	}
}
