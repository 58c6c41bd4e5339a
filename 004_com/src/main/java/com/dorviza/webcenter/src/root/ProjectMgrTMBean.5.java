package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.exceptions.GroupOwnsApprovalException;
import com.dorviza.webcenter.exceptions.GroupOwnsTasksException;
import com.dorviza.webcenter.exceptions.RoleInUseException;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions: the uninvite work runs inside an explicit
 * SubTransaction on the context connection, and every method that sets up the context releases it
 * itself.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean

@Remote( ProjectMgrTM.class )
@TransactionManagement( TransactionManagementType.BEAN )
@SuppressWarnings({"PMD.ExcessiveClassLength"})
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {


  protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());

  // Utility Classes
  protected EjbSetup _setupUtil = new EjbSetup();


  // database handlers
  protected ProjectDB _projectDB = new ProjectDB();
  protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();

  @EJB
  private IndexModifierBean indexModifier;

  @EJB
  private EventBusBean eventBusBean;

  @EJB
  private UserTMBean userTMBean;

  @EJB
  private GroupTMBean groupTMBean;

  /**
   * Checks incoming user IDs and returns only the users that are members of
   * the project but were not invited in person
   *
   * @return subset of the given users that are in the project only through a role or group
   */
  @Override
  public Vector<String> filterOutUsersInvitedInPerson(Vector<String> userIDs, String projectID)
          throws WebCenterRemoteException {

    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }
    // An empty list is rejected rather than answered with an empty result.
    if (null == userIDs || userIDs.size() == 0) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user ID List parameter");
    }

    Vector<String> usersInRoleIDs = new Vector<>();
    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

      Vector<String> allUsersInARoleIDs = new Vector<>();
      // Collects every user of the project. Removing the in-person members then leaves only those
      // present through a role or group.
      memberMgrDB.getIDsOfAllUsersInProject(ctx, projectID, allUsersInARoleIDs, null);

      Vector<ProjectUserMember> inPersonMembers = new Vector<>();
      memberMgrDB.getProjectUserMemberInPersonListByProject(ctx, projectID, inPersonMembers);
      Vector<String> inPersonUserIDList = ProjectUserMember.getUserIDs(inPersonMembers);
      // removeAll drops every occurrence, so a user who is also in a group but invited in person
      // is excluded.
      allUsersInARoleIDs.removeAll(inPersonUserIDList);

      // The result keeps the input order and input duplicates. IDs not in the project are dropped.
      for (String userID : userIDs) {
        if (allUsersInARoleIDs.contains(userID)) {
          usersInRoleIDs.add(userID);
        }
      }

    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      // Connections are released on every path, including the rethrown exceptions.
      _setupUtil.releaseConnections();
    }
    return usersInRoleIDs;

  }

  // Wrapper that owns the context. Only SQLException from setup is mapped here, since the private
  // method maps its own errors.
  @Override
  public HashMap<String, Permission> getFullSetOfEffectiveUserPermsInProject(String userID, String projectID)
          throws WebCenterRemoteException {

    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      return getFullSetOfEffectiveUserPermsInProject(ctx, userID, projectID);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  /**
   * Returns all the effective permissions for a given user on a project and
   * its folders.
   * <p>
   * The returned hash map has as key the folder ID and as a value the object
   * {@link Permission Permission}
   * For the project itself the map contains the key "project".
   */
  private HashMap<String, Permission> getFullSetOfEffectiveUserPermsInProject(AppContext ctx, String userID, String projectID)
          throws WebCenterRemoteException {

    if (!StringUtils.checkForValue(userID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
    }
    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }


    HashMap<String, Permission> userPermSet = new HashMap<>();
    try {
      ProjectUserPermissionMgrDB pupMgrDB = new ProjectUserPermissionMgrDB();
      FolderUserPermissionMgrDB fupMgrDB = new FolderUserPermissionMgrDB();

      // load the project perm
      userPermSet.put("project", pupMgrDB.analyzeEffectiveUserPermission(ctx, projectID, userID));

      // load the folders perms
      Vector<FolderUserPermission> fupObjList = fupMgrDB.loadAllFoldersEffectiveUserPermissions(ctx, projectID, userID);
      // Folder entries are keyed by folder ID next to the "project" key, and the last entry for a
      // given ID wins.
      for (FolderUserPermission fupObj : fupObjList) {
        userPermSet.put(fupObj.getFolderID(), fupObj.getPerm());
      }

    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    return userPermSet;

  }


  @Override
  public void uninviteUsersFromProject(String userIdentity, String projectID, Vector<String> userIDList) throws InUseException, WebCenterRemoteException {

    // Only user IDs are passed. The other lists stay null, so only this list decides whether
    // anything happens.
    uninviteMembersFromProject(userIdentity, projectID, userIDList, null, null, null);

  }


  @Override
  public void uninviteGroupsFromProject(String userIdentity, String projectID, Vector<String> groupIDList)
          throws InUseException, WebCenterRemoteException {

    // Only group IDs are passed. The other lists stay null.
    uninviteMembersFromProject(userIdentity, projectID, null, groupIDList, null, null);
  }

  /**
   * Uninvites the list of users/groups provided with each one's role memberships
   *
   * @param userIdentity identity of the user sending the request
   * @throws InUseException if a member to uninvite still owns approvals, tasks, checkouts or role assignments
   */
  @Override
  public void uninviteMembersFromProject(String userIdentity, String projectID,
                                         Vector<String> userIDList, Vector<String> groupIDList,
                                         Vector<ProjectUserMemberView> userMemberList,
                                         Vector<ProjectGroupMemberView> groupMemberList)
          throws InUseException, WebCenterRemoteException {

    if (!StringUtils.checkForValue(userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }
    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }

    // Nothing to uninvite: returns before any authentication or database work.
    if (VectorUtils.isEmptyOrNull(userIDList)
            && VectorUtils.isEmptyOrNull(groupIDList)
            && VectorUtils.isEmptyOrNull(userMemberList)
            && VectorUtils.isEmptyOrNull(groupMemberList)) {
      return;
    }

    //resolve the user that sent the request
    Operator operator = new Operator("SYSTEM_000000001");
    // The operator stays the fixed system operator when the identity does not authenticate. Access
    // is decided by checkUninvitePermissions, not here.
    AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
    if (aco != null) {
      operator = new Operator(aco);
    }

    // get the project to see who the PM is
    Project project = new Project();
    String pmID = null;
    boolean pmIsGroup = false;
    boolean isTemplateContext = false; // true when uninviting from a project template

    try {
      // setup the webcenter context; it stays open for the uninvite work below
      _setupUtil.setupWebCenterContext();

      // If the project does not load, pmID stays null and both flags stay false. The permission
      // check still runs.
      if (_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project) && project != null && project.isLoaded()) {
        pmID = project.getManagerID();
        pmIsGroup = project.isGroupPM();
        isTemplateContext = project.isTemplate();
      }

      //check that the user sent the request is allowed to uninvite from this project
      checkUninvitePermissions(userIdentity, operator.getUserID(), projectID, project, groupMemberList, userMemberList);

    } catch (WebCenterRemoteException ex) { //throw the exception
      // The context is released only on failure here. On success it stays open for the
      // subtransaction below, whose finally releases it.
      _setupUtil.releaseConnections();
      throw ex;
    } catch (SecurityException ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }


    // Set in every catch below, so the finally block rolls back on any failure before closing.
    boolean doRollback = false;
    AppContext ctx;  // save the context for later


    SubTransaction subTransaction = null;
    try {
      ctx = _setupUtil.getWebCenterContext();

      //Create a new subtransaction
      try {
        // The subtransaction shares the context connection. A failure here is mapped to
        // UNKNOWN_EXCEPTION, and the finally still releases connections because subTransaction
        // stays null.
        subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
      } catch (SQLException sqlEx) {
        _logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteMembersFromProject", sqlEx);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
      }

      // database handlers
      GroupDB groupDB = new GroupDB();
      GroupMgrDB groupMgrDB = new GroupMgrDB();
      UserToDoDB userTodoDB = new UserToDoDB();
      ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
      ProjectApproverDB projApproverDB = new ProjectApproverDB();
      ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
      ProjectWcTaskDB taskDB=new ProjectWcTaskDB();
      ComplexApprovalMasterDB comApproverMasterDB = new ComplexApprovalMasterDB();
      FavoriteMgrDB favoriteDB = new FavoriteMgrDB();


      Vector<ProjectWcTaskView> projTaskViewList = new Vector<>();
      // Tasks are loaded once. The ownership check and both reassignment loops work on this
      // snapshot.
      taskMgrDB.loadProjectWcTasks(ctx, projectID, projTaskViewList, null); // load the tasks of the project

      Vector<String> pmUserIDList = _projectMgrDB.getPMUserIDs(ctx, project);

      boolean wasMemberUninvited = false;

      // Runs before any approval rule is changed. Its result is only used to fill the
      // removed-in-roles lists of the event.
      Pair<Set<ProjectUserMemberView>, Set<ProjectGroupMemberView>> projectMemberViews = DependencyHandler.checkLastRoleMemberAsApprover(ctx, projectID, groupMemberList,userMemberList);

      Vector<String> removedGroupIDs = new Vector<>();
      Vector<String> removedUserIDs = new Vector<>();

      //filter only proj group members
      Vector<String> removedProjGroupMemberIDs = new Vector<>();
      //filter only proj user members
      Vector<String> removedProjUserMemberIDs = new Vector<>();

      //Sort out what to remove from what was passed in input
      wasMemberUninvited = getRemovedMembersFromInput(projectID, userIDList, groupIDList,
              userMemberList,
              groupMemberList,
              ctx,
              wasMemberUninvited,
              removedGroupIDs,
              removedProjGroupMemberIDs,
              removedUserIDs,
              removedProjUserMemberIDs, true);

      //Get the group users to remove
      Vector<String> groupUsersToBeUninvited = new Vector<>();
      getUninvitedGroupMembers(projectID, isTemplateContext, ctx, groupDB, groupMemberMgrDB, pmUserIDList, removedGroupIDs, removedUserIDs, groupUsersToBeUninvited, null);

      //Get the complete list of groups and users to get removed
      Vector<String> groupIDsForRemoval = new Vector<String>();
      Vector<String> groupMemberUserIDsForRemoval = new Vector<>();
      Vector<String> userIDsForRemoval = new Vector<>();
      getMembersForRemoval(project, isTemplateContext, pmUserIDList, removedGroupIDs, removedUserIDs, groupUsersToBeUninvited, groupIDsForRemoval, groupMemberUserIDsForRemoval, userIDsForRemoval);

      // Role-only removals come only from member views. Plain ID lists never change document
      // approval rules.
      if(!VectorUtils.isEmptyOrNull(userMemberList) || !VectorUtils.isEmptyOrNull(groupMemberList)) {
        //build the approval role list to remove members from
        Map<String, Set<String>> groupMembersRoleList = new HashMap<String, Set<String>>();
        Map<String, Map<String, Set<String>>> userMembersGroupRoleList = new HashMap<String, Map<String, Set<String>>>();
        getMembersForApprovalRemoval(ctx, groupDB, groupMemberList, userMemberList, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval,
                groupMembersRoleList, userMembersGroupRoleList);

        //Check if there are any rules to change
        if(CollectionUtils.checkForValue(groupMembersRoleList) || CollectionUtils.checkForValue(userMembersGroupRoleList)) {
          //check the ongoing approval cycles, then remove the members from the document approval rules
          DependencyHandler.checkProjectOngoingApprovalCyclesMembership(ctx, project.getObjectID(), groupMembersRoleList, userMembersGroupRoleList);
          // Group entries pass the group ID with its role set. User entries pass the user ID, the
          // user flag and a map of group to roles.
          for(Map.Entry<String, Set<String>> entry: groupMembersRoleList.entrySet()) {
            ComplexApprovalRuleDB.removeApproverFromDocumentApprovalRule(ctx, projectID, null, entry.getKey(), false, null, entry.getValue());
          }
          for(Map.Entry<String, Map<String, Set<String>>> entry: userMembersGroupRoleList.entrySet()) {
            ComplexApprovalRuleDB.removeApproverFromDocumentApprovalRule(ctx, projectID, entry.getKey(), null, true, entry.getValue(), null);
          }
        }
      }

      // Each check throws one of the ownership exceptions mapped to InUseException below. They run
      // before any member is uninvited, and the approval rule changes made above are rolled back
      // along with everything else, since nothing is committed yet.
      if(!VectorUtils.isEmptyOrNull(groupIDsForRemoval) || !VectorUtils.isEmptyOrNull(groupMemberUserIDsForRemoval) || !VectorUtils.isEmptyOrNull(userIDsForRemoval)) {
        //Once the list of groups and users to be removed is built, we can check for the ownership of documents by the users
        //ensure that if any of the users to uninvite own any Active content Approvals, then they will not be uninvited
        DependencyHandler.checkProjectOngoingApprovalCyclesMembership(ctx, project.getObjectID(), groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval);
        // ensure that if any of the users to uninvite own any existing Workcenter Tasks, then they will not be uninvited
        DependencyHandler.checkWcTasksOwnership(ctx, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval, projTaskViewList, isTemplateContext);
        //ensure that if any of the users to uninvite own any doc checkouts, then they will not be uninvited
        DependencyHandler.checkDocCheckoutsOwnership(ctx, projectID, userIDsForRemoval, groupMemberUserIDsForRemoval);
        // ensure that if any of the users/groups to uninvite represent a role that is assigned to content, then they will not be uninvited
        DependencyHandler.checkRoleAssignments(ctx, projectID, groupIDsForRemoval, userIDsForRemoval);
      }

      // Users leaving with their groups are merged in only after the ownership checks, so the user
      // block below uninvites and cleans them up too.
      removedUserIDs.addAll(groupUsersToBeUninvited);

      // Group member users get the same per-user cleanup as directly removed users.
      userIDsForRemoval.addAll(groupMemberUserIDsForRemoval);

      Vector<String> uninvitedGroupIDs = null;
      if (!VectorUtils.isEmptyOrNull(removedGroupIDs)) {


        // removes the group approval rules from the project and the corresponding
        // ordered lists columns.
        for (String groupID : groupIDsForRemoval) {
          // Per group: drop its approval rules, hand its approval masters to the PM, mark it
          // deleted as approver, then reassign its tasks to the PM.
          ComplexApprovalRuleDB.removeApproverFromApprovalRule(ctx, projectID, null, groupID);

          //Break application master's links to this approver. Managed by the complex approval master
          comApproverMasterDB.reAssignAppMasterToPM(ctx, null, groupID, projectID);


          //Mark the approver as virtually deleted in the temporary list
          projApproverDB.markAsDeleted(ctx, projectID, null, groupID);

          // reassign the tasks to the PM

          // finds the project tasks that are owned by the groups being removed from the project (it uses the loaded project tasks vector)
          Vector<ProjectWcTaskView> groupOwnedTaskViews = ProjectWcTaskView.findTaskViewInListByOwnerID(groupID, true, projTaskViewList, false);

          // reassigns all the tasks of groups to the PM.
          reassignWcTasksToNewOwner(ctx, operator, taskMgrDB, taskDB, groupOwnedTaskViews, operator.getUserID(), pmID, pmIsGroup, false);

        }


        // gets the ID of uninvited groups
        // uninvites the specified groups from the project
        uninvitedGroupIDs = _projectMgrDB.uninviteGroupsFromProject(ctx, projectID, removedGroupIDs);


      }

      // Commit the work done on the groups
      subTransaction.commit();

      // The group work was already committed above, so a failure from here on leaves it in place
      // and only the work after that commit is affected by the rollback.
      Vector<String> userIDsToRemoveFromFavourites = new Vector<>();
      Vector<String> uninvitedUserIDs = null;
      if (!VectorUtils.isEmptyOrNull(removedUserIDs)) {

        // get the list of user IDs from within groups - this is needed for the check below
        Vector<String> allIndirectUserIDs = groupMgrDB.getUserIDsOfProjectUserMembersFromGroupsOnly(ctx, projectID);

        for (String userID : userIDsForRemoval) {

          //Mark the approver as virtually deleted in the temporary list
          projApproverDB.markAsDeleted(ctx, projectID, userID, null);

          // If removing a user that is still in a group then there is nothing
          // to do on removing PM and approvals.
          if (!allIndirectUserIDs.contains(userID)) {
            // remove the user from the todo list
            userTodoDB.markAsDeleted(ctx, projectID, null, userID);

            //if an approver - remove the user from the approval rules
            // removes the user approval rules from the project and the corresponding
            // ordered lists columns.
            ComplexApprovalRuleDB.removeApproverFromApprovalRule(ctx, projectID, userID, null);

            //Break application master's links to this approver. Managed by the complex approval master
            comApproverMasterDB.reAssignAppMasterToPM(ctx, userID, null, projectID);

            // reassign the tasks to the PM
            // finds the project tasks that are owned by the users being removed from the project (it uses the loaded project tasks vector)
            Vector<ProjectWcTaskView> userOwnedTaskViews = ProjectWcTaskView.findTaskViewInListByOwnerID(userID, false, projTaskViewList, false);

            // reassigns all the tasks of users to the PM.
            reassignWcTasksToNewOwner(ctx, operator, taskMgrDB, taskDB, userOwnedTaskViews, operator.getUserID(), pmID, pmIsGroup, false);

            // userIDsForRemoval can hold the same ID twice once group member users are merged in,
            // so duplicates are skipped here.
            if (!userIDsToRemoveFromFavourites.contains(userID)) {
              userIDsToRemoveFromFavourites.add(userID);
            }
          }

          /*
           * This is the refresh to the cache of the Access Control permissions
           * to ensure that the removed user cannot access the project anymore.
           */
          AccessControlMgr.getInstance().cleanupUserPermissions(userID);

        }

        favoriteDB.removeProjectFromUsersFavorites(ctx, projectID, userIDsToRemoveFromFavourites);

        // uninvites the specified users from the project
        uninvitedUserIDs = _projectMgrDB.uninviteUsersFromProject(ctx, projectID, removedUserIDs);


      }

      // The event also fires when only role memberships were removed, which the non-empty member
      // view lists signal.
      if (wasMemberUninvited ||
              !VectorUtils.isEmptyOrNull(uninvitedGroupIDs) ||
              !VectorUtils.isEmptyOrNull(uninvitedUserIDs) ||
              CollectionUtils.checkForValue(userMemberList) ||
              CollectionUtils.checkForValue(groupMemberList)) { // updates the modified date of project

        _projectDB.updateModifiedDate(ctx, projectID);

        ProjectMemberRemovedEvent event = new ProjectMemberRemovedEvent(ctx, operator, projectID);

        Set<User> removedUsers = new HashSet<>();
        if (!VectorUtils.isEmptyOrNull(uninvitedUserIDs)) {
          for (String userID : uninvitedUserIDs) {
            User user=userTMBean.findByIdLocal(userID);
            removedUsers.add(user);
          }
        }
        // A view without a role group is a full removal. A view with a role group only left a
        // role, so that user is taken back out of the removed set even if uninvited above. Later
        // views in the list win over earlier ones.
        if(CollectionUtils.checkForValue(userMemberList)){
          for(ProjectUserMemberView member: userMemberList) {
            if(member.getRoleGroup() == null) {
              removedUsers.add(member.getUserView().getUser());
            }
            else {
              removedUsers.remove(member.getUserView().getUser());
            }
          }
        }
        event.setRemovedUsers(removedUsers);

        Set<Group> removedGroups = new HashSet<>();
        if (!VectorUtils.isEmptyOrNull(uninvitedGroupIDs)) {
          for (String groupID : uninvitedGroupIDs) {
            Group group=groupTMBean.findByIdLocal(groupID);
            removedGroups.add(group);
          }
        }
        // Same rule as for users: only views without a role group count as removed groups.
        if(CollectionUtils.checkForValue(groupMemberList)){
          for(ProjectGroupMemberView member: groupMemberList) {
            if(member.getRoleGroup() == null) {
              removedGroups.add(member.getGroup());
            }
            else {
              removedGroups.remove(member.getGroup());
            }
          }
        }
        event.setRemovedGroups(removedGroups);

        // report the role members that were removed from the approval list
        if (CollectionUtils.checkForValue(projectMemberViews.getLeft())) {
          event.setRemovedUsersInRoles(projectMemberViews.getLeft());
        }

        if (CollectionUtils.checkForValue(projectMemberViews.getRight())) {
          event.setRemovedGroupsInRoles(projectMemberViews.getRight());
        }
        // The event is submitted inside the subtransaction, before its final commit.
        eventBusBean.submitEvent(event);
      }


      // Commit the transaction.
      subTransaction.commit();

    } catch (GroupOwnsApprovalException ex) { // approval owned by group - flag error
      // Each ownership exception becomes an InUseException with its own tag and the extended
      // message of the cause.
      doRollback = true;
      throw new InUseException("GROUPOWNSAPPROVAL_TAG", ex.getExtendedMsg());
    } catch (UserOwnsApprovalException ex) { // approval owned by user - flag error
      doRollback = true;
      throw new InUseException("USEROWNSAPPROVAL_TAG", ex.getExtendedMsg());
    } catch (GroupOwnsTasksException ex) { // tasks owned by group - flag error
      doRollback = true;
      throw new InUseException("GROUPOWNSTASKS_TAG", ex.getExtendedMsg());
    } catch (UserOwnsTasksException ex) { // tasks owned by user - flag error
      doRollback = true;
      throw new InUseException("USEROWNSTASKS_TAG", ex.getExtendedMsg());
    } catch (UserOwnsCheckoutsException ex) { // docs checked out by user - flag error
      doRollback = true;
      throw new InUseException("USERHASCHECKOUTS_TAG", ex.getExtendedMsg());
    } catch (RoleInUseException ex) { // role assigned to content - flag error
      doRollback = true;
      throw new InUseException("ROLEASSIGNEDINPROJECT_TAG", ex.getExtendedMsg());
    } catch (IllegalArgumentException ex) {
      doRollback = true;
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      doRollback = true;
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      doRollback = true;
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      // Rollback and close failures are only logged, so the exception already being thrown is not
      // replaced.
      try {
        if (subTransaction != null) {
          if (doRollback) {
            subTransaction.rollback();
          }
          subTransaction.close();
        }
      } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteMembersFromProject", ex);
      }
      _setupUtil.releaseConnections();
    }
    // Index updates run in a new context after the commit and only when no exception was thrown.
    // Failures are logged and never undo the uninvite.
    try {
      // setup the webcenter context
      _setupUtil.setupWebCenterContext();

      // Handle Index for Project Modifications:
      this.indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, true, true);

      // Handle the Index for the Project Tasks:
      this.indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), projectID);
    } catch (Exception ex) { // ignore and continue
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteUsersToProject", ex);
    } finally {
      _setupUtil.releaseConnections();
    }

  }

}
