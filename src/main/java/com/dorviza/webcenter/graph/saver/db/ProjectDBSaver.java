/*
 * Saves imported projects on top of GenericProjectDBSaver, adding placeholder creation and a
 * search index refresh after each create or update. A placeholder gets the operator as its
 * creator, is written with a minimal insert under a new project ID through the inherited db, and
 * is then marked deleted. The index refresh covers the project and then its tasks.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.saver.IProjectSaver;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.Project;
import com.google.inject.Inject;

import java.util.Optional;
import java.util.logging.Logger;

public class ProjectDBSaver extends GenericProjectDBSaver<Project> implements IProjectSaver {

    private static final Logger _logger = LogMgr.getLogger(ProjectDBSaver.class);
    
    @Inject
    private IndexModifierBean indexModifier;

    @Override
    public Project insertPlaceholder(EntityReference ref, Optional<Project> sourceData) throws Exception {
        final Project project = createEmpty(ref, sourceData);
        project.setCreatorID(operator.getUserID());
        db.minimalInsert(ctx, ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()), project);
        db.markAsDeleted(ctx, project.getObjectID());
        return project;
    }

    @Override
    public void onCreate(Project data) {
        updateSearchIndex(data);
    }

    @Override
    public void onUpdate(Project data, Project existingData) {
        updateSearchIndex(data);
    }

	/**
	 * Indexing errors are logged at severe level and swallowed, so a failed refresh never fails
	 * the save. A failure in the project update skips the task update.
	 */
	private void updateSearchIndex(Project data) {
		try {
			indexModifier.updateProject(ctx, data.getObjectID(), false, false);
			indexModifier.modifyTaskByProjId(ctx, data.getObjectID());
		} catch (Exception e) {
			_logger.severe(e.getMessage());
		}
	}

}
