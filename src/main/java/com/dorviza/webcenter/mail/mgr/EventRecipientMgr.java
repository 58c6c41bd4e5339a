package com.dorviza.webcenter.mail.mgr;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionParticipantSet;
import com.dorviza.webcenter.discussions.DiscussionPermissionManager;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadContext;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.mail.RecipientList;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ComplexApprovalMaster;
import com.dorviza.webcenter.src.root.ComplexApprovalMasterDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderGroupPermissionMgrDB;
import com.dorviza.webcenter.src.root.FolderUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcEventMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserToDo;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves users, groups, roles, discussion participants and approvers into a RecipientList. Every
 * method only adds to the given list and never removes from it.
 */
public class EventRecipientMgr extends EventMgr {
  private Logger logger = Logger.getLogger(EventRecipientMgr.class.getName());
  private DelegationTMBean delegationBean;

  public EventRecipientMgr(AppContext ctx) {
    super(ctx, null, null);
  }

  public EventRecipientMgr(AppContext ctx, Operator operator) {
    super(ctx, operator, null);
  }

  /**
   * Looked up once and cached. A failed lookup throws instead of returning null, so recipients are
   * never added without the delegation step.
   */
  private DelegationTMBean getDelegationTMBean() {
    if (delegationBean == null) {
      delegationBean = LocalBeanFinder.find(DelegationTMBean.class);
      if (delegationBean == null) {
        throw new IllegalStateException("failed to load Delegation Bean");
      }
    }
    return delegationBean;
  }

  /**
   * The three flags overlap: 6 turns on all three, 3 turns on PM and members, 4 PM and involved
   * people, 5 involved people and members. Values outside 0 to 6 turn on none of them.
   */
  public boolean isNotifyProjectManager(int notifyAtValue) {
    return (notifyAtValue == 1 || notifyAtValue == 3 || notifyAtValue == 4 || notifyAtValue == 6)
        ? true
        : false;
  }

  public boolean isNotifyInvolvedPeople(int notifyAtValue) {
    return (notifyAtValue == 0 || notifyAtValue == 4 || notifyAtValue == 5 || notifyAtValue == 6)
        ? true
        : false;
  }

  public boolean isNotifyMembers(int notifyAtValue) {
    return (notifyAtValue == 2 || notifyAtValue == 3 || notifyAtValue == 5 || notifyAtValue == 6)
        ? true
        : false;
  }

  public int getProjectEvent(String projectID, String eventID) throws java.sql.SQLException, Exception {
    ProjectWcEventMgrDB projMgrDB = new ProjectWcEventMgrDB();
    return projMgrDB.notifyAtProjectEvent(ctx, projectID, eventID);
  }

  /**
   * Members are filtered by the folder that holds the document version. A missing project or
   * version ID adds no one, while a folder that cannot be found leaves the members unfiltered. Any
   * exception is logged at FINER and swallowed, and recipients added before it stay on the list.
   */
  public void addPermittedMembersToRecipientList(String projectID, String docVersionID,
      RecipientList recipientList) {

    try {
      if (!StringUtils.checkForValue(projectID)
          || (StringUtils.checkForValue(docVersionID) == false)) {
        logger.log(
            Level.WARNING,
            " Document Version ID and/or Project ID is/are null...cannot process Recipient Users by their access rights! Will not add any Project Member recipients.");
        return;
      }
      String folderID = getFolderIDForDocVersion(projectID, docVersionID);
      if (!StringUtils.checkForValue(folderID)) {
        logger
            .log(
                Level.FINER,
                "Folder ID is null for Document Version (ID = " + docVersionID
                    + ")...cannot filter Recipient Users by their access rights!");
      }

      addMembersToRecipientList(projectID, folderID, recipientList);

    } catch (Exception e) {
      logger.log(Level.FINER, "Error : cannot find Project Members recipient for ProjectID "
          + projectID);
      return;
    }
  }

  /**
   * Group IDs may carry an assignee after "_UA", and such an entry adds only that user, not the
   * group. User IDs are gathered in a set, so duplicates collapse, and they are added in one batch
   * after all groups. Groups are added as they are met, and groups that fail to load are skipped
   * silently.
   */
  public void addSpecificProjectMembersToRecipientList(Vector<String> userIDs,
      Vector<String> groupExtIDs, RecipientList recipientList) throws java.sql.SQLException,
      Exception {
    Set<String> recipientUserIDs = new HashSet<>();
    if (!VectorUtils.isEmptyOrNull(userIDs)) {
      recipientUserIDs.addAll(userIDs);
    }
    if (!VectorUtils.isEmptyOrNull(groupExtIDs)) {
      GroupDB groupDB = new GroupDB();
      for (String curGroupID : groupExtIDs) {
        String actualIdParts[] = curGroupID.split("_UA");
        String groupId = actualIdParts[0];
        String assigneeUserId = null;
        if (actualIdParts.length == 2) {
          assigneeUserId = actualIdParts[1];
        }

        if (StringUtils.checkForValue(assigneeUserId)) {
          recipientUserIDs.add(assigneeUserId);
          continue;
        }
        Group curGrp = new Group();
        if (groupDB.load(ctx, groupId, curGrp)) {
          processGroupIntoRecipientList(curGrp, recipientList, false, null);
        }
      }
    }
    addUsersByIDsToRecipientList(recipientUserIDs, recipientList);
  }

  /**
   * A group PM is expanded with onlyPMUsers set, so only its project manager members are added. A
   * role PM is expanded through this project's assignments. Nothing is added if the project cannot
   * be loaded.
   */
  public void addPMToRecipientList(String projectID, RecipientList recipientList)
      throws java.sql.SQLException, Exception {
    Project project = getProject(projectID);
    if (project == null) {
      logger
          .log(
              Level.FINER,
              "EventHandlerMgr::addPMToRecipientList> Caution! Project (with ID:" + projectID
                  + ") was not loaded from the DB. PM recipient info was not retrieved!");
      return;
    }

    boolean PMisGroup = project.isGroupPM();
    String PM_Id = project.getManagerID();

    if (!PMisGroup) {
      addUserToRecipientList(PM_Id, recipientList);
    } else {
      // PM is a Group -- so we process it just like a regular Group

      // However! this is a PM group so we need to ensure that only PM users are
      // added!
      processGroupOrRoleIntoRecipientList(PM_Id, projectID, false, true, null, null, recipientList);
    }
  }

  /**
   * The recipients depend on explicitParticipants. Null uses the thread's own participant set: the
   * direct participants if the thread is private, otherwise all members of every context's project
   * and folder. An empty list also means all project and folder members of each context, not
   * nobody. A non-empty list keeps only the participants that canParticipantAccess still accepts.
   * The thread owner is added first whenever they can access the context.
   */
  public void addDiscussionParticipantsToRecipientList(DiscussionPermissionManager perm,
      DiscussionThread thread, String projectId, RecipientList recipientList,
      List<DiscussionParticipant> explicitParticipants) throws java.sql.SQLException, Exception {
    DiscussionPermissionManager.DiscussionPermissions discussionPermissions = perm
        .getDiscussionPermissions(thread, projectId);
    DiscussionParticipantSet participants = discussionPermissions.getParticipantSet(true, true);

    // add discussion creator
    if (participants.getThreadOwnerID() != null
        && discussionPermissions.canUserAccessContext(participants.getThreadOwnerID())) {
      addUserToRecipientList(participants.getThreadOwnerID(), recipientList);
    }

    if (explicitParticipants != null) { // explicitly named participant users
                                        // (putting them to recipient list if
                                        // they're part of the permitted
                                        // participant set)
      if (!explicitParticipants.isEmpty()) { // at least some participant is
                                             // specified
        for (DiscussionParticipant participant : explicitParticipants) {
          if (discussionPermissions.canParticipantAccess(participant)) { // checking
                                                                         // whether
                                                                         // the
                                                                         // participant
                                                                         // is
                                                                         // still
                                                                         // (or
                                                                         // generally
                                                                         // eligible
                                                                         // as)
                                                                         // participant
                                                                         // of
                                                                         // the
                                                                         // discussion
            addParticipantToRecipientList(discussionPermissions, participant, recipientList);
          }
        }
      } else { // the list of participants is an empty array of participants,
               // the recipients are derived as project and folder members
        for (DiscussionThreadContext source : discussionPermissions.getContext()) {
          addMembersToRecipientList(source.getProjectId(), source.getFolderId(), recipientList);
        }
      }
    } else { // no explicitly specified participants - using the discussion
             // thread's participant set
      if (participants.isPrivate()) { // instance participants only
        for (DiscussionParticipant participant : participants.getDirectParticipants()) {
          addParticipantToRecipientList(discussionPermissions, participant, recipientList);
        }
      } else { // whole folder (template) membership delivered
        for (DiscussionThreadContext source : discussionPermissions.getContext()) {
          addMembersToRecipientList(source.getProjectId(), source.getFolderId(), recipientList);
        }
      }
    }
  }

  /**
   * With no allowed-user list, only revoked members are excluded.
   */
  void addParticipantToRecipientList(
      final DiscussionPermissionManager.DiscussionPermissions permissions,
      final DiscussionParticipant participant, RecipientList recipientList) throws Exception {
    addParticipantToRecipientList(permissions, participant, null, recipientList);
  }

  /**
   * A plain user participant is added here without any permission check, so callers have to check
   * access first. A role is expanded separately in each discussion context, with the right side of
   * the expansion passed as the users to skip and representative assignees bypassed. A plain group
   * is loaded and expanded with the computed exclusions.
   */
  public void addParticipantToRecipientList(
      final DiscussionPermissionManager.DiscussionPermissions permissions,
      final DiscussionParticipant participant, final Collection<String> allowedUserIds,
      RecipientList recipientList) throws Exception {
    if (!(participant.isRole() || participant.isGroup())) { // user
      addUserToRecipientList(participant.getUserID(), recipientList);
    } else { // group
      final Set<String> excludedUsers = new HashSet<>();
      addForbiddenMembersToExcludeList(participant, allowedUserIds, excludedUsers);
      if (participant.isRole()) { // role - expand the role in every context
        for (DiscussionPermissionManager.DiscussionContextPermissions context : permissions
            .getContextPermissions()) {
          final Pair<Set<String>, Set<String>> expanded = context
              .expandGroupRoleToMember(participant);
          processGroupOrRoleIntoRecipientList(participant.getGroupID(), context.getProjectId(),
              true, false, expanded.getRight(), null, recipientList);
        }
      } else { // group only
        final Group group = new Group();
        new GroupDB().load(ctx, participant.getGroupID(), group);
        processGroupIntoRecipientList(group, recipientList, false, excludedUsers);
      }
    }
  }

  /**
   * Collects user IDs that must not receive the message even when they belong to an allowed group
   * or role. When allowedUserIds is given, every user reached through the participant's members
   * who is not in that list is excluded. Revoked members are always walked with an empty allowed
   * list, and since that list contains no one, every user under a revoked member ends up excluded.
   */
  private void addForbiddenMembersToExcludeList(final DiscussionParticipant participant,
      final Collection<String> allowedUserIds, final Set<String> excludedUsers) {
    if (allowedUserIds != null) { // allowed users only - explicit list delivered
      if (participant.isGroup() || participant.isRole()) { // group/role - need
                                                           // for recursion
        for (DiscussionParticipant member : participant.getMembers()) {
          addForbiddenMembersToExcludeList(member, allowedUserIds, excludedUsers);
        }
      } else { // user
        if (!allowedUserIds.contains(participant.getUserID())) { // user not
                                                                 // explicitly
                                                                 // allowed -
                                                                 // forbidden
                                                                 // even when
                                                                 // member
                                                                 // of allowed
                                                                 // group role
                                                                 // -- in such a
                                                                 // case we want
                                                                 // to forcibly
                                                                 // exclude the
                                                                 // user from
                                                                 // sending the
                                                                 // message
          excludedUsers.add(participant.getUserID());
        }
      }
    } // no allowedParticipants set - all participants allowed
      // revoked members are always excluded (checked against an empty allowed list)
    final Set<String> empty = new HashSet<>();
    for (DiscussionParticipant member : participant.getRevokedMembers()) {
      addForbiddenMembersToExcludeList(member, empty, excludedUsers);
    }
  }

  /**
   * explicitWatcherUserIDs is read differently from explicit participants. Null loads the stored
   * watchers and adds them without a permission check. An empty collection adds nobody. A
   * non-empty one keeps only users who can access the discussion context.
   */
  public void addDiscussionWatchersToRecipientList(DiscussionPermissionManager perm,
      DiscussionThread thread, String projectID, RecipientList recipientListContainer,
      Collection<String> explicitWatcherUserIDs) throws java.sql.SQLException, Exception {
    if (explicitWatcherUserIDs == null) { // loading existing watcher list
      DiscussionThreadMgrBean discussionThreadMgrBean = LocalBeanFinder
          .find(DiscussionThreadMgrBean.class);
      if (discussionThreadMgrBean == null) {
        throw new IllegalStateException("Failed to load DiscussionThreadMgrBean");
      }
      Set<String> watchers = discussionThreadMgrBean.loadDiscussionWatchers(thread, projectID);
      for (String watcher : watchers) {
        addUserToRecipientList(watcher, recipientListContainer);
      }
    } else { // explicit watchers
      if (!explicitWatcherUserIDs.isEmpty()) {
        final DiscussionPermissionManager.DiscussionPermissions discussionPermissions = perm
            .getDiscussionPermissions(thread, projectID);
        for (String watcherUserID : explicitWatcherUserIDs) {
          if (discussionPermissions.canUserAccessContext(watcherUserID)) {
            addUserToRecipientList(watcherUserID, recipientListContainer);
          }
        }
      }
    }
  }

  /**
   * Every user goes through the delegation bean first, and only the set it returns is used
   * afterwards; the input set is not read again. Recipients with an authenticating URL are handed
   * over as User objects, the rest only as e-mail addresses grouped by language. The IDs of all of
   * them are recorded on the list. Throws IllegalStateException if the delegation bean cannot be
   * found.
   */
  public void addUsersToRecipientList(Set<User> users, RecipientList recipientList)
      throws java.sql.SQLException, Exception {
    // check for delegation
    Set<User> actualRecipients = getDelegationTMBean().loadDelegationRecipientsLocal(users,
        recipientList);
    Set<User> authUsers = new HashSet<>();
    Set<String> simpleUserIDs = new HashSet<>();

    // process the List to find Authorized URL Recipient users
    sortUserRecipiensByType(actualRecipients, simpleUserIDs, authUsers);

    /*
     * 'Simple' recipients - ie. just an e-mail address and language needed if
     * someone with his/her e-mail address has already been retrieved/added in
     * the list, ignore any subsequent user with the same address! (e.g. two
     * Users Members of two Groups with same E-mail address, if both these Groups
     * are added to Recipient List via two Groups, only one is needed and nothing
     * needs to be doubled).
     */

    recipientList.addSimpleRecipients(getUsersEmailsByLanguage(simpleUserIDs));
    recipientList.addAuthenticatedRecipients(authUsers);
    for (User curUser : actualRecipients) {
      recipientList.addRecipientUserID(curUser.getObjectID());
    }

  }

  /**
   * A null or empty set returns without a database call. If the bulk load reports failure, nothing
   * is added.
   */
  public void addUsersByIDsToRecipientList(Set<String> userIDs, RecipientList recipientList)
      throws java.sql.SQLException, Exception {
    if ((userIDs != null) && (userIDs.size() > 0)) {
      Set<User> users = new HashSet<>(userIDs.size());
      if (new UserDB().loadUsersByIDs(ctx, userIDs, users, true, false)) {
        addUsersToRecipientList(users, recipientList);
      }
    }
  }

  /**
   * Unknown IDs and inactive users are skipped silently.
   */
  public void addUserToRecipientList(String userID, RecipientList recipientList)
      throws java.sql.SQLException, Exception {
    // Make sure that users added directly as recipients still only receive the
    // e-mails if their profile is
    // marked as ACTIVE...

    User targetUser = new User();
    if (new UserDB().load(ctx, userID, targetUser) && targetUser.isActiveUser()) {
      addUserToRecipientList(targetUser, recipientList);
    }
  }

  /**
   * Wraps the user in a one-element set so it goes through the same delegation and type split as
   * bulk additions.
   */
  public void addUserToRecipientList(User user, RecipientList recipientList)
      throws java.sql.SQLException, Exception {
    // Make sure that users added directly as recipients still only receive the
    // e-mails if their profile is
    // marked as ACTIVE...

    if (user.isActiveUser()) {
      // check for delegation
      Set<User> singleUserSet = new HashSet<>(1);
      singleUserSet.add(user);
      addUsersToRecipientList(singleUserSet, recipientList);
    }
  }

  /**
   * Unlike addUserToRecipientList, this skips the active-profile check, delegation and the
   * authenticating-URL split, and it does not record the user ID on the list.
   */
  public void addUserToRecipientListNoAuthorizedURL(User user, RecipientList recipientList)
      throws java.sql.SQLException, Exception {
    String userLanguage = getUserLanguage(user.getObjectID());
    String userAddress = getUserEmail(user.getObjectID());
    recipientList.addSimpleRecipient(userLanguage, userAddress);
  }

  /*
   * This method is called to retrieve the e-mail addresses and languages of a
   * given set of users to be used for sending e-mails to those users. The
   * information is retrieved as a collection of all the e-mail addresses and is
   * arranged by languages. This helps the class that is building the e-mail
   * bodies to perform the process of setting the correct parts of each e-mail
   * subject and message (depending on the language) only once for every
   * language rather than for every recipient and then only group the recipients
   * by e-mails themselves.
   * 
   * Therefore, at the end of this method, the hashtable being retrieved by the
   * caller should look something like this: (example for recipient- users,
   * should use 3 languages):
   * 
   * EN|Vec(address1, address2) ES|Vec(address3, address4) FR|Vec(address5)
   * 
   * This mechanism will ensure that if on occasion there must be several
   * recipients recieving the same notifications (having the same e-mail content
   * in the correct language) - those recipients will receive the e-mail only
   * once to their collective address. (NOTE: This mechanism is generally used
   * mostly for group-type recipients, which exist in a one-to-many relationship
   * from Group towards their respective members... so in most cases, there will
   * be only 1 entry in each of the resulting Vectors.)
   */
  public Hashtable<String, Vector<String>> getUsersEmailsByLanguage(Set<String> userIDs)
      throws java.sql.SQLException, Exception {
    Hashtable<String, Vector<String>> langUsersList = new Hashtable<>();
    Vector<String> langEmailList = new Vector<>(5, 5); // Warning: do NOT deep
                                                       // copy this Vector from
                                                       // the hashtable, or
                                                       // duplicate e-mails will
                                                       // be added into the
                                                       // e-mail list for each
                                                       // specific language!
    String curUserEmail = null;
    String curUserLang = null;

    Set<String> processedUsers = new HashSet<String>(userIDs.size());

    Iterator<String> userIDIter = userIDs.iterator();
    while (userIDIter.hasNext()) {
      String curUserID = userIDIter.next();
      // IDs starting with "EMAIL_GROUP_ID_" stand for groups. "EMAIL_GROUP_ID_G5" is looked up as
      // group "G5" and contributes the group's own address and language. userIDs must not be null.
      if (!curUserID.startsWith("EMAIL_GROUP_ID_")) { // a regular user
        if (!processedUsers.contains(curUserID)) {
          processedUsers.add(curUserID);
          curUserEmail = getUserEmail(curUserID);
          // Users without an address are skipped. The same address is stored once per language but
          // can still appear under two different languages.
          if (curUserEmail != null) {
            curUserLang = getUserLanguage(curUserID);
            // The Vector taken from the table is modified in place, so later additions land in the
            // table without another put.
            langEmailList = langUsersList.get(curUserLang);
            if (langEmailList == null) {
              langEmailList = new Vector<String>(5, 5);
              langUsersList.put(curUserLang, langEmailList);
            }
            if (!langEmailList.contains(curUserEmail)) {
              langEmailList.addElement(curUserEmail);
            }
          }
        }
      } else {
        // Group with e-mail enabled - decode the group ID
        String groupID = curUserID.substring("EMAIL_GROUP_ID_".length());
        Pair<String, String> groupEmailData = getGroupEmailAndLanguage(groupID);
        if (groupEmailData != null) {
          String grpLanguage = groupEmailData.getRight();
          // EMAIL|LANG
          langEmailList = langUsersList.get(grpLanguage);
          if (langEmailList == null) {
            langEmailList = new Vector<String>(5, 5);
            langUsersList.put(grpLanguage, langEmailList);
          }
          if (!langEmailList.contains(groupEmailData.getLeft())) {
            langEmailList.addElement(groupEmailData.getLeft());
          }

        }
      }
    }

    return langUsersList;
  }

  /**
   * The pair is (language, email), the reverse of getGroupEmailAndLanguage's (email, language).
   * Returns null if either value fails checkForValue.
   */
  public Pair<String, String> getUserEmailAndLanguage(String userID) throws java.sql.SQLException,
      Exception {

    String email = null;
    String langCode = null;
    Pair<String, String> result = null;
    email = getUserEmail(userID);
    langCode = getUserLanguage(userID);
    if (StringUtils.checkForValue(email) && StringUtils.checkForValue(langCode)) {
      result = new Pair<>(langCode, email);
    }
    return result;

  }

  public void addMembersToRecipientList(String projectID, RecipientList recipientList)
      throws java.sql.SQLException, Exception {
    addMembersToRecipientList(projectID, null, recipientList);
  }

  /**
   * Loads the project's user and group members. When folderID has a value, users whose effective
   * folder permission is missing or lacks view are dropped and remembered. Those IDs are skipped
   * again when groups and roles are expanded, so a denied user cannot come back through a group.
   * Without a folder ID nobody is filtered.
   */
  public void addMembersToRecipientList(String projectID, String folderID,
      RecipientList recipientList) throws java.sql.SQLException, Exception {

    Vector<ProjectUserMember> userMemberList = new Vector<>();
    Vector<ProjectGroupMember> groupMemberList = new Vector<>();
    Vector<User> userList = new Vector<>();
    Vector<Group> groupList = new Vector<>();
    ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
    ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
    Set<String> folderRestrictedUserIDs = new HashSet<>();
    Set<String> folderRestrictedGroupIDs = new HashSet<>();

    memberMgrDB.getProjectUserMembers(ctx, projectID, userMemberList, userList, null, false,
        false, true);
    groupMemberMgrDB.getProjectGroupMembers(ctx, projectID, groupMemberList, groupList, null, false);

    if (StringUtils.checkForValue(folderID)) {
      // Filter all the retrieved Project Members by their access rights on the
      // given folder...

      // FILTER USERS
      if (!VectorUtils.isEmptyOrNull(userList)) {
        FolderUserPermissionMgrDB folderUPermMgrDB = new FolderUserPermissionMgrDB();
        Permission curUserEffectiveFolderPerm = null;
        for (User curUserMember : userList) {
          curUserEffectiveFolderPerm = folderUPermMgrDB.analyzeEffectiveUserFolderPermission(ctx,
              projectID, folderID, curUserMember.getObjectID());
          if ((curUserEffectiveFolderPerm == null) || (!curUserEffectiveFolderPerm.isView())) {
            folderRestrictedUserIDs.add(curUserMember.getObjectID());
          }
        }

        userList = CollectionUtils.removeElementsFromListByIDs(userList,
            folderRestrictedUserIDs);
      }

      // FILTER GROUPS
      if ((!VectorUtils.isEmptyOrNull(groupList) && (!VectorUtils
          .isEmptyOrNull(groupMemberList)))) {
        FolderGroupPermissionMgrDB folderGPermMgrDB = new FolderGroupPermissionMgrDB();

        // Exclude all the groups that are roles for any of the ProjGroupMember
        // entries!
        Set<String> roleGroupIDs = new HashSet<>(groupList.size());

        // Groups that appear as a role ID on any group member entry are taken out before the
        // folder check, so they never land in folderRestrictedGroupIDs.
        Iterator<ProjectGroupMember> pugIter = groupMemberList.iterator();
        ProjectGroupMember curPUG = null;
        while (pugIter.hasNext()) {
          curPUG = pugIter.next();
          if (StringUtils.checkForValue(curPUG.getRoleID())) {
            roleGroupIDs.add(curPUG.getRoleID());
          }
        }
        groupList = CollectionUtils.removeElementsFromListByIDs(groupList,
            roleGroupIDs);

        FolderGroupPermission curGroupEffectiveFolderPerm = null;
        for (Group curGroupMember : groupList) {
          curGroupEffectiveFolderPerm = folderGPermMgrDB.findFolderGroupPermission(ctx, curGroupMember
              .getObjectID(), folderID);
          // Groups are checked against their direct folder record, not an effective permission. No
          // record, an unloaded record, or one without view restricts the group.
          if (!((curGroupEffectiveFolderPerm != null) && (curGroupEffectiveFolderPerm.isLoaded())
              && (curGroupEffectiveFolderPerm.getPerm()).isView())) {
            folderRestrictedGroupIDs.add(curGroupMember.getObjectID());
          }
        }
      }
    }

    if (!VectorUtils.isEmptyOrNull(userList)) {
      addUsersToRecipientList(new HashSet<User>(userList), recipientList);
    }

    if (!VectorUtils.isEmptyOrNull(groupMemberList)) {
      Iterator<ProjectGroupMember> groupMemberIter = groupMemberList.iterator();
      ProjectGroupMember memberGroup = null;
      while (groupMemberIter.hasNext()) {
        // Only entries without a role ID are expanded, and the restricted users and groups
        // collected above are passed as skip sets. This way the folder filter also applies inside
        // the expanded groups.
        memberGroup = groupMemberIter.next();
        // entries without a role ID are DIRECT assignments of the group to the
        // PROJECT MEMBERS
        if (!StringUtils.checkForValue(memberGroup.getRoleID())) {
          processGroupOrRoleIntoRecipientList(memberGroup.getGroupMemberID(), projectID, false,
              false, folderRestrictedUserIDs, folderRestrictedGroupIDs, recipientList);
        }
      }
    }

    if (VectorUtils.isEmptyOrNull(userList) && (VectorUtils.isEmptyOrNull(groupMemberList))) {
      logger.log(Level.FINER,
          "EventHandlerMgr:addMembersToRecipientList > No members found for project - ID:"
              + projectID);
    }
  }

  /**
   * Returns null on any failure, which makes the caller add project members without folder
   * filtering.
   */
  private String getFolderIDForDocVersion(String projectID, String docVersionID) {
    String folderID = null;
    try {
      ProjectDocDB projDocDB = new ProjectDocDB();
      ProjectDoc projectDoc = new ProjectDoc();

      projDocDB.loadByProjectIdAndVersionId(ctx, projectID, docVersionID, projectDoc, true);

      if (projectDoc != null) {
        folderID = projectDoc.getFolderID();
      }

      return folderID;
    } catch (Exception e) {
      logger.log(Level.FINER, "Error : cannot find folder for a projectID " + projectID
          + " and docVersionID " + docVersionID);
      return null;
    }
  }

  public void addGroupOrRoleAsRecipient(String groupID, String parentProjectID,
      boolean bypassUserRepresentative, RecipientList recipientList) throws Exception {
    processGroupOrRoleIntoRecipientList(groupID, parentProjectID, bypassUserRepresentative, false,
        null, null, recipientList);
  }

  /**
   * Expands a group or role ID into recipients within parentProjectID. A group in groupIDsToSkip
   * is dropped before it is even loaded, and userIDsToSkip is removed from every user list
   * reached, including through nested roles. onlyPMUsers filters only the members of regular
   * groups: users assigned directly to a role, and assignee users after "_UA", are added without
   * the project manager filter.
   */
  public void processGroupOrRoleIntoRecipientList(String groupID, String parentProjectID,
      boolean bypassUserRepresentative, boolean onlyPMUsers, Set<String> userIDsToSkip,
      Set<String> groupIDsToSkip, RecipientList recipientList) throws Exception {
    if ((groupIDsToSkip != null) && (groupIDsToSkip.contains(groupID))) {
      return; // do not process skipped group at all.
    }

    GroupDB groupDB = new GroupDB();
    Group targetGroup = new Group();
    Vector<String> userMemberIDs = new Vector<>();

    if (groupDB.load(ctx, groupID, targetGroup)) {
      if (!targetGroup.isRole()) { // a regular group
        /*
         * if the recipient group is the project manager, we need to load ONLY
         * project manager users from this group (onlyPMUsers).
         */
        processGroupIntoRecipientList(targetGroup, recipientList, onlyPMUsers, userIDsToSkip);
      } else { // is a user-less Group (aka Role)
        ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
        ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

        // get User recipients assigned to this ROLE (and to this project!!)
        projUserMemberMgrDB.getProjectUserIDsAssignedToRole(ctx, parentProjectID, targetGroup
            .getObjectID(), userMemberIDs, true);

        if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
          if (userIDsToSkip != null) {
            userMemberIDs.removeAll(userIDsToSkip);
          }
          addUsersByIDsToRecipientList(new HashSet<String>(userMemberIDs), recipientList);
        }

        // get Group recipients assigned to this ROLE (and to this project!) --
        // an ID may carry an assignee user after the "_UA" separator
        Vector<String> memberGroupIDs = new Vector<>();

        projGroupMemberMgrDB.getProjectGroupIDsAssignedToRole(ctx, parentProjectID, targetGroup
            .getObjectID(), memberGroupIDs);

        String actualIdParts[] = null;
        for (String memberGroupId : memberGroupIDs) {
          // An ID such as "G1_UAU7" splits into group "G1" and assignee "U7". Without the
          // separator, or with an empty assignee ("G1_UA", whose trailing empty part split drops),
          // only the group part is used.
          actualIdParts = memberGroupId.split("_UA");
          String groupId = actualIdParts[0];
          String assigneeUserId = null;
          if (actualIdParts.length == 2) {
            assigneeUserId = actualIdParts[1];
          }

          // With bypassUserRepresentative set, the assignee is ignored and the group part is
          // expanded instead. The recursion keeps the same flags and skip sets, so a role assigned
          // to a role is expanded again.
          if (StringUtils.checkForValue(assigneeUserId) && (!bypassUserRepresentative)) {
            if ((userIDsToSkip != null) && (userIDsToSkip.contains(assigneeUserId))) {
              continue; // do not process this assignee user since it should be
                        // skipped.
            }
            addUserToRecipientList(assigneeUserId, recipientList);
          } else {
            // We may arrive here in three cases:
            // 1. We are adding a regular simple group Group instance
            // to the e-mail list.
            // 2. We are forced to bypass any User AssignmentRepresentative.
            // 3. This assignement to a ProjectGroupMember didn't have a specific
            // assigne user registered.
            processGroupOrRoleIntoRecipientList(groupId, parentProjectID, bypassUserRepresentative,
                onlyPMUsers, userIDsToSkip, groupIDsToSkip, recipientList);
          }
        }
      }
    } else {
      logger.log(Level.WARNING, "Could not find a group for id: " + groupID);
    }
  }

  public void addGroupToRecipientList(Group targetGroup, RecipientList recipientList,
      boolean onlyPMUsers) throws java.sql.SQLException, Exception {
    processGroupIntoRecipientList(targetGroup, recipientList, onlyPMUsers, null);
  }

  public void processGroupIntoRecipientList(Group targetGroup, RecipientList recipientList,
      boolean onlyPMUsers, Set<String> userIDsToSkip) throws java.sql.SQLException, Exception {
    GroupMgrDB groupMgrDB = new GroupMgrDB();
    Set<String> userMemberUserIDs = new HashSet<>();
    Vector<String> userMemberIDs = new Vector<>();

    String groupEmailLang;

    // a group can be used as a proxy e-mail recipient

    if (targetGroup.getDoNotifyGroup()) {
      if (StringUtils.checkForValue(targetGroup.getGroupEmail())) {
        // Only a null language falls back to the default profile language here.
        // getGroupEmailAndLanguage also falls back when the stored language fails checkForValue.
        if (targetGroup.getGroupEmailLang() != null) {
          groupEmailLang = targetGroup.getGroupEmailLang();
        } else {
          groupEmailLang = getDefaultProfileLanguage();
        }
        recipientList.addSimpleRecipient(groupEmailLang, targetGroup.getGroupEmail());
        // record that the group e-mail is used as the recipient (instead of
        // Group Users as recipients)
        recipientList.addRecipientEmailGroupID(targetGroup.getObjectID());
      } else {
        Vector<String> tempGroupIDList = new Vector<>();
        tempGroupIDList.add(targetGroup.getObjectID());

        groupMgrDB.loadUserMemberIDsForGroupsList(ctx, tempGroupIDList, userMemberIDs, true);

        // Skipped users are removed before the project manager filter, so a skipped user stays out
        // even if they are a project manager.
        if (!VectorUtils.isEmptyOrNull(userMemberIDs) && (userIDsToSkip != null)) {
          userMemberIDs.removeAll(userIDsToSkip);
        }

        if (onlyPMUsers) {
          // in the case when we need to retrieve only Project Manager users...
          if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
            UserDB userDB = new UserDB();
            Vector<User> projMgrUsrs = new Vector<>();
            userDB.loadProjectManagersForUserIDList(ctx, userMemberIDs, projMgrUsrs);
            // From here on the list holds only the IDs of the members that
            // loadProjectManagersForUserIDList returned.
            userMemberIDs = CollectionUtils.extractIDs(projMgrUsrs);
          }
        }
        if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
          userMemberUserIDs.addAll(userMemberIDs);
        }
      }
    }

    addUsersByIDsToRecipientList(userMemberUserIDs, recipientList);
  }

  private void sortUserRecipiensByType(Set<User> sourceUsers, Set<String> outputSimpleUserIDs,
      Set<User> outputAuthUsers) throws SQLException {
    for (User user : sourceUsers) {
      if (isAuthorizedUserRecipient(user)) {
        outputAuthUsers.add(user);
      } else {
        outputSimpleUserIDs.add(user.getObjectID());
      }
    }
  }

  public boolean isAuthorizedUserRecipient(User user) {
    /*
     * If user has one or more Authenticating URLs, then we'll consider them to be an Authorized User
     * Recipient.
     */
    return getSSOMgrBean().hasAuthenticatingURL(user);
  }

  /**
   * Adds approval-related recipients chosen by notificationType. "00001_0000000009" returns at
   * once, and any type not listed below adds nobody.
   */
  public void addApprovalUsersToRecipientList(String docVersionID, String stageID,
      String projectID, RecipientList recipientListConatiner, String notificationType)
      throws SQLException, Exception {

    ProjectMgrDB projMgrDB = new ProjectMgrDB();

    /*
     * different logic per event type - the recipients are read from different tables
     */

    if (notificationType.equalsIgnoreCase("00001_0000000009")) {
      /*
       * no need to collect staged approving users here
       */
      return;
    } else if (notificationType.equalsIgnoreCase("00001_0000000013")
        || notificationType.equalsIgnoreCase("00001_0000000008")
        || notificationType.equalsIgnoreCase("00001_0000000035")) {
      Vector<String> approverUserIDsList = new Vector<>();

      boolean stageFinishedEvent = notificationType.equalsIgnoreCase("00001_0000000035");

      // Except for the stage-finished type, the operator is excluded as a recipient, so an
      // operator is required and its absence throws.
      if (!stageFinishedEvent && (this.operator == null)) {
        logger.log(Level.SEVERE, "ApprovalEventHandlerMgr.addApprovalUsersToRecipientList: operator is null");
        throw new Exception("ApprovalEventHandlerMgr.addApprovalUsersToRecipientList: operator is null");
      }

      // Load: 1. Approver Users (Direct), 2. User Members of Approver Groups (if
      // any), 3. User Members of Approver Roles...

      ComplexStageApproverDB stageApproverDB = new ComplexStageApproverDB();
      Vector<ComplexStageApprover> allStageApprovers = stageApproverDB.findApproversByStageID(ctx, stageID);

      // the operator is skipped as a recipient, except for the stage finished
      // event
      String sourceActionUserID = null;
      if (this.operator != null) {
        sourceActionUserID = this.operator.getUserID();
      }

      if (!VectorUtils.isEmptyOrNull(allStageApprovers)) {
        // For the stage-finished type the skip set stays null, so the operator is not excluded
        // from group or role expansion either.
        Set<String> skipUserIDsDummyList = null;
        if (!stageFinishedEvent) {
          skipUserIDsDummyList = new HashSet<>();
          skipUserIDsDummyList.add(sourceActionUserID);
        }

        for (ComplexStageApprover curCSAObj : allStageApprovers) {
          // Type 0 with a user ID is a direct approver. Anything else is treated as a group or
          // role, taking the first of originalApproverID, originalApproverGroupID and
          // approverGroupID that is in ID format.
          if (curCSAObj.originalApproverType() == 0
              && StringUtils.checkForValue(curCSAObj.approverUserID())) {
            // 1. APPROVER USERS (DIRECT ONLY)
            String approverUserID = curCSAObj.approverUserID();

            // The operator comparison here ignores case, while the skip set used for groups
            // compares exactly.
            if ((stageFinishedEvent || !sourceActionUserID.equalsIgnoreCase(approverUserID))
                && !approverUserIDsList.contains(approverUserID)) {
              approverUserIDsList.add(approverUserID);
            }
          } else {
            // 2. GROUP AND ROLE APPROVERS - ROLE APPROVERS - ONLY USERS FROM
            // TARGETED PROJECT
            String approverGroupID = null;
            // check first if Original Approvers are available
            if (IdGenerator.isIDFormat(curCSAObj.originalApproverID())) { // assigned
                                                                          // project
                                                                          // approval
                                                                          // master
              approverGroupID = curCSAObj.originalApproverID();
            } else if (IdGenerator.isIDFormat(curCSAObj.originalApproverGroupID())) { // original
                                                                                      // approver
                                                                                      // group
                                                                                      // ID
              approverGroupID = curCSAObj.originalApproverGroupID();
            } else if (IdGenerator.isIDFormat(curCSAObj.approverGroupID())) {
              approverGroupID = curCSAObj.approverGroupID();
            }

            if (StringUtils.checkForValue(approverGroupID)) {
              boolean isProjectMember = projMgrDB.isProjectMember(ctx, projectID, approverGroupID,
                  true, false);
              // Groups that are not members of the project are expanded with onlyPMUsers, so only
              // their project manager users are added.
              processGroupOrRoleIntoRecipientList(approverGroupID, projectID, false,
                  !isProjectMember, skipUserIDsDummyList, null, recipientListConatiner); // if
                                                                                         // it
                                                                                         // is
                                                                                         // not
                                                                                         // a
                                                                                         // project
                                                                                         // member
                                                                                         // group,
                                                                                         // use
                                                                                         // PM
                                                                                         // filter,
                                                                                         // only
                                                                                         // PM
                                                                                         // users!
            }
          }
        }

        if (!VectorUtils.isEmptyOrNull(approverUserIDsList)) {
          // process user recipient list in one go
          addUsersByIDsToRecipientList(new HashSet<String>(approverUserIDsList), recipientListConatiner);
        }
      }
    } else if (notificationType.equalsIgnoreCase("00001_0000000010")
        || notificationType.equalsIgnoreCase("00001_0000000052")) {
      GroupMgrDB grpMgrDB = new GroupMgrDB();
      UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
      // Load all the ACTIVE UserToDos for this docVersion
      Vector<UserToDo> activeUTDsForDocApproval = new Vector<>();

      // Recipients come from the active to-dos of the document version: users first, then groups
      // and roles, with groups that are not project members limited to project manager users.
      userToDoMgrDB.loadToDoByProjectDocVersion(ctx, projectID, docVersionID, null,
          activeUTDsForDocApproval, true);

      // process all detected active UTDs and add users and groups to recipient
      // list

      // 1. add all the individual users to the e-mail list
      List<String> UTDUserIDs = UserToDo.getUserIDs(activeUTDsForDocApproval);
      if ((UTDUserIDs != null) && !UTDUserIDs.isEmpty()) {
        addUsersByIDsToRecipientList(new HashSet<String>(UTDUserIDs), recipientListConatiner);
      }

      // 2. find all groupIDs (some of these may actually be roles instead of
      // regular groups!)
      List<String> UTDGroupAndRoleIDs = UserToDo.getGroupIDs(activeUTDsForDocApproval);

      if ((UTDGroupAndRoleIDs != null) && (UTDGroupAndRoleIDs.isEmpty() == false)) {
        Vector<Group> approverGroups = new Vector<>(UTDGroupAndRoleIDs.size());
        grpMgrDB.loadSpecifiedGroupList(ctx, new Vector<String>(UTDGroupAndRoleIDs), approverGroups);

        for (Group curApproverGroup : approverGroups) {
          boolean isProjectMember = projMgrDB.isProjectMember(ctx, projectID, curApproverGroup
              .getObjectID(), true, false);
          processGroupOrRoleIntoRecipientList(curApproverGroup.getObjectID(), projectID, false,
              !isProjectMember, null, null, recipientListConatiner);
        }
      }

    }
  }

  public void addApprovalMasterUsersToRecipientList(String docVersionID, String projectID,
      RecipientList recipientListContainer) throws SQLException, Exception {
    ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();
    ComplexApprovalMaster complexAppMasterObj = complexApprovalMasterDB.loadByDocVersionID(ctx,
        docVersionID, true, true);

    // For a group master, onlyPMUsers follows getPMIsMaster.
    if (complexAppMasterObj != null) {
      if (StringUtils.checkForValue(complexAppMasterObj.getGroupID())) {
        processGroupOrRoleIntoRecipientList(complexAppMasterObj.getGroupID(), projectID, false,
            complexAppMasterObj.getPMIsMaster(), null, null, recipientListContainer);
      } else {
        // a single user is the approval master
        addUserToRecipientList(complexAppMasterObj.getUserID(), recipientListContainer);
      }
    } else {
      logger.log(Level.INFO, "Approval master for docVersion:" + docVersionID
          + " could not be resolved");
    }
  }

  public void addDocumentUploaderUsersToRecipientList(String docVersionID,
      RecipientList recipientListContainer, String notificationType) throws SQLException, Exception {
    // Only this notification type adds the author; every other type adds nobody.
    if (notificationType.equalsIgnoreCase("00001_0000000009")) {
      DocVersionDB docVersionDB = new DocVersionDB();
      DocVersion docVersion = new DocVersion();

      if (docVersionDB.load(ctx, docVersionID, docVersion)
          && StringUtils.checkForValue(docVersion.getAuthorID())) {

        addUserToRecipientList(docVersion.getAuthorID(), recipientListContainer);
      }
    }
  }

  public void addTaskAssigneeToRecipientList(ProjectWcTask task,
      RecipientList recipientListConatiner) throws SQLException, Exception {
    String curTaskOwnerID = task.getOwnerID();

    // A task without an owner adds nobody. A group owner that is not a project member is limited
    // to project manager users.
    if (StringUtils.checkForValue(curTaskOwnerID)) {
      boolean curOwnerIsGroup = task.isOwnerGroup();

      if (!curOwnerIsGroup) {
        addUserToRecipientList(curTaskOwnerID, recipientListConatiner);
      } else {
        boolean isProjectMember = new ProjectMgrDB().isProjectMember(ctx, task.getProjectID(),
            curTaskOwnerID, true, false);
        processGroupOrRoleIntoRecipientList(curTaskOwnerID, task.getProjectID(), false,
            !isProjectMember, null, null, recipientListConatiner);
      }
    }
  }

  // @return the left value of the pair is the email address, the right value is
  // the language
  private Pair<String, String> getGroupEmailAndLanguage(String groupID) throws SQLException,
      Exception {
    Group grp = new Group();
    if (new GroupDB().load(ctx, groupID, grp)) {
      if (grp.getDoNotifyGroup()) {
        if (StringUtils.checkForValue(grp.getGroupEmail())) {
          if (StringUtils.checkForValue(grp.getGroupEmailLang())) {
            return new Pair<>(grp.getGroupEmail(), grp.getGroupEmailLang());
          }
          return new Pair<>(grp.getGroupEmail(), getDefaultProfileLanguage());
        }
        logger.log(Level.WARNING,
            "Could not load Group E-mail value (For Group with ID: " + groupID + ").");
        return null;
      }
      logger.log(Level.WARNING,
          "Group (with ID: " + groupID + ") is not set to use Group E-Mail.");
      return null;
    }
    logger
        .log(
            Level.WARNING,
            "Could not load Group (For Group with ID: " + groupID
                + "). Cannot load its Group e-mail address.");
    return null;
  }

}
