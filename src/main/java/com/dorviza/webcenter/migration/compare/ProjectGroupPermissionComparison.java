/*
 * Records permission differences for one group member entry in a project, with one key per
 * permission flag plus the group ID. Each permission handler receives the two Permission objects
 * and reports the matching boolean from each side under its key.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ProjectGroupPermissionComparator;
import com.dorviza.webcenter.comparator.data.ProjectGroupMemberPermission;
import com.dorviza.webcenter.src.root.Permission;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class ProjectGroupPermissionComparison extends ConfigComparison<ProjectGroupMemberPermission> implements ProjectGroupPermissionComparator {
	
	/**
	 * Keys for the ten permission flags; the GROUP key recorded by handleGroupDifference is not
	 * among them.
	 */
	public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
			"VIEW",
			"ADD",
			"CHANGE_PROPERTIES",
			"DELETE",
			"DOWNLOAD",
			"LOCK_OR_UPDATE",
			"CHANGE_APPROVAL",
			"START_OR_STOP_APPROVAL",
			"CHANGE_TASK",
			"CHANGE_BOM"
	});

	/**
	 * Protected, so instances are created only from this package or from subclasses.
	 */
	protected ProjectGroupPermissionComparison(ProjectGroupMemberPermission source, ProjectGroupMemberPermission target) {
		super(source, target);
	}


	@Override
	public void handleViewPermissionDifference(Permission obj1, Permission obj2) {
		addDifference("VIEW", obj1.isView(), obj2.isView());
	}

	@Override
	public void handleAddPermissionDifference(Permission obj1, Permission obj2) {
		addDifference("ADD", obj1.isAdd(), obj2.isAdd());
	}

	@Override
	public void handleChangePropertiesPermissionDifference(Permission obj1, Permission obj2) {
		// CHANGE_PROPERTIES is read from isUpdate, not from a getter of the same name.
		addDifference("CHANGE_PROPERTIES", obj1.isUpdate(), obj2.isUpdate());
	}

	@Override
	public void handleDeletePermissionDifference(Permission obj1, Permission obj2) {
		addDifference("DELETE", obj1.isDelete(), obj2.isDelete());
	}

	@Override
	public void handleDownloadPermissionDifference(Permission obj1, Permission obj2) {
		addDifference("DOWNLOAD", obj1.isDownload(), obj2.isDownload());
	}

	@Override
	public void handleLockOrUpdatePermissionDifference(Permission obj1, Permission obj2) {
		// LOCK_OR_UPDATE is read from isCheckin.
		addDifference("LOCK_OR_UPDATE", obj1.isCheckin(), obj2.isCheckin());
	}

	@Override
	public void handleStartOrStopApprovalPermissionDifference(Permission obj1, Permission obj2) {
		addDifference("START_OR_STOP_APPROVAL", obj1.isStartStopApproval(), obj2.isStartStopApproval());
	}

	@Override
	public void handleChangeApprovalPermissionDifference(Permission obj1, Permission obj2) {
		addDifference("CHANGE_APPROVAL", obj1.isChangeApproval(), obj2.isChangeApproval());
	}

	@Override
	public void handleChangeTaskPermissionDifference(Permission obj1, Permission obj2) {
		addDifference("CHANGE_TASK", obj1.isChangeTask(), obj2.isChangeTask());
	}

	@Override
	public void handleChangeBOMPermissionDifference(Permission obj1, Permission obj2) {
		addDifference("CHANGE_BOM", obj1.isChangeBOM(), obj2.isChangeBOM());
	}

	@Override
	public void handleGroupDifference(ProjectGroupMemberPermission obj1, ProjectGroupMemberPermission obj2) {
		// The group ID comes from the member-permission object itself, not from its Permission.
		addDifference("GROUP", obj1.getGroupID(), obj2.getGroupID());
	}
}
