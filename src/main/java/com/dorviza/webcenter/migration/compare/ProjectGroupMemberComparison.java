package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.src.root.ProjectGroupMember;

import java.util.Collection;
import java.util.Collections;

/**
 * Group members of two projects are paired by their member key (role, group and assignee), which is all a
 * member holds, so a paired member is equal; members on one side only are listed as local or
 * remote.
 */
public class ProjectGroupMemberComparison extends ConfigComparison<ProjectGroupMember> {

	public static final Collection<String> fields = Collections.emptyList();

	public ProjectGroupMemberComparison(ProjectGroupMember source, ProjectGroupMember target) {
		super(source, target);
	}

	@Override
	public void compare(ProjectGroupMember obj1, ProjectGroupMember obj2) {
	}
}
