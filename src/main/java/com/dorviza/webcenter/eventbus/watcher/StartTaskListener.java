/*
 * Starts a new project's tasks once project creation ends, then reindexes them. With a
 * task-management license, the work runs in a transaction from TransactionUtil. The project is
 * loaded, and only if it loaded, is not a template and is active are its tasks read into a list
 * and started in one call. A listener on that transaction then reindexes the project's tasks.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreationEndedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class StartTaskListener extends EventBusWatcherSpecificEvents {

	private static final Logger _logger = LogMgr.getLogger(StartTaskListener.class);

	@EJB private ProjectWcTaskMgr projectWcTaskMgr;
	@EJB private IndexModifierBean indexModifier;

	@Override
	public void onProjectCreationEndedEvent(final ProjectCreationEndedEvent event) {
		event.afterTransaction(()-> EjbSetup.withContextNoReturn((ctx, setup) -> {
			if (setup.hasTaskManagementLicense()) {
				TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
					final ProjectDB projDB = new ProjectDB();
					Project project = new Project();
					projDB.load(ctx, event.getProjectId(), project);
					if (project != null && project.isLoaded() && ! project.isTemplate() && ProjectMgrDB.isProjectActive(ctx, project, null)) {
						ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
						Vector<ProjectWcTaskView> taskViewList = new Vector<>();
						// The task load and the start both run inside wrapNoReturn, which takes a
						// lambda with no return value. The list is filled first and then handed to
						// the start call.
						WebCenterRemoteException.wrapNoReturn(() -> {
							taskMgrDB.loadProjectWcTasks(ctx, event.getProjectId(), taskViewList, null);
							projectWcTaskMgr.startListOfTasksAfterProjectCreation(ctx, taskViewList, true);
						});
					}
					// Registered whether or not any tasks were started. The reindex runs only when
					// the callback's info reports real(), and its failures are logged, not
					// rethrown.
					t.addListener(info -> {
						if (info.real()) {
							try {
								indexModifier.modifyTaskByProjId(ctx, event.getProjectId());
							} catch (Exception e) {
								_logger.log(Level.SEVERE, "ProjectMgrTMBean:startProjectTasksAfterProjectCreation", e);
							}
						}
					});
					// The transaction body returns null because it has no result.
					return null;
				});
			}
		}));
	}
}
