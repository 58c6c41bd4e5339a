/*
 * Serializes project user members one at a time into a string, or as a list written straight to a
 * Writer under "project_user_member_list". Each "project_user_member" element carries the member
 * record's object ID. After it come the user taken from the member's user view and the role group
 * wrapped in "role", each only when present.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes the user members of a project: each member's user and, when the user joined through a
 * role, that role's group.
 */
public class ProjectUserMemberViewXml extends BaseObjectXml {

	public static final String LISTTAG = "project_user_member_list";
	public static final String XMLTAG = "project_user_member";
	public static final String XMLROLETAG = "role";

	private UserXml _userXml = new UserXml();
	private GroupXml _groupXml = new GroupXml();

	public void getListInXml(List<ProjectUserMemberView> list, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException {
		xmlWriterStream.write(Xml.getBeginTag(LISTTAG) + "\r\n");
		for (ProjectUserMemberView memberView : list) {
			xmlWriterStream.write(getInXml(memberView));
		}
		xmlWriterStream.write(Xml.getEndTag(LISTTAG) + "\r\n");
	}

	public String getInXml(ProjectUserMemberView memberView) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, memberView.getProjectUserMember().getObjectID()));
		// Both the user view and the user inside it are checked, so a null at either level leaves
		// the user element out instead of throwing.
		if (memberView.getUserView() != null && memberView.getUserView().getUser() != null)
			xmlBuffer.append(_userXml.getInXml(memberView.getUserView().getUser()));
		if (memberView.getRoleGroup() != null)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLROLETAG, _groupXml.getSimpleInfoInXml(memberView.getRoleGroup())));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
