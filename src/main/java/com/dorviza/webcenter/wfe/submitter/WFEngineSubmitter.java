/*
 * Connects workflow-engine callbacks to WebCenter tasks. When a workflow starts, it resolves the
 * workflow ID to a project or task, loads the linked documents and passes them on as token data on
 * the "OK" output. When a workflow finishes, the inner observer walks the tokens to pick an exit
 * status, a task status and the produced files. The submitter then stores the report XML on the
 * task, links the files, posts an event and advances the task status. Each callback opens its own
 * EjbSetup environment and releases its connections in a finally block.
 */
package com.dorviza.webcenter.wfe.submitter;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.wfe.WFEngineTNameUtl;
import com.dorviza.webcenter.wfe.WFEngineUtl;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_ITokenDataHandler;
import com.dorviza.wf.eng.WF_ITokensIterator;
import com.dorviza.wf.eng.WF_IWorkFlowSubmitter;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.eng.WF_TWFToken;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WFEngineSubmitter implements WF_IWorkFlowSubmitter 
{
	private static Logger sLogger = LogMgr.getLogger(WFEngineSubmitter.class);
	
	/**
	 * End-state token type for an external cancel; Iter also stores it as its exit status once
	 * such a cancel is seen.
	 */
	static final String sExternalCancelEndState = "externalcancel-end-state_3456";
	
	WF_TEngine iWFEngine;
	private ProjectWcTaskMgr projectWcTaskMgr;

	public WFEngineSubmitter(WF_TEngine wfengine) 
	{
		iWFEngine = wfengine;
	}

	public WF_ITokenDataHandler getTokenDataHandler()
	{
		return new WFEngineTokenDataHandler();
	}
	
	
	/**
	 * IDs prefixed "proj." name a project, and IDs prefixed "task." or with no prefix name a task;
	 * e.g. "task.T1" gives taskID "T1", and the project is then looked up from it.
	 */
	public void HandleInputCondition(WF_TTaskExecution tskExec) 
	{
		WF_TWFToken tk = tskExec.getWFToken();
		String objectID = tskExec.getWFToken().getWFID();
		
		sLogger.log(Level.INFO, "Handling input condition of WF "+objectID);
		 
		String taskID = null;
		String projectID = null;
		if (objectID.startsWith("proj."))
			projectID = objectID.substring("proj.".length());
		else
		if (objectID.startsWith("task."))
			taskID = objectID.substring("task.".length());
		else {
			taskID = objectID;
		}

		WFEngineTokenData data = new WFEngineTokenData();
		EjbSetup _setup = new EjbSetup();
		try {
			_setup.setupEnvironment();
			_setup.setupWebCenterContext();
			// Only a task-based workflow needs its project resolved here; a "proj." workflow
			// already has it.
			if (projectID==null && taskID!=null)
				projectID = WFEngineTNameUtl.getProjectIDFromTaskID(taskID, _setup
					.getWebCenterContext());
			if (projectID != null) {
				ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
				Vector<ProjectWcTaskDocVersionView> v = new Vector<ProjectWcTaskDocVersionView>();
				// Fills v with the project's document versions, narrowed by taskID when one is
				// known; each becomes a file entry keyed by the version's object ID.
				taskMgrDB.loadTaskDocuments(_setup.getWebCenterContext(), projectID, taskID, v, null);
				for(int i=0; i<v.size(); i++) {
					ProjectWcTaskDocVersionView doc = v.get(i);
					String docname = doc.getDoc().getName();
					String docid =  doc.getDocVersion().getObjectID();
					data.addFile(docid, docname);
				}
			}

		} catch (Exception ex) {
			// Failures are only logged, so the token below still carries whatever files were
			// collected before the error.
			sLogger.log(Level.SEVERE, ex.getMessage(), ex);
		
		} finally {
			_setup.releaseConnections();
		}
		
		if (taskID!=null) data.setTaskID(taskID);
		if (projectID!=null) data.setProjectID(projectID);
		// Output is added and the token consumed on every path, so the workflow moves on even when
		// the document lookup failed.
		tskExec.addOutData("OK", data);	
		tk.setConsumed();
	}

	public void HandleOutputCondition(String wfId, WF_ITokensIterator it, ArrayList<String> okOutputs) 
	{
		sLogger.log(Level.INFO, "Handling output condition of WF "+wfId);
		 
    
    // Report is marked finished before it is logged and stored on the task.
    Document doc = iWFEngine.GetWFReport(wfId);
    doc.getDocumentElement().setAttribute("finished","1");
    
    sLogger.fine(WFEngineUtl.Node2String(doc));
    
		EjbSetup _setupUtil = new EjbSetup();
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
    
	    
	    String projectID = null;
	    String taskID = null;
	    if (wfId.startsWith("proj."))
	    	projectID = wfId.substring("proj.".length());
	    else if (wfId.startsWith("task."))
	    	taskID = wfId.substring("task.".length());
	    else {
	    	taskID = wfId;
	    }
		
			// IterateTokens feeds each token to Iter.update; the getters read the accumulated
			// result once iteration ends or is stopped by Iter's exception.
			Iter iter = new Iter();
			it.IterateTokens(iter);
			String taskStatus = iter.getTaskStatus();
			sLogger.info("Task Status: "+taskStatus);
			// Error and "OutputCondition" statuses are dropped so the status is derived from the
			// exit status below.
			if (taskStatus!=null && (taskStatus.equals("errorcontinue") || 
					taskStatus.equals("errorstop")))
			{
				taskStatus=null;
			}
			if (taskStatus != null && taskStatus.equals("OutputCondition"))
				taskStatus = null;
	
			if (taskID!=null) {
				ProjectWcTaskDB db = new ProjectWcTaskDB();
				ProjectWcTask masterTask = new ProjectWcTask();
				boolean loaded = db.load(ctx, taskID, masterTask);
				if (loaded && masterTask.isDeleted()==false) {
					String statusID = taskStatus;
					// Exit-status mapping: an external cancel gets a fixed status ID, ok or
					// warning gets the task type's completed status, anything else gets its
					// workflow-error status; a run with no matching tokens keeps Iter's default
					// "end-state-errorstop" and lands in the error branch.
					if (statusID==null)
					{
						String exitStatus = iter.getExitStatus();
						sLogger.info("Exit Status: "+exitStatus);
						if (exitStatus.equals(sExternalCancelEndState))
							statusID = "00001_0000000005";
						else
						if (exitStatus.equals("end-state-ok") ||
								exitStatus.equals("end-state-warning"))
							statusID = ProjectWcTaskMgrDB.getCompletedStatusID(ctx, masterTask.getTaskTypeID());
						else
							statusID = ProjectWcTaskMgrDB.getWFErrorStatusID(ctx, masterTask.getTaskTypeID());
					} else
					if (statusID.equals("end-state"))
						statusID = ProjectWcTaskMgrDB.getCompletedStatusID(ctx, masterTask.getTaskTypeID());
							
						 
					// Writes the chosen status into the first wf element so the stored report
					// shows it.
					NodeList wfs = doc.getDocumentElement().getElementsByTagName("wf");
					if (wfs.getLength()>0)
					{
					    Element wfEl = (Element)wfs.item(0);
					    wfEl.setAttribute("taskstatus", statusID);
					}
					masterTask.setWfReportXML(WFEngineUtl.Node2String(doc).getBytes("UTF-8"));
					try {
						getProjectWcTaskMgr().doSaveProjectWcTask(ctx, masterTask, masterTask.getProjectID(), new Operator("00001_0000000004"));
					} catch (Exception e) {
						sLogger.log(Level.SEVERE, "Something went wrong while saving the report for WF "+ masterTask.getObjectID()); 
						// Rethrowing sends control to the outer catch, which logs the report and
						// skips document linking and the status change.
						throw e;
					}
					Vector<String> docIDs = iter.getOutputFiles(); 

					// A null bus means documents are still linked but no event is posted.
					EventBusBean eventBus = LocalBeanFinder.find(EventBusBean.class); 
					if (docIDs.size()>0) {
						try {
							ProjectWcTaskMgrDB taskmgrdb = new ProjectWcTaskMgrDB();
							// Only IDs actually added are reported in the event; a failure here is
							// logged and ignored so the status change below still runs.
							Set<String> addedDocIds = taskmgrdb.addDocumentsToTask(ctx, masterTask.getProjectID(), masterTask.getObjectID(), docIDs);
							
							if(eventBus!=null && CollectionUtils.checkForValue(addedDocIds)) {
								eventBus.submitEvent(new TaskDocumentLinkedEvent(ctx, new Operator("00001_0000000004"), masterTask.getProjectID(), masterTask, addedDocIds));
							}
						} catch (Exception ex) {
							sLogger.log(Level.WARNING, "Ignored addDocumentsToTask " + docIDs + " for WF "+ masterTask.getObjectID()+" because it failed. The document(s) are probably already deleted.", ex);
						} 
					}
							
					// Advances only when the status differs, so an unchanged status triggers no
					// transition.
					if (!masterTask.getStatusID().equals(statusID)) {
						try {
							getProjectWcTaskMgr().advanceWcTaskToNewStatus(ctx, null, masterTask, statusID, true, null, null, true);
						} catch (ProjectWcTaskException ex) {
							sLogger.log(Level.SEVERE, "advanceWcTaskToNewStatus for WF "+ masterTask.getObjectID()+" failed");
							throw ex;
						}
					}
				} else {
					// Reached when the load fails or the task is deleted; nothing is updated in
					// either case.
					if (masterTask.isDeleted())
						sLogger.log(Level.WARNING, "The task was deleted, so no reason to update the task with id "+taskID);
					else
						sLogger.log(Level.WARNING, "Could not load master task with ID "+taskID);
				}
			}
		} catch (Exception ex)
		{
			sLogger.log(Level.SEVERE, ex.getMessage(), ex);
			sLogger.log(Level.SEVERE, WFEngineUtl.Node2String(doc));
		} finally 
		{
			_setupUtil.releaseConnections();
		}
	}

	public void HandleReSubmitCondition(ArrayList<WF_TWFToken> tokenLst, String[] relaunchIds) {
		// nothing to do			
	}

	/**
	 * Looks up the task named by the first wf element's id attribute and writes its current status
	 * into the report's taskstatus attribute; errors are logged and the report is left unchanged.
	 */
	public void HandleReportProduced(Document report)
	{
		NodeList wfs = report.getDocumentElement().getElementsByTagName("wf");
		if (wfs.getLength()>0)
		{
		    Element wfEl = (Element)wfs.item(0);
		    String taskId = wfEl.getAttribute("id");
		    
		    if (taskId!=null) {
		    	EjbSetup _setup = new EjbSetup();
		    	try {
		    		_setup.setupEnvironment();
		    		_setup.setupWebCenterContext();
					ProjectWcTaskDB db = new ProjectWcTaskDB();
					ProjectWcTask task = new ProjectWcTask();
					if (db.load(_setup.getWebCenterContext(), taskId, task)) {
					    wfEl.setAttribute("taskstatus", task.getStatusID());
					}
		    	} catch (Exception ex) {
					sLogger.log(Level.SEVERE, ex.getMessage(), ex);
				} finally {
					_setup.releaseConnections();
				}
		    }
		}
	}
  
	/**
	 * Token observer that accumulates the exit status, task status and output file IDs; later
	 * tokens overwrite earlier statuses. The task status is the output context definition with its
	 * last "_" suffix removed, e.g. "approved_2" gives "approved".
	 */
	private class Iter implements Observer
	{
		/**
		 * Default used when no end-state token updates it, which maps to the workflow-error
		 * status.
		 */
		String iExecutionStatus = "end-state-errorstop";
		Vector<String> iFileIDs = new Vector<String>();
		String iTaskStatus = null;
		
		String getExitStatus() {
			return iExecutionStatus;
		}
		
		String getTaskStatus() {
			return iTaskStatus;
		}
		
		Vector<String> getOutputFiles() {
			return iFileIDs;
		}
		
		@Override
		public void update(Observable src, Object o)
		{
			WF_TWFToken tk = (WF_TWFToken)o;
			String typ = tk.getPCEType();
			if ("end-state-ok".equals(typ)) 
			{
				if ((!iExecutionStatus.equals("end-state-errorstop") ||
						!iExecutionStatus.equals(sExternalCancelEndState))
						&& !tk.isImport()
				) {
					// The cast holds because getTokenDataHandler creates a
					// WFEngineTokenDataHandler.
					WFEngineTokenData data = ((WFEngineTokenDataHandler)getTokenDataHandler()).ReadTokenData(tk);
					iFileIDs.addAll(data.getFiles());
					String id = tk.getPCEOutputContextDefinition();
					id = id.substring(0,id.lastIndexOf("_"));
					iTaskStatus = id;
				}
			} else
			if ("end-state-warning".equals(typ)) 
			{
				// Warning tokens contribute files before the import check, so imported tokens add
				// files here too.
				WFEngineTokenData data = ((WFEngineTokenDataHandler)getTokenDataHandler()).ReadTokenData(tk);
				iFileIDs.addAll(data.getFiles());
				
				if ((!iExecutionStatus.equals("end-state-errorstop") ||
						!iExecutionStatus.equals(sExternalCancelEndState)
				) && !tk.isImport())
				{
					iExecutionStatus = "end-state-warning";
					String id = tk.getPCEOutputContextDefinition();
					id = id.substring(0,id.lastIndexOf("_"));
					iTaskStatus = id;
				}
			}
			else if ("end-state-errorcontinue".equals(typ)) 
			{
				if ((!iExecutionStatus.equals("end-state-errorstop") ||
						!iExecutionStatus.equals(sExternalCancelEndState))
						&& !tk.isImport()
				) {
					iExecutionStatus = "end-state-errorcontinue";
					String id = tk.getPCEOutputContextDefinition();
					id = id.substring(0,id.lastIndexOf("_"));
					iTaskStatus = id;
				}
			} else
			if ("end-state-errorstop".equals(typ)) 
			{
				if (!iExecutionStatus.equals(sExternalCancelEndState) && !tk.isImport())
				{
					String id = tk.getPCEOutputContextDefinition();
					
					if (id==null)
					{
						// A null output context is treated as an external cancel, with the same
						// fixed status as a cancel token.
						iExecutionStatus = sExternalCancelEndState;
						iTaskStatus = "00001_0000000005";
						// throwing aborts the token iteration
						throw new IndexOutOfBoundsException("stop titerate");
					}
					
					iExecutionStatus = "end-state-errorstop";
					
					
					id = id.substring(0,id.lastIndexOf("_"));
					iTaskStatus = id;
				}
			} else
			if (sExternalCancelEndState.equals(typ)) 
			{
				// Import tokens are ignored; otherwise the cancel ends the iteration, so later
				// tokens cannot change the result.
				if (!tk.isImport()) {
					iExecutionStatus = sExternalCancelEndState;
					iTaskStatus = "00001_0000000005";
					throw new IndexOutOfBoundsException("stop titerate");
				}
			}
		}
	}
	
	/**
	 * Found on first use and cached in the field for later calls on this submitter.
	 */
	private ProjectWcTaskMgr getProjectWcTaskMgr()
    {
    	if (projectWcTaskMgr==null) {
    		projectWcTaskMgr = LocalBeanFinder.find(ProjectWcTaskMgr.class);
    	}
    	return projectWcTaskMgr;
    }
}
