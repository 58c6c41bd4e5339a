/*
 * Persists imported roles (Group objects) through RoleMigrationDB, then saves their role-to-role
 * assign rights through the nested saver. Insert and update both call onObjectIDChange with the
 * source reference before the database write, and insert passes the newly generated group ID. When
 * an update replaces a real existing role, a change in visibility and a change in viewer workspace
 * each raise their own event. onCreate raises a group-created event.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.migration.db.RoleMigrationDB;
import com.dorviza.webcenter.eventbus.event.group.GroupEventFactory;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IRoleSaver;
import com.dorviza.webcenter.graph.saver.db.nested.RoleToRoleAssignRightDBSaver;
import com.dorviza.webcenter.src.root.Group;
import com.google.inject.Inject;

import java.util.Optional;

public class RoleDBSaver extends AbstractDBSaver<Group> implements IRoleSaver {

    @Inject
    private RoleMigrationDB db;

    @Inject
    private RoleToRoleAssignRightDBSaver assignRightSaver;

    @Override
    public Group update(EntityReference sourceReference, Group data, ImportData<Group> existing) throws Exception {
        onObjectIDChange(sourceReference, data.getObjectID(), data);
        db.update(ctx, data);
        // Placeholders are treated like new roles here: null is passed as the previous role, just
        // as insert does.
        assignRightSaver.saveRights(data, existing.isPlaceHolder() ? null : existing.getData());

        if (!existing.isPlaceHolder()) {
            if (existing.getData().getVisType() != data.getVisType()) {
                eventBus.submitEvent(GroupEventFactory.createGroupVisibilityChangedEvent(ctx, operator, existing.getData(), data, true));
            }

            // StringUtils.valueEquals compares the workspaces by value, and a difference raises
            // its own import event, separate from the visibility event.
            if (!StringUtils.valueEquals(existing.getData().getViewerWorkspace(), data.getViewerWorkspace())) {
                eventBus.submitEvent(GroupEventFactory.createRoleViewerWorkspaceChangedByImportEvent(ctx, operator, existing.getData(), data));
            }
        }
        return data;
    }

    @Override
    public Group insert(EntityReference sourceReference, Group data) throws Exception {
        String id = ctx.getIdGenerator().getNextGroupID(ctx.getSiteID());
        // The new ID reaches onObjectIDChange before db.insert stores the role under it.
        onObjectIDChange(sourceReference, id, data);
        db.insert(ctx, id, data);
        assignRightSaver.saveRights(data, null);
        return data;
    }

    @Override
    public Group insertPlaceholder(EntityReference ref, Optional<Group> sourceData) throws Exception {
        Group result = createEmpty(ref, sourceData);
        db.insert(ctx, ctx.getIdGenerator().getNextGroupID(ctx.getSiteID()), result);
        db.markAsDeleted(ctx, result.getObjectID(), false);
        return result;
    }

    @Override
    public void onCreate(Group data) {
        eventBus.submitEvent(GroupEventFactory.createGroupCreatedEvent(ctx, operator, data, true));
    }
}
