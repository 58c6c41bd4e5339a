/*
 * Writes project-workflow connections from the import diff to the database. Inserts use a new
 * connection index ID from the site's generator, and updates run the base-class onUpdate and then
 * write the source. A removal does not delete a row: after the base-class onRemove, the existing
 * object is written back through update.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.graph.saver.impl.ProjectWorkflowConnectionSaver;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class ProjectWorkflowConnectionDBSaver extends ProjectWorkflowConnectionSaver {
    @Inject
    private ProjectWorkflowDB db;
    @Inject
    protected AppContext ctx;

    /// #======================================================================
    /// # Methods
    /// #======================================================================

    @Override
    public void onInsert(ProjectWorkflow data) throws Exception {
	String id = ctx.getIdGenerator().getNextProjectWFConnectionIndex(ctx.getSiteID());

	db.insert(ctx, id, data);
    }

    @Override
    public void onUpdate(ProjectWorkflow source, ProjectWorkflow existing) throws Exception {
	// The base-class handling of the pair runs before the row is written.
	super.onUpdate(source, existing);

	db.update(ctx, source);
    }

    @Override
    public void onRemove(ProjectWorkflow existing) throws Exception {
	super.onRemove(existing);

	// The removal is stored by updating the existing object, with whatever state it has after
	// super.onRemove, rather than by deleting it.
	db.update(ctx, existing);
    }

}
