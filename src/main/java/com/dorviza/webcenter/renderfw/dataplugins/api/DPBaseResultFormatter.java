/*
 * Fills ValueData column entries with descriptions of users, groups, roles with their assignees,
 * company and location pairs, dates, attribute values, related projects, rejection reasons and
 * approval owners. Each helper writes keys such as "obj_type", "id" and a display "value" through
 * setValue. Nested data is attached with addNewItemToList, so one entry can carry lists such as
 * "delegate", "assignee" or "approvalowner_aspartof". The role-assignment and approval-owner
 * helpers are built on putUserInColumnEntry and putGroupInColumnEntry, and the class keeps no
 * state of its own.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.xml.RoleAssignmentDataViewXml;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class DPBaseResultFormatter<T> implements DPResultFormatter<T>
{
	protected void putUserInColumnEntry(User user, ValueData columnentry)
	{
		columnentry.setValue("obj_type", "user");
		columnentry.setValue("id", user.getObjectID());
		columnentry.setValue("user_lastname", user.getLastName());
		columnentry.setValue("user_firstname", user.getFirstName());
		columnentry.setValue("user_loginname", user.getName());
		// The active flag is stored as the string "true" or "false" through concatenation.
		columnentry.setValue("user_is_active", "" + user.isActiveUser());
		
		columnentry.setValue("value", user.getDisplayNameAndUserId());
	}
	
	/**
	 * A non-null delegate goes into a nested "delegate" list item under the user's entry; with a
	 * null delegate only the user's own fields are written.
	 */
	protected void putUserAndDelegateInColumnEntry(User user, User delegate, ValueData columnentry)
	{
		this.putUserInColumnEntry(user, columnentry);

		if (delegate != null)
		{
			ValueData columnentryUser = columnentry.addNewItemToList("delegate");
			this.putUserInColumnEntry(delegate, columnentryUser);
		}
	}	
	
	protected void putGroupInColumnEntry(Group group, ValueData columnentry)
	{
		// Writes "role" only when the role flag has been set and is true, so a group whose flag
		// was never set is written as "group".
		columnentry.setValue("obj_type", (group.isIsRoleSet() && group.isRole()) ? "role" : "group");
		columnentry.setValue("id", group.getObjectID());
		columnentry.setValue("group_name", group.getName());

		columnentry.setValue("value", group.getName());
	}
	
	protected void putRoleAssignmentInColumnEntry(RoleAssignmentDataView roleAssignmentDataView, ValueData columnentry)
	{
		// Sets the role flag on the role object that was passed in, so the following
		// putGroupInColumnEntry call writes obj_type "role".
		roleAssignmentDataView.getRole().setIsRole(true);
		this.putGroupInColumnEntry(roleAssignmentDataView.getRole(), columnentry);
		columnentry.setValue("inline_value", RoleAssignmentDataViewXml.getInlineRoleAssignmentStringValue(roleAssignmentDataView));

		// Users and group assignments are appended to the same "assignee" list, users first; a
		// null vector is skipped.
		Vector<User> assignedUsers = roleAssignmentDataView.getAssignedUsers();
		if (assignedUsers != null)
		{
			for (User user : assignedUsers)
			{
				ValueData assignee = columnentry.addNewItemToList("assignee");
				this.putUserInColumnEntry(user, assignee);
			}
		}
		Vector<RoleAssignmentDataView.GroupRoleAssignmentView> assignedGroupRoleAssignmentViews = roleAssignmentDataView.getAssignedGroupRoleAssignmentViews();
		if (assignedGroupRoleAssignmentViews != null)
		{
			for (RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : assignedGroupRoleAssignmentViews)
			{
				ValueData assignee = columnentry.addNewItemToList("assignee");
				Group group = groupRoleAssignmentView.getGroup();
				this.putGroupInColumnEntry(group, assignee);

				// A group assignment may name a single user, who is nested under that group's
				// assignee item as "userassignee".
				User userInGroup = groupRoleAssignmentView.getUserAssignee();
				if (userInGroup != null)
				{
					ValueData userassignee = assignee.addNewItemToList("userassignee");
					this.putUserInColumnEntry(userInGroup, userassignee);
				}
			}
		}
	}	
	
	/**
	 * The location fields are written only when checkForValue accepts the location's ID, and the
	 * company name only when it accepts the legal name.
	 */
	protected void putCompanyLocationInColumnEntry(Company company, Location location, ValueData columnentry)
	{
		if (location != null && StringUtils.checkForValue(location.getObjectID()))
		{
			columnentry.setValue("location_id", location.getObjectID());
			columnentry.setValue("location_name", location.getName());
		}
		if (company != null && StringUtils.checkForValue(company.getLegalName()))
		{
			columnentry.setValue("company_name", company.getLegalName());
		}
		// The display text joins the parts, e.g. legal name "North" and location name "East" give
		// "North/East", and a location name alone gives "/East".
		String value = "";
		if (company != null && StringUtils.checkForValue(company.getLegalName()))
		{
			value += company.getLegalName();
		}
		if (location != null && StringUtils.checkForValue(location.getName()))
		{
			value += "/" + location.getName();
		}
		// "value" stays unset when neither the company nor the location added any text.
		if (StringUtils.checkForValue(value))
		{
			columnentry.setValue("value", value);
		}
	}
	
	protected void putDateInColumnEntry(Timestamp date, ValueData columnentry)
	{
		if (date != null)
		{
			// Stored as epoch milliseconds in string form; a null date leaves the entry unchanged.
			columnentry.setValue("value", "" + date.getTime());
		}
	}
	
	/**
	 * Document-reference values add one list item per reference under columnid, holding the
	 * document name and version ID; any other value adds a single item with its string form.
	 */
	protected void putAttributeEntries(BaseAttrValue value, ValueData row, String columnid)
	{
		if (value.isDocRefValueType())
		{
			Vector<DocumentReferenceAttributeView> refs = value.getDocReferences();
			for (DocumentReferenceAttributeView ref : refs)
			{
				ValueData columnentry = row.addNewItemToList(columnid);
				columnentry.setValue("value", ref.getDocumentName());
				columnentry.setValue("docversionid", ref.getDocVersionID());
			}
		}
		else
		{
			ValueData columnentry = row.addNewItemToList(columnid);
			columnentry.setValue("value", value.getValueAsString());
		}		
	}
	
	/**
	 * Adds one item per project holding its ID and name; a null list adds nothing.
	 */
	protected void putRelatedProjectInfoInColumnEntry(ValueData itemInfo, String columnid, List<Project> projectList)
	{
		if (projectList != null)
		{
			for (Project project : projectList)
			{
				ValueData columnentry = itemInfo.addNewItemToList(columnid);
				columnentry.setValue("id", project.getObjectID());
				columnentry.setValue("value", project.getName());
			}
		}		
	}

	/**
	 * Pairs hold the reason on the left and the category on the right, e.g. "late" and "price"
	 * give "late (price)", and a category rejected by checkForValue gives just "late". Identical
	 * combined texts are added only once, and the list must not be null because it is iterated
	 * directly.
	 */
	protected void putReasonsForRejectionInfoInColumnEntry(ValueData itemInfo, String columnid, List<Pair<String,String>> reasons)
	{
		Set<String> uniqueReasons = new HashSet<String>();
		for (Pair<String,String> reasonPair : reasons)
		{
			String category = reasonPair.getRight();
			String reason = reasonPair.getLeft();
			String fullReason = StringUtils.checkForValue(category) ? reason + " (" + category + ")" : reason;
			if (uniqueReasons.add(fullReason))
			{
				if(StringUtils.checkForValue(fullReason))
				{
					ValueData columnentry = itemInfo.addNewItemToList(columnid);
					//Also add the reason and category as filters
					columnentry.setValue("value", fullReason);
					if(StringUtils.checkForValue(category)) {
						columnentry.setValue("category", category);
					}
					if(StringUtils.checkForValue(reason)) {
						columnentry.setValue("reason", reason);
					}
				}
			}
		}
	}
		
	/**
	 * The user's fields go straight into columnentry, while the group and the role are each nested
	 * under "approvalowner_aspartof" of the entry before them whenever something came earlier,
	 * giving a user, group, role chain.
	 */
	protected void putApprovalOwner(ValueData itemInfo, ValueData columnentry, User user, Group group, Group role, RoleAssignmentDataView roleAssignmentDataView, int approverType)
	{
		if (user!=null)
		{
			this.putUserInColumnEntry(user, columnentry);
		}
		if (group!=null)
		{
			if (user != null)
				columnentry = columnentry.addNewItemToList("approvalowner_aspartof");
			
			this.putGroupInColumnEntry(group, columnentry);

			String approverAsPartOf = "";
			// For a group, type 1 maps to ONE_OF, type 2 to ALL_OF, and any other type to an empty
			// string.
			if (approverType==1)
			{
				approverAsPartOf = "ONE_OF";
			}
			else if (approverType==2)
			{ 
				approverAsPartOf = "ALL_OF";
			}
			columnentry.setValue("approvaltype", approverAsPartOf);
		}
		if (role != null)
		{
			// columnentry may already be the group's nested item, so with both a user and a group
			// the role ends up two levels deep.
			if (user != null || group != null)
				columnentry =  columnentry.addNewItemToList("approvalowner_aspartof");
			
			if(roleAssignmentDataView != null)
			{
				this.putRoleAssignmentInColumnEntry(roleAssignmentDataView, columnentry);
			}
			else
			{
				this.putGroupInColumnEntry(role, columnentry);
			}
			
			// Roles use another mapping: types 1 and 2 map to ALL_OF, type 3 to ONE_OF, and others
			// to an empty string. For example, type 1 with a user gives ALL_OF, but a role
			// standing alone with type 1 gives ONE_PER_GROUP.
			String approverAsPartOf = "";
			if (approverType==1 || approverType==2)
			{
				approverAsPartOf = "ALL_OF";
			}
			else if (approverType==3)
			{
				approverAsPartOf = "ONE_OF";
			}

			// a role standing alone with approver type 1 means one approver per group
			if (user == null && group == null && approverType == 1)
			{
				approverAsPartOf = "ONE_PER_GROUP";
			}	

			columnentry.setValue("approvaltype", approverAsPartOf);
		}		
	}	
	

}
