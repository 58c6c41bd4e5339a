/*
 * Serializes project tasks as "project_wctask" elements. The dumpFieldsInXml overloads chain down
 * to the four-argument one, which turns predecessor and successor tasks into ID lists, writes the
 * shared basic fields through getBasicFieldsInXml and then adds the fuller detail fields.
 * dumpBasicFieldsInXmlWithDepIDs writes only the basic fields, with or without the enclosing
 * element. Dates go through appendDate and ID lists through appendIDList, and both skip null
 * input, so a missing value leaves out its element.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Writes a project task with its type, status, owner and project as a "project_wctask" element
 * with the task's ID attribute.
 */
public class ProjectWcTaskViewXml extends BaseObjectXml {

	public static final String XMLTAG = "project_wctask";
	public static final String XMLDESCRIPTIONTAG = "description";
	public static final String XMLPROJECTIDTAG = "project_id";
	public static final String XMLPROJECTNAMETAG = "project_name";
	public static final String XMLPROJECTTHUMBNAILTAG = "project_thumbnail_url";
	public static final String XMLTASKTYPEIDTAG = "task_type_id";
	public static final String XMLTASKTYPENAMETAG = "task_type_name";
	public static final String XMLTASKTYPEICONTAG = "task_type_icon";
	public static final String XMLSTATUSIDTAG = "status_id";
	public static final String XMLOWNERIDTAG = "owner_id";
	public static final String XMLOWNERISGROUPTAG = "owner_is_group";
	public static final String XMLOWNERNAMETAG = "owner_name";
	public static final String XMLCREATORIDTAG = "creator_id";
	public static final String XMLDUEDATETAG = "due_date";
	public static final String XMLSTARTEDDATETAG = "started_date";
	public static final String XMLESTIMATEDDATETAG = "estimated_date";
	public static final String XMLCOMPLETEDDATETAG = "actual_completed_date";
	public static final String XMLCREATEDDATETAG = "created_date";
	public static final String XMLPREDECESSORLISTTAG = "predecessor_list";
	public static final String XMLSUCCESSORLISTTAG = "successor_list";
	public static final String XMLTASKIDTAG = "task_id";

	/**
	 * The icon of the task's type: its URL, else its icon ID; null when the type is not loaded or
	 * has no icon.
	 */
	public static String getTaskIcon(ProjectWcTaskView taskView) {
		// A URL accepted by checkForValue wins over the icon ID. Example: a type with no URL and
		// an icon ID returns the ID; with both set, it returns the URL.
		if (taskView == null || taskView.getTaskType() == null) return null;
		if (StringUtils.checkForValue(taskView.getTaskType().getIconURL())) return taskView.getTaskType().getIconURL();
		if (StringUtils.checkForValue(taskView.getTaskType().getIconID())) return taskView.getTaskType().getIconID();
		return null;
	}

	public String dumpFieldsInXml(ProjectWcTaskView taskView) throws XmlException, InvalidParameterException {
		// Passing a null owner name means no owner_name element is written.
		return dumpFieldsInXml(taskView, null);
	}

	/**
	 * ownerName, when given, is written as owner_name.
	 */
	public String dumpFieldsInXml(ProjectWcTaskView taskView, String ownerName) throws XmlException, InvalidParameterException {
		// Null dependency lists mean neither predecessor_list nor successor_list is written. An
		// empty list is different: it writes an empty list element.
		return dumpFieldsInXml(taskView, ownerName, null, null);
	}

	/**
	 * The predecessor and successor tasks, when given, are written as lists of their IDs.
	 */
	public String dumpFieldsInXml(ProjectWcTaskView taskView, String ownerName,
		List<? extends ProjectWcTask> predecessorList, List<? extends ProjectWcTask> successorList)
		throws XmlException, InvalidParameterException {
		// Only the task IDs are kept, through ProjectWcTask.getTaskIDsFromVector. A null list
		// stays null, so appendIDList later leaves it out.
		List<String> predecessorIDs = predecessorList == null ? null : ProjectWcTask.getTaskIDsFromVector(predecessorList);
		List<String> successorIDs = successorList == null ? null : ProjectWcTask.getTaskIDsFromVector(successorList);
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, taskView.getObjectID()));
		// The basic fields come right after the begin tag and before the detail fields. This
		// element therefore starts with the same fields that dumpBasicFieldsInXmlWithDepIDs
		// produces.
		xmlBuffer.append(getBasicFieldsInXml(taskView, predecessorIDs, successorIDs));
		xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, taskView.getDescription()));
		xmlBuffer.append(Xml.getFieldXml(XMLTASKTYPEIDTAG, taskView.getTaskTypeID()));
		xmlBuffer.append(Xml.getFieldXml(XMLCREATORIDTAG, taskView.getCreatorID()));
		if (ownerName != null)
			xmlBuffer.append(Xml.getFieldXml(XMLOWNERNAMETAG, ownerName));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECTNAMETAG, taskView.getProjectName()));
		if (StringUtils.checkForValue(taskView.getProjectThumbnailURL()))
			xmlBuffer.append(Xml.getFieldXml(XMLPROJECTTHUMBNAILTAG, taskView.getProjectThumbnailURL()));
		// The estimated, completed and created dates appear only in this full form; the started
		// and due dates are already part of the basic fields.
		appendDate(xmlBuffer, XMLESTIMATEDDATETAG, taskView.getEstimatedDate());
		appendDate(xmlBuffer, XMLCOMPLETEDDATETAG, taskView.getActualCompletedDate());
		appendDate(xmlBuffer, XMLCREATEDDATETAG, taskView.getCreatedDate());
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * The basic fields of a task with the IDs of its predecessors and successors (each list left
	 * out when null). includeTags false leaves out the enclosing element.
	 */
	public String dumpBasicFieldsInXmlWithDepIDs(ProjectWcTaskView taskView, List<String> predecessorIDs,
		List<String> successorIDs, boolean includeTags) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		// With includeTags false the caller gets bare field elements and must supply its own
		// enclosing element. The begin and end tags are always added or left out together.
		if (includeTags)
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, taskView.getObjectID()));
		xmlBuffer.append(getBasicFieldsInXml(taskView, predecessorIDs, successorIDs));
		if (includeTags)
			xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}

	private String getBasicFieldsInXml(ProjectWcTaskView taskView, List<String> predecessorIDs, List<String> successorIDs)
		throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		// Base object fields come first, followed by name, project, type, icon, status, owner, the
		// owner-is-group flag, start and due dates, and then the dependency lists.
		xmlBuffer.append(super.getFieldsInXml(taskView));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, taskView.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECTIDTAG, taskView.getProjectID()));
		xmlBuffer.append(Xml.getFieldXml(XMLTASKTYPENAMETAG, taskView.getTaskTypeName()));
		String icon = getTaskIcon(taskView);
		if (icon != null)
			xmlBuffer.append(Xml.getFieldXml(XMLTASKTYPEICONTAG, icon));
		xmlBuffer.append(Xml.getFieldXml(XMLSTATUSIDTAG, taskView.getStatusID()));
		xmlBuffer.append(Xml.getFieldXml(XMLOWNERIDTAG, taskView.getOwnerID()));
		xmlBuffer.append(Xml.getFieldXml(XMLOWNERISGROUPTAG, taskView.isOwnerGroup()));
		appendDate(xmlBuffer, XMLSTARTEDDATETAG, taskView.getStartedDate());
		appendDate(xmlBuffer, XMLDUEDATETAG, taskView.getDueDate());
		appendIDList(xmlBuffer, XMLPREDECESSORLISTTAG, predecessorIDs);
		appendIDList(xmlBuffer, XMLSUCCESSORLISTTAG, successorIDs);
		return xmlBuffer.toString();
	}

	/** Dates are written in milliseconds and left out when unknown. */
	private static void appendDate(StringBuffer xmlBuffer, String tag, java.sql.Timestamp date) {
		// A null date writes nothing. Otherwise the value is the Timestamp's milliseconds since
		// the epoch; for example, one second past the epoch gives 1000.
		if (date != null)
			xmlBuffer.append(Xml.getFieldXml(tag, date.getTime()));
	}

	private static void appendIDList(StringBuffer xmlBuffer, String listTag, List<String> ids) {
		// A null list leaves out the whole element, while an empty list still writes the list
		// begin and end tags with no task_id children. Example: IDs "a" and "b" give the list tag
		// holding two task_id elements in list order.
		if (ids == null) return;
		xmlBuffer.append(Xml.getBeginTag(listTag));
		for (String id : ids)
			xmlBuffer.append(Xml.getFieldXml(XMLTASKIDTAG, id));
		xmlBuffer.append(Xml.getEndTag(listTag));
	}
}
