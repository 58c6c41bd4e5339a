package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.ApprovalType;

import java.io.IOException;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The approval types (the statuses an approver can submit) for the web pages, read once through
 * the Approval bean: they are fixed rows of the schema.
 */
public final class ApprovalTypeCache {

	private static final ApprovalTypeCache INSTANCE = new ApprovalTypeCache();

	private final KeptList<ApprovalType> types = new KeptList<>(
			(response, session, loginID) -> DBTMUtils.findBean(response, session, Approval.class).loadApprovalTypeList());

	private ApprovalTypeCache() {
	}

	public static ApprovalTypeCache getInstance() {
		return INSTANCE;
	}

	/** All approval types. */
	public Vector<ApprovalType> getDBObjectsCache(HttpServletResponse response, HttpSession session) throws IOException {
		return types.get(response, session);
	}
}
