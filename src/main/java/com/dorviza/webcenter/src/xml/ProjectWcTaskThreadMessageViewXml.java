/*
 * Serializes one message of a task discussion thread. The element carries the message's object ID,
 * its base fields, the thread and author IDs, posted date, text, quoted text and reply ID, and the
 * author's user element when loaded. The element ends with CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes one task discussion message with its author.
 */
public class ProjectWcTaskThreadMessageViewXml extends BaseObjectXml {

	public static final String XMLTAG = "project_wctask_thread_message_view";
	public static final String XMLTHREADIDTAG = "thread_id";
	public static final String XMLAUTHORIDTAG = "author_id";
	public static final String XMLPOSTEDDATETAG = "posted_date";
	public static final String XMLMESSAGETAG = "message";
	public static final String XMLQUOTEDMESSAGETAG = "quoted_message";
	public static final String XMLREPLYIDTAG = "reply_id";

	private UserXml _userXml = new UserXml();

	/**
	 * A thread without messages has no last message: null gives an empty string.
	 */
	public String getInXml(ProjectWcTaskThreadMessageView messageView) throws XmlException, InvalidParameterException {
		if (messageView == null) return "";
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, messageView.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(messageView));
		xmlBuffer.append(Xml.getFieldXml(XMLTHREADIDTAG, messageView.getThreadID()));
		xmlBuffer.append(Xml.getFieldXml(XMLAUTHORIDTAG, messageView.getAuthorID()));
		// Unlike the checklist and task writers, this passes the posted date object itself to
		// getFieldXml rather than first converting it to milliseconds.
		if (messageView.getPostedDate() != null)
			xmlBuffer.append(Xml.getFieldXml(XMLPOSTEDDATETAG, messageView.getPostedDate()));
		xmlBuffer.append(Xml.getFieldXml(XMLMESSAGETAG, messageView.getMessage()));
		xmlBuffer.append(Xml.getFieldXml(XMLQUOTEDMESSAGETAG, messageView.getQuotedMessage()));
		xmlBuffer.append(Xml.getFieldXml(XMLREPLYIDTAG, messageView.getReplyID()));
		if (messageView.getAuthor() != null)
			xmlBuffer.append(_userXml.getInXml(messageView.getAuthor()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
