/*
 * Contract for list-style group and role queries: loading groups or roles by criteria, by
 * visibility to a user, through string filters with paging values, by modification time or
 * emptiness, plus project lookups and a visibility check. Every method takes the session ID first.
 * Most declare WebCenterRemoteException, but loadAllGroups and the two filter-based loaders
 * declare no checked exception.
 */
package com.dorviza.webcenter.src.root.group;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public interface GroupMgrTM
{
  public final static String JNDI_NAME = "GroupMgrTM";
  
  public Vector<Group> loadList(String sessionID, Vector<Criteria> searchVec) throws WebCenterRemoteException;
  public Vector<Group> loadRolesList4SearchConfig(String sessionID, Vector<Criteria> searchVec) throws WebCenterRemoteException;
  public Vector<Group> loadRolesList(String sessionID, Vector<Criteria> searchVec) throws WebCenterRemoteException;
  
  /**
   * Returns a List and declares no checked exception, unlike loadGroupsVisByUser below, which
   * takes the same parameters but returns a Vector.
   */
  public List<Group> loadAllGroups(String sessionID, String userID, Vector<Criteria> criteria, boolean orderByDisplayName); 
  public Vector<Group> loadGroupsVisByUser(String sessionID, String userID, Vector<Criteria> criteria, boolean orderByDisplayName) throws WebCenterRemoteException;
  /**
   * Takes its criteria as two string lists rather than Criteria objects, together with the int
   * values start, count and totalResults.
   */
  public List<Group> loadGroupsVisByUserByFilter(String sessionID, String userId, List<String> criteriaSF, List<String> criteriaMF, int start, int count, int totalResults); 
  /**
   * Has exactly the same parameters as the method above, under a separate name for the delegation
   * case.
   */
  public List<Group> loadGroupsVisByUserByFilterForDelegation(String sessionID, String userId, List<String> criteriaSF, List<String> criteriaMF, int start, int count, int totalResults); 
  public Vector<Group> loadRolesVisByUser(String sessionID, String userID, Vector<Criteria> criteria) throws WebCenterRemoteException;
  /**
   * Works from a project URI and returns a map whose values are Vectors of strings.
   */
  public HashMap<String, Vector<String>> getUsersThatWouldGetUninvitedFromProject (String sessionID, String projectURI)
                                                                                 throws WebCenterRemoteException;
  public Vector<ProjectView> getActiveProjectsForGroupMember (String sessionID,
                                                              String userURI) throws WebCenterRemoteException;
  
  /**
   * The since value is a long, so callers pass a numeric value rather than a date object.
   */
  public Vector<Group> loadListModifiedSince(String sessionID, long since) throws WebCenterRemoteException;
  
  public Vector<Group> loadEmptyGroupsList(String sessionID, Vector<Criteria> searchVec) throws WebCenterRemoteException;
  public Vector<Group> loadPMGroupsVisByUser(String sessionID, Vector<Criteria> criteria, boolean orderByDisplayName) throws WebCenterRemoteException;
  
  /**
   * Checks one Group object against a project ID and returns true or false.
   */
  public boolean validateGroupVisibility(String sessionID, Group group, String projectID) throws WebCenterRemoteException;
}
