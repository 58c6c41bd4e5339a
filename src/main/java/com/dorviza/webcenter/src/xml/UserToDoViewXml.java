/*
 * Builds the to-do element in one pass over the view, keyed by the document version ID. The
 * inherited base-field writer is never called. Fields about the document, version, project, stage,
 * approver and group come straight from the view. The document owner and the approving user are
 * nested as full user elements produced by one shared UserXml instance.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Writes one approval a user has to do, as a "user_todo" element with the document version's ID
 * attribute.
 */
public class UserToDoViewXml extends BaseObjectXml {

	public static final String XMLTAG = "user_todo";
	public static final String XMLDOCIDTAG = "doc_id";
	public static final String XMLDOCNAMETAG = "doc_name";
	public static final String XMLDOCTYPEIDTAG = "doc_type_id";
	public static final String XMLVERSIONCOUNTERTAG = "version_counter";
	public static final String XMLREVISIONTAG = "revision";
	public static final String XMLAUTHORIDTAG = "author_id";
	public static final String XMLPROJECTIDTAG = "project_id";
	public static final String XMLPROJECTNAMETAG = "project_name";
	public static final String XMLSTAGEAPPROVERIDTAG = "stage_approver_id";
	public static final String XMLDUEDATETAG = "due_date";
	public static final String XMLCONDAPPROVALTAG = "cond_approval_allowed";
	public static final String XMLTHUMBNAILURLTAG = "thumbnail_url";
	public static final String XMLAPPROVERNAMETAG = "approver_name";
	public static final String XMLGROUPIDTAG = "group_id";
	public static final String XMLGROUPNAMETAG = "group_name";
	public static final String XMLGROUPISROLETAG = "group_is_role";
	public static final String XMLDOCOWNERTAG = "doc_owner";
	public static final String XMLAPPROVALUSERTAG = "approval_user";

	/**
	 * Shared by the doc_owner and approval_user elements, so both nested users have the same
	 * format.
	 */
	private UserXml _userXml = new UserXml();

	/**
	 * The approval with the group it is asked of, the owner of the document (the user of
	 * docOwnerList whose ID is the author's) and the user who approves.
	 */
	public String getInXmlGroupExt(UserToDoView todoView, List<User> docOwnerList, User approvalUser)
		throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, todoView.getDocVersionID()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCIDTAG, todoView.getDocID()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCNAMETAG, todoView.getDocName()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCTYPEIDTAG, todoView.getDocTypeID()));
		xmlBuffer.append(Xml.getFieldXml(XMLVERSIONCOUNTERTAG, todoView.getDocVersionCounter()));
		xmlBuffer.append(Xml.getFieldXml(XMLREVISIONTAG, todoView.getDocRevisionCounter()));
		xmlBuffer.append(Xml.getFieldXml(XMLAUTHORIDTAG, todoView.getAuthorID()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECTIDTAG, todoView.getProjecID()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECTNAMETAG, todoView.getProjectName()));
		xmlBuffer.append(Xml.getFieldXml(XMLSTAGEAPPROVERIDTAG, todoView.getStageApproverID()));
		// A null due date produces no due_date element; otherwise it is written as milliseconds
		// since the epoch, as in ProjectXml.
		if (todoView.getDueDate() != null)
			xmlBuffer.append(Xml.getFieldXml(XMLDUEDATETAG, todoView.getDueDate().getTime()));
		xmlBuffer.append(Xml.getFieldXml(XMLCONDAPPROVALTAG, todoView.getCondApprovalAllowed()));
		// The thumbnail element appears only when StringUtils.checkForValue accepts the URL.
		if (StringUtils.checkForValue(todoView.getThumbnailUrl()))
			xmlBuffer.append(Xml.getFieldXml(XMLTHUMBNAILURLTAG, todoView.getThumbnailUrl()));
		xmlBuffer.append(Xml.getFieldXml(XMLAPPROVERNAMETAG, todoView.getApproverName()));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPIDTAG, todoView.getGroupID()));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPNAMETAG, todoView.getGroupName()));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPISROLETAG, todoView.getGroupIsRoleFlag()));
		// A null owner list skips the owner lookup entirely; when no owner's ID equals the author
		// ID, no doc_owner element is written.
		if (docOwnerList != null) {
			for (User owner : docOwnerList) {
				// The null check on the owner's ID keeps equals from being called on null. The
				// break stops at the first match, so for author u2 and a list of u1, u2, u2, only
				// the first u2 is written.
				if (owner.getObjectID() != null && owner.getObjectID().equals(todoView.getAuthorID())) {
					xmlBuffer.append(Xml.getXMLFieldXml(XMLDOCOWNERTAG, _userXml.getInXml(owner)));
					break;
				}
			}
		}
		// The approving user is optional; null leaves out the approval_user element.
		if (approvalUser != null)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLAPPROVALUSERTAG, _userXml.getInXml(approvalUser)));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
