package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

/**
 * Wraps each group's XML (GroupXml, with its members and roles) in a list element. The begin and
 * end tags each end with CRLF.
 */
public class GroupListXml {

	public static final String LISTTAG = "group_list";

	protected GroupXml _groupXml = new GroupXml();

	public String getInXml(Vector<Group> list) throws XmlException, InvalidParameterException {
		return getInXmlWithCustomRootTag(list, LISTTAG);
	}

	/**
	 * rootTag names the wrapper element instead of "group_list".
	 */
	public String getInXmlWithCustomRootTag(Vector<Group> list, String rootTag) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(rootTag)).append("\r\n");
		for (Group group : list) {
			xmlBuffer.append(_groupXml.getInXml(group));
		}
		xmlBuffer.append(Xml.getEndTag(rootTag)).append("\r\n");
		return xmlBuffer.toString();
	}
}
