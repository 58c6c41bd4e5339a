package com.dorviza.webcenter.search;

import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Task search results. All four containers start empty, and each setter swaps in the given
 * reference, so passing null makes the matching getter return null.
 */
public class WcTaskSearchResultData extends BaseSearchResultData implements Serializable {
	
	/**
	 * <code>UID</code> - Serial ID. 
	 */
	private static final long serialVersionUID = 4174750597324727738L;
	/**
	 * <code>tasksInfo</code> - Hashtable of Task ID and the coresponding ProjectWcTaskView object. <br>
	 */
	private Hashtable<String, ProjectWcTaskView> tasksInfo = new Hashtable<String, ProjectWcTaskView>();
	/**
	 * <code>statusInfo</code> - Hashtable of StatusID and the corresponding WCStatusObject. <br>
	 */
	private Hashtable<String, WcStatus> statusInfo = new Hashtable<String, WcStatus>();
	/**
	 * <code>allTaskDocuments</code> - Vector of Vector of ProjectWcTaskDocVersionView.
	 */
	private Vector<Vector<ProjectWcTaskDocVersionView>> allTaskDocuments = new Vector<Vector<ProjectWcTaskDocVersionView>>(5,5);
	/**
	 * <code>taskTypeList</code> - Vector of task types.
	 */
	private Vector<WcTaskTypeView> taskTypeList = new Vector<WcTaskTypeView>();
	
	/**
	 * setTasksInfo method, set the tasks info
	 * 
	 * @param tasksInfo
	 */
	public void setTasksInfo(Hashtable<String, ProjectWcTaskView> tasksInfo){
		// Keyed by task ID. The table is shared with the caller, not copied.
		this.tasksInfo = tasksInfo;
	}
	
	/**
	 * getTasksInfo method, fetches the tasks info
	 * 
	 * @return Hashtable
	 */
	public Hashtable<String, ProjectWcTaskView> getTasksInfo(){
		return tasksInfo ;
	}

	/**
	 * setStatusInfo method, set the status info
	 * 
	 * @param statusInfo
	 */
	public void setStatusInfo(Hashtable<String, WcStatus> statusInfo){
		// Keyed by status ID and shared with the caller in the same way.
		this.statusInfo = statusInfo;
	}
	
	/**
	 * getStatusInfo method, fetches the status info.
	 * 
	 * @return Hashtable
	 */
	public Hashtable<String, WcStatus> getStatusInfo(){
		return statusInfo ;
	}
	
	/**
	 * setAllTaskDocuments method, set all the task documents.
	 * 
	 * @param allTaskDocuments
	 */
	public void setAllTaskDocuments(Vector<Vector<ProjectWcTaskDocVersionView>> allTaskDocuments){
		this.allTaskDocuments = allTaskDocuments;
	}
	
	/**
	 * getAllTaskDocuments methods, fetches all the task documents.
	 * 
	 * @return Vector
	 */
	public Vector<Vector<ProjectWcTaskDocVersionView>> getAllTaskDocuments(){
		// Returns the live Vector, so changes made by the caller show through here.
		return allTaskDocuments ;
	}
	
	/**
	 * setTaskTypeList method, set the task type list.
	 * 
	 * @param TaskType
	 */
	public void setTaskTypeList(Vector<WcTaskTypeView> TaskType){
		this.taskTypeList = TaskType;
	}
	
	/**
	 * getTaskTypeList method, fetches the task type list.
	 * 
	 * @return Vector
	 */
	public Vector<WcTaskTypeView> getTaskTypeList(){
		return taskTypeList ;
	}

}
