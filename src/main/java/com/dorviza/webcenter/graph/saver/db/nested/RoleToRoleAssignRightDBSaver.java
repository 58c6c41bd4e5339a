/*
 * Writes role-to-role assign rights from the import diff through the migration database. Inserts
 * use a new index ID from the site's generator, removals mark the row deleted by object ID, and
 * updates run the base-class onUpdate before writing the source.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.configuration.migration.db.RoleToRoleAssignRightMigrationDB;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.graph.saver.impl.RoleToRoleAssignRightSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class RoleToRoleAssignRightDBSaver extends RoleToRoleAssignRightSaver {
    @Inject
    private RoleToRoleAssignRightMigrationDB db;

    @Inject
    protected AppContext ctx;
    @Inject
    protected EventBusBean eventBus;
    @Inject
    protected Operator operator;

    /// #======================================================================
    /// # Methods
    /// #======================================================================
    @Override
    public void onInsert(RoleToRoleAssignRight data) throws Exception {
	// The ID is generated inline, one per inserted right, before the row is written.
	db.insert(ctx, ctx.getIdGenerator().getNextRoleToRoleAssignRightIndex(ctx.getSiteID()), data);
    }

    @Override
    public void onRemove(RoleToRoleAssignRight existing) throws Exception {
	// This is a soft delete keyed only by the existing right's object ID. The row stays in the
	// table.
	db.markAsDeleted(ctx, existing.getObjectID());
    }

    @Override
    public void onUpdate(RoleToRoleAssignRight source, RoleToRoleAssignRight existing) throws Exception {
	// The base-class handling runs first, then the source is written over the stored row.
	super.onUpdate(source, existing);
	db.update(ctx, source);
    }

}
