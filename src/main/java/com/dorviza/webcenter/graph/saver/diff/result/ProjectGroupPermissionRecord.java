package com.dorviza.webcenter.graph.saver.diff.result;

import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectGroupMember;

/**
 * A project group permission with the member it belongs to, under the member key that pairs the
 * imported permission with the existing one.
 */
public class ProjectGroupPermissionRecord {

	private final String memberKey;
	private final ProjectGroupMember member;
	private final ProjectGroupPermission permission;

	public ProjectGroupPermissionRecord(String memberKey, ProjectGroupMember member, ProjectGroupPermission permission) {
		this.memberKey = memberKey;
		this.member = member;
		this.permission = permission;
	}

	public String getMemberKey() {
		return memberKey;
	}

	public ProjectGroupMember getMember() {
		return member;
	}

	public ProjectGroupPermission getPermission() {
		return permission;
	}
}
