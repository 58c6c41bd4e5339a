/*
 * Records how two folder group member permissions differ. The comparator interface calls each
 * handle method, and each one reads the same flag or ID from both arguments and passes a label and
 * the two values to the inherited addDifference. The label written in each handler is the only
 * link between a flag and its recorded entry.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.FolderGroupPermissionComparator;
import com.dorviza.webcenter.comparator.data.FolderGroupMemberPermission;
import com.dorviza.webcenter.src.root.Permission;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class FolderGroupPermissionComparison extends ConfigComparison<FolderGroupMemberPermission> implements
		FolderGroupPermissionComparator {

	/**
	 * Holds eight of the labels the handlers use. CHANGE_TASK, CHANGE_BOM and GROUP are also
	 * passed to addDifference but are not in this list. ImmutableList.copyOf makes the collection
	 * unmodifiable.
	 */
	public static final Collection<String> fields = ImmutableList.copyOf(new String[] { "VIEW",
			"ADD", "CHANGE_PROPERTIES", "DELETE", "DOWNLOAD",
			"LOCK_OR_UPDATE", "CHANGE_APPROVAL", "START_OR_STOP_APPROVAL" });

	/**
	 * Protected, so only subclasses or classes in this package can create one. Both members go
	 * straight to ConfigComparison.
	 */
	protected FolderGroupPermissionComparison(FolderGroupMemberPermission source, FolderGroupMemberPermission target) {
		super(source, target);
	}

	/**
	 * Each handler dereferences both arguments, so neither may be null.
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
		// The CHANGE_PROPERTIES entry takes its values from isUpdate.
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
		// The LOCK_OR_UPDATE entry takes its values from isCheckin.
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
	public void handleGroupDifference(FolderGroupMemberPermission group1, FolderGroupMemberPermission group2) {
		// Compares the group IDs rather than a permission flag, and records them under GROUP.
		addDifference("GROUP", group1.getGroupID(), group2.getGroupID());
	}
}
