/*
 * Declares one remote lookup that returns a Task for a session id and a task id.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface TaskTM
{
public static final String JNDI_NAME = "webcenter/ejb/TaskTM";

/**
 *	Finds a task by Id
 */
public Task findById( String sessionId, String taskId ) throws WebCenterRemoteException;
}
