/*
 * Writes a TaskPermission as a task_permission element holding four boolean fields in a fixed
 * order: tabular step and repeat, template step and repeat, ftp and regenerate. A CRLF follows the
 * end tag. The class keeps no state, and both permission view serializers call getInXml with the
 * permission taken from their view.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.TaskPermission;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * XML representation for the TaskPermission helper object.
 */
public class TaskPermissionXml {

	public static final String XMLTAG = "task_permission";
	private static final String XMLTABULARSRTAG = "tabular_step_and_repeat";
	private static final String XMLTEMPALTESRTAG = "template_step_and_repeat";
	private static final String XMLFTPTAG = "ftp";
	private static final String XMLREGENERATETAG = "regenerate";

	public String getInXml(TaskPermission taskPermission)
		throws XmlException, InvalidParameterException {

		StringBuffer xmlBuffer = new StringBuffer();

		// Add tags
		//
		xmlBuffer.append(Xml.getBeginTag(XMLTAG));

		xmlBuffer.append(Xml.getFieldXml(XMLTABULARSRTAG,
			taskPermission.isTabularSR()));
		xmlBuffer.append(Xml.getFieldXml(XMLTEMPALTESRTAG,
			taskPermission.isTemplateSR()));
		xmlBuffer.append(Xml.getFieldXml(XMLFTPTAG,
			taskPermission.isFtp()));
		// The regenerate element is filled from isGenerate, so the XML field name and the getter
		// name differ.
		xmlBuffer.append(Xml.getFieldXml(XMLREGENERATETAG,
			taskPermission.isGenerate()));

		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}
}
