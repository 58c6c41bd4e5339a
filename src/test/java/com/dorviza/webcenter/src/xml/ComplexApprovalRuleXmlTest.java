/*
 * Checks two static lookups of ComplexApprovalRuleXml: a notification key to its event id, and an
 * approval status id to its name. Unknown input gives null in both.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.WcEvent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ComplexApprovalRuleXmlTest {

	/** The approval stage reads its notification data by these keys. */
	@Test
	void notificationKeysNameTheirEvents() {
		assertEquals(WcEvent.EventIDs.OnDocApprovalCycleFinished, ComplexApprovalRuleXml.getEventID("approvalCycleFinished"));
		assertEquals(WcEvent.EventIDs.OnDocAppStageFinished, ComplexApprovalRuleXml.getEventID("approvalStageFinished"));
		// This key maps to no event, so the lookup gives null rather than throwing.
		assertNull(ComplexApprovalRuleXml.getEventID("stageCritEvent"));
	}

	/** Document references show the approval status by name. */
	@Test
	void approvalStatusIDsHaveTheirNames() {
		assertEquals("force_approved_with_comments", ComplexApprovalRuleXml.approvalStatusIDToString("00001_0000000007"));
		assertEquals("rejected", ComplexApprovalRuleXml.approvalStatusIDToString("00001_0000000001"));
		// An id outside the known statuses gives null rather than a default name.
		assertNull(ComplexApprovalRuleXml.approvalStatusIDToString("00001_0000000099"));
	}
}
