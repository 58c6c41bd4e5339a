/*
 * Keeps, for one project role group, an ordered list of assignment slots held in two parallel
 * vectors: each slot is a user id, a group-with-assignee entry, or neither. Every add method
 * appends one element to both vectors, and both remove methods null out one index in both, so the
 * vectors stay the same length. The "Ordened" getters expose the raw slots, while the distinct
 * getters drop nulls and duplicates. Group entries compare by group id, ignoring case and
 * assignee.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 * This class is a table that maps a project role id to corresponding assignees.
 */
public class ProjectRoleAssignmentMap implements Serializable
{

  private static final long serialVersionUID = -1206932045529910934L;

  private String projectRoleGroupID = null;

  // parallel means in same order as user ASSIGNMENTS
  private Vector<GroupRoleAssignmentData> groupAssignments = new Vector<GroupRoleAssignmentData>();
  private Vector<String> userAssignments = new Vector<String>();

  /**
   * Non-static inner class, so each instance belongs to an enclosing map.
   */
  public class GroupRoleAssignmentData implements Serializable
  {
    private static final long serialVersionUID = -4809268754099754576L;

    private String groupID = null, assigneeUserID = null;
    
    public String getGroupID()
    {
      return groupID;
    }

    public String getAssigneeUserID()
    {
      return assigneeUserID;
    }

    public void setGroupID(String groupID)
    {
      this.groupID = groupID;
    }

    public void setAssigneeUserID(String assigneeUserID)
    {
      this.assigneeUserID = assigneeUserID;
    }

    /**
     * Only the group id counts, compared ignoring case; the assignee is ignored. An entry whose
     * group id is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o)
    {
      if (o == null)
      {
        return false;
      }

      if (!(o instanceof GroupRoleAssignmentData))
      {
        return false;
      }

      GroupRoleAssignmentData obj = (GroupRoleAssignmentData) o;

      if (groupID == null || (!groupID.equalsIgnoreCase(obj.getGroupID())))
      {
        return false;
      }

      return true;
    }

    /**
     * Hashes the group id ignoring case, so entries that are equal above get the same hash.
     */
    @Override
    public int hashCode()
    {
      int initialHash = 13;
      return initialHash * StringUtils.hashCodeIgnoreCase(groupID) + 11;
    }
  }

  public ProjectRoleAssignmentMap(String projectRoleGroupID)
  {
    this.projectRoleGroupID = projectRoleGroupID;
  }

  public String getRoleGroupID()
  {
    return projectRoleGroupID;
  }

  /**
   * Returns the internal vector itself, nulls included, so changes made through it change this
   * map.
   */
  public Vector<String> getOrdenedUserAssignments()
  {
    return userAssignments;
  }

  public Vector<GroupRoleAssignmentData> getOrdenedGroupAssignments()
  {
    return groupAssignments;
  }

  /**
   * Keeps the first occurrence of each user id and skips null slots.
   */
  public Vector<String> getUserAssignments()
  {
    Vector<String> distinctUserAssignments = new Vector<String>();

    for (String userId : userAssignments)
    {
      if (userId != null && !distinctUserAssignments.contains(userId))
      {
        distinctUserAssignments.add(userId);
      }
    }

    return distinctUserAssignments;
  }

  /**
   * Uses the case-insensitive equals above, so "G" and "g" collapse to the earlier entry. Entries
   * with a null group id are never seen as duplicates.
   */
  public Vector<GroupRoleAssignmentData> getGroupAssignments()
  {
    Vector<GroupRoleAssignmentData> distinctGroupAssignments = new Vector<GroupRoleAssignmentData>();
    for (GroupRoleAssignmentData groupData : groupAssignments)
    {
      if (groupData != null && !distinctGroupAssignments.contains(groupData))
      {
        distinctGroupAssignments.add(groupData);
      }
    }

    return distinctGroupAssignments;
  }

  public Vector<String> getGroupAssignmentIds()
  {
    Vector<GroupRoleAssignmentData> distinctGroupAssignments = getGroupAssignments();
    Vector<String> ids = new Vector<String>();
    
    for (GroupRoleAssignmentData groupData : distinctGroupAssignments)
    {
      ids.add(groupData.getGroupID());
    }
    
    return ids;
  }

  /**
   * Appends to the existing slots rather than replacing them.
   */
  public void setUserAssignees(Vector<String> assignments)
  {
    for (String userId : assignments)
    {
      addUserAssignee(userId);
    }
  }

  public void setGroupAssignments(Vector<GroupRoleAssignmentData> assignments)
  {
    for (GroupRoleAssignmentData groupData : assignments)
    {
      addGroupAssignee(groupData);
    }
  }

  /**
   * null, null is valid. This is the 'NO ASSIGNMENT' case
   */
  public void addNoAssignee()
  {
    groupAssignments.add(null);
    userAssignments.add(null);
  }

  public void addUserAssignee(String newUserID)
  {
    userAssignments.add(newUserID);
    groupAssignments.add(null);
  }

  public void addGroupAssignee(GroupRoleAssignmentData groupData)
  {
    addGroupAssignee(groupData.getGroupID(), groupData.getAssigneeUserID());
  }

  /**
   * Existing entries with the same group id (ignoring case) get the new assignee first. As a
   * result, every entry for a group shares the latest assignee, and getGroupAssignments returns
   * the right one even though it keeps the first entry.
   */
  public void addGroupAssignee(String groupID, String assigneeUserID)
  {
    Vector<GroupRoleAssignmentData> existingGroupAssignmentData = getOrderedGroupAssignmentsWith(groupID);
    for (GroupRoleAssignmentData groupData : existingGroupAssignmentData)
    {
      groupData.setAssigneeUserID(assigneeUserID);
    }

    GroupRoleAssignmentData newGroupAssignmentData = new GroupRoleAssignmentData();
    newGroupAssignmentData.setGroupID(groupID);
    newGroupAssignmentData.setAssigneeUserID(assigneeUserID);

    groupAssignments.add(newGroupAssignmentData);
    userAssignments.add(null);
  }

  /**
   * Returns the live entry objects, not copies, so setting an assignee on them changes the map.
   */
  public Vector<GroupRoleAssignmentData> getOrderedGroupAssignmentsWith(String groupID)
  {
    Vector<GroupRoleAssignmentData> result = new Vector<ProjectRoleAssignmentMap.GroupRoleAssignmentData>();

    if (!VectorUtils.isEmptyOrNull(groupAssignments))
    {
      for (GroupRoleAssignmentData curGroupAssignmentData : groupAssignments)
      {
        if (curGroupAssignmentData != null && curGroupAssignmentData.getGroupID() != null && curGroupAssignmentData.getGroupID().equalsIgnoreCase(groupID))
        {
          result.add(curGroupAssignmentData);
        }
      }
    } 

    return result;
  }

  /**
   * Searches only the distinct entries, so at most one matches a given id ignoring case.
   */
  public GroupRoleAssignmentData getGroupAssignmentFromList(String groupID)
  {
    GroupRoleAssignmentData result = null;

    for (GroupRoleAssignmentData groupData : getGroupAssignments())
    {
      if (groupData.getGroupID().equalsIgnoreCase(groupID))
      {
        result = groupData;
      }
    }
    
    return result;
  }

  /**
   * Counts every slot, including no-assignee and removed ones, so it can exceed the number of
   * distinct assignees.
   */
  public int getNumberOfAssignments()
  {
    return userAssignments.size();
  }

  /**
   * Unlike the lookups above, this match is case-sensitive.
   */
  public boolean containsGroupAssignemtWithGroupId(String groupId) {
    for (GroupRoleAssignmentData groupAssignmentData : groupAssignments) {
      if (groupAssignmentData != null ) {
        if (groupAssignmentData.getGroupID().equals(groupId)) {
          return true;
        }
      }
    }
    return false;
  }


  public boolean containsUserAssignmentWithUserId(String userId) {
    return userAssignments.contains(userId);
  }


  /**
   * Matches with Objects.equals, which is case-sensitive and lets a null argument match an entry
   * whose group id is null.
   */
  public boolean removesGroupAssignemtWithGroupId(String groupId) {
    int index = -1;
    for (int i=0; i<groupAssignments.size(); i++) {
      GroupRoleAssignmentData groupAssignmentData = groupAssignments.get(i);
      if (groupAssignmentData != null) {
        if (Objects.equals(groupAssignmentData.getGroupID(), groupId)) {
          index = i;
        }
      }
    }

    // clear the last matching slot in both parallel vectors
    if (index != -1) {
      // The slot is nulled rather than removed, so indexes and the vectors' equal length are
      // preserved.
      userAssignments.set(index, null);
      groupAssignments.set(index, null);
      return true;
    }
    return false;
  }


  /**
   * Clears only the first slot holding this user id.
   */
  public boolean removesUserAssignmentWithUserId(String userId) {
    int index = userAssignments.indexOf(userId);
    if (index != -1) {
      userAssignments.set(index, null);
      groupAssignments.set(index, null);
      return true;
    }
    return false;
  }

  /**
   * True when every slot is null, for example when the map holds only no-assignee or removed
   * slots.
   */
  public boolean isEmpty() {
    return VectorUtils.isEmptyOrNull(getGroupAssignments()) && VectorUtils.isEmptyOrNull(getUserAssignments());
  }
}
