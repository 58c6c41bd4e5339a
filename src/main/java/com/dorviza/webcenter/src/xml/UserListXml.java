/*
 * Builds a user_list element around the output of UserXml for each user, in list order.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Wraps each user's XML in a "user_list" element; an empty list still yields both tags.
 */
public class UserListXml {

	public static final String LISTTAG = "user_list";

	protected UserXml _userXml = new UserXml();

	public String getInXml(List<User> list) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(LISTTAG)).append("\r\n");
		for (User user : list) {
			// UserXml.getInXml ends at its closing tag without a line break, so one is added here
			// to put each user on its own line.
			xmlBuffer.append(_userXml.getInXml(user)).append("\r\n");
		}
		xmlBuffer.append(Xml.getEndTag(LISTTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
