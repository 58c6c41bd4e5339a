package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.Project;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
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
}
