/*
 * Declares the link between projects and workflow connections: submitting a project to a
 * connection, reading and saving a project's ProjectWorkflow, listing the projects of a
 * connection, and holding and flushing a project's exports. Every method takes the session id
 * first and can throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface ConnectionTM {

  static final String JNDI_NAME = "webcenter/ejb/ConnectionTM";
  
  public void submitProjectToWorkflow(String sessionId, String projectId, boolean doForce, String connectionId) throws WebCenterRemoteException;
  
  public Vector<ProjectWorkflow> getProjectsByWorkflowConnection(String sessionId, String connectionId) throws WebCenterRemoteException;
           
  public ProjectWorkflow getProjectWorkflowConnection(String sessionId, String projectId) throws WebCenterRemoteException;
  
  public ProjectWorkflow saveProjectWorkflowConnection(String sessionId, ProjectWorkflow projectToWorkflow) throws WebCenterRemoteException;
    
  public void flushProjectExports(String sessionId, String projectId) throws WebCenterRemoteException;
  
  public void startHoldingProjectExports(String sessionId, String projectId) throws WebCenterRemoteException;
  
}
