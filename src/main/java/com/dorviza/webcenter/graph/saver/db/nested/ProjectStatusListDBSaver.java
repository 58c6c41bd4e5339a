/*
 * Writes project status list entries from the import diff to the database. Inserts use a new index
 * ID from the site's generator, removals only mark the row deleted by object ID, and updates run
 * the base-class onUpdate before writing the source entry. saveProjectStatusList delegates to the
 * base class and returns its change flag unchanged.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.graph.saver.impl.ProjectStatusListSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectStatusesListDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class ProjectStatusListDBSaver extends ProjectStatusListSaver {
    @Inject
    protected AppContext ctx;
    @Inject
    protected EventBusBean eventBus;
    @Inject
    protected Operator operator;

    @Override
    public <T extends Project> boolean saveProjectStatusList(T project, T existing) {
	boolean changed = super.saveProjectStatusList(project, existing);

	return changed;
    }

    /// #======================================================================
    /// # Methods
    /// #======================================================================

    @Override
    public void onInsert(ProjectStatusesList data) throws Exception {
	// Each inserted entry draws its own ID from the site's generator before the row is written.
	String id = ctx.getIdGenerator().getNextProjStatusesListIndexID(ctx.getSiteID());
	projectStatusesListDB.insert(ctx, id, data);

    }

    @Override
    public void onRemove(ProjectStatusesList existing) throws Exception {
	projectStatusesListDB.markAsDeleted(ctx, existing.getObjectID());

    }

    @Override
    public void onUpdate(ProjectStatusesList source, ProjectStatusesList existing) throws Exception {
	// The base-class handling of the pair runs before the source entry is written, so the database
	// write comes last.
	super.onUpdate(source, existing);

	projectStatusesListDB.update(ctx, source);
    }

    /// #======================================================================
    /// # Helper
    /// #======================================================================

    @Inject
    private ProjectStatusesListDB projectStatusesListDB;

}
