package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import com.google.common.base.Suppliers;

import jakarta.servlet.ServletContext;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The profile defaults (the site's settings) as the web pages read them: loaded from the server
 * and kept for a minute, so a changed setting shows within that time.
 */
public class ProfileMgr {

	private static final ProfileMgr instance = new ProfileMgr();

	private final Supplier<ProfileDefault> profileDefault = Suppliers.memoizeWithExpiration(ProfileMgr::load, 1, TimeUnit.MINUTES);

	private ProfileMgr() {
	}

	public static ProfileMgr getInstance() {
		return instance;
	}

	private static ProfileDefault load() {
		try {
			return DBTMUtils.findBean(ProfileDefaultTM.class).load(null);
		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	public ProfileDefault getProfileDefault(ServletContext application) {
		return profileDefault.get();
	}

	private static int flag(String value) {
		return "1".equals(value) ? 1 : 0;
	}

	/** 1 when force approval is off (pharma setting). */
	public int getDefPharmaNoForceApproval(ServletContext application) {
		return flag(getProfileDefault(application).getPharmaNoForceApproval());
	}

	/** 1 when force rejection is off (pharma setting). */
	public int getDefPharmaNoForceRejection(ServletContext application) {
		return flag(getProfileDefault(application).getPharmaNoForceRejection());
	}

	/** "1" when the documents of an inactive project take no operations (pharma setting). */
	public String getDefPharmaNoDocumentOperationsInactiveProj(ServletContext application) {
		return getProfileDefault(application).getPharmaNoDocumentOperationsInactiveProj();
	}

	/** The site setting of whether date attributes in search results show their time. */
	public String getDefSearchDateAttrsShowTime(ServletContext application) {
		return getProfileDefault(application).getProfileSearchDateAttrsShowTime();
	}

	/** "1" when a role assignment invites the group by default. */
	public String getRoleAssignInviteGroupDef(ServletContext application) {
		return getProfileDefault(application).getRoleAssignInviteGroupDefault();
	}
}
