/*
 * Renders a list of GroupInGroup entries as a group_list element in memory and returns it as one
 * string. Each inner group becomes a group element with its inner group id as an attribute, and
 * its name and visibility type as fields. The opening tag, each group element and the closing tag
 * are each followed by CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.GroupInGroup;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

/**
 *  XML representation for the group-in-group hierarchy
 */
public class GroupInGroupXml extends BaseObjectXml {

	public static final String XMLGROUPLISTTAG   = "group_list";
	public static final String XMLTAG            = "group";

	private static final String XMLGROUPNAME     = "name";
	private static final String XMLVISIBILITYTYPE= "group_vis_type";
	
	public String getGroupListInXml(Vector<GroupInGroup> innerGroupList) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(XMLGROUPLISTTAG));
		xmlBuffer.append("\r\n");
		// An empty vector yields only the begin and end group_list tags; a null vector throws
		// NullPointerException here.
		for (GroupInGroup curInnerGroup : innerGroupList)
		{
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, curInnerGroup.getInnerGroupID()));
			xmlBuffer.append(Xml.getFieldXml(XMLGROUPNAME, curInnerGroup.getInnerGroupName()));
			xmlBuffer.append(Xml.getFieldXml(XMLVISIBILITYTYPE, curInnerGroup.getInnerGroupVisibilityType()));
			xmlBuffer.append(Xml.getEndTag(XMLTAG));
			xmlBuffer.append("\r\n");
		}
		xmlBuffer.append(Xml.getEndTag(XMLGROUPLISTTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
