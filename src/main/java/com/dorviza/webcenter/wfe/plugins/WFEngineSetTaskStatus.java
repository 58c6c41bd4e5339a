/*
 * Sets the workflow status of the current task from a single parameter that holds either a status
 * ID or a status name. A name is looked up among the statuses of the task's type, and an empty
 * value or an unknown name throws. The task is saved only when its status actually changes, and
 * the save runs as an operator built from the task's creator and that creator's delegate.
 * checkParameterStringValue resolves the parameter while the node is configured, using smart names
 * when present and the "taskstatus." prefix otherwise.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusDB;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Map;
import java.util.logging.Logger;

/**
 * This class is a wf eng plugin which sets the workflow status to a task.
 */
public class WFEngineSetTaskStatus extends WFEngineAbstractTaskExecuter {
	private static final Logger log = LogMgr.getLogger(WFEngineSetTaskStatus.class);
	//IDs from parameters keys
	private static final String sTaskStatus = "task.status";

	@Override
	public String[] getParameterKeys() {
		return new String[] { sTaskStatus };
	}

	@Override
	public Object[] getParameterClasses() {
		return new Object[] { "" };
	}

	@Override
	public String[] getParameterTypes() {
		return new String[] { "TaskStatus" };
	}

	@Override
	public String getType() {
		return "settaskstatus";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Set-Workflow-Status.png";
	}

	/**
	 * Sets the status of the current task to the configured status (given as status ID or status name) and saves the task if the status changed.
	 * 
	 * @param task
	 *            WF Task Execution
	 * @throws Exception
	 *             Unknown exception
	 */
	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		String newTaskStatus = (String) getParameter(task, sTaskStatus);

		// An absent or empty status goes to the else branch and throws the same error as an
		// unknown status name.
		if (StringUtils.checkForValue(newTaskStatus)) {
			ProjectWcTask currentTask = getCurrentTask();
			String newTaskStatusId;
			// A value in ID format is used as given, without checking that it belongs to the
			// task's type.
			if (IdGenerator.isIDFormat(newTaskStatus)) {
				newTaskStatusId = newTaskStatus;
			} else {
				WcTaskTypeStatusDB wcTaskTypeStatusDB = new WcTaskTypeStatusDB();
				WcTaskTypeStatusView status = wcTaskTypeStatusDB.findStatusByTypeAndName(getWebCenterContext(), currentTask.getTaskTypeID(), newTaskStatus, true);
				// A missing view and a view without a status are both treated as an unknown name.
				if (status == null || status.getStatus() == null) {
					throw new WFEngineNodeExecutionException("wferror.taskstatusnotavailable");
				}
				newTaskStatusId = status.getStatus().getObjectID();
			}

			// Comparing IDs first skips the save, and its side effects, when the task already has
			// the target status.
			if (!currentTask.getStatusID().equals(newTaskStatusId)) {
				currentTask.setStatusID(newTaskStatusId);
				getProjectWcTaskMgr()
						.doSaveProjectWcTask(
								getWebCenterContext(),
								currentTask,
								getCurrentProjectID(),
								Operator.getOperatorFromUserAndDelegateId(currentTask.getCreatorID(), currentTask.getCreatorDelegateID()));
			}
		} else {
			throw new WFEngineNodeExecutionException("wferror.taskstatusnotavailable");
		}
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
		//check taskstatus
		if (name.equals(sTaskStatus)) {
			if (this.getSmartNameResolver().containsSmartName(value)) {
				this.resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);
			} else {
				this
						.resolveAndSetParameterValueOnly(
								nodeParameters,
								name,
								value,
								"taskstatus.",
								logger);
			}
		}
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_SetWFStatusNode";
	}

}
