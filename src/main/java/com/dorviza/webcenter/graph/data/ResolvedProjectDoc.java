/*
 * Adds two optional approval rules to ProjectDoc, one for versions and one for documents. They
 * stay null until set and are read back wrapped in Optional.
 */
package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ProjectDoc;

import java.util.Optional;

public class ResolvedProjectDoc extends ProjectDoc {
	private static final long serialVersionUID = 1L;
	private ComplexApprovalRule versionApprovalRule, documentApprovalRule;

	public void setVersionApprovalRule(ComplexApprovalRule approvalRule) {
		this.versionApprovalRule = approvalRule;
	}

	public Optional<ComplexApprovalRule> getVersionApprovalRule() {
		return Optional.ofNullable(this.versionApprovalRule);
	}

	public void setDocumentApprovalRule(ComplexApprovalRule approvalRule) {
		this.documentApprovalRule = approvalRule;
	}

	public Optional<ComplexApprovalRule> getDocumentApprovalRule() {
		return Optional.ofNullable(this.documentApprovalRule);
	}

	/**
	 * Lets code holding a plain ProjectDoc reach the rules only when the instance is this subtype;
	 * a null argument fails instanceof and yields an empty Optional.
	 */
	public static Optional<ResolvedProjectDoc> safeCast(ProjectDoc doc) {
		if (doc instanceof ResolvedProjectDoc)
			return Optional.of((ResolvedProjectDoc) doc);
		return Optional.empty();
	}

}
