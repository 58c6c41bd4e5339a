package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Writes task types in a list element whose name the caller gives, each as a "wctask_type"
 * element with its ID attribute, name and description.
 */
public class WcTaskTypeViewXml extends BaseObjectXml {

	public static final String XMLTAG = "wctask_type";
	public static final String XMLDESCRIPTIONTAG = "description";

	public String getInXml(List<WcTaskType> taskTypes, String listTag) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(listTag)).append("\r\n");
		for (WcTaskType taskType : taskTypes) {
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, taskType.getObjectID()));
			xmlBuffer.append(super.getFieldsInXml(taskType));
			xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, taskType.getTaskTypeName()));
			xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, taskType.getDescription()));
			xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		}
		xmlBuffer.append(Xml.getEndTag(listTag)).append("\r\n");
		return xmlBuffer.toString();
	}
}
