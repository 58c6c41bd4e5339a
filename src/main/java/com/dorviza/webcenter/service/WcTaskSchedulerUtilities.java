package com.dorviza.webcenter.service;

import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskStub;

/**
 * Checks shared by the task scheduler on tasks and on their queue stubs.
 */
public final class WcTaskSchedulerUtilities
{
	private WcTaskSchedulerUtilities()
	{
	}

	/**
	 * @param task the checked task
	 * @return true if the task is started when its predecessors complete, not at a time
	 */
	public static boolean isTaskWaitingJustForPredecessors(ProjectWcTask task)
	{
		return isTaskWaitingJustForPredecessors(new ProjectWcTaskStub(task));
	}

	/**
	 * @param task the checked task stub
	 * @return true if the task is started when its predecessors complete, not at a time
	 */
	public static boolean isTaskWaitingJustForPredecessors(ProjectWcTaskStub task)
	{
		return task.isWaiting();
	}
}
