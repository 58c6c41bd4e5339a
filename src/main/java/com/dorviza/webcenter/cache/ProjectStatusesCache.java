package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.ProjectMgrTM;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The project statuses for the web pages, read once through ProjectMgrTM and kept until
 * clearCache, which the pages that change statuses call. Callers get the kept objects.
 */
public final class ProjectStatusesCache {

	private static final ProjectStatusesCache INSTANCE = new ProjectStatusesCache();

	private volatile Vector<CustomProjectStatus> statuses;
	private volatile Vector<CustomProjectStatus> deletedStatuses;

	private ProjectStatusesCache() {
	}

	public static ProjectStatusesCache getInstance() {
		return INSTANCE;
	}

	/** The statuses that are not deleted. */
	public Vector<CustomProjectStatus> getDBObjectsCache(HttpServletResponse response, HttpSession session) throws IOException {
		Vector<CustomProjectStatus> cached = statuses;
		if (null == cached) {
			ProjectMgrTM manager = DBTMUtils.findBean(response, session, ProjectMgrTM.class);
			cached = manager.loadProjectStatuses(LoginMgr.getLoginMgr(session).getLoginID());
			statuses = cached = null == cached ? new Vector<>() : cached;
		}
		return cached;
	}

	/** The statuses that are not deleted, by id. */
	public Hashtable<String, CustomProjectStatus> getDBObjectsMapCache(HttpServletResponse response, HttpSession session) throws IOException {
		return getDBObjectsMapCache(response, session, false);
	}

	/** The statuses by id, with the deleted ones when includeDeleted (projects may still hold them). */
	public Hashtable<String, CustomProjectStatus> getDBObjectsMapCache(HttpServletResponse response, HttpSession session, boolean includeDeleted)
			throws IOException {
		Hashtable<String, CustomProjectStatus> map = new Hashtable<>();
		if (includeDeleted) {
			Vector<CustomProjectStatus> cached = deletedStatuses;
			if (null == cached) {
				ProjectMgrTM manager = DBTMUtils.findBean(response, session, ProjectMgrTM.class);
				cached = manager.loadDeletedProjectStatuses(LoginMgr.getLoginMgr(session).getLoginID());
				deletedStatuses = cached = null == cached ? new Vector<>() : cached;
			}
			cached.forEach(status -> map.put(status.getObjectID(), status));
		}
		getDBObjectsCache(response, session).forEach(status -> map.put(status.getObjectID(), status));
		return map;
	}

	/** The status with this id that is not deleted, or null. */
	public CustomProjectStatus getProjectStatus(HttpServletResponse response, HttpSession session, String id) throws IOException {
		return getDBObjectsMapCache(response, session).get(id);
	}

	/** The status with this name that is not deleted, or null. */
	public CustomProjectStatus getProjectStatusByName(ServletContext application, HttpServletResponse response, HttpSession session, String name)
			throws IOException {
		for (CustomProjectStatus status : getDBObjectsCache(response, session)) {
			if (status.getStatusName().equals(name)) {
				return status;
			}
		}
		return null;
	}

	public void clearCache() {
		statuses = null;
		deletedStatuses = null;
	}
}
