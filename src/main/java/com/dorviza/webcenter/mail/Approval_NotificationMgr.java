/*
 * Builds the approval part of a notification's XML and hands its root tag, template directory and
 * bundle template name to PropertiesNotificationMgr. accepts admits single and bundled approval
 * properties. writeDataXML writes one approval element per item, in the bundle's set order, and
 * for a single event it also writes the acting user's info after the element. Every value goes
 * through field, which drops nulls and XML-encodes the rest, so absent data leaves no empty tags.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.approval.UserApproverAssignment;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.util.List;

/**
 * Builds the XML for approval notifications: one approval element for ApprovalNotificationProperties,
 * one per bundled item for BundledApprovalNotificationProperties.
 */
public class Approval_NotificationMgr extends PropertiesNotificationMgr
{
	public static final String APPROVALMESSAGEROOTTAG = "approval_notification";
	public static final String APPROVAL_BUNDLE_XSLT_FILE = "approval_bundle";
	/**
	 * Backslash-separated directory segment of the approval templates, passed as written to the
	 * superclass.
	 */
	private static final String APPROVALDIR = "\\approval\\";

	public Approval_NotificationMgr()
	{
		super(APPROVALMESSAGEROOTTAG, APPROVALDIR, APPROVAL_BUNDLE_XSLT_FILE);
	}

	@Override
	protected NotificationTypes.EventTypeGroup group()
	{
		return NotificationTypes.EventTypeGroup.APPROVAL;
	}

	@Override
	protected boolean accepts(NotificationProperties data)
	{
		// writeDataXML casts anything that is not a bundle to ApprovalNotificationProperties, so
		// it relies on only data accepted here reaching it.
		return data instanceof ApprovalNotificationProperties || data instanceof BundledApprovalNotificationProperties;
	}

	@Override
	protected void writeDataXML(StringBuffer buf, NotificationProperties data)
	{
		if (data instanceof BundledApprovalNotificationProperties bundle)
		{
			// The set is created as a LinkedHashSet, so unless setApprovalPropsSet replaced it,
			// items come out in insertion order; an empty set writes no approval element, and a
			// bundle gets no operator info.
			for (ApprovalNotificationProperties item : bundle.getApprovalPropsSet())
			{
				writeApprovalXML(buf, item);
			}
		}
		else
		{
			writeApprovalXML(buf, (ApprovalNotificationProperties) data);
			NotificationXMLUtil.writeSourceActionUserInfoXML(buf, ((ApprovalNotificationProperties) data).getOperator());
		}
	}

	private static void writeApprovalXML(StringBuffer buf, ApprovalNotificationProperties data)
	{
		buf.append(Xml.getBeginTag("approval")).append("\r\n");
		// Null-safe lookups like this one turn a missing project into a skipped tag rather than a
		// NullPointerException.
		field(buf, "project_id", data.getProject() != null ? data.getProject().getObjectID() : null);
		field(buf, "project_name", data.getProjectName());
		field(buf, "project_manager", data.getProjectManager());
		field(buf, "project_manager_email", data.getProjectManagerEmail());
		field(buf, "project_customer", data.getProjectCustomer());
		field(buf, "project_status", data.getProjectStatusName());
		field(buf, "project_link", data.getProjectLink());
		field(buf, "document_id", data.getDocVersion() != null ? data.getDocVersion().getObjectID() : null);
		field(buf, "document_name", data.getDocumentName());
		field(buf, "document_version", data.getDocumentVersion());
		field(buf, "document_link", data.getDocumentLink());
		field(buf, "document_default_link", data.getDocumentDefaultLink());
		field(buf, "document_approval_link", data.getDocumentApprovalLink());
		field(buf, "document_viewer_link", data.getDocumentViewerLink());
		field(buf, "download_url", data.getDownloadUrl());
		field(buf, "thumbnail_url", data.getThumbnailUrl());
		field(buf, "approval_due_date", data.getDocVersionApprovalInfo() != null ? data.getDocVersionApprovalInfo().getApprovalDueDate() : null);
		field(buf, "stage_name", data.getStageName());
		field(buf, "stage_counter", data.getStageCounter());
		field(buf, "approval_comment", data.getApprovalComment());
		field(buf, "reasons_for_rejection", data.getReasonsForRejection());
		field(buf, "approval_status_submitted", data.getApprovalStatusSubmitted());
		field(buf, "approval_status_final", data.getApprovalStatusFinal());
		field(buf, "page_range", data.getPageRange());
		field(buf, "approval_details", data.getApprovalDetails());
		// A null approver list leaves out the approvers element; an empty list still writes an
		// empty approvers element.
		if (data.getApprovers() != null)
		{
			buf.append(Xml.getBeginTag("approvers"));
			for (UserApproverAssignment approver : data.getApprovers())
			{
				buf.append(Xml.getBeginTag("approver"));
				field(buf, "role", approver.getApproverRole() != null ? approver.getApproverRole().getName() : null);
				// Each group becomes a repeated group element between role and type;
				// getApproverGroups is iterated without a null check, so it must return a
				// collection.
				for (Group group : approver.getApproverGroups())
				{
					field(buf, "group", group.getName());
				}
				field(buf, "type", approver.getApprovalType() != null ? approver.getApprovalType().getName() : null);
				buf.append(Xml.getEndTag("approver"));
			}
			buf.append(Xml.getEndTag("approvers"));
		}
		// The Optionals are unwrapped to null so that users leaves out the wrapper when there are
		// no such users.
		users(buf, "forwarded_users", data.getForwardedUsers().orElse(null));
		users(buf, "revoked_users", data.getRevokedUsers().orElse(null));
		field(buf, "forwarded_comment", data.getForwardedComment());
		field(buf, "forwarded_url", data.getCurrForwardUrl());
		field(buf, "forwarded_active_until", data.getForwardedActiveUntil());
		buf.append(Xml.getEndTag("approval")).append("\r\n");
	}

	/**
	 * Writes the wrapper tag with one user element per full name, or nothing for a null list; an
	 * empty list gives an empty wrapper.
	 */
	private static void users(StringBuffer buf, String tag, List<User> users)
	{
		if (users != null)
		{
			buf.append(Xml.getBeginTag(tag));
			for (User user : users)
			{
				field(buf, "user", user.getFullName());
			}
			buf.append(Xml.getEndTag(tag));
		}
	}

	/**
	 * Leaf writer for every element: a null value writes nothing, and anything else goes through
	 * String.valueOf and XML encoding, so a stage counter of 2 becomes the text 2 inside
	 * stage_counter.
	 */
	private static void field(StringBuffer buf, String tag, Object value)
	{
		if (value != null)
		{
			buf.append(Xml.getFieldXml(tag, XMLUtils.encodeXml(String.valueOf(value))));
		}
	}
}
