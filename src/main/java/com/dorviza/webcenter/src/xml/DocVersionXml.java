/*
 * Serializes a DocVersion into a doc_version element. The element holds the base fields from
 * BaseObjectXml and the version's ids, counters and file data. It also holds the approval cycle as
 * both the raw short and the name from getApprovalCycle, and the status name from
 * ComplexApprovalRuleXml. Nested attribute values are written by a BaseAttrValueXml held in a
 * field. getApprovalCycle is static, so it can be used without an instance.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes a document version as a "doc_version" element with its ID attribute, and names the
 * states of its approval cycle.
 */
public class DocVersionXml extends BaseObjectXml {

	public static final String XMLTAG = "doc_version";
	public static final String XMLDOCUMENTIDTAG = "document_id";
	public static final String XMLAUTHORIDTAG = "author_id";
	public static final String XMLCOMMENTSTAG = "comments";
	public static final String XMLVERSIONCOUNTERTAG = "version_counter";
	public static final String XMLREVISIONTAG = "revision";
	public static final String XMLVERSIONNUMBERTAG = "version_number";
	public static final String XMLFILESIZETAG = "file_size";
	public static final String XMLORIGFILENAMETAG = "orig_file_name";
	public static final String XMLDOCTYPEIDTAG = "doc_type_id";
	public static final String XMLATTRCATEGORYIDTAG = "attribute_category_id";
	public static final String XMLCREATEDDATETAG = "created_date";
	public static final String XMLAPPROVALCYCLETAG = "approval_cycle";
	public static final String XMLAPPROVALCYCLESTATETAG = "approval_cycle_state";
	public static final String XMLAPPROVALSTATUSTAG = "approval_status";
	public static final String XMLATTRVALUELISTTAG = "attribute_value_list";

	/**
	 * These five names are the only values getApprovalCycle returns, and so the only values
	 * approval_cycle_state takes.
	 */
	public static final String APPROVALCYCLE_NONE = "none";
	public static final String APPROVALCYCLE_NOTSTARTED = "notstarted";
	public static final String APPROVALCYCLE_ONGOING = "ongoing";
	public static final String APPROVALCYCLE_FINISHED = "finished";
	public static final String APPROVALCYCLE_WAITINGFORWORKFLOW = "waitingforworkflow";

	private BaseAttrValueXml _attrValueXml = new BaseAttrValueXml();

	/**
	 * The name of an approval cycle state: 0 a rule applies and the cycle has not started, 1 a
	 * stage is running, 2 the cycle has ended, 3 it waits for a workflow; any other value means no
	 * approval.
	 */
	public static String getApprovalCycle(short approvalCycle) {
		// For example, approvalCycle 2 gives "finished", while -1 or 4 fall to the default and
		// give "none".
		switch (approvalCycle) {
			case 0: return APPROVALCYCLE_NOTSTARTED;
			case 1: return APPROVALCYCLE_ONGOING;
			case 2: return APPROVALCYCLE_FINISHED;
			case 3: return APPROVALCYCLE_WAITINGFORWORKFLOW;
			default: return APPROVALCYCLE_NONE;
		}
	}

	public String getInXml(DocVersion docVersion) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, docVersion.getObjectID()));
		// The deleted flag from BaseObjectXml comes right after the opening tag, before the
		// version's own fields.
		xmlBuffer.append(super.getFieldsInXml(docVersion));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCUMENTIDTAG, docVersion.getDocumentID()));
		xmlBuffer.append(Xml.getFieldXml(XMLAUTHORIDTAG, docVersion.getAuthorID()));
		xmlBuffer.append(Xml.getFieldXml(XMLCOMMENTSTAG, docVersion.getComments()));
		xmlBuffer.append(Xml.getFieldXml(XMLVERSIONCOUNTERTAG, docVersion.getVersionCounter()));
		xmlBuffer.append(Xml.getFieldXml(XMLREVISIONTAG, docVersion.getRevision()));
		xmlBuffer.append(Xml.getFieldXml(XMLVERSIONNUMBERTAG, docVersion.getDocumentVersionNumber()));
		xmlBuffer.append(Xml.getFieldXml(XMLFILESIZETAG, docVersion.getFileSize()));
		xmlBuffer.append(Xml.getFieldXml(XMLORIGFILENAMETAG, docVersion.getOrigFileName()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCTYPEIDTAG, docVersion.getDocTypeID()));
		xmlBuffer.append(Xml.getFieldXml(XMLATTRCATEGORYIDTAG, docVersion.getAttributeCategoryID()));
		// The creation date is written in epoch milliseconds and left out entirely when null.
		if (docVersion.getCreatedDate() != null)
			xmlBuffer.append(Xml.getFieldXml(XMLCREATEDDATETAG, docVersion.getCreatedDate().getTime()));
		// The cycle is written twice, as the raw number and, on the next line, as its name. For
		// example, 1 is written next to "ongoing".
		xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALCYCLETAG, docVersion.getApprovalCycle()));
		xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALCYCLESTATETAG, getApprovalCycle(docVersion.getApprovalCycle())));
		// approvalStatusIDToString returns null for an ID that is no approval status, and that
		// null is then passed to getFieldXml.
		xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALSTATUSTAG, ComplexApprovalRuleXml.approvalStatusIDToString(docVersion.getApprovalStatus())));
		// The attribute values are written only when they were loaded with the version.
		if (docVersion.getAttributeList() != null) {
			xmlBuffer.append(Xml.getBeginTag(XMLATTRVALUELISTTAG));
			// Attribute values keep the order of getAttributeList and are all written by the
			// shared BaseAttrValueXml instance. An empty list writes an empty
			// attribute_value_list.
			for (DocVerAttrValue attrValue : docVersion.getAttributeList())
				xmlBuffer.append(_attrValueXml.getInXml(attrValue));
			xmlBuffer.append(Xml.getEndTag(XMLATTRVALUELISTTAG));
		}
		// A CRLF follows the closing tag, so consecutive versions in the output are separated by
		// line breaks.
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
