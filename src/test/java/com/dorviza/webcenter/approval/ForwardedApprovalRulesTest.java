package com.dorviza.webcenter.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.PageListUserApproval;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * An approval that a forward replaced: the user it was forwarded to acts as its approver, and his approval (not the
 * replaced approver's) ends the wait for it (the deputy cannot log in here without a licence, so the approving half
 * runs on the rules).
 */
class ForwardedApprovalRulesTest {

	private static final String STAGE = "00001_0000000900";
	private static final String ADMIN = "00001_0000000001";
	private static final String DEPUTY = "00001_0000000901";

	@Test
	void theUserAReplacingForwardPointsToApprovesForTheReplacedApprover() throws Exception {
		ComplexStageApprover replaced = new ComplexStageApprover();
		replaced.initialize(STAGE, ADMIN, null, ComplexStageApprover.USER, false);
		replaced.setObjectID("00001_0000000902");
		ComplexStageApprover forwarded = new ComplexStageApprover();
		forwarded.copy(replaced);
		forwarded.setForwardAction(new ForwardAction(DEPUTY, ADMIN, null, "00001_0000000903", replaced.getObjectID(), "", null, true));
		forwarded.setActive(true);
		Vector<ComplexStageApprover> approvers = new Vector<>(List.of(replaced, forwarded));

		assertEquals(List.of(forwarded), ApprovalUtility.getUserApproverList(null, DEPUTY, null, approvers, null));
		// the forward is the deputy's: the replaced approver neither acts on it nor ends its wait
		assertEquals(List.of(), ApprovalUtility.getUserApproverList(null, ADMIN, null, approvers, null));
		PageListUserApproval byReplaced = new PageListUserApproval();
		byReplaced.setUserID(ADMIN);
		byReplaced.setApprovalStatus("00001_0000000003");
		assertEquals(List.of(forwarded), ApprovalUtility.getPendingApprovers(approvers, List.of(byReplaced)));
		PageListUserApproval approved = new PageListUserApproval();
		approved.setUserID(DEPUTY);
		approved.setApprovalStatus("00001_0000000003");
		assertEquals(List.of(), ApprovalUtility.getPendingApprovers(approvers, List.of(approved)));
	}
}
