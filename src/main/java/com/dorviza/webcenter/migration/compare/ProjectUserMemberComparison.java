package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.src.root.ProjectUserMember;

import java.util.Collection;
import java.util.Collections;

/**
 * User members of two projects are paired by their member key (role and user), which is all a
 * member holds, so a paired member is equal; members on one side only are listed as local or
 * remote.
 */
public class ProjectUserMemberComparison extends ConfigComparison<ProjectUserMember> {

	public static final Collection<String> fields = Collections.emptyList();

	public ProjectUserMemberComparison(ProjectUserMember source, ProjectUserMember target) {
		super(source, target);
	}

	@Override
	public void compare(ProjectUserMember obj1, ProjectUserMember obj2) {
	}
}
