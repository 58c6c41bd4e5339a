/*
 * Compares two project user membership permissions. A differing user ID is reported through
 * handleUserDifference, and the permissions are then compared through PermissionComparator whether
 * or not the users matched.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.comparator.data.ProjectUserMemberPermission;

import java.util.Objects;

public interface ProjectUserPermissionComparator extends ConfigurationComparator<ProjectUserMemberPermission>, PermissionComparator {

	@Override
	default void compare(ProjectUserMemberPermission obj1, ProjectUserMemberPermission obj2) {

		if (!Objects.equals(obj1.getUserID(), obj2.getUserID())) {
			handleUserDifference(obj1, obj2);
		}
		comparePermissions(obj1.getPerm(), obj2.getPerm());
	}

	void handleUserDifference(ProjectUserMemberPermission member1, ProjectUserMemberPermission member2);
}
