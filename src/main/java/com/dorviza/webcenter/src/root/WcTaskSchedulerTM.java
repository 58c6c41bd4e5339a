/*
 * Declares task-scheduling calls over ProjectWcTask objects, loaded by an id string and passed
 * back to start or complete calls; every call declares the unchecked jakarta.ejb.EJBException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.ProjectWcTaskException;

import java.util.Vector;

public interface WcTaskSchedulerTM {
	final static String JNDI_NAME = "webcenter/ejb/WcTaskSchedulerTM";

	/**
	 * Raw Vector, so callers must cast its elements.
	 */
	public Vector getStartQueue(String session_id) throws jakarta.ejb.EJBException;
	public ProjectWcTask loadTaskByID(String taskID) throws jakarta.ejb.EJBException;
	public boolean startTask(ProjectWcTask pwctask) throws jakarta.ejb.EJBException;
	public boolean completeTask(ProjectWcTask pwctask) throws ProjectWcTaskException, jakarta.ejb.EJBException;

	public Vector<ProjectWcTask> loadTaskSuccessors( String taskID ) throws jakarta.ejb.EJBException;
}
