package com.dorviza.webcenter.src.root;

/**
 * Sets the approval master of a rule as it is, without the ID-format check of the rule's own
 * setters: the configuration graph stores keys there while a rule travels between systems, and
 * clears the master user that it cannot convert.
 */
public class ComplexApprovalRuleEditor {

	private final ComplexApprovalRule rule;

	public ComplexApprovalRuleEditor(ComplexApprovalRule rule) {
		this.rule = rule;
	}

	public void setApprovalMasterUserID(String userID) {
		rule._masterUser = userID;
		rule._Modified = true;
	}

	public void setApprovalMasterGroupID(String groupID) {
		rule._masterGroup = groupID;
		rule._Modified = true;
	}
}
