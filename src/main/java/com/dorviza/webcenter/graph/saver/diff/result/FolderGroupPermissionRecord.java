package com.dorviza.webcenter.graph.saver.diff.result;

import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.ProjectGroupMember;

/**
 * A folder group permission with the member it belongs to, under the member key that pairs the
 * imported permission with the existing one.
 */
public class FolderGroupPermissionRecord {

	private final String memberKey;
	private final ProjectGroupMember member;
	private final FolderGroupPermission permission;

	public FolderGroupPermissionRecord(String memberKey, ProjectGroupMember member, FolderGroupPermission permission) {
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

	public FolderGroupPermission getPermission() {
		return permission;
	}
}
