/*
 * Builds the XML fragment for one group-management history entry. It opens a `group_history`
 * element whose id attribute is the record's object ID, then adds the group ID, an optional user
 * ID and the shared history-view fields from the superclass. It closes the element and ends with
 * CRLF, so records appended one after another sit on separate lines.
 */
package com.dorviza.webcenter.audittrail.group;

import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.HistoryRecordViewXml;

import java.io.IOException;

public class GroupManagementHistoryViewXML extends HistoryRecordViewXml {
	
	public static final String XMLTAG = "group_history";
	public static final String USERXMLTAG = "user_id";
	public static final String GROUPXMLTAG = "group_id";
	
	
	public String getInXml(GroupManagementHistoryView groupHistoryView) throws IOException, XmlException, InvalidParameterException {
		GroupManagementHistory groupHistory = groupHistoryView.getHistory();
		
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, groupHistory.getObjectID()));
		xmlBuffer.append(Xml.getFieldXml(GROUPXMLTAG, groupHistory.getGroupID()));
		// The user_id element appears only when a user ID is present and passes
		// IdGenerator.isIDFormat, so readers of this XML must treat it as optional.
		groupHistory.getUserID().ifPresent(userID -> {
			if(IdGenerator.isIDFormat(userID)) xmlBuffer.append(Xml.getFieldXml(USERXMLTAG, userID));
		});
		xmlBuffer.append(getHistoryViewInXml(groupHistoryView));  
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		
		return xmlBuffer.toString();
		
	}
}
