/*
 * Turns a ProjectTaskGroupPermissionView into a project_task_group_permission element. getInXml
 * opens the tag, then dumpFieldsInXml adds the group XML from GroupXml, the task permission XML
 * from TaskPermissionXml and an is_admin field, and getInXml closes the tag. The view's task is
 * not written. The two helper serializers are created once per instance and reused on every call.
 * ProjectTaskGroupPermissionViewListXml uses one instance for all entries in a list.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectTaskGroupPermission;
import com.dorviza.webcenter.src.root.view.ProjectTaskGroupPermissionView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * XML representation for the ProjectTaskGroupPermissionView helper object.
 */
public class ProjectTaskGroupPermissionViewXml extends BaseObjectXml {

	public static final String XMLTAG = "project_task_group_permission";
	public static final String ISADMINTAG = "is_admin";

	private GroupXml _groupXml = new GroupXml();
	private TaskPermissionXml _permissionXml = new TaskPermissionXml();

	protected String dumpFieldsInXml(Group group,
	ProjectTaskGroupPermission projectGroupPermission, boolean isAdmin) throws
	XmlException, InvalidParameterException {

		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append(_groupXml.getInXml(group));
		// Only the TaskPermission returned by getPerm is written. If getPerm returns null,
		// TaskPermissionXml throws NullPointerException when it reads the first flag.
		xmlBuffer.append(_permissionXml.getInXml(projectGroupPermission.getPerm()));
		xmlBuffer.append(Xml.getFieldXml(ISADMINTAG, isAdmin));

		// This CRLF is written before the closing tag that getInXml appends, so the end tag starts
		// on its own line.
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Generates an xml entry for a ProjectTaskGroupPermissionView
	 * object.
	 *
	 * @param projectGroupPermissionView The ProjectTaskGroupPermissionView object to store.
	 * @return String The XML stream.
	 */
	public String getInXml(ProjectTaskGroupPermissionView
			projectGroupPermissionView) throws XmlException,
			InvalidParameterException {

		StringBuffer xmlBuffer = new StringBuffer();

		// Fields
		//
		Group group = projectGroupPermissionView.getGroup();
		ProjectTaskGroupPermission permission = projectGroupPermissionView.
			getGroupPerm();

		// Add tags
		//
		xmlBuffer.append(Xml.getBeginTag(XMLTAG));

		// The admin flag is passed separately because dumpFieldsInXml takes the view's parts
		// rather than the view itself.
		xmlBuffer.append(dumpFieldsInXml(group, permission, projectGroupPermissionView.isAdmin()));

		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}

}
