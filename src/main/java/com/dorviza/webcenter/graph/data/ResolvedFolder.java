package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.Folder;

import java.util.Optional;

/**
 * A folder with the complex approval rule set on it, if any.
 */
public class ResolvedFolder extends Folder {

	private ComplexApprovalRule approvalRule;

	public Optional<ComplexApprovalRule> getApprovalRule() {
		return Optional.ofNullable(approvalRule);
	}

	public void setApprovalRule(ComplexApprovalRule approvalRule) {
		this.approvalRule = approvalRule;
	}
}
