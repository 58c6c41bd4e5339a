/*
 * Stands alone rather than extending ConfigurationComparator, so its entry point is
 * comparePermissions, not compare; the ten flag checks run in a fixed order and any number of
 * handlers can fire in one call.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.Permission;

/**
 * Compares the permission flags of two members and reports each flag that differs through its
 * own handler.
 */
public interface PermissionComparator {

	/**
	 * Both arguments must be non-null, since the first check calls isView on each without a guard.
	 */
	default void comparePermissions(Permission obj1, Permission obj2) {
		if (obj1.isView() != obj2.isView()) {
			handleViewPermissionDifference(obj1, obj2);
		}
		if (obj1.isAdd() != obj2.isAdd()) {
			handleAddPermissionDifference(obj1, obj2);
		}
		// Handler names do not all match the flags: a difference in isUpdate goes to
		// handleChangePropertiesPermissionDifference, so look up handlers by this mapping rather
		// than by name.
		if (obj1.isUpdate() != obj2.isUpdate()) {
			handleChangePropertiesPermissionDifference(obj1, obj2);
		}
		if (obj1.isDelete() != obj2.isDelete()) {
			handleDeletePermissionDifference(obj1, obj2);
		}
		if (obj1.isDownload() != obj2.isDownload()) {
			handleDownloadPermissionDifference(obj1, obj2);
		}
		// Likewise, a difference in isCheckin is reported through
		// handleLockOrUpdatePermissionDifference.
		if (obj1.isCheckin() != obj2.isCheckin()) {
			handleLockOrUpdatePermissionDifference(obj1, obj2);
		}
		if (obj1.isStartStopApproval() != obj2.isStartStopApproval()) {
			handleStartOrStopApprovalPermissionDifference(obj1, obj2);
		}
		if (obj1.isChangeApproval() != obj2.isChangeApproval()) {
			handleChangeApprovalPermissionDifference(obj1, obj2);
		}
		if (obj1.isChangeTask() != obj2.isChangeTask()) {
			handleChangeTaskPermissionDifference(obj1, obj2);
		}
		if (obj1.isChangeBOM() != obj2.isChangeBOM()) {
			handleChangeBOMPermissionDifference(obj1, obj2);
		}
	}

	void handleViewPermissionDifference(Permission obj1, Permission obj2);

	void handleAddPermissionDifference(Permission obj1, Permission obj2);

	void handleChangePropertiesPermissionDifference(Permission obj1, Permission obj2);

	void handleDeletePermissionDifference(Permission obj1, Permission obj2);

	void handleDownloadPermissionDifference(Permission obj1, Permission obj2);

	void handleLockOrUpdatePermissionDifference(Permission obj1, Permission obj2);

	void handleStartOrStopApprovalPermissionDifference(Permission obj1, Permission obj2);

	void handleChangeApprovalPermissionDifference(Permission obj1, Permission obj2);

	void handleChangeTaskPermissionDifference(Permission obj1, Permission obj2);

	void handleChangeBOMPermissionDifference(Permission obj1, Permission obj2);
}
