package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.ProjectGroupMember;

import java.util.List;

/**
 * Pairs the group members of a project by the group and its role.
 */
public class ProjectGroupMembersDiff extends ListDiff<ProjectGroupMember> {

	@Override
	protected Object key(ProjectGroupMember item) {
		return List.of(item.getGroupMemberID(), item.getRoleID());
	}
}
