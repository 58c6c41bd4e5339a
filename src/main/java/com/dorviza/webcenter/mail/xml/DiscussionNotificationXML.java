/*
 * Appends the discussion element of a notification mail's XML data to a caller's buffer: the
 * thread, the message when there is one, the project or projects, and the document and task when
 * set. writeDiscussionPropertiesDataXML writes these parts in a fixed order and hands each project
 * to writeProject, so the single-project and multi-context cases produce the same project element.
 * Free-text values go through XMLUtils.encodeXml before they become a field, while IDs, the
 * context type and the posted date are not passed through it here.
 */
package com.dorviza.webcenter.mail.xml;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.mail.DiscussionNotificationProperties;
import com.dorviza.webcenter.mail.MultiCtxDiscussionNotificationProperties;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;

/**
 * The discussion part of a discussion notification: thread, message (the quoted message of a
 * reply between the language's start and end quote; the text of the stored, sanitized HTML, as
 * the mails are plain text), project(s), document or task, and links.
 */
public class DiscussionNotificationXML
{
	public static final String DISCUSSIONTAG = "discussion";
	public static final String THREADTAG = "thread";
	public static final String MESSAGETAG = "message";
	public static final String PROJECTTAG = "project";
	public static final String PROJECTSTAG = "projects";
	public static final String DOCUMENTTAG = "document";
	public static final String TASKTAG = "task";

	/**
	 * props must carry a thread, since its ID and subject are read at once. The message, project
	 * view, document view and task view may each be null, and a null one leaves its element out.
	 * The declared UnsupportedEncodingException comes from URLEncoder.encode, which is given the
	 * standard UTF-8 charset.
	 */
	public static void writeDiscussionPropertiesDataXML(StringBuffer buf, DiscussionNotificationProperties props, String startQuote,
			String endQuote) throws UnsupportedEncodingException
	{
		DiscussionThread thread = props.getThread();
		DiscussionThreadMessage message = props.getMessage();
		buf.append(Xml.getBeginTag(DISCUSSIONTAG)).append("\r\n");

		buf.append(Xml.getBeginTag(THREADTAG));
		buf.append(Xml.getFieldXml("id", thread.getObjectID()));
		buf.append(Xml.getFieldXml("subject", XMLUtils.encodeXml(thread.getSubject())));
		buf.append(Xml.getFieldXml("context_type", thread.getThreadContextType()));
		buf.append(Xml.getFieldXml("link", XMLUtils.encodeXml(props.getThreadLink())));
		// URLEncoder.encode throws on null, so a missing subject is encoded as an empty string.
		// For example, the subject "Q&A plan" becomes "Q%26A+plan".
		buf.append(Xml.getFieldXml("subject_url_encoded", URLEncoder.encode(thread.getSubject() == null ? "" : thread.getSubject(), "UTF-8")));
		buf.append(Xml.getEndTag(THREADTAG)).append("\r\n");

		if (message != null)
		{
			buf.append(Xml.getBeginTag(MESSAGETAG));
			// Jsoup.parse(...).text() keeps only the text content of the stored HTML, with
			// whitespace normalized: "<p>Hello <b>team</b></p>" gives "Hello team". A null message
			// passes null on to encodeXml.
			buf.append(Xml.getFieldXml("text", XMLUtils.encodeXml(message.getMessage() == null ? null : Jsoup.parse(message.getMessage()).text())));
			buf.append(Xml.getFieldXml("start_quote", XMLUtils.encodeXml(startQuote)));
			buf.append(Xml.getFieldXml("end_quote", XMLUtils.encodeXml(endQuote)));
			buf.append(Xml.getFieldXml("posted_date", message.getPostedDate()));
			buf.append(Xml.getEndTag(MESSAGETAG)).append("\r\n");
		}

		// The multi-context case is tested first, so for such props the single project from
		// getProjectView is never written, even when it is set.
		if (props instanceof MultiCtxDiscussionNotificationProperties multi)
		{
			buf.append(Xml.getBeginTagWithAttribute(PROJECTSTAG, "more", multi.hasMoreCtxProjects())).append("\r\n");
			for (MultiCtxDiscussionNotificationProperties.NotificationProjectData project : multi.getCtxProjects())
			{
				// The customer is null here, so projects of the multi-context list get no customer
				// field.
				writeProject(buf, project.getProjectID(), project.getProjectName(), project.getProjectLink(), null);
			}
			buf.append(Xml.getEndTag(PROJECTSTAG)).append("\r\n");
		}
		else if (props.getProjectView() != null)
		{
			Project project = props.getProjectView().getProject();
			writeProject(buf, project.getObjectID(), project.getName(), props.getProjectLink(), props.getProjectCustomer());
		}

		if (props.getDocumentView() != null)
		{
			buf.append(Xml.getBeginTag(DOCUMENTTAG));
			buf.append(Xml.getFieldXml("name", XMLUtils.encodeXml(props.getDocumentView().getDoc().getName())));
			buf.append(Xml.getFieldXml("link", XMLUtils.encodeXml(props.getDocumentDefaultLink())));
			buf.append(Xml.getEndTag(DOCUMENTTAG)).append("\r\n");
		}
		if (props.getTaskView() != null)
		{
			buf.append(Xml.getBeginTag(TASKTAG));
			buf.append(Xml.getFieldXml("name", XMLUtils.encodeXml(props.getTaskView().getProjTask().getName())));
			buf.append(Xml.getFieldXml("link", XMLUtils.encodeXml(props.getTaskLink())));
			buf.append(Xml.getEndTag(TASKTAG)).append("\r\n");
		}
		buf.append(Xml.getEndTag(DISCUSSIONTAG)).append("\r\n");
	}

	private static void writeProject(StringBuffer buf, String id, String name, String link, String customer)
	{
		buf.append(Xml.getBeginTag(PROJECTTAG));
		buf.append(Xml.getFieldXml("id", id));
		buf.append(Xml.getFieldXml("name", XMLUtils.encodeXml(name)));
		buf.append(Xml.getFieldXml("link", XMLUtils.encodeXml(link)));
		if (customer != null)
		{
			buf.append(Xml.getFieldXml("customer", XMLUtils.encodeXml(customer)));
		}
		buf.append(Xml.getEndTag(PROJECTTAG)).append("\r\n");
	}
}
