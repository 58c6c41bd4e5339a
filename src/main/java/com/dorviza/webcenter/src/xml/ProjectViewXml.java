/*
 * Serializes a project view as a "project_view" element with the project's object ID, followed by
 * the project fields from ProjectXml.dumpFieldsInXml. Related parts follow, each added only when
 * non-null. The manager is a group or a user depending on isPMGroup. Company fields come from
 * CompanyXml, whose IOException is turned into an XmlException, so callers handle one exception
 * type.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes a project with the people and company around it: the project's fields, then the
 * manager (user or group), salesperson, creator and customer company where they are loaded, and
 * the user's permission on the project.
 */
public class ProjectViewXml extends BaseObjectXml {

	public static final String XMLTAG = "project_view";
	public static final String XMLMANAGERTAG = "manager";
	public static final String XMLSALESPERSONTAG = "salesperson";
	public static final String XMLCREATORTAG = "creator";

	private ProjectXml _projectXml = new ProjectXml();
	private UserXml _userXml = new UserXml();
	private GroupXml _groupXml = new GroupXml();
	private CompanyXml _companyXml = new CompanyXml();
	private PermissionXml _permissionXml = new PermissionXml();

	public String getInXml(ProjectView projectView) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, projectView.getProject().getObjectID()));
		xmlBuffer.append(_projectXml.dumpFieldsInXml(projectView.getProject()));
		// isPMGroup chooses both which manager getter is checked and which serializer is used: a
		// group manager goes through GroupXml.getSimpleInfoInXml, a user manager through UserXml.
		// Example: isPMGroup true with a null group manager writes no manager element, even if a
		// user manager is set.
		if (projectView.isPMGroup() ? projectView.getProjectGroupManager() != null : projectView.getProjectUserManager() != null) {
			xmlBuffer.append(Xml.getBeginTag(XMLMANAGERTAG));
			xmlBuffer.append(projectView.isPMGroup() ? _groupXml.getSimpleInfoInXml(projectView.getProjectGroupManager())
				: _userXml.getInXml(projectView.getProjectUserManager()));
			xmlBuffer.append(Xml.getEndTag(XMLMANAGERTAG));
		}
		if (projectView.getProjectSalesperson() != null)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLSALESPERSONTAG, _userXml.getInXml(projectView.getProjectSalesperson())));
		if (projectView.getProjectCreator() != null)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLCREATORTAG, _userXml.getInXml(projectView.getProjectCreator())));
		try {
			if (projectView.getCompany() != null)
				xmlBuffer.append(_companyXml.dumpFieldsInXml(projectView.getCompany(), true));
		}
		catch (java.io.IOException e) {
			// The IOException is kept as the cause, so its stack trace is not lost.
			throw new XmlException(e.getMessage(), e);
		}
		if (projectView.getProjectPermission() != null)
			xmlBuffer.append(_permissionXml.getInXml(projectView.getProjectPermission()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
