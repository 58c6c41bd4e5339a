package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.cache.ProjectStatusesCache;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.WCProject;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers of the project details pages: the project of the request, URL parameters and what the
 * logged-in user may do with a project.
 */
public class ProjDetailsUtils {

	public static final String PROJECT_ID_PARAM = "projectID";

	private ProjDetailsUtils() {
	}

	/** The project the page is about (request parameter projectID). */
	public static String getCurProjectID(HttpServletRequest request) {
		return request.getParameter(PROJECT_ID_PARAM);
	}

	/**
	 * Appends name=value (URL-encoded) to url, with ? before the first parameter and &amp; before
	 * the others; a null or empty value adds nothing.
	 */
	public static void appendUrlParameter(HttpServletRequest request, StringBuffer url, String name, String value) {
		if (value == null || value.isEmpty()) {
			return;
		}
		url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	/** Whether the project's status is an active one. */
	public static boolean isProjectActive(HttpSession session, HttpServletResponse response, Project project) throws IOException {
		return project.isProjectStatusActive(ProjectStatusesCache.getInstance().getDBObjectsMapCache(response, session));
	}

	/**
	 * Whether the logged-in user may edit the project: an administrator, or a project manager of
	 * it (the permission the project carries, else the user's effective permission on it).
	 */
	public static boolean isProjectEditable(HttpSession session, HttpServletResponse response, WCProject project) throws IOException {
		LoginMgr login = LoginMgr.getLoginMgr(session);
		if (login.isAdmin()) {
			return true;
		}
		Permission permission = project.getProjectPermission();
		if (permission == null) {
			permission = DBTMUtils.findBean(response, session, ProjectTM.class).loadEffectiveUserPermission(login.getLoginID(), project.getObjectID());
		}
		return permission != null && permission.isProjectManager();
	}
}
