/*
 * Contract for to-do data: paged to-do lists as XML or JSON strings, counts of approvals and tasks
 * still to do, and two deprecated loaders for SDK callers. The second of those takes both a short
 * ascending and a boolean orderAscending.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;

/**
 * This class retrieves My Work data
 * */
public interface MyWorkTM 
{
	public static final String JNDI_NAME= "webcenter/ejb/MyWorkTM";
	
  /**
   * List loaders page with startIndex and pageSize and declare no checked exception; only this XML
   * form has includeFields.
   */
  public String loadUserToDoListXML(String sessionKey, final String projectId, final String startDate, final short filter, short sort, boolean ascending, boolean showCompleted, int startIndex, int pageSize, boolean includeFields);
  public String loadUserToDoListJSON(String sessionKey, final String projectId, final String startDate, final short filter, short sort, boolean ascending, boolean showCompleted, int startIndex, int pageSize);  
  /**
   * The count methods throw WebCenterRemoteException; this one takes taskState as a short, while
   * loadProjectWCTasksTodoCount takes an int.
   */
  public int loadAmountOfToDoApprovals(final String sessionKey, String projectID, short taskState, boolean ascending) throws WebCenterRemoteException;
  public int loadProjectWCTasksTodoCount(final String sessionKey, String userId, boolean ascending, boolean onlyMyTasks, int taskState) throws WebCenterRemoteException;
  
  /**
   * Returns typed views rather than serialised text, and takes a traceKey but no paging arguments.
   */
  @Deprecated
  public List<UserToDoView> loadApproverToDoListForSDK(String sessionKey, String traceKey, short filter, short sort, boolean ascending);
  
  /**
   * Returns a list of ProjectWcTaskView objects.
   * 
   * @deprecated Use only for SDK compatibility
   */
  @Deprecated
  public Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoSortedListForSDK(String sessionKey, String projectID, short sort, short ascending, boolean orderAscending, int taskState, boolean includeFields);
 
}
