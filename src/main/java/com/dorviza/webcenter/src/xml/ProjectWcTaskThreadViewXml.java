package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.ProjectWcTaskThread;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * XML representation for the ProjectWcTaskThreadView helper object.
 */
public class ProjectWcTaskThreadViewXml extends BaseObjectXml {

	public static final String XMLTAG = "project_wctask_thread_view";

	/**
	 * Helpers are created once per instance and reused across calls.
	 */
	private ProjectWcTaskThreadXml _threadXml = new ProjectWcTaskThreadXml();
	private ProjectWcTaskThreadMessageViewXml _messageViewXml = new
		ProjectWcTaskThreadMessageViewXml();
	private UserXml _userXml = new UserXml();

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Generates an xml entry for a ProjectWcTaskThreadView object.
	 *
	 * @param threadView The ProjectWcTaskThreadView object to store.
	 * @return String The XML stream.
	 */
	public String getInXml(ProjectWcTaskThreadView threadView)
		throws XmlException, InvalidParameterException {

		StringBuffer xmlBuffer = new StringBuffer();

		// Fields
		//
		ProjectWcTaskThread thread = threadView.getThread();
		// getThread() must not return null, since its object id supplies the element's id
		// attribute below.
		ProjectWcTaskThreadMessageView messageView = threadView.getLastMessage();
		User user = threadView.getAuthor();

		// Add global tag
		//
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, thread.
			getObjectID()));

		// Child order is thread fields, author, then last message.
		xmlBuffer.append(_threadXml.dumpFieldsInXml(thread));
		xmlBuffer.append(_userXml.getInXml(user));
		xmlBuffer.append(_messageViewXml.getInXml(messageView));

		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Generates a short xml entry for a ProjectWcTaskThreadView object.
	 *
	 * @param threadView The ProjectWcTaskThreadView object to store.
	 * @return String The XML description string.
	 */
	public String getShortInfoInXml(ProjectWcTaskThreadView threadView)
		throws XmlException, InvalidParameterException {

		// Uses the same element name and id attribute as getInXml, so the two forms cannot be told
		// apart by their tag.
		StringBuffer xmlBuffer = new StringBuffer();

		// Fields
		//
		ProjectWcTaskThread thread = threadView.getThread();
		User user = threadView.getAuthor();

		// Add global thread tag
		//
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG,
			thread.getObjectID()));

		// Add field xml tags
		//
		xmlBuffer.append(_threadXml.dumpFieldsInXml(thread));
		// The short form writes only the author's simple info and leaves out the last message.
		xmlBuffer.append(_userXml.getSimpleInfoInXml(user));

		// End tag
		//
		xmlBuffer.append(Xml.getEndTag(XMLTAG) + "\r\n");

		return xmlBuffer.toString();
	}

}
