/*
 * Compares two project group membership permissions. A differing group ID is reported through
 * handleGroupDifference, and the permissions are then compared through PermissionComparator
 * whether or not the groups matched.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.comparator.data.ProjectGroupMemberPermission;

import java.util.Objects;

public interface ProjectGroupPermissionComparator extends ConfigurationComparator<ProjectGroupMemberPermission>,
		PermissionComparator {

	@Override
	default void compare(ProjectGroupMemberPermission obj1, ProjectGroupMemberPermission obj2) {

		if (!Objects.equals(obj1.getGroupID(), obj2.getGroupID())) {
			handleGroupDifference(obj1, obj2);
		}
		comparePermissions(obj1.getPerm(), obj2.getPerm());
	}

	void handleGroupDifference(ProjectGroupMemberPermission member1, ProjectGroupMemberPermission member2);
}
