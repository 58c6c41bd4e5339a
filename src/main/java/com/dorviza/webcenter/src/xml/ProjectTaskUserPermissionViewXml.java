/*
 * Turns a ProjectTaskUserPermissionView into a project_task_user_permission element. getInXml
 * opens the tag, then dumpFieldsInXml adds the user XML from UserXml, the task permission XML from
 * TaskPermissionXml and an is_admin field, and getInXml closes the tag. The view's task is not
 * serialized. The helper serializers are created once per instance and reused.
 * ProjectTaskUserPermissionViewListXml shares one instance across a whole list.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.ProjectTaskUserPermission;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectTaskUserPermissionView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * XML representation for the ProjectTaskUserPermissionView helper object.
 */
public class ProjectTaskUserPermissionViewXml extends BaseObjectXml {

	public static final String XMLTAG = "project_task_user_permission";
	public static final String ISADMINTAG = "is_admin";

	private UserXml _userXml = new UserXml();
	private TaskPermissionXml _permissionXml = new TaskPermissionXml();

	protected String dumpFieldsInXml(User user, ProjectTaskUserPermission
		userPermission, boolean isAdmin) throws XmlException, InvalidParameterException {

		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append(_userXml.getInXml(user));
		// Only the TaskPermission from getPerm is written. A null permission object, or a null
		// getPerm result, ends in NullPointerException.
		xmlBuffer.append(_permissionXml.getInXml(userPermission.getPerm()));
		xmlBuffer.append(Xml.getFieldXml(ISADMINTAG, isAdmin));

		// The CRLF precedes the end tag appended by getInXml, which puts the closing tag on a new
		// line.
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Generates an xml entry for a ProjectTaskUserPermissionView object.
	 *
	 * @param projectUserPermissionView The ProjectTaskUserPermissionView object to store.
	 * @return String The XML stream.
	 */
	public String getInXml(ProjectTaskUserPermissionView
		projectUserPermissionView) throws XmlException, InvalidParameterException {

		StringBuffer xmlBuffer = new StringBuffer();

		// Fields
		//
		User user = projectUserPermissionView.getUser();
		ProjectTaskUserPermission permission = projectUserPermissionView.getUserPerm();

		// Add tags
		//
		xmlBuffer.append(Xml.getBeginTag(XMLTAG));

		// The admin flag is taken from the view here, because dumpFieldsInXml receives only the
		// parts and not the view.
		xmlBuffer.append(dumpFieldsInXml(user, permission, projectUserPermissionView.isAdmin()));

		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}

}
