/*
 * Serializes project group members, either one at a time into a string or as a whole list streamed
 * to a Writer. Each "project_group_member" element carries the member record's object ID. After it
 * come the group's short info, the role group wrapped in "role" and the assignee user wrapped in
 * "assignee", each only where the view has it loaded.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes the group members of a project: each member's group, the role it joined through and the
 * user assigned for it, where there are.
 */
public class ProjectGroupMemberViewXml extends BaseObjectXml {

	public static final String LISTTAG = "project_group_member_list";
	public static final String XMLTAG = "project_group_member";
	public static final String XMLROLETAG = "role";
	public static final String XMLASSIGNEETAG = "assignee";

	private GroupXml _groupXml = new GroupXml();
	private UserXml _userXml = new UserXml();

	/**
	 * listTag names the list element; null gives "project_group_member_list".
	 */
	public void getListInXml(List<ProjectGroupMemberView> list, String listTag, Writer xmlWriterStream)
		throws IOException, XmlException, InvalidParameterException {
		String tag = listTag == null ? LISTTAG : listTag;
		// Each member is written to the stream as soon as it is built rather than collected in one
		// buffer. This method neither flushes nor closes the Writer; it stays with the caller.
		xmlWriterStream.write(Xml.getBeginTag(tag) + "\r\n");
		for (ProjectGroupMemberView memberView : list) {
			xmlWriterStream.write(getInXml(memberView));
		}
		xmlWriterStream.write(Xml.getEndTag(tag) + "\r\n");
	}

	public String getInXml(ProjectGroupMemberView memberView) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, memberView.getProjectGroupMember().getObjectID()));
		// Missing parts are skipped rather than written empty, so a member element may contain no
		// group, role or assignee element at all.
		if (memberView.getGroup() != null)
			xmlBuffer.append(_groupXml.getSimpleInfoInXml(memberView.getGroup()));
		if (memberView.getRoleGroup() != null)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLROLETAG, _groupXml.getSimpleInfoInXml(memberView.getRoleGroup())));
		if (memberView.getAssigneeUser() != null)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLASSIGNEETAG, _userXml.getInXml(memberView.getAssigneeUser())));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
