/*
 * Adds and updates project entries in the search index after project creation ends or a project is
 * modified, skipping templates in both cases. Work runs through afterTransaction with an
 * AppContext from EjbSetup. Any exception, including one from the template check, is logged with
 * the project id rather than rethrown.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.project.ProjectCreationEndedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectModifiedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name="ProjectIndexListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectIndexListener extends EventBusWatcherSpecificEvents {
	private static final Logger logger = LogMgr.getLogger(ProjectIndexListener.class);
	public static final String JNDI_NAME = "ProjectIndexListener";
	@EJB private IndexModifierBean _indexModifier;

	@Override
	public void onProjectCreationEndedEvent(final ProjectCreationEndedEvent event) {
		event.afterTransaction(()-> EjbSetup.withContextNoReturn(ctx -> {
			try {
				if (new ProjectDB().isTemplate(ctx, event.getProjectId()) == false) {
					// The project entry is added before its tasks are indexed.
					_indexModifier.addProject(ctx,event.getProjectId(), true);
					_indexModifier.addTaskByProjId(ctx, event.getProjectId());
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "ProjectIndexListener::onProjectCreationEndedEvent for projectID:" + event.getProjectId(), e);
			}
		}));
	}

	@Override
	public void onProjectModifiedEvent(final ProjectModifiedEvent event) {
		event.afterTransaction(()-> EjbSetup.withContextNoReturn(ctx -> {

			try {
				if (new ProjectDB().isTemplate(ctx, event.getProjectId()) == false) {
					// The second argument is true when the name or the permissions changed. A
					// permission-only change passes true but skips the relations update, which
					// runs only on a name change.
					_indexModifier.updateProject(event.getProjectId(), event.isProjectNameChanged() || event.isProjectPermissionChanged());
					if (event.isProjectNameChanged()) {
						_indexModifier.updateProjectRelationsInIndex(ctx, event.getProjectId());
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "ProjectIndexListener::onProjectModifiedEvent for projectID:" + event.getProjectId(), e);
			}
		}));
	}
}
