package com.dorviza.webcenter.sdk.pcm;

import com.dorviza.webcenter.textcontent.TextContentPermission;

import java.util.HashSet;
import java.util.Set;

/**
 * A permission model of the content SDK: the role permissions it gives a content and its approval
 * type.
 */
public class ContentSDKRoleMapping {

	private final Set<TextContentPermission> permissionModel = new HashSet<TextContentPermission>();
	private String approvalType;

	public Set<TextContentPermission> getPermissionModel() {
		return this.permissionModel;
	}

	public void addPermission(TextContentPermission permission) {
		this.permissionModel.add(permission);
	}

	public String getApprovalType() {
		return this.approvalType;
	}

	public void setApprovalType(String approvalType) {
		this.approvalType = approvalType;
	}
}
