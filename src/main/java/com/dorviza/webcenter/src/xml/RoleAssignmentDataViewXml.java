package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView.GroupRoleAssignmentView;

import java.util.ArrayList;
import java.util.List;

/** Text forms of the assignments of a role in a project.
 */
public class RoleAssignmentDataViewXml {

	/**
	 * The assignees of the role on one line: the assigned users by display name, then the assigned
	 * groups by name, each followed by its representative user in brackets when it has one,
	 * separated by commas.
	 */
	public static String getInlineRoleAssignmentStringValue(RoleAssignmentDataView view) {
		List<String> names = new ArrayList<String>();
		if (null != view.getAssignedUsers()) {
			for (User user : view.getAssignedUsers())
				names.add(user.getDisplayName());
		}
		if (null != view.getAssignedGroupRoleAssignmentViews()) {
			for (GroupRoleAssignmentView assignment : view.getAssignedGroupRoleAssignmentViews()) {
				String name = assignment.getGroup().getName();
				if (null != assignment.getUserAssignee())
					name += " (" + assignment.getUserAssignee().getDisplayName() + ")";
				names.add(name);
			}
		}
		return String.join(", ", names);
	}
}
