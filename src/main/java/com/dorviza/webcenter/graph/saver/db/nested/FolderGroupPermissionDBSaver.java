/*
 * Persists imported folder group permissions and records the changes in the audit trail. An update
 * writes the source permission and always logs the change. A removal soft-deletes the record and
 * logs only when the removed permission differs from the project's source permission. An insert
 * stores the record under a new site ID and logs only when a project permission exists and
 * differs. Logging resolves the member through the import mapping, and an event is submitted only
 * when that member resolves.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.diff.result.FolderGroupPermissionRecord;
import com.dorviza.webcenter.graph.saver.impl.FolderGroupPermissionSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderGroupPermissionDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.util.Optional;

public class FolderGroupPermissionDBSaver extends FolderGroupPermissionSaver {
    @Inject
    protected AppContext ctx;
    @Inject
    protected EventBusBean eventBus;
    @Inject
    protected Operator operator;

    @Inject
    DependencyImporter importer;

    @Inject
    FolderGroupPermissionDB folderPermissionDB;

    public void onUpdate(FolderGroupPermissionRecord source, FolderGroupPermissionRecord existing) throws Exception{
        folderPermissionDB.update(ctx, source.getPermission());
        // The change is logged even when the old and new permissions are equal. The new value is
        // the source record's permission, and the old value is the existing record's.
        showPermissionAuditTrail(existing.getMember(), source.getPermission(), source.getPermission().getPerm(), existing.getPermission().getPerm());
    }


    public void onRemove(FolderGroupPermissionRecord existing, Permission sourceProjectPermission) throws Exception {
        folderPermissionDB.markAsDeleted(ctx, existing.getPermission().getObjectID());
        // The comparison is between the project permission passed in and the removed folder
        // permission. The event then shows the project permission as the new value.
        if (!Permission.isPermissionsEqual(sourceProjectPermission, existing.getPermission().getPerm())) {
            showPermissionAuditTrail(existing.getMember(), existing.getPermission(), sourceProjectPermission, existing.getPermission().getPerm());
        }
    }

    public void onInsert(FolderGroupPermissionRecord data, Optional<Permission> existingProjectPermission) throws Exception {
        folderPermissionDB.insert(ctx, ctx.getIdGenerator().getNextFolderGroupPermissionID(ctx.getSiteID()), data.getPermission());
        // With no project permission supplied, the insert is not logged. Otherwise the project
        // permission is the old value and the inserted permission is the new one.
        existingProjectPermission.ifPresent(p->{
            if (!Permission.isPermissionsEqual(p, data.getPermission().getPerm())) {
                showPermissionAuditTrail(data.getMember(), data.getPermission(), data.getPermission().getPerm(), p);
            }

        });
    }

    /**
     * looks up the needed Ids so that the information required for the audit trail is established.
     */
    private void showPermissionAuditTrail(ProjectGroupMember member, FolderGroupPermission permission, Permission newPerm, Permission oldPerm) {

        // The member ID is tried first as a group and then as a role. Because orElse evaluates its
        // argument eagerly, the role lookup runs even when the group mapping is found.
        ImportData<Group> group = importer.tryGetTargetObject(EntityTypes.group, member.getGroupMemberID()).orElse(
                    importer.tryGetTargetObject(EntityTypes.role, member.getGroupMemberID()).orElse(null)
        );
        // When the member maps to neither a group nor a role, no audit event is submitted.
        if (group != null) {
            MemberPermissionsChangedEvent event = new GroupMemberPermissionsChangedByImportEvent(ctx, operator, permission.getProjectID(), group.getData(), oldPerm, newPerm);
            // A role is attached only when the member has a role ID value and that ID maps to a
            // target role.
            if (StringUtils.checkForValue(member.getRoleID())) {
                importer.tryGetTargetObject(EntityTypes.role, member.getRoleID())
                        .map(ImportData::getData)
                        .ifPresent(event::setRole);
            }
            // The folder is optional. An unmapped folder ID leaves the event without a folder.
            final Folder folder = importer.tryGetTargetObject(EntityTypes.folder, permission.getFolderID())
                    .map(ImportData::getData)
                            .orElse(null);
            if (folder != null) {
                event.setFolder(folder);
            }

            eventBus.submitEvent(event);
        }
    }

}
