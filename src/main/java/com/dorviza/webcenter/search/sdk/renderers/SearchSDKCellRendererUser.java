/*
 * Renders user, group and role entries of a search field as output objects with type, value and
 * displaytxt, possibly nested. render passes each cell entry to renderObject, which dispatches on
 * obj_type: a group carrying a userassignee becomes a user object tagged with that group, other
 * groups and roles get their name with a translated abbreviation and optional approval type, and
 * users get their profile properties. Nested data recurses: a single delegate, a single
 * approvalowner_aspartof parent and role assignees are written as child objects under named keys,
 * by passing lambdas where an FOSObjArray is expected so that addObject creates the child through
 * valObj.putObject. document() lists the properties according to the only_user and
 * approval_assignee display options.
 */
package com.dorviza.webcenter.search.sdk.renderers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObjArray;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObject;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchSDKCellRendererUser implements SearchSDKCellRenderer {
	@Override
	public List<Pair<String, String>> document(SearchField field) {
		List<Pair<String,String>> docs = new ArrayList<Pair<String,String>>();
		if ("1".equals(field.getDisplayOption("only_user"))) {
			docs.add(new Pair<>("type", "always user"));
			docs.add(new Pair<>("value", "username of the user"));
			docs.add(new Pair<>("id", "the user id of the user"));
			docs.add(new Pair<>("firstname", "first name of the user"));
			docs.add(new Pair<>("lastname", "last name of the user"));
			docs.add(new Pair<>("email", "email of the user"));
			docs.add(new Pair<>("activeuser", "0 or 1 - whether the user is still active"));

			docs.add(new Pair<>("subelement delegate", 
					"The user that has done the action as delegate of the main user. Contains all the parameters of a User( type, value, firstname, lastname, activeuser, displaytxt). "));

		}
		else {
			docs.add(new Pair<>("type", "user/group/role"));
			docs.add(new Pair<>("value", "name of the group/username of the user/name of the role"));
			docs.add(new Pair<>("id", "the id of the user (only in case of type=user)"));
			docs.add(new Pair<>("firstname", "first name of the user (only in case of type=user)"));
			docs.add(new Pair<>("lastname", "last name of the user (only in case of type=user)"));
			docs.add(new Pair<>("email", "email of the user (only in case of type=user)"));
			docs.add(new Pair<>("activeuser", "0 or 1 - whether the user is still active (only in case of type=user)"));
			if ("1".equals(field.getDisplayOption("approval_assignee"))) {
				docs.add(new Pair<>("approvalType", "only for approval assignee, for group and role: the type of approval (ALL_OF, ONE_OF, ONE_PER_GROUP)"));
				docs.add(new Pair<>("subelement role_assignee", 
						"An assignee( group or user) of the role, one subelement role_assignee per assignee in the role. Contains all the parameters of a User( type, value, firstname, lastname, activeuser, displaytxt) or of a Group( type, value, displaytxt)."));
				docs.add(new Pair<>("subelement as_part_of", 
						"Only for approval assignee: the group or role which the approver is part of. If an user is part of a group as part of a role, then there is a subelement as_part_of for the group, who contains a subelement as_part_of for the role. Contains all the parameters of a Group/Role( type, value, displaytxt, approvalType)."));
						
			}			
		}		
		docs.add(new Pair<>("displaytxt", "human readable value"));
		return docs;
	}
	
	/**
	 * Nothing is added when group_name is blank; the display text is the name, the translated
	 * group abbreviation in angle brackets, and the approval type looked up in the SearchInputs
	 * bundle in parentheses, falling back to an empty string.
	 */
	private void renderGroup(SearchSDKRenderUtils utils, RFDataValue entry, FOSObjArray cell, SearchField field) throws IOException {
		String groupName = entry.getString("group_name", "");

		if (StringUtils.checkForValue(groupName)) {
			FOSObject valObj = cell.addObject();
			valObj.putProperty("type", "group");
			valObj.putProperty("value", groupName);
			String groupDescription = groupName + " <" + LanguageMgr.getStr(utils.getUserLang(), "ABBREV_GROUP") + ">";
			String appType = entry.getString("approvaltype");
			if ( appType != null) {
				groupDescription = groupDescription + " (" + LanguageMgr.getStrBundleFallback(utils.getUserLang(), "SearchInputs", appType, "")  + ")";
				valObj.putProperty("approvalType", appType);
			}
			valObj.putProperty("displaytxt", groupDescription);
			// render approval group part of
			List<RFDataValue> approvalValueData = entry.getSubList("approvalowner_aspartof");
			// Only a list with exactly one entry yields an as_part_of child; it goes through
			// renderObject, so the parent may be any type and may carry its own as_part_of, giving
			// the chain document() describes.
			if ((approvalValueData != null) && (approvalValueData.size() == 1)) {
				renderObject(utils, approvalValueData.get(0), () -> valObj.putObject("as_part_of"), field);
			}				
		}
	}

	/**
	 * Same shape as renderGroup but with the role abbreviation, and it renders the role's
	 * assignees instead of an as_part_of parent.
	 */
	private void renderRole(SearchSDKRenderUtils utils, RFDataValue entry, FOSObjArray cell, SearchField field) throws IOException {
		String groupName = entry.getString("group_name", "");

		if (StringUtils.checkForValue(groupName)) {
			FOSObject valObj = cell.addObject();
			valObj.putProperty("type", "role");
			valObj.putProperty("value", groupName);
			String roleDescription = groupName + " <" + LanguageMgr.getStr(utils.getUserLang(), "ABBREV_ROLE") + ">";
			String appType = entry.getString("approvaltype");
			if ( appType != null) {
				roleDescription = roleDescription + " (" + LanguageMgr.getStrBundleFallback(utils.getUserLang(), "SearchInputs", appType, "")  + ")";
				valObj.putProperty("approvalType", appType);
			}
			// Assignees are written after the display text, each as a role_assignee child of this
			// role object.
			valObj.putProperty("displaytxt", roleDescription);
			// render role assignees			
			renderRoleAssignees(utils, entry, () -> valObj.putObject("role_assignee"), field);
		}
	}
	
	/**
	 * Absent strings stay null except the avatar URL, which defaults to ""; Boolean.parseBoolean
	 * yields false for null or anything other than "true" ignoring case, so missing flags become
	 * "0".
	 */
	private void renderUser(SearchSDKRenderUtils utils, RFDataValue entry, FOSObjArray cell, SearchField field) throws IOException {
		String id                  = entry.getString("id", null);
		String firstName           = entry.getString("user_firstname" , null);
		String lastName            = entry.getString("user_lastname", null);
		String loginName           = entry.getString("user_loginname", null);
		String isActive            = entry.getString("user_is_active", null);
		String isRegistered		   = entry.getString("user_is_registered", null);
		String email               = entry.getString("user_email", null);
		// must be done with fallback, since the field might not be present
		String avatarUrl		   = entry.getString("user_avatar_url", "");
		String locationName		   = entry.getString("location_name", null);
		String companyName		   = entry.getString("company_name", null);


		boolean isActiveBoolean = Boolean.parseBoolean(isActive);
		boolean isRegisteredBoolean = Boolean.parseBoolean(isRegistered);
		
		// An entry without a login name adds nothing, including no delegate or parent.
		if (StringUtils.checkForValue(loginName)) {
			FOSObject valObj = cell.addObject();
			valObj.putProperty("type", "user");
			valObj.putProperty("id", id);
			valObj.putProperty("value", loginName);
			valObj.putProperty("firstname", firstName);
			valObj.putProperty("lastname", lastName);
			valObj.putProperty("activeuser", (isActiveBoolean ? "1" : "0"));
			valObj.putProperty("registereduser", (isRegisteredBoolean ? "1" : "0"));
			valObj.putProperty("email", email);
			valObj.putProperty("avatarurl", avatarUrl);
			valObj.putProperty("location", locationName);
			valObj.putProperty("company", companyName);

			List<RFDataValue> delegate = entry.getSubList("delegate");			
			String userDescription = User.getDisplayNameAndUserIdActive(isRegisteredBoolean,  firstName,  lastName,  email,  loginName, isActiveBoolean, LanguageMgr.getStr(utils.getUserLang(), "DEACTIVATED")  ) ;
			
			valObj.putProperty("displaytxt", userDescription);

			// The delegate is passed straight to renderUser, so it is always rendered as a user
			// whatever its obj_type, and only when exactly one is present.
			if ((delegate != null) && (delegate.size() == 1)) {
				renderUser(utils, delegate.get(0), () -> valObj.putObject("delegate"), field);
			}

			// render approval group part of
			List<RFDataValue> approvalValueData = entry.getSubList("approvalowner_aspartof");
			if ((approvalValueData != null) && (approvalValueData.size() == 1)) {
				renderObject(utils, approvalValueData.get(0), () -> valObj.putObject("as_part_of"), field);
			}		
		}		
	}
	
	/**
	 * Always adds a user object without checking the login name, with no id, email, avatar,
	 * location or company properties, and with "ofgroup" set and " @ " plus the group name
	 * appended to the display text.
	 */
	private void renderGroupWithUserAssignee(SearchSDKRenderUtils utils, RFDataValue groupentry, RFDataValue userentry, FOSObjArray cell) throws IOException {
		String firstName           = userentry.getString("user_firstname" , null);
		String lastName            = userentry.getString("user_lastname", null);
		String loginName           = userentry.getString("user_loginname", null);
		String isActive            = userentry.getString("user_is_active", null);
		String isRegistered		   = userentry.getString("user_is_registered", null);
		String email               = userentry.getString("user_email", null);

		boolean isActiveBoolean = Boolean.parseBoolean(isActive);
		boolean isRegisteredBoolean = Boolean.parseBoolean(isRegistered);
		
		String groupName = groupentry.getString("group_name", "");
		
		FOSObject valObj = cell.addObject();
		valObj.putProperty("type", "user");
		valObj.putProperty("value", loginName);
		valObj.putProperty("firstname", firstName);
		valObj.putProperty("lastname", lastName);
		valObj.putProperty("activeuser", (isActiveBoolean ? "1" : "0"));
		valObj.putProperty("ofgroup", groupName);
		valObj.putProperty("displaytxt", User.getDisplayNameAndUserIdActive(isRegisteredBoolean, firstName, lastName, email, loginName, isActiveBoolean, LanguageMgr.getStr(utils.getUserLang(), "DEACTIVATED") ) + " @ " + groupName);
	}
	
	@Override
	public void render(SearchSDKRenderUtils utils, SearchField field, RFDataRow dataForRow, FOSObjArray cell) throws IOException {
		String fieldId = field.getFieldId();
		// A null value list adds nothing to the cell.
		List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();
		if (fieldData != null) {
			for (RFDataValue entry : fieldData) {
				renderObject(utils, entry, cell, field);
			}
		}
	}
	
	/**
	 * A null entry, a missing obj_type or an unknown type adds nothing; this is the common target
	 * for top-level entries and as_part_of parents.
	 */
	private void renderObject(SearchSDKRenderUtils utils, RFDataValue entry, FOSObjArray cell, SearchField field) throws IOException {
		if (entry != null) {
			String objType = entry.getString("obj_type", null);
			if (objType != null) {
				if (objType.equals("group")) {
					RFDataValue userassignee = entry.getObject("userassignee");
					if (userassignee != null) {
						renderGroupWithUserAssignee(utils, entry, userassignee, cell);
					}
					else {
						renderGroup(utils, entry, cell, field);
					}
				}
				else if (objType.equals("role")) {
					renderRole(utils, entry, cell, field);  					
				}
				else if (objType.equals("user")) {
					renderUser(utils, entry, cell, field);  					
				}
			}
		}
	}
	
	private void renderRoleAssignees(SearchSDKRenderUtils utils, RFDataValue entry, FOSObjArray cell, SearchField field) throws IOException {
		List<RFDataValue> assignments = entry.getSubList("assignee");
		// Unlike renderObject, only group and user assignees are handled; role or other types are
		// skipped.
		if ((assignments != null) && (assignments.size() > 0)) {
			for (RFDataValue assignment : assignments) {
				String assigneeObjType = assignment.getString("obj_type", null);
				if ("group".equals(assigneeObjType)) {
					RFDataValue userassignee = assignment.getObject("userassignee");
					if (userassignee != null) {
						renderGroupWithUserAssignee(utils, assignment, userassignee, cell);
					}
					else {
						renderGroup(utils, assignment, cell, field);					
					}
				}
				else if ("user".equals(assigneeObjType)) {
					renderUser(utils, assignment, cell, field);  					
				}
			}
		}
	}
}
