/*
 * Serializes approval rules to XML strings. The public entry points open an approval_setup or
 * user_approvals element, add context fields and delegate to getRuleXML, which nests stages and,
 * through getApproversXML, their approvers. getProjectFolderApprovalRuleXML and
 * getDocVersionApprovalRuleXML load rules themselves through ComplexApprovalRuleDB, while
 * getApprovalRuleXML takes a rule already loaded. Besides writing XML, the class turns approval
 * status IDs into lower-case names and maps camel-case notification keys back to event IDs by
 * reflecting over the String constants of WcEvent.EventIDs. Every method is static and no state is
 * kept between calls.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion.ApprovalStatus;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The approval setup XML: a rule with its stages and approvers, for a document, a version, a
 * project and its folders, and the approvals a user has pending. Also the names used in the
 * approval notification data.
 */
public class ComplexApprovalRuleXml extends BaseObjectXml {

	public static final String XMLSETUPTAG = "approval_setup";
	public static final String XMLTAG = "approval_rule";
	public static final String XMLPROJECTIDTAG = "project_id";
	public static final String XMLPROJECTNAMETAG = "project_name";
	public static final String XMLFOLDERIDTAG = "folder_id";
	public static final String XMLFOLDERNAMETAG = "folder_name";
	public static final String XMLFOLDERLISTTAG = "folder_list";
	public static final String XMLFOLDERTAG = "folder";
	public static final String XMLDOCUMENTIDTAG = "document_id";
	public static final String XMLDOCUMENTNAMETAG = "document_name";
	public static final String XMLDOCVERSIONIDTAG = "doc_version_id";
	public static final String XMLMULTIDOCTAG = "is_multi_doc";
	public static final String XMLPASSWORDREQUIREDTAG = "password_validation_required";
	public static final String XMLREADONLYTAG = "read_only";
	public static final String XMLNEWVERSIONWAITINGTAG = "new_version_while_waiting_for_workflow";
	public static final String XMLUPONNEWVERSIONTAG = "upon_new_version";
	public static final String XMLAPPROVALMASTERTAG = "approval_master";
	public static final String XMLMASTERUSERIDTAG = "master_user_id";
	public static final String XMLMASTERGROUPIDTAG = "master_group_id";
	public static final String XMLMASTERNAMETAG = "master_name";
	public static final String XMLMASTERISROLETAG = "master_is_role";
	public static final String XMLDUEDATEOPTIONTAG = "due_date_option";
	public static final String XMLFIXEDDUEDATETAG = "fixed_due_date";
	public static final String XMLDUEDATEATTRIDTAG = "due_date_attribute_id";
	public static final String XMLDUEDATEATTRNAMETAG = "due_date_attribute_name";
	public static final String XMLDUEDATEOFFSETTAG = "due_date_offset";
	public static final String XMLNOTIFICATIONOPTIONTAG = "notification_option";
	public static final String XMLSTAGELISTTAG = "stage_list";
	public static final String XMLSTAGETAG = "stage";
	public static final String XMLSTAGENAMETAG = "stage_name";
	public static final String XMLCOUNTERTAG = "counter";
	public static final String XMLDUEDATETAG = "due_date";
	public static final String XMLLEADTIMETAG = "lead_time";
	public static final String XMLCONDAPPROVALTAG = "cond_approval_allowed";
	public static final String XMLUPONREJECTIONTAG = "upon_rejection";
	public static final String XMLREQUIREREVIEWTAG = "require_review_state";
	public static final String XMLINHERITAPPROVALSTAG = "inherit_previous_approvals";
	public static final String XMLWORKFLOWTASKIDTAG = "workflow_task_id";
	public static final String XMLAPPROVERLISTTAG = "approver_list";
	public static final String XMLAPPROVERTAG = "approver";
	public static final String XMLUSERIDTAG = "user_id";
	public static final String XMLGROUPIDTAG = "group_id";
	public static final String XMLAPPROVERTYPETAG = "approver_type";
	public static final String XMLISROLETAG = "is_role";
	public static final String XMLSTAGEIDTAG = "stage_id";
	public static final String XMLUSERAPPROVALSTAG = "user_approvals";
	public static final String XMLTEMPLATENAMETAG = "template_name";

	/**
	 * The setup of the rule that applies to a document or version, with where it applies; a null
	 * rule writes the setup without a rule.
	 */
	public static String getApprovalRuleXML(AppContext ctx, ComplexApprovalRule rule, Project project, Folder folder,
		Document document, DocVersion docVersion, boolean isMultiDocUC, boolean isPasswordValidationRequired,
		boolean readOnly, boolean newVersionWhileWaitingForWorkflow) {
		StringBuilder xml = new StringBuilder();
		xml.append(Xml.getBeginTag(XMLSETUPTAG));
		// Each context object is optional. Project, folder and document each add their id and name
		// only when non-null, while docVersion adds only its id.
		if (project != null) {
			xml.append(Xml.getFieldXml(XMLPROJECTIDTAG, project.getObjectID()));
			xml.append(Xml.getFieldXml(XMLPROJECTNAMETAG, project.getName()));
		}
		if (folder != null) {
			xml.append(Xml.getFieldXml(XMLFOLDERIDTAG, folder.getObjectID()));
			xml.append(Xml.getFieldXml(XMLFOLDERNAMETAG, folder.getName()));
		}
		if (document != null) {
			xml.append(Xml.getFieldXml(XMLDOCUMENTIDTAG, document.getObjectID()));
			xml.append(Xml.getFieldXml(XMLDOCUMENTNAMETAG, document.getName()));
		}
		if (docVersion != null)
			xml.append(Xml.getFieldXml(XMLDOCVERSIONIDTAG, docVersion.getObjectID()));
		// These four flags are written unconditionally, true or false, whether or not a rule is
		// given.
		xml.append(Xml.getFieldXml(XMLMULTIDOCTAG, isMultiDocUC));
		xml.append(Xml.getFieldXml(XMLPASSWORDREQUIREDTAG, isPasswordValidationRequired));
		xml.append(Xml.getFieldXml(XMLREADONLYTAG, readOnly));
		xml.append(Xml.getFieldXml(XMLNEWVERSIONWAITINGTAG, newVersionWhileWaitingForWorkflow));
		// getRuleXML returns an empty string for a null rule, so the setup then closes holding
		// only the context fields and flags.
		xml.append(getRuleXML(rule));
		xml.append(Xml.getEndTag(XMLSETUPTAG));
		return xml.toString();
	}

	/**
	 * The rule of the project, then each folder with its own rule.
	 */
	public static String getProjectFolderApprovalRuleXML(AppContext ctx, Project project, List<Folder> folders,
		boolean isPasswordValidationRequired) throws Exception {
		// One ComplexApprovalRuleDB instance serves the project lookup and every folder lookup in
		// the loop below.
		ComplexApprovalRuleDB ruleDB = new ComplexApprovalRuleDB();
		StringBuilder xml = new StringBuilder();
		xml.append(Xml.getBeginTag(XMLSETUPTAG));
		xml.append(Xml.getFieldXml(XMLPROJECTIDTAG, project.getObjectID()));
		xml.append(Xml.getFieldXml(XMLPROJECTNAMETAG, project.getName()));
		xml.append(Xml.getFieldXml(XMLPASSWORDREQUIREDTAG, isPasswordValidationRequired));
		// The project-level rule is requested by passing null for the folder, document and version
		// ids. If the lookup yields null, nothing is added here.
		xml.append(getRuleXML(ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, project.getObjectID(), null, null, null)));
		xml.append(Xml.getBeginTag(XMLFOLDERLISTTAG));
		// Writes one folder element per list entry, in list order. An empty list still writes an
		// empty folder_list, and folders must not be null or the loop throws NullPointerException.
		for (Folder folder : folders) {
			xml.append(Xml.getBeginTagWithIdAttribute(XMLFOLDERTAG, folder.getObjectID()));
			xml.append(Xml.getFieldXml(XMLNAMETAG, folder.getName()));
			// Each folder is looked up with the project id plus its own folder id. The folder
			// element therefore carries the rule found for that exact project and folder pair, or
			// no rule element when the lookup yields null.
			xml.append(getRuleXML(ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, project.getObjectID(), folder.getObjectID(), null, null)));
			xml.append(Xml.getEndTag(XMLFOLDERTAG));
		}
		xml.append(Xml.getEndTag(XMLFOLDERLISTTAG));
		xml.append(Xml.getEndTag(XMLSETUPTAG));
		return xml.toString();
	}

	/**
	 * The rule of one document version.
	 */
	public static String getDocVersionApprovalRuleXML(AppContext ctx, Document document, DocVersion docVersion,
		boolean isPasswordValidationRequired) throws Exception {
		// The lookup takes a collection of version ids and its result is indexed by version id. A
		// one-element list and a get on the same id pick out this version's rule.
		ComplexApprovalRule rule = new ComplexApprovalRuleDB()
			.findByDocVersionIDs(ctx, Collections.singletonList(docVersion.getObjectID())).get(docVersion.getObjectID());
		// Project and folder are passed as null, and the multi-doc, read-only and
		// new-version-waiting flags as false. Only the document, the version and the password flag
		// vary between calls.
		return getApprovalRuleXML(ctx, rule, null, null, document, docVersion, false, isPasswordValidationRequired, false, false);
	}

	/**
	 * The approvals a user has pending in the ongoing stage of a version.
	 */
	public static String getUserApprovalsXML(AppContext ctx, String templateName, String stageName,
		List<ComplexStageApprover> pendingApprovers) {
		// Unlike the setup methods, no rule is written here: just the template name, the stage
		// name and the pending approvers.
		StringBuilder xml = new StringBuilder();
		xml.append(Xml.getBeginTag(XMLUSERAPPROVALSTAG));
		xml.append(Xml.getFieldXml(XMLTEMPLATENAMETAG, templateName));
		xml.append(Xml.getFieldXml(XMLSTAGENAMETAG, stageName));
		// The approver_list element is written even when pendingApprovers is null or empty; it
		// then has no children.
		xml.append(getApproversXML(pendingApprovers));
		xml.append(Xml.getEndTag(XMLUSERAPPROVALSTAG));
		return xml.toString();
	}

	/**
	 * Writes one approval_rule element: the rule's scope ids, its master and due-date settings,
	 * then a stage_list with one stage element per entry of rule.stages(). Each stage holds its
	 * own approver_list.
	 */
	private static String getRuleXML(ComplexApprovalRule rule) {
		if (rule == null) return "";
		StringBuilder xml = new StringBuilder();
		xml.append(Xml.getBeginTagWithIdAttribute(XMLTAG, rule.getObjectID()));
		xml.append(Xml.getFieldXml(XMLPROJECTIDTAG, rule.projectID()));
		xml.append(Xml.getFieldXml(XMLFOLDERIDTAG, rule.folderID()));
		xml.append(Xml.getFieldXml(XMLDOCUMENTIDTAG, rule.documentID()));
		xml.append(Xml.getFieldXml(XMLDOCVERSIONIDTAG, rule.docVersionID()));
		xml.append(Xml.getFieldXml(XMLUPONNEWVERSIONTAG, rule.uponNewVersionString()));
		xml.append(Xml.getFieldXml(XMLAPPROVALMASTERTAG, rule.approvalMasterString()));
		xml.append(Xml.getFieldXml(XMLMASTERUSERIDTAG, rule.masterUserID()));
		xml.append(Xml.getFieldXml(XMLMASTERGROUPIDTAG, rule.masterGroupID()));
		xml.append(Xml.getFieldXml(XMLMASTERNAMETAG, rule.masterName()));
		xml.append(Xml.getFieldXml(XMLMASTERISROLETAG, rule.masterIsRole()));
		xml.append(Xml.getFieldXml(XMLDUEDATEOPTIONTAG, rule.dueDateOptionString()));
		// The fixed due date goes through appendDate, so it is written in epoch milliseconds and
		// left out when null. For example, a Timestamp one second after the epoch writes 1000.
		appendDate(xml, XMLFIXEDDUEDATETAG, rule.fixedDueDate());
		xml.append(Xml.getFieldXml(XMLDUEDATEATTRIDTAG, rule.getDueDateAttributeID()));
		xml.append(Xml.getFieldXml(XMLDUEDATEATTRNAMETAG, rule.getDueDateAttributeName()));
		xml.append(Xml.getFieldXml(XMLDUEDATEOFFSETTAG, rule.getDueDateOffset()));
		xml.append(Xml.getFieldXml(XMLNOTIFICATIONOPTIONTAG, rule.notificationOption()));
		xml.append(Xml.getBeginTag(XMLSTAGELISTTAG));
		// Stages are written in the order rule.stages() returns them. Their counter is written as
		// stored and is not recomputed from that order.
		for (ComplexApprovalStage stage : rule.stages()) {
			xml.append(Xml.getBeginTagWithIdAttribute(XMLSTAGETAG, stage.getObjectID()));
			xml.append(Xml.getFieldXml(XMLNAMETAG, stage.name()));
			xml.append(Xml.getFieldXml(XMLCOUNTERTAG, stage.counter()));
			// As with the rule-level date, a null stage due date produces no due_date element. The
			// lead time and offset fields beside it are written in every case.
			appendDate(xml, XMLDUEDATETAG, stage.dueDate());
			xml.append(Xml.getFieldXml(XMLLEADTIMETAG, stage.leadTime()));
			xml.append(Xml.getFieldXml(XMLDUEDATEATTRIDTAG, stage.getDueDateAttributeID()));
			xml.append(Xml.getFieldXml(XMLDUEDATEATTRNAMETAG, stage.getDueDateAttributeName()));
			xml.append(Xml.getFieldXml(XMLDUEDATEOFFSETTAG, stage.getDueDateOffset()));
			xml.append(Xml.getFieldXml(XMLCONDAPPROVALTAG, stage.condApprovalAllowedString()));
			xml.append(Xml.getFieldXml(XMLUPONREJECTIONTAG, stage.uponRejectionString()));
			xml.append(Xml.getFieldXml(XMLREQUIREREVIEWTAG, stage.requireReviewStateString()));
			xml.append(Xml.getFieldXml(XMLINHERITAPPROVALSTAG, stage.getInheritPreviousApprovals()));
			xml.append(Xml.getFieldXml(XMLWORKFLOWTASKIDTAG, stage.getWorkflowTaskID()));
			// Each stage nests its approvers through getApproversXML, which writes an empty list
			// when stage.approvers() is null.
			xml.append(getApproversXML(stage.approvers()));
			xml.append(Xml.getEndTag(XMLSTAGETAG));
		}
		xml.append(Xml.getEndTag(XMLSTAGELISTTAG));
		xml.append(Xml.getEndTag(XMLTAG));
		return xml.toString();
	}

	/**
	 * Returns an approver_list element in every case. Null input and an empty list both give an
	 * element with no children.
	 */
	private static String getApproversXML(List<ComplexStageApprover> approvers) {
		StringBuilder xml = new StringBuilder();
		xml.append(Xml.getBeginTag(XMLAPPROVERLISTTAG));
		if (approvers != null) {
			for (ComplexStageApprover approver : approvers) {
				// Both user and group id fields are written for every approver, whichever of them
				// is set.
				xml.append(Xml.getBeginTagWithIdAttribute(XMLAPPROVERTAG, approver.getObjectID()));
				xml.append(Xml.getFieldXml(XMLUSERIDTAG, approver.approverUserID()));
				xml.append(Xml.getFieldXml(XMLGROUPIDTAG, approver.approverGroupID()));
				xml.append(Xml.getFieldXml(XMLNAMETAG, approver.approverName()));
				xml.append(Xml.getFieldXml(XMLAPPROVERTYPETAG, approver.approverType()));
				xml.append(Xml.getFieldXml(XMLISROLETAG, approver.approverIsRole()));
				xml.append(Xml.getFieldXml(XMLSTAGEIDTAG, approver.approvalStageID()));
				xml.append(Xml.getEndTag(XMLAPPROVERTAG));
			}
		}
		xml.append(Xml.getEndTag(XMLAPPROVERLISTTAG));
		return xml.toString();
	}

	/** Dates are written in milliseconds and left out when unknown. */
	private static void appendDate(StringBuilder xml, String tag, Timestamp date) {
		// A null date leaves the tag out entirely instead of writing an element for it.
		if (date != null)
			xml.append(Xml.getFieldXml(tag, date.getTime()));
	}

	/**
	 * The name of an approval status, e.g. "approved" or "force_rejected"; null for an ID that
	 * is no approval status.
	 */
	public static String approvalStatusIDToString(String approvalStatusID) {
		ApprovalStatus status = ApprovalStatus.getStatusById(approvalStatusID);
		return status == null ? null : status.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * The event ID a key of the notification data stands for. The key is the event's name in
	 * lower camel case, e.g. "approvalCycleFinished" for "Approval Cycle Finished". An unknown
	 * key gives null.
	 */
	public static String getEventID(String key) {
		// getFields lists only public fields, including inherited ones. Each public static String
		// is treated as an event ID: its name comes from WcEvent.getEventName, is converted by
		// toCamelCase and is compared with key. The first match wins, and reflection does not fix
		// the order in which fields are listed.
		for (Field field : WcEvent.EventIDs.class.getFields()) {
			// Instance fields and non-String constants are skipped, because field.get(null) needs
			// a static field and the cast needs a String.
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) continue;
			try {
				String eventID = (String) field.get(null);
				// The whole scan runs again on every call, costing one getEventName call and one
				// string build per constant.
				if (toCamelCase(WcEvent.getEventName(eventID)).equals(key)) return eventID;
			}
			catch (IllegalAccessException e) {
				// public constants are always readable
			}
		}
		// Reached when no constant's camel-cased name equals key. A null key also ends here, since
		// equals(null) is false.
		return null;
	}

	/**
	 * Trims the name and splits it on runs of whitespace. It lower-cases the first letter of the
	 * first word and upper-cases the first letter of each later word, keeping the rest of every
	 * word as it is. For example, "Approval  cycle Finished" becomes "approvalCycleFinished".
	 */
	private static String toCamelCase(String name) {
		StringBuilder camel = new StringBuilder();
		for (String word : name.trim().split("\\s+")) {
			// An empty word arises only when the trimmed name is empty, because splitting "" on
			// "\\s+" yields one empty string. Skipping it makes a blank name give "".
			if (word.isEmpty()) continue;
			// camel.length() == 0 marks the first word written. Only the first letter of each word
			// changes case, so "ID Set" would give "iDSet".
			camel.append(camel.length() == 0 ? word.substring(0, 1).toLowerCase(Locale.ROOT) : word.substring(0, 1).toUpperCase(Locale.ROOT));
			camel.append(word.substring(1));
		}
		return camel.toString();
	}
}
