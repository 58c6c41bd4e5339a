package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;

import java.io.IOException;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * BOM helpers of the web pages.
 */
public final class BOMDetailsUtils {

	private BOMDetailsUtils() {
	}

	/** True when the system setting WC_BOM_DEFAULT turns the bill of materials on ("1"). */
	public static boolean systemSettingBOMEnabled(HttpServletResponse response, HttpSession session) throws IOException {
		ProfileDefaultTM profileDefaultMgr = DBTMUtils.findBean(response, session, ProfileDefaultTM.class);
		ProfileDefault profileDefault = profileDefaultMgr.load(LoginMgr.getLoginMgr(session).getLoginID());
		return null != profileDefault && "1".equals(profileDefault.getBomDefault());
	}
}
