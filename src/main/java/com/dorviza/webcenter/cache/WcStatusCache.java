package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM;
import com.dorviza.webcenter.src.root.WcStatus;

import java.io.IOException;
import java.util.Vector;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The task statuses for the web pages, read once through ProjectWcTaskMgrTM and kept until
 * clearCache, which the pages that change statuses or task types call.
 */
public final class WcStatusCache {

	private static final WcStatusCache INSTANCE = new WcStatusCache();

	private final KeptList<WcStatus> statuses = new KeptList<>(
			(response, session, loginID) -> DBTMUtils.findBean(response, session, ProjectWcTaskMgrTM.class).loadWcStatusList(loginID, null));

	private WcStatusCache() {
	}

	public static WcStatusCache getInstance() {
		return INSTANCE;
	}

	/** All task statuses. */
	public Vector<WcStatus> getDBObjectsCache(HttpServletResponse response, HttpSession session) throws IOException {
		return statuses.get(response, session);
	}

	/** All task statuses; the application is not needed to read them. */
	public Vector<WcStatus> getDBObjectsCache(ServletContext application, HttpServletResponse response, HttpSession session) throws IOException {
		return getDBObjectsCache(response, session);
	}

	public void clearCache() {
		statuses.clear();
	}
}
