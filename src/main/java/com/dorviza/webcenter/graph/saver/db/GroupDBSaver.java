/*
 * Saves imported groups to the database, syncs their flexible admin rights and posts group events.
 * Update writes the row, syncs rights, and posts a visibility event only when a real existing
 * group changed visibility. Insert draws a new group ID from the site's generator. Placeholders
 * are inserted and then marked as deleted.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.configuration.migration.db.GroupMigrationDB;
import com.dorviza.webcenter.eventbus.event.group.GroupEventFactory;
import com.dorviza.webcenter.eventbus.event.group.GroupFlexibleAdminRightChangedEvent;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IGroupSaver;
import com.dorviza.webcenter.src.root.Group;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class GroupDBSaver extends AbstractDBSaver<Group> implements IGroupSaver {

    @Inject
    private GroupMigrationDB db;

    @Inject
    private GroupFlexibleAdminRightDB groupFlexibleAdminRightDB;

    @Override
    public Group update(Group data, ImportData<Group> existing) throws Exception {
        db.update(ctx, data);
        // The rights comparison uses the existing data even for a placeholder.
        updateFlexibleAdminRights(data, existing.getData());
        // A placeholder has no real prior visibility, so no visibility changed event is posted for
        // it.
        if (!existing.isPlaceHolder() && existing.getData().getVisType() != data.getVisType()) {
            eventBus.submitEvent(GroupEventFactory.createGroupVisibilityChangedEvent(ctx, operator, existing.getData(), data, true));
        }
        return data;
    }

    @Override
    public Group insert(Group data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getNextGroupID(ctx.getSiteID()), data);
        updateFlexibleAdminRights(data, null);
        return data;
    }

    @Override
    public Group insertPlaceholder(EntityReference ref, Optional<Group> sourceData) throws Exception {
        Group result = createEmpty(ref, sourceData);
        // The placeholder gets a real ID so references can point to it, then is marked as deleted
        // straight after the insert.
        db.insert(ctx, ctx.getIdGenerator().getNextGroupID(ctx.getSiteID()), result);
        db.markAsDeleted(ctx, result.getObjectID(), false);
        return result;
    }

    @Override
    public void onCreate(Group data) {
        eventBus.submitEvent(GroupEventFactory.createGroupCreatedEvent(ctx, operator, data, true));
    }

    /**
     * Rights are written and a change event is posted only when the set of rights differs; with no
     * existing group the comparison is against an empty set, so a new group with no rights writes
     * nothing.
     */
    private void updateFlexibleAdminRights(Group data, Group existing) throws SQLException {
        // the built-in group with this fixed ID is skipped
        if ("00001_0000000001".equals(data.getObjectID())) return;
        // Using sets makes the comparison ignore order and duplicates.
        Set<FlexibleAdminRight> sourceRights = new HashSet<>(EntityTypes.group.safeCastResolved(data).getAdminRights());
        Set<FlexibleAdminRight> existingRights = existing != null
                ? new HashSet<>(EntityTypes.group.safeCastResolved(existing).getAdminRights()) :
                Collections.emptySet();
        if (!Objects.equals(sourceRights, existingRights)) {
            // The full source set replaces the group's stored rights, and the event carries both
            // the old and new sets.
            groupFlexibleAdminRightDB.updateForGroup(ctx, data.getObjectID(), sourceRights);
            eventBus.submitEvent(new GroupFlexibleAdminRightChangedEvent(ctx, operator, data, existingRights, sourceRights, true));
        }
    }

}
