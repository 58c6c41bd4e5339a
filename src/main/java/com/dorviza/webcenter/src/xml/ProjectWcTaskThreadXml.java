/*
 * Serializes a task discussion thread as a run of field elements. It starts with the base object
 * fields from BaseObjectXml, followed by the thread's title, author, project, task and message
 * count.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.ProjectWcTaskThread;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes the fields of a task discussion thread, without an enclosing element: the caller
 * supplies it.
 */
public class ProjectWcTaskThreadXml extends BaseObjectXml {

	public static final String XMLTITLETAG = "title";
	public static final String XMLAUTHORIDTAG = "author_id";
	public static final String XMLPROJECTIDTAG = "project_id";
	public static final String XMLWCTASKIDTAG = "wctask_id";
	public static final String XMLTOTALMESSAGESTAG = "total_messages";
	public static final String XMLCREATEDDATETAG = "created_date";
	public static final String XMLLASTUPDATEDDATETAG = "last_updated_date";

	/**
	 * The caller's element must be opened before this output and closed after it. Dates are passed
	 * as date objects, not as milliseconds as in ProjectWcTaskViewXml.
	 */
	public String dumpFieldsInXml(ProjectWcTaskThread thread) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(super.getFieldsInXml(thread));
		xmlBuffer.append(Xml.getFieldXml(XMLTITLETAG, thread.getTitle()));
		xmlBuffer.append(Xml.getFieldXml(XMLAUTHORIDTAG, thread.getAuthorID()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECTIDTAG, thread.getProjectID()));
		xmlBuffer.append(Xml.getFieldXml(XMLWCTASKIDTAG, thread.getWcTaskID()));
		xmlBuffer.append(Xml.getFieldXml(XMLTOTALMESSAGESTAG, thread.getTotalMessages()));
		// The dates are left out when unknown rather than written empty.
		if (thread.getCreatedDate() != null)
			xmlBuffer.append(Xml.getFieldXml(XMLCREATEDDATETAG, thread.getCreatedDate()));
		// Each date is checked on its own, so a thread with a created date but no last update
		// writes only created_date.
		if (thread.getLastUpdatedDate() != null)
			xmlBuffer.append(Xml.getFieldXml(XMLLASTUPDATEDDATETAG, thread.getLastUpdatedDate()));
		return xmlBuffer.toString();
	}
}
