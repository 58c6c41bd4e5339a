/*
 * Records how two folder user member permissions differ, in the same way as the group variant.
 * Each handle method is a callback from the comparator interface. It reads one flag or the user ID
 * from both arguments and hands a fixed label with both values to the inherited addDifference.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.FolderUserPermissionComparator;
import com.dorviza.webcenter.comparator.data.FolderUserMemberPermission;
import com.dorviza.webcenter.src.root.Permission;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class FolderUserPermissionComparison extends ConfigComparison<FolderUserMemberPermission> implements
		FolderUserPermissionComparator {

	/**
	 * Lists eight labels, the same ones as the group variant. CHANGE_TASK, CHANGE_BOM and USER are
	 * reported by handlers but are not in this list.
	 */
	public static final Collection<String> fields = ImmutableList.copyOf(new String[] { "VIEW",
			"ADD", "CHANGE_PROPERTIES", "DELETE", "DOWNLOAD",
			"LOCK_OR_UPDATE", "CHANGE_APPROVAL", "START_OR_STOP_APPROVAL" });

	/**
	 * Protected, so only subclasses or same-package code can create one. The pair is stored by
	 * ConfigComparison.
	 */
	protected FolderUserPermissionComparison(FolderUserMemberPermission source, FolderUserMemberPermission target) {
		super(source, target);
	}

	/**
	 * Both Permission arguments are dereferenced, so a null argument throws NullPointerException.
	 */
	@Override
	public void handleViewPermissionDifference(Permission perm1, Permission perm2) {
		addDifference("VIEW", perm1.isView(), perm2.isView());
	}

	@Override
	public void handleAddPermissionDifference(Permission perm1, Permission perm2) {
		addDifference("ADD", perm1.isAdd(), perm2.isAdd());
	}

	@Override
	public void handleChangePropertiesPermissionDifference(Permission perm1, Permission perm2) {
		// The CHANGE_PROPERTIES label is paired with isUpdate.
		addDifference("CHANGE_PROPERTIES", perm1.isUpdate(), perm2.isUpdate());
	}

	@Override
	public void handleDeletePermissionDifference(Permission perm1, Permission perm2) {
		addDifference("DELETE", perm1.isDelete(), perm2.isDelete());
	}

	@Override
	public void handleDownloadPermissionDifference(Permission perm1, Permission perm2) {
		addDifference("DOWNLOAD", perm1.isDownload(), perm2.isDownload());
	}

	@Override
	public void handleLockOrUpdatePermissionDifference(Permission perm1, Permission perm2) {
		// The LOCK_OR_UPDATE label is paired with isCheckin.
		addDifference("LOCK_OR_UPDATE", perm1.isCheckin(), perm2.isCheckin());
	}

	@Override
	public void handleStartOrStopApprovalPermissionDifference(Permission perm1, Permission perm2) {
		addDifference("START_OR_STOP_APPROVAL", perm1.isStartStopApproval(), perm2.isStartStopApproval());
	}

	@Override
	public void handleChangeApprovalPermissionDifference(Permission perm1, Permission perm2) {
		addDifference("CHANGE_APPROVAL", perm1.isChangeApproval(), perm2.isChangeApproval());
	}

	@Override
	public void handleChangeTaskPermissionDifference(Permission perm1, Permission perm2) {
		addDifference("CHANGE_TASK", perm1.isChangeTask(), perm2.isChangeTask());
	}

	@Override
	public void handleChangeBOMPermissionDifference(Permission perm1, Permission perm2) {
		addDifference("CHANGE_BOM", perm1.isChangeBOM(), perm2.isChangeBOM());
	}

	@Override
	public void handleUserDifference(FolderUserMemberPermission user1, FolderUserMemberPermission user2) {
		// The user ID is compared instead of a flag, and it is recorded under USER.
		addDifference("USER", user1.getUserID(), user2.getUserID());
	}

}
