/*
 * Appends one project element of a due-date notification to a caller's buffer: the project fields
 * and link, then a list of its due documents or tasks. The two public methods differ only in the
 * list and item tag names and in the table they pass on, and both go through writeProjectInfo and
 * writeItems. Items, and the fields within each item, are written in sorted key order, so the
 * output does not follow Hashtable iteration order.
 */
package com.dorviza.webcenter.mail.xml;

import com.dorviza.webcenter.mail.ApprovalDueDateNotificationProperties;
import com.dorviza.webcenter.mail.TaskDueDateNotificationProperties;
import com.dorviza.webcenter.mail.info.NotificationProjectInfo;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * One project of a due-date notification: its data and link, then its due documents or tasks,
 * each written with the keys of its data as element names.
 */
public class DueDateNotificationXML
{
	public static final String PROJECTTAG = "project";
	public static final String DOCUMENTSTAG = "documents";
	public static final String DOCUMENTTAG = "document";
	public static final String TASKSTAG = "tasks";
	public static final String TASKTAG = "task";

	public static void writeProjectDocumentsDataXML(StringBuffer buf, ApprovalDueDateNotificationProperties.ProjectDocuments projectDocuments)
	{
		buf.append(Xml.getBeginTag(PROJECTTAG)).append("\r\n");
		writeProjectInfo(buf, projectDocuments.getProjectInfo(), projectDocuments.getProjectLink());
		writeItems(buf, DOCUMENTSTAG, DOCUMENTTAG, projectDocuments.getDocuments());
		buf.append(Xml.getEndTag(PROJECTTAG)).append("\r\n");
	}

	public static void writeProjectTasksDataXML(StringBuffer buf, TaskDueDateNotificationProperties.ProjectTasks projectTasks)
	{
		buf.append(Xml.getBeginTag(PROJECTTAG)).append("\r\n");
		writeProjectInfo(buf, projectTasks.getProjectInfo(), projectTasks.getProjectLink());
		writeItems(buf, TASKSTAG, TASKTAG, projectTasks.getTasks());
		buf.append(Xml.getEndTag(PROJECTTAG)).append("\r\n");
	}

	private static void writeProjectInfo(StringBuffer buf, NotificationProjectInfo info, String projectLink)
	{
		buf.append(Xml.getFieldXml("id", info.getProjectID()));
		buf.append(Xml.getFieldXml("name", XMLUtils.encodeXml(info.getName())));
		buf.append(Xml.getFieldXml("description", XMLUtils.encodeXml(info.getDescription())));
		buf.append(Xml.getFieldXml("manager", XMLUtils.encodeXml(info.getMangerName())));
		buf.append(Xml.getFieldXml("manager_email", XMLUtils.encodeXml(info.getMangerEmail())));
		buf.append(Xml.getFieldXml("customer", XMLUtils.encodeXml(info.getCustomerName())));
		buf.append(Xml.getFieldXml("status", XMLUtils.encodeXml(info.getStatus())));
		buf.append(Xml.getFieldXml("due_date", XMLUtils.encodeXml(info.getDueDate())));
		// Only the link field is followed by a line break, so the project fields end up on one
		// line ahead of the list.
		buf.append(Xml.getFieldXml("link", XMLUtils.encodeXml(projectLink))).append("\r\n");
	}

	private static void writeItems(StringBuffer buf, String listTag, String itemTag, Hashtable<String, Hashtable<String, String>> items)
	{
		buf.append(Xml.getBeginTag(listTag)).append("\r\n");
		// The TreeMap copy sorts items by key in String order, so IDs "10" and "9" come out as
		// "10" then "9".
		for (Map.Entry<String, Hashtable<String, String>> item : new TreeMap<>(items).entrySet())
		{
			// The item key goes into the id attribute and is not passed through encodeXml here.
			buf.append(Xml.getBeginTagWithIdAttribute(itemTag, item.getKey()));
			for (Map.Entry<String, String> field : new TreeMap<>(item.getValue()).entrySet())
			{
				// Field keys become element names as they are, and only the values are encoded.
				// Every key must therefore already be a valid XML element name.
				buf.append(Xml.getFieldXml(field.getKey(), XMLUtils.encodeXml(field.getValue())));
			}
			buf.append(Xml.getEndTag(itemTag)).append("\r\n");
		}
		buf.append(Xml.getEndTag(listTag)).append("\r\n");
	}
}
