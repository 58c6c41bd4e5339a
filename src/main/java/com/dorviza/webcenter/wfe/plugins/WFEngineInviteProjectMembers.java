package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberDB;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserMemberDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Workflow node that invites users, groups and roles to the current project. Entries already
 * present in the project are skipped.
 */
public class WFEngineInviteProjectMembers extends WFEngineAbstractProjectMembers implements IAsyncNodeTrait, IWIPNodeTrait {
  protected static final Logger sLogger = LogMgr.getLogger(WFEngineInviteProjectMembers.class);

  private static final String NODE_TYPE = "inviteprojectmember";

  private static String sMultiInviteProjectMember = "invitemember.multimemberrow";


  /**
   * getMenus, getParameterKeys, getParameterClasses and getParameterTypes must agree for each
   * menu. Any unknown menu gets empty arrays.
   */
  public String[] getMenus() {
    return new String[]{
        "managemember.tab.members",
        "managemember.tab.iterate"
    };
  }

  public String[] getParameterKeys(String menu) {
    switch (menu) {
      case "managemember.tab.members":
        return new String[]{sMultiInviteProjectMember};
      case "managemember.tab.iterate":
        return new String[]{"task.iterateOrNot"};
    }
    return new String[0];
  }

  public Object[] getParameterClasses(String menu) {

    java.util.Hashtable<String, WFEngineParameterWrapper[]> iterateOrNot;

    switch (menu) {
      case "managemember.tab.members":
        return new Object[]{""};

      case "managemember.tab.iterate":
        iterateOrNot = new java.util.Hashtable<String, WFEngineParameterWrapper[]>();
        WFEngineParameterWrapper iterateAttribute =
            new WFEngineParameterWrapper("task.iterateAttribute", "Attribute", "");
        iterateOrNot.put("task.iterate", new WFEngineParameterWrapper[]{iterateAttribute});
        iterateOrNot.put("task.iterateNot", new WFEngineParameterWrapper[0]);

        // The options map is paired with the default selection, "task.iterateNot". Only the
        // iterate option carries an attribute field.
        return new Object[]{new Pair<>(iterateOrNot, "task.iterateNot")};
    }
    return new Object[0];
  }

  public String[] getParameterTypes(String menu) {
    switch (menu) {
      case "managemember.tab.members":
        return new String[]{"MultiInviteProjectMember"};

      case "managemember.tab.iterate":
        return new String[]{"radio"};
    }
    return new String[0];
  }


  @Override
  public String getType() {
    return NODE_TYPE;
  }

  @Override
  public String getIcon() {
    return "/workflow/images/AutomaticTask-Invite-Project-Member.png";
  }

  @Override
  public String getHelpTopic() {
    return "common/wc/reference/re_wc_InviteProjectMember";
  }

  @Override
  public void Execute(WF_TTaskExecution task) throws Exception {

    // Get the inviteMemberList (roles_users/groups, existing/new)
    Set<MemberRow> inviteMemberList = getMemberRowListAll(task, sMultiInviteProjectMember, "invite");

    inviteMemberToProject(inviteMemberList);
  }

  private void inviteMemberToProject(Set<MemberRow> inviteMemberList) throws Exception {
    // Every invite and notification below is issued with this one fixed operator ID.
    Operator operator = new Operator("00001_0000000004");

    ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
    ProjectGroupMemberDB groupMemberDB = new ProjectGroupMemberDB();

    // Create a Map to store: <roleID, Vector<member1,member2,member3, ...> >
    Map<String, java.util.Vector< String>> assignRoleUserMap = new HashMap<>();

    // Create a Map to store: <roleID, Vector<Pair<member1, ExtID>, Pair<member2, ExtID>, ...> >
    Map<String, java.util.Vector<Pair<String,String>>> assignRoleGroupMap = new HashMap<>();

    // Create a Map to store: <roleID, Vector<role1,role2,role3, ...> >
    Map<String, java.util.Vector<String>> inheritRoleMap = new HashMap<>();

    // Separate the inviteMemberList into 3 groups and then invite users/groups/roles accordingly
    for (MemberRow inviteMember : inviteMemberList) {
      String memberID = inviteMember.getMemberID();
      String assignRoleID = inviteMember.getAssignToRole();
      String memberType = inviteMember.getMemberType();
      String groupAssignee = inviteMember.getGroupAssignee();

      // Member types are compared case-insensitively. Rows of any other type are ignored.
      if (memberType.equalsIgnoreCase(sUser)) { // separate by role

        // check if user is already in project
        ProjectUserMember member = memberDB.findUserMemberWithRole(getWebCenterContext(), getCurrentProjectID(), memberID, assignRoleID, true);

        // add the new user to the <roleID, Vector<member1,member2,member3, ...> > Map only if he is not already in project
        if (member == null) {
          java.util.Vector<String> memberIDList = assignRoleUserMap.get(assignRoleID);
          if (memberIDList == null) {
            memberIDList = new java.util.Vector<>();
            assignRoleUserMap.put(assignRoleID, memberIDList);
          }
          memberIDList.add(memberID);
        }
      } else if (memberType.equalsIgnoreCase(sGroup)) { // separate by role

        // check if group is already in project
        ProjectGroupMember member =
            groupMemberDB.findGroupProjectMemberWithRole(getWebCenterContext(), getCurrentProjectID(), memberID, assignRoleID, true);

        // add the new Pair<group> to the <roleID, Vector<Pair<member1, ExtID>, Pair<member2, ExtID>, ...> > Map only if he is not already in project
        if (member == null || !(member.getAssigneeID().equalsIgnoreCase(groupAssignee))) {
          java.util.Vector<Pair<String,String>> groupIDPairList = assignRoleGroupMap.get(assignRoleID);
          if (groupIDPairList == null) {
            groupIDPairList = new java.util.Vector<>();
            assignRoleGroupMap.put(assignRoleID, groupIDPairList);
          }
          groupIDPairList.add(new Pair<>(memberID, groupAssignee));
        }
      } else if (memberType.equalsIgnoreCase(sRole)) { // separate by roleID

        // check if role is already in project
        ProjectGroupMember member =
            groupMemberDB.findGroupProjectMemberWithRole(getWebCenterContext(), getCurrentProjectID(), memberID, null, true);

        // add the new role to the <roleID, Vector<role1,role2,role3, ...> > Map only if he is not already in project
        if (member == null) {
          // Roles are grouped by the role they inherit from. That key may be blank.
          java.util.Vector<String> memberIDList = inheritRoleMap.get(assignRoleID);
          if (memberIDList == null) {
            memberIDList = new java.util.Vector<>();
            inheritRoleMap.put(assignRoleID, memberIDList);
          }
          memberIDList.add(memberID);
        }
      }
    }

    java.util.Vector<String> actualInvitedUserList = new java.util.Vector<>();
    if (!assignRoleUserMap.isEmpty()) {
      for (Map.Entry<String, java.util.Vector<String>> mapEntry : assignRoleUserMap.entrySet()) {
        String roleID = mapEntry.getKey();
        java.util.Vector<String> userIDList = mapEntry.getValue();

        // A blank role key means a plain invite with no role assignment.
        if (StringUtils.checkForValue(roleID)) {
          // this method will assign users to role and invite them to project
          getProjectMgrTMBean().assignInviteNewUsersToProjectLocal(operator, getCurrentProject(), roleID, userIDList, null);
        } else {
          // this method will invite users to project without assigning them to any role
          getProjectMgrTMBean().inviteUsersToProject(getWebCenterContext(), operator, getCurrentProjectID(), userIDList, null);
        }
        // The same user can appear once for each role it was queued under.
        actualInvitedUserList.addAll(userIDList);
      }
    }

    java.util.Vector<String> actualInvitedGroupList = new java.util.Vector<>();
    if (!assignRoleGroupMap.isEmpty()) {
      for (Map.Entry<String, java.util.Vector<Pair<String,String>>> mapEntry : assignRoleGroupMap.entrySet()) {
        String roleID = mapEntry.getKey();
        java.util.Vector<Pair<String,String>> groupIDPairList = mapEntry.getValue();
        // merge pairs into list of string, to use for notification afterwards
        java.util.Vector<String> groupIDList = new Vector<>();
        for (Pair<String, String> pair : groupIDPairList) {
          // Only group IDs go to the plain invite and to the notification. The assignee is used
          // only when assigning to a role.
          groupIDList.add(pair.getLeft());
        }

        if (StringUtils.checkForValue(roleID)) {
          // this method will assign groups to role and invite them to project
          getProjectMgrTMBean().assignInviteNewGroupsToProjectLocal(operator, getCurrentProject(), roleID, groupIDPairList, null);
        } else {
          // this method will invite groups to project without assigning them to any role
          getProjectMgrTMBean().inviteGroupsToProject(getWebCenterContext(), operator, getCurrentProjectID(), groupIDList, null);
        }
        actualInvitedGroupList.addAll(groupIDList);
      }
    }

    // notify about the invited users and groups
    if (CollectionUtils.checkForValue(actualInvitedUserList) || CollectionUtils.checkForValue(actualInvitedGroupList)){
      getEventHandlerBean()
          .NotifyOnProjectMembersInvited(getWebCenterContext(), operator, getCurrentProjectID(), actualInvitedUserList, actualInvitedGroupList);
    }

    // Call notification on roles approval started
    if (CollectionUtils.checkForValue(assignRoleUserMap) || CollectionUtils.checkForValue(assignRoleGroupMap)) {
      Set<String> roleIDs = new HashSet<>();
      // Only keys in ID format are kept, so the blank-role entries for plain invites get no
      // approval notification.
      roleIDs.addAll(assignRoleUserMap.keySet().stream().filter(k -> IdGenerator.isIDFormat(k)).collect(Collectors.toSet()));
      roleIDs.addAll(assignRoleGroupMap.keySet().stream().filter(k -> IdGenerator.isIDFormat(k)).collect(Collectors.toSet()));

      for (String roleID: roleIDs){
        // A role can be present in only one of the two maps. The user list can then be null, and a
        // null group list becomes empty.
        Vector<String> assignedUserIDs = assignRoleUserMap.get(roleID);
        Vector<Pair<String, String>> assignedGroupPairs = assignRoleGroupMap.get(roleID);
        Vector<String> assignedGroupExtIDs = transformGroupRoleAssignments(assignedGroupPairs);

        getEventHandlerBean().explicitNotifyNewRoleAssigneesOnApprovalStartedForRole(getWebCenterContext(), operator, null, getCurrentProject(), roleID, assignedUserIDs, assignedGroupExtIDs);
      }
    }

    if (!inheritRoleMap.isEmpty()) {
      for (Map.Entry<String, java.util.Vector<String>> mapEntry : inheritRoleMap.entrySet()) {
        String inheritRoleID = mapEntry.getKey();
        java.util.Vector<String> roleIDList = mapEntry.getValue();

        // check if role should be inherited (assigned) to role
        java.util.Vector<HashMap<String, Permission>> groupsPermList = null;
        // With a blank inherit key, groupsPermList stays null and the roles are invited without
        // copied permissions.
        if (StringUtils.checkForValue(inheritRoleID)) {
          groupsPermList = new java.util.Vector<>(1);

          // get the permission that the inherit role has
          HashMap<String, Permission> groupPermSet =
            getProjectMgrTMBean().getGroupPermissionInProject(getWebCenterContext(), getCurrentProjectID(), inheritRoleID);

          // and assign the same permission to the new roles that are inheriting from it
          for (String roleID : roleIDList) {
            // The same permission map is added once for each role, so the list matches roleIDList
            // by index. For example, three roles give three references to one map.
            groupsPermList.add(groupPermSet);
          }
        }
        // invite roles to project
        getProjectMgrTMBean().inviteGroupsToProject(getWebCenterContext(), operator, getCurrentProjectID(), roleIDList, groupsPermList);
      }
    }

  }

  /**
   * A null input gives an empty list, never null.
   */
  private Vector<String> transformGroupRoleAssignments(Vector<Pair<String, String>> inputList) {
    Vector<String> transformedList = new java.util.Vector<>();
    if (inputList == null)
      return transformedList;

    transformedList.addAll(inputList.stream()
                                    .map(pair ->
                                             IdGenerator.isIDFormat(pair.getRight()) ? pair.getLeft() + "_UA" + pair.getRight() : pair.getLeft())
                                    // a group whose assignee is a user ID becomes "<groupID>_UA<userID>"
                                    .collect(Collectors.toList()));
    return transformedList;
  }
}
