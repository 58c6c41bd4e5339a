/*
 * Compares the permissions one project member has in the source and in the target, with one report
 * key per permission flag plus the member's user ID. Most flag handlers receive the Permission
 * objects of the two sides and read the same boolean from each. Only handleUserDifference receives
 * the whole ProjectUserMemberPermission and compares the member itself.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ProjectUserPermissionComparator;
import com.dorviza.webcenter.comparator.data.ProjectUserMemberPermission;
import com.dorviza.webcenter.src.root.Permission;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class ProjectUserPermissionComparison extends ConfigComparison<ProjectUserMemberPermission>
        implements ProjectUserPermissionComparator {

    /**
     * These are the keys for the permission flags, and each flag handler below writes exactly one
     * of them.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[] { "VIEW", "ADD",
            "CHANGE_PROPERTIES", "DELETE", "DOWNLOAD", "LOCK_OR_UPDATE", "CHANGE_APPROVAL", "START_OR_STOP_APPROVAL",
            "CHANGE_TASK", "CHANGE_BOM" });

    /**
     * Protected, so only this package or subclasses create these comparisons.
     */
    protected ProjectUserPermissionComparison(
            ProjectUserMemberPermission source,
            ProjectUserMemberPermission target) {
        super(source, target);
    }

    @Override
    public void handleViewPermissionDifference(
            Permission obj1,
            Permission obj2) {
        addDifference("VIEW", obj1.isView(), obj2.isView());
    }

    @Override
    public void handleAddPermissionDifference(
            Permission obj1,
            Permission obj2) {
        addDifference("ADD", obj1.isAdd(), obj2.isAdd());
    }

    @Override
    public void handleChangePropertiesPermissionDifference(
            Permission obj1,
            Permission obj2) {
        // The report key does not match the getter name: CHANGE_PROPERTIES is read from isUpdate,
        // so changing either side of this mapping changes what the column means.
        addDifference("CHANGE_PROPERTIES", obj1.isUpdate(), obj2.isUpdate());
    }

    @Override
    public void handleDeletePermissionDifference(
            Permission obj1,
            Permission obj2) {
        addDifference("DELETE", obj1.isDelete(), obj2.isDelete());
    }

    @Override
    public void handleDownloadPermissionDifference(
            Permission obj1,
            Permission obj2) {
        addDifference("DOWNLOAD", obj1.isDownload(), obj2.isDownload());
    }

    @Override
    public void handleLockOrUpdatePermissionDifference(
            Permission obj1,
            Permission obj2) {
        // LOCK_OR_UPDATE is read from isCheckin, another key whose name differs from its getter.
        addDifference("LOCK_OR_UPDATE", obj1.isCheckin(), obj2.isCheckin());
    }

    @Override
    public void handleStartOrStopApprovalPermissionDifference(
            Permission obj1,
            Permission obj2) {
        addDifference("START_OR_STOP_APPROVAL", obj1.isStartStopApproval(), obj2.isStartStopApproval());
    }

    @Override
    public void handleChangeApprovalPermissionDifference(
            Permission obj1,
            Permission obj2) {
        addDifference("CHANGE_APPROVAL", obj1.isChangeApproval(), obj2.isChangeApproval());
    }

    @Override
    public void handleChangeTaskPermissionDifference(
            Permission obj1,
            Permission obj2) {
        addDifference("CHANGE_TASK", obj1.isChangeTask(), obj2.isChangeTask());
    }

    @Override
    public void handleChangeBOMPermissionDifference(
            Permission obj1,
            Permission obj2) {
        addDifference("CHANGE_BOM", obj1.isChangeBOM(), obj2.isChangeBOM());
    }

    @Override
    public void handleUserDifference(
            ProjectUserMemberPermission obj1,
            ProjectUserMemberPermission obj2) {
        // Members are compared by user ID, taken from the member objects rather than from their
        // Permission.
        addDifference("USER", obj1.getUserID(), obj2.getUserID());
    }

}
