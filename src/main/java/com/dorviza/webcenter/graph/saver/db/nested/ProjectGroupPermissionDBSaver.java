/*
 * Writes project group permission records found by the import diff to the database, and for
 * updates and removals also submits a permission-changed event. onInsert stores the permission
 * under a new ID from the site's ID generator and fires no event. onUpdate writes the source
 * permission, and onRemove marks the existing row deleted. Both then pass the member and the new
 * and old Permission values to showPermissionAuditTrail, which builds the event only when the
 * member's group or role is among the importer's target objects.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.diff.result.ProjectGroupPermissionRecord;
import com.dorviza.webcenter.graph.saver.impl.ProjectGroupPermissionSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectGroupPermissionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class ProjectGroupPermissionDBSaver extends ProjectGroupPermissionSaver {
    @Inject
    protected AppContext ctx;
    @Inject
    protected EventBusBean eventBus;
    @Inject
    protected Operator operator;

    @Inject
    DependencyImporter importer;

    @Inject
    ProjectGroupPermissionDB permissionDb;

    /// #======================================================================
    /// # Methods
    /// #======================================================================

    @Override
    public void onUpdate(ProjectGroupPermissionRecord source, ProjectGroupPermissionRecord existing) throws Exception {
	permissionDb.update(ctx, source.getPermission());
	// The member and the old value come from the existing record, and the new value comes from the
	// source record.
	showPermissionAuditTrail(existing.getMember(), source.getPermission(), source.getPermission().getPerm(), existing.getPermission().getPerm());
    }

    @Override
    public void onRemove(ProjectGroupPermissionRecord existing) throws Exception {
	permissionDb.markAsDeleted(ctx, existing.getPermission().getObjectID());
	// A removal is reported with a freshly constructed Permission as the new value and the stored
	// permission as the old one.
	showPermissionAuditTrail(existing.getMember(), existing.getPermission(), new Permission(), existing.getPermission().getPerm());
    }

    @Override
    public void onInsert(ProjectGroupPermissionRecord data) throws Exception {
	permissionDb.insert(ctx, ctx.getIdGenerator().getNextProjectGroupPermissionID(ctx.getSiteID()), data.getPermission());
    }

    /**
     * Fire an audit trail event if the group or role of the member is found in the importer.
     */
    @SuppressWarnings("unchecked")
    private void showPermissionAuditTrail(ProjectGroupMember member, ProjectGroupPermission permission, Permission newPerm, Permission oldPerm) {
	// The member's group member ID is looked up first as a group and then as a role. The inner
	// orElse argument is evaluated eagerly, so the role lookup runs even when the group is found.
	// If neither is found, no event is submitted.
	ImportData<Group> group = importer.tryGetTargetObject(EntityTypes.group, member.getGroupMemberID())
	    .orElse(importer.tryGetTargetObject(EntityTypes.role, member.getGroupMemberID()).orElse(null));

	if (group != null) {
	    MemberPermissionsChangedEvent event = new GroupMemberPermissionsChangedByImportEvent(ctx, operator, permission.getProjectID(), group.getData(), oldPerm, newPerm);

	    // The event gets a role only when checkForValue accepts the member's role ID and that role
	    // is among the imported targets. Otherwise the event is submitted without one.
	    if (StringUtils.checkForValue(member.getRoleID())) {
		importer.tryGetTargetObject(EntityTypes.role, member.getRoleID()).map(ImportData::getData).ifPresent(event::setRole);
	    }

	    eventBus.submitEvent(event);
	}

    }

}
