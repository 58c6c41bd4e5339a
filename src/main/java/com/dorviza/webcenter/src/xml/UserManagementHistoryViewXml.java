/*
 * Serialises a user management history view as a user_history XML element. The history record's id
 * becomes the tag attribute and its event user id is written first. The common history fields are
 * then appended by the inherited getHistoryViewInXml.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.UserManagementHistory;
import com.dorviza.webcenter.src.root.view.UserManagementHistoryView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;

public class UserManagementHistoryViewXml extends HistoryRecordViewXml {

	public final static String XMLTAG				=	"user_history";									//Root element of a user history record
	/**
	 * This is an instance field, not a constant, so a subclass can assign a different tag name.
	 */
	protected String XMLEVENTUSERIDTAG	=	"event_user_id";

	/**
	 * The view must return a non-null history, since its id and event user id are read directly.
	 */
	public String getInXml(UserManagementHistoryView projectView) throws IOException, XmlException, InvalidParameterException  {
		UserManagementHistory projectHistory		=	projectView.getHistory();
		StringBuffer xmlBuffer				=	new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG,projectHistory.getObjectID()));
		xmlBuffer.append(Xml.getFieldXml(XMLEVENTUSERIDTAG,projectHistory.getEventUserID()));
		xmlBuffer.append(getHistoryViewInXml(projectView));
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		// The trailing CRLF separates consecutive records in the output.
		xmlBuffer.append("\r\n");	
		return xmlBuffer.toString();
	}




}
