/*
 * Turns one group membership record into a user_in_group element keyed by the membership's object
 * ID. It writes the base fields, the user and group IDs, the manager flag, and the user's name
 * fields and email. These user details are read from the membership itself rather than from a
 * nested user element.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes one group membership: the user, the group, whether the user manages the group, and the
 * user's name fields and email as loaded with the membership.
 */
public class UserInGroupXml extends BaseObjectXml {

	public static final String XMLTAG = "user_in_group";
	public static final String XMLUSERIDTAG = "user_id";
	public static final String XMLGROUPIDTAG = "group_id";
	public static final String XMLGROUPMANAGERTAG = "group_manager";
	public static final String XMLUSERNAMETAG = "user_name";
	public static final String XMLFIRSTNAMETAG = "first_name";
	public static final String XMLLASTNAMETAG = "last_name";
	public static final String XMLEMAILTAG = "email";

	public String getInXml(UserInGroup userInGroup) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, userInGroup.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(userInGroup));
		xmlBuffer.append(Xml.getFieldXml(XMLUSERIDTAG, userInGroup.getUserID()));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPIDTAG, userInGroup.getGroupID()));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPMANAGERTAG, userInGroup.getIsGroupManager()));
		// The first_name, last_name and email element names match those that UserXml writes.
		xmlBuffer.append(Xml.getFieldXml(XMLUSERNAMETAG, userInGroup.getUserName()));
		xmlBuffer.append(Xml.getFieldXml(XMLFIRSTNAMETAG, userInGroup.getUserFirstName()));
		xmlBuffer.append(Xml.getFieldXml(XMLLASTNAMETAG, userInGroup.getUserLastName()));
		xmlBuffer.append(Xml.getFieldXml(XMLEMAILTAG, userInGroup.getUserEmail()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		// The CRLF is appended after the end tag, so memberships written one after another each
		// end a line.
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
