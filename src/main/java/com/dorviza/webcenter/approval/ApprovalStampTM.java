/*
 * Declares lookups by ObjectID for documents, versions, approval info, approval rules, attributes
 * and approval history, plus all projects for a user. getApprovalXML renders a list of ApprovalDTO
 * entries into one XML string under several display flags.
 */
package com.dorviza.webcenter.approval;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.AttributeValueView;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ApprovalStampTM {
	String JNDI_NAME = "ApprovalStampTM";

	List<Project> getAllProjects(ObjectID user);

	Document findDocument(ObjectID objectID);

	DocVersion findDocumentVersion(ObjectID objectID);

	DocVersionApprovalInfo findApprovalInfoByVersion(ObjectID docVersionId);

	ComplexApprovalRule loadVersionApprovalRule(ObjectID docVersionId);
	
	/**
	 * Each ApprovalDTO pairs an approval with its date already formatted as a string, so no date
	 * formatting is passed in here.
	 */
	String getApprovalXML(List<ApprovalDTO> approvals, boolean showApprovedRuleName, boolean showComments,
			boolean approvalDateSelected, Map<String, String> ruleApprovedMap);

	List<AttributeValueView> loadProjectAttributes(ObjectID projectId, Collection<String> attrNames);

	List<AttributeValueView> loadVersionAttributes(ObjectID docVersionId, Collection<String> attrNames);

	/**
	 * Takes the DocVersion object alongside its ID.
	 */
	List<PageListUserApproval> loadApprovalHistoryForVersion(ObjectID docVersionId, DocVersion docVersion);
}
