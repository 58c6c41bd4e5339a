/*
 * Serializes one group role as a "group_role" element carrying its object ID attribute. Inside are
 * the base object fields and the IDs of the group and of the role definition it links.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.GroupRole;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes one system role of a group: the group and the role definition it holds.
 */
public class GroupRoleXml extends BaseObjectXml {

	public static final String XMLTAG = "group_role";
	public static final String XMLGROUPIDTAG = "group_id";
	public static final String XMLROLEDEFINITIONIDTAG = "role_definition_id";

	public String getInXml(GroupRole groupRole) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, groupRole.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(groupRole));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPIDTAG, groupRole.getGroupID()));
		xmlBuffer.append(Xml.getFieldXml(XMLROLEDEFINITIONIDTAG, groupRole.getRoleDefinitionID()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		// The trailing CRLF separates consecutive roles when a caller concatenates several of
		// these strings.
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
