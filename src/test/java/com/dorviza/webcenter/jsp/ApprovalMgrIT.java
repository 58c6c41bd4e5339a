package com.dorviza.webcenter.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalTM;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The approvals job as the approval pages run it, through ApprovalMgr with ADMIN's web session:
 * two document versions in an approval cycle (on the approver's to-do list), the approval types the user may submit,
 * one version approved and one rejected; an approved status changes only to a forced one, and a
 * second approval of the finished cycle is refused.
 */
class ApprovalMgrIT {

	private static final String REJECTED = "00001_0000000001";
	private static final String APPROVED = "00001_0000000003";
	private static final String FORCED_APPROVED = "00001_0000000005";

	@Test
	void approvalThroughTheWebTier() throws Exception {
		WebTier web = WebTier.asAdmin();
		String key = LoginMgr.getLoginMgr(web.session).getLoginID();
		String admin = LoginMgr.getLoginMgr(web.session).getLoginUserID();
		String prefix = "APPMGR" + System.nanoTime();
		String projectID = JobFixtures.project(key, prefix).getObjectID();
		DocVersionPair approved = JobFixtures.upload(key, projectID, prefix + "A.txt", "proof");
		DocVersionPair rejected = JobFixtures.upload(key, projectID, prefix + "B.txt", "proof");
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		for (DocVersionPair version : List.of(approved, rejected)) {
			cycles.saveApprovalSetup(key, setup(projectID, version, admin));
			cycles.startApprovalCycle(key, version.getVersionID());
		}
		// the started cycles are on the approver's to-do list in the project
		assertTrue(ApprovalMgr.getOngoingApprovalCyclesDocListByUserProject(web.response(), web.session, key, admin, projectID));

		assertTrue(ApprovalMgr.GetApprovalTypes(web.response(), web.session).stream().anyMatch(t -> APPROVED.equals(t.getObjectID())));
		assertTrue(ApprovalMgr.GetApprovalTypesForUser(web.response(), web.session, web.session.getServletContext(), key, admin, projectID,
				approved.getDocID(), approved.getVersionID(), null).stream().anyMatch(t -> REJECTED.equals(t.getObjectID())));

		assertEquals(0, submit(web, key, approved, APPROVED).size());
		assertEquals(0, submit(web, key, rejected, REJECTED).size());
		Approval approval = RemoteBeanFinder.findException(Approval.class);
		assertEquals(APPROVED, approval.findDocVersionApprovalInfoByDocVersionId(key, approved.getVersionID()).getApprovalState());
		assertEquals(REJECTED, approval.findDocVersionApprovalInfoByDocVersionId(key, rejected.getVersionID()).getApprovalState());

		// an approved status is changed only to a forced one
		assertFalse(ApprovalMgr.checkAndSetApprovalStatusOnSubmit(web.response(), web.session, projectID, approved.getVersionID(), null, REJECTED));
		assertTrue(ApprovalMgr.checkAndSetApprovalStatusOnSubmit(web.response(), web.session, projectID, approved.getVersionID(), null, FORCED_APPROVED));

		// the cycle is finished: a second approval is refused and reported for the version
		assertEquals(List.of(approved.getVersionID()), List.copyOf(submit(web, key, approved, APPROVED).keySet()));
	}

	private static Map<String, WebCenterRemoteException> submit(WebTier web, String key, DocVersionPair version,
			String state) throws Exception {
		return ApprovalMgr.submitApproval(web.response(), web.session, web.request(), key, null, false,
				new Vector<>(List.of(version.getVersionID())), null, state, "", null, null, null);
	}

	private static ComplexApprovalRule setup(String projectID, DocVersionPair version, String approverID) {
		ComplexStageApprover approver = new ComplexStageApprover();
		approver.initialize(null, approverID, null, ComplexStageApprover.USER);
		ComplexApprovalStage stage = new ComplexApprovalStage();
		stage.initialize(null, "", 1);
		stage.addApprover(approver);
		ComplexApprovalRule rule = new ComplexApprovalRule();
		rule.initialize(projectID, null, version.getDocID(), version.getVersionID());
		rule.addStage(stage);
		return rule;
	}
}
