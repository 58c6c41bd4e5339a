package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

/**
 * The site's default settings (profile defaults) for the web pages, read through ProfileDefaultTM
 * with the session's login. They are read on each call, so a changed setting shows at once.
 */
public final class SiteDefaultsCache {

	private static final SiteDefaultsCache INSTANCE = new SiteDefaultsCache();

	private SiteDefaultsCache() {
	}

	public static SiteDefaultsCache getInstance() {
		return INSTANCE;
	}

	public ProfileDefault getSiteDefaults(HttpServletResponse response, HttpSession session) throws IOException {
		return DBTMUtils.findBean(response, session, ProfileDefaultTM.class).load(LoginMgr.getLoginMgr(session).getLoginID());
	}
}
