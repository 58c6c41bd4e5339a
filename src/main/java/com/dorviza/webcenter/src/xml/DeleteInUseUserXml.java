/*
 * Builds a user_dependencies element from the logged-in flag, an approval_list and a task_list.
 * Each list is cut to its first maxItems entries and followed by a has_more flag. The method reads
 * only its arguments and keeps no state between calls.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.Xml;

import java.util.List;

/**
 * Tells what still depends on a user who is to be deactivated or deleted: whether the user is
 * logged in, the approvals the user has to do and the tasks the user owns. Each list holds at
 * most maxItems entries; has_more says that there were more.
 */
public class DeleteInUseUserXml {

	public static final String XMLTAG = "user_dependencies";
	public static final String XMLISLOGGEDINTAG = "is_logged_in";
	public static final String XMLAPPROVALLISTTAG = "approval_list";
	public static final String XMLAPPROVALTAG = "approval";
	public static final String XMLTASKLISTTAG = "task_list";
	public static final String XMLTASKTAG = "task";
	public static final String XMLNAMETAG = "name";
	public static final String XMLPROJECTIDTAG = "project_id";
	public static final String XMLPROJECTNAMETAG = "project_name";
	public static final String XMLHASMORETAG = "has_more";

	public String getTaskAndApprovalDependenciesInXml(List<UserToDoView> todoList, List<ProjectWcTaskView> taskList,
		boolean isLoggedIn, int maxItems) {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(XMLTAG));
		xmlBuffer.append(Xml.getFieldXml(XMLISLOGGEDINTAG, isLoggedIn));
		// A null or empty list writes no approval_list at all, so has_more is then absent, not
		// false.
		if (todoList != null && !todoList.isEmpty()) {
			xmlBuffer.append(Xml.getBeginTag(XMLAPPROVALLISTTAG));
			// subList takes the first maxItems entries in list order. With 12 to-dos and maxItems
			// 10, ten approvals are written and has_more is true. A maxItems of 0 writes an empty
			// list with has_more true, and a negative value makes subList throw
			// IndexOutOfBoundsException.
			for (UserToDoView todo : todoList.subList(0, Math.min(maxItems, todoList.size()))) {
				// The approval element is identified by the id of the version awaiting approval.
				xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLAPPROVALTAG, todo.getDocVersionID()));
				xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, todo.getDocName()));
				xmlBuffer.append(Xml.getFieldXml(XMLPROJECTIDTAG, todo.getProjecID()));
				xmlBuffer.append(Xml.getFieldXml(XMLPROJECTNAMETAG, todo.getProjectName()));
				xmlBuffer.append(Xml.getEndTag(XMLAPPROVALTAG));
			}
			// has_more is written after the entries and compares the full list size, not the count
			// written. A list of exactly maxItems entries gives false.
			xmlBuffer.append(Xml.getFieldXml(XMLHASMORETAG, todoList.size() > maxItems));
			xmlBuffer.append(Xml.getEndTag(XMLAPPROVALLISTTAG));
		}
		if (taskList != null && !taskList.isEmpty()) {
			xmlBuffer.append(Xml.getBeginTag(XMLTASKLISTTAG));
			// Tasks follow the same cut and has_more rule as approvals, using the task's own
			// object id as the element id.
			for (ProjectWcTaskView task : taskList.subList(0, Math.min(maxItems, taskList.size()))) {
				xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTASKTAG, task.getObjectID()));
				xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, task.getName()));
				xmlBuffer.append(Xml.getFieldXml(XMLPROJECTIDTAG, task.getProjectID()));
				xmlBuffer.append(Xml.getFieldXml(XMLPROJECTNAMETAG, task.getProjectName()));
				xmlBuffer.append(Xml.getEndTag(XMLTASKTAG));
			}
			xmlBuffer.append(Xml.getFieldXml(XMLHASMORETAG, taskList.size() > maxItems));
			xmlBuffer.append(Xml.getEndTag(XMLTASKLISTTAG));
		}
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		return xmlBuffer.toString();
	}
}
