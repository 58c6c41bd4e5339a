/*
 * Turns groups into XML text, plus a wrapper for a list of group names. The full form runs through
 * a chain of overloads that defaults to no empty flag and with tags. It writes the base fields
 * from BaseObjectXml and the group's own fields, then the member and role lists through the
 * UserInGroupXml and RoleXml helpers held as fields. getSimpleInfoInXml always writes the wrapping
 * tags and only identity and visibility fields. ExportXml groups tag names, two of which alias
 * outer constants so they stay equal.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupRole;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

/** Used to transform Group objects to XML format.
 */
public class GroupXml extends BaseObjectXml {

	/**
	 * Element names for the group and its fields; the nested list tags are written only when the
	 * list is not empty.
	 */
	public static final String XMLTAG = "group";
	public static final String XMLGROUPNAMESTAG = "group_names";
	public static final String XMLNAMETAG = "name";
	public static final String XMLNOTIFYGROUPTAG = "notify_group";
	public static final String XMLGROUPEMAILADDRESSTAG = "group_email_address";
	public static final String XMLGROUPEMAILLANGUAGETAG = "group_email_language";
	public static final String XMLVISTYPETAG = "group_vis_type";
	public static final String XMLUSERINGROUPLISTTAG = "user_group_list";
	public static final String XMLROLELISTTAG = "role_list";
	public static final String XMLLOCATIONIDTAG = "location_id";
	public static final String XMLCOMPANYIDTAG = "company_id";
	public static final String XMLEMPTYGROUPTAG = "empty_group";
	public static final String XMLISROLETAG = "is_role"; 
	
	/**
	 * EMPTY_GROUP_TAG and GROUP_VIS_TYPE_TAG take their values from the outer constants, so
	 * changing those changes these too.
	 */
	public static final class ExportXml {
		public static final String DELETED_TAG = "deleted";
		public static final String EMPTY_GROUP_TAG = XMLEMPTYGROUPTAG;
		public static final String GROUP_VIS_TYPE_TAG = GroupXml.XMLVISTYPETAG;
		public static final String USER_MEMBERS_TAG = "user_members";
		public static final String USER_TAG = "user";
		public static final String NAME_TAG = "name";
		public static final String GROUP_MANAGER_TAG = "group_manager";
		public static final String PM_WITH_VISIBILITY_TAG = "PM_with_visibility";
	}
	
	/**
	 * Helper serializers reused by every call to write each member and each role.
	 */
	GroupRoleXml groupRoleXml = new GroupRoleXml();
	UserInGroupXml userInGroupXml = new UserInGroupXml();
	
	/**
	 * Transform a Group object to XML
	 * @param group A Group object.
	 */
	public String getInXml(Group group) throws XmlException, InvalidParameterException {
		// Default: no empty_group field; the next overload then adds includeTags true.
		boolean emptyGroup = false;
		return getInXml( group, emptyGroup );
	}

	/**
	 * Transform a Group object to XML.
	 * @param group A Group object.
	 */
	public String getInXml(Group group, boolean emptyGroup) throws XmlException, InvalidParameterException {
		return getInXml(group, emptyGroup, true);
	} 
	
	public String getInXml(Group group, boolean emptyGroup, boolean includeTags) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		// With includeTags false, the group element and its id attribute are left out but the
		// fields and final line break are still written, so the caller must supply the enclosing
		// element.
		if(includeTags) xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, group.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(group));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, group.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLNOTIFYGROUPTAG, group.getDoNotifyGroup()));
		// A null email address or language is written as an empty field rather than left out.
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPEMAILADDRESSTAG , group.getGroupEmail() == null ? "" : group.getGroupEmail() ));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPEMAILLANGUAGETAG , group.getGroupEmailLang() == null ? "" : group.getGroupEmailLang() ));
		// The empty_group field is written with "1" only when the flag is set; nothing is written
		// for false.
		if (emptyGroup){
			xmlBuffer.append(Xml.getFieldXml(XMLEMPTYGROUPTAG ,"1"));
		}
		// is_role is written only when the role flag was set, so an unset flag gives no field
		// rather than false.
		if (group.isIsRoleSet()){
			xmlBuffer.append(Xml.getFieldXml(XMLISROLETAG ,group.isRole()));
		}
		xmlBuffer.append(Xml.getFieldXml(XMLVISTYPETAG, group.getVisType()));
		Vector<UserInGroup> userList = group.getUserList();
		// getUserList is used without a null check; an empty list leaves out the user_group_list
		// element completely.
		if ( userList.size() > 0) {
			xmlBuffer.append(Xml.getBeginTag(XMLUSERINGROUPLISTTAG));
			xmlBuffer.append("\r\n");
			for (int i= 0; i < userList.size(); i++) {
				UserInGroup userInGroup = userList.elementAt(i);
				xmlBuffer.append(userInGroupXml.getInXml(userInGroup));
			}
			xmlBuffer.append(Xml.getEndTag(XMLUSERINGROUPLISTTAG));
			xmlBuffer.append("\r\n");
		}
			
		// Same rule for system roles: an empty list writes no role_list element, and a null list
		// is not checked.
		Vector<GroupRole>  sysRolelist = group.getSysRoleList();
		if ( sysRolelist.size() > 0) {
			xmlBuffer.append(Xml.getBeginTag(XMLROLELISTTAG));
			xmlBuffer.append("\r\n");
			for ( int i= 0; i < sysRolelist.size(); i++) {
				GroupRole role = sysRolelist.elementAt(i);
				xmlBuffer.append(groupRoleXml.getInXml(role));
			}
			xmlBuffer.append(Xml.getEndTag(XMLROLELISTTAG));
			xmlBuffer.append("\r\n");
		}
		// The line break is written whether or not the closing tag is.
		if (includeTags) xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
	
	
	/**
	 * Transform a Group object to XML.
	 * @param group A Group object.
	 */
	public String getSimpleInfoInXml(Group group) throws XmlException, InvalidParameterException {
		// Leaves out notify, email, language, the empty flag and both lists; is_role comes after
		// group_vis_type here, while the full form writes it before.
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, group.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(group));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, group.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLVISTYPETAG, group.getVisType()));
		if ( group.isIsRoleSet() )
		{
			xmlBuffer.append( Xml.getFieldXml( XMLISROLETAG , group.isRole() ) );
		}
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
	
	/**
	 * Transforms a Vector of group names to XML
	 * @param groupNames
	 */
	public String getGroupNamesXML( final Vector<String> groupNames  ) throws InvalidParameterException, XmlException
	{
		// A null or empty vector gives an empty string with no wrapper.
		if ( VectorUtils.isEmptyOrNull( groupNames ) ) return "";
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(XMLGROUPNAMESTAG));
		// Each name becomes its own name field inside group_names; for example, ["A","B"] gives
		// one wrapper holding two name fields, then a line break.
		for ( String curGroupName: groupNames )
		{
			xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, curGroupName));	
		}
		xmlBuffer.append(Xml.getEndTag(XMLGROUPNAMESTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();		
	}
	
}
