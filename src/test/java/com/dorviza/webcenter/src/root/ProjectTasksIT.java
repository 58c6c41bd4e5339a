package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.renderfw.editing.EditDelta;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The project tasks and task types job with ADMIN's session: without the task-management licence
 * creating a task type, creating a task in a project, assigning it, completing it and listing the
 * project's tasks all reach the licence check, which refuses them (NO_BASIC_TASK_MGMNT_LICENSE); a task
 * created from the results form is refused too, and the refusal names the form's creation delta.
 */
class ProjectTasksIT {

	@Test
	void taskCallsReachTheLicenceCheck() throws Exception {
		String key = AdminLogin.key();
		ProjectWcTaskMgrTM tasks = RemoteBeanFinder.findException(ProjectWcTaskMgrTM.class);
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		String admin = users.findByUsername(key, "ADMIN").getObjectID();
		String prefix = "TASKJOB" + System.nanoTime();
		Project project = RemoteBeanFinder.findException(ProjectTM.class).save(key, ProjectsIT.project(prefix, admin));
		User assignee = users.save(key, UsersIT.user(prefix + "U"));

		WcTaskType type = new WcTaskType();
		type.setTaskTypeName(prefix + "TYPE");
		refusedForLicence(() -> tasks.saveTaskType(key, type));

		ProjectWcTask task = new ProjectWcTask();
		task.setProjectID(project.getObjectID());
		task.setName(prefix + "TASK");
		task.setOwner(admin, false);
		refusedForLicence(() -> tasks.save(key, task));
		task.setOwner(assignee.getObjectID(), false);
		refusedForLicence(() -> tasks.save(key, task));
		task.setStatusID(ProjectWcTask.COMPLETED_STATUS_ID);
		refusedForLicence(() -> tasks.save(key, task));

		refusedForLicence(() -> tasks.loadProjectWcTasksWithDocuments(key, project.getObjectID(), new Vector<>(), null));

		String newTask = RFDataObjectTypeEnum.TASKS.toTypedId("{\"contextUid\":\"" + project.getObjectID() + "\",\"taskTypeUid\":\"00001_0000000001\"}");
		assertEquals(List.of("0"), RemoteBeanFinder.findException(RenderFrameworkDataApi.class).saveForm(key,
				new EditFormSubmit(List.of(new EditDelta(newTask, "CREATE", "{}", 0)), false), 0).getErrors().values().stream().flatMap(Collection::stream).toList());
	}

	private static void refusedForLicence(Executable call) {
		assertEquals("NO_BASIC_TASK_MGMNT_LICENSE", assertThrows(WebCenterRemoteException.class, call).getErrorCode());
	}
}
