/*
 * Stores imported workspaces through WorkspaceDB and submits no events. Updates write the incoming
 * data as it is, while inserts and placeholders take a fresh workspace ID from the site's ID
 * generator.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IWorkspaceSaver;
import com.dorviza.webcenter.viewer.Workspace;
import com.dorviza.webcenter.viewer.WorkspaceDB;
import com.google.inject.Inject;

import java.util.Optional;

public class WorkspaceDBSaver extends AbstractDBSaver<Workspace> implements IWorkspaceSaver {
    
    @Inject
    private WorkspaceDB db;
    
    
    @Override
    public Workspace update(Workspace data, ImportData<Workspace> existing) throws Exception {
        // The existing import data is not consulted, so the incoming workspace simply overwrites
        // the stored row.
        db.update(ctx, data);
        return data;
    }
    
    
    @Override
    public Workspace insert(Workspace data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getNextWorkspaceID(ctx.getSiteID()), data);
        return data;
    }
    
    
    @Override
    public Workspace insertPlaceholder(EntityReference ref, Optional<Workspace> sourceData) throws Exception {
        Workspace data = createEmpty(ref, sourceData);
        db.insert(ctx, ctx.getIdGenerator().getNextWorkspaceID(ctx.getSiteID()), data);
        // The placeholder is inserted and then flagged deleted, keeping an ID others can refer to
        // until a real import fills it.
        db.markAsDeleted(ctx, data.getObjectID());
        return data;
    }
}
