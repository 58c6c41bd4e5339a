/*
 * Serves the GroupTM contract as a stateless bean managing groups, roles, their user members,
 * group-manager flags and role-to-role assign rights. A typical call checks the session identity,
 * opens a per-call context through _setupUtil or EjbSetup.withContext, hands the SQL work to a DB
 * helper field, maps failures to tagged WebCenterRemoteException and releases connections in a
 * finally block. Most writes run inside TransactionUtil.withTransaction and submit events to the
 * event bus while the transaction is open. Several also register commit listeners, so reindexing
 * and cached access-control state change only after a real commit. Many reads return null when the
 * DB helper reports nothing loaded.
 */
package com.dorviza.webcenter.src.root.group;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupEventFactory;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.exceptions.GroupErrorTags;
import com.dorviza.webcenter.exceptions.GroupOwnsApprovalException;
import com.dorviza.webcenter.exceptions.GroupOwnsProjectException;
import com.dorviza.webcenter.exceptions.GroupOwnsTasksException;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.RoleAssignedException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.CompanyMgrTMBean;
import com.dorviza.webcenter.src.root.FolderGroupPermissionMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.GroupRole;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupPermissionMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRightDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.UserInGroupMgrDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.UserMgrTMBean;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.search.CrawlPriority;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Bean-managed transaction management means the container opens no transaction around these
 * methods. Each write path below opens its own, through TransactionUtil.withTransaction or, in
 * saveManageableRoles, a SubTransaction on the context's connection. As a stateless bean, one
 * instance serves one call at a time, so the per-instance helper fields below are not shared
 * between concurrent calls.
 */
@Stateless(name = "GroupTM")
@LocalBean
@Remote(GroupTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class GroupTMBean implements GroupTM {
    private static final Logger _logger = LogMgr.getLogger(GroupTMBean.class);

    /**
     * Per-call context holder. setupWebCenterContext must run before getWebCenterContext is read,
     * and the methods here pair each setup with releaseConnections, either in a finally block or
     * in the catch of a failed setup. Nested calls such as loadPotentialUserList calling
     * loadUserMembersForGroupsList each do their own setup and release on this same object, so one
     * call must not expect a context to survive into another.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Group persistence helper used by most methods: load by ID, insert, update, mark deleted,
     * find by name, member-list loading and system roles.
     */
    protected GroupDB _groupDB = new GroupDB();
    /**
     * Reads, inserts and marks deleted the role-to-role assign-right rows that saveManageableRoles
     * diffs and loadManageableRolesByRoleId loads in batched form.
     */
    protected RoleToRoleAssignRightDB _roleToRoleAssignRightDB = new RoleToRoleAssignRightDB();
    /**
     * Group-level queries spanning several groups or users: member IDs for a list of groups,
     * removing a member, migrating empty groups to roles, active projects for a member and paged
     * member lists.
     */
    protected GroupMgrDB _groupMgrDB = new GroupMgrDB();
    /**
     * Membership-row writer: adds a batch of users to one group in addUsersToGroup and counts
     * members for getTotalUserMemberCountForGroupID.
     */
    protected UserInGroupMgrDB _uigMgrDB = new UserInGroupMgrDB();
    protected ProjectGroupPermissionMgrDB _projGroupPermDB = new ProjectGroupPermissionMgrDB();
    protected FolderGroupPermissionMgrDB _folderGroupMgrDB = new FolderGroupPermissionMgrDB();
    /**
     * Holds the validation rules for deleting a group or role and for transferring users into
     * groups; callers run it before opening their transaction so a refusal leaves nothing to roll
     * back.
     */
    private final GroupRolePermissionChecker groupRolePermissionChecker = new GroupRolePermissionChecker();
    private UserDB _userDB = new UserDB();
    private UserMgrDB _userMgrDB = new UserMgrDB();

    /**
     * Search index updater, used only inside commit listeners so the index is refreshed only for
     * changes that actually committed.
     */
    @EJB
    private IndexModifierBean indexModifier;
    /**
     * Supplies the visible-user list that loadPotentialUserList narrows down.
     */
    @EJB
    private UserMgrTMBean userMgrTM;

    @EJB
    private CompanyMgrTMBean companyMgrTMBean = null;

    /**
     * Receives the domain events built here: created, deleted, renamed, visibility and
     * viewer-workspace changes, member added or removed, manager flag changes and group-to-role
     * conversion.
     */
    @EJB
    private EventBusBean eventbus;

    @EJB
    private FlexibleAdminRightsBean flexibleAdminRightsBean;

    /**
     * Runs once per bean instance before any business method. A setup failure is rethrown as
     * WebCenterRemoteException tagged APP_CONTEXT_INIT_EXCEPTION; since that exception is
     * unchecked (methods here throw it without declaring it), the failure propagates out of the
     * container's instance creation.
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * Inserts a new group or role, or updates one whose isLoaded flag is set, and returns the same
     * Group instance after resetting its change state. The permission check depends on which case
     * applies, and for updates on whether only the email fields changed. All writes, the created
     * or changed events and the member-added events share one transaction, and a rename schedules
     * a task reindex once the transaction really commits.
     */
    @Override
    public Group save(final String userIdentity, final Group group)
            throws WebCenterRemoteException {
        // A null or empty session identity is rejected before any context is opened, so this path
        // needs no release of connections.
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            // For a new group oldGroup stays an empty, unloaded Group and the email-only flag
            // stays false, which routes it to the admin check below.
            boolean onlyGroupEmailIsChanged = false;
            final Group oldGroup = new Group();

            if (group.isLoaded()) {
                //in case when group email is changed only, we skip validation that could be checked
                //only for unchanged group but performed.
                try {
                    // Reads the stored state of the group into oldGroup using the incoming
                    // object's ID; a SQL failure here is tagged UNKNOWNSQLEXCEPTION and leaves the
                    // finally block to release the context.
                    _groupDB.load(ctx, group.getObjectID(), oldGroup);
                } catch (SQLException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "err during load", ex);
                }

                // Builds a copy of the stored base fields with the incoming email and email
                // language patched in, then compares it with the incoming group. Example: stored
                // name Design with email a, incoming Design with email b gives a copy equal to the
                // incoming group, so the flag is true; if the name also changed the copy still
                // says Design and the flag is false.
                Group old2 = oldGroup.cloneGroupBase();
                old2.setGroupEmail(group.getGroupEmail());
                old2.setGroupEmailLang(group.getGroupEmailLang());
                onlyGroupEmailIsChanged = group.compareTo(old2);
            }

            // New groups need admin rights for the group or role kind being created. Existing ones
            // go through the modify check, which receives the email-only flag and the group itself
            // so it can judge the change against the stored state.
            if (!group.isLoaded()) {
                _setupUtil.validateUserIsAdminForGroupOrRole(userIdentity,
                        group.isRole());
            } else {
                _setupUtil.validateUserCanModifyGroupOrRole(userIdentity, onlyGroupEmailIsChanged,
                        group);
            }

            // The lambda runs inside a transaction on the context's connection; its return value
            // becomes the result of save, and anything it throws ends the transaction before the
            // outer catches map it.
            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {

                try {
                    // The operator derived from the session identity is attached to every event
                    // submitted below.
                    var operator = AccessControlMgr.getInstance().getOperator(userIdentity);
                    var invitedUserIDs = new ArrayList<String>();
                    boolean updateIndex = false;
                    // A new ID is drawn from the site-scoped generator only for inserts; the
                    // update branch never reads id.
                    String id = "";
                    if (!group.isLoaded()) {
                        id = ctx.getIdGenerator().getNextGroupID(ctx.getSiteID());
                    }
                    if (group.isLoaded()) {
                        // Reindexing is scheduled only for a case-insensitive rename. Example:
                        // Sales to Marketing sets updateIndex, while Sales to sales does not,
                        // although the case-sensitive Objects.equals check below still submits a
                        // name-changed event for it.
                        updateIndex = oldGroup.isLoaded() && !oldGroup.getName().equalsIgnoreCase(group.getName());
                        // Stored members are read before update runs, so the difference reflects
                        // membership prior to this save. Example: stored {u1, u2} and incoming
                        // {u2, u3} give invited {u3}; u1 leaving produces no event on this path.
                        Vector<UserInGroup> oldGroupUserMembers = new Vector<UserInGroup>();
                        _groupDB.loadUserList(ctx, oldGroup.getObjectID(), oldGroupUserMembers, null, false);
                        Vector<String> newUserIDs = UserInGroup.getUserIDsFromVector(group.getUserList());
                        newUserIDs.removeAll(UserInGroup.getUserIDsFromVector(oldGroupUserMembers));
                        invitedUserIDs.addAll(newUserIDs);
                        _groupDB.update(ctx, group);
                        // Each changed aspect is checked separately, so one save that alters
                        // visibility, name and viewer workspace submits three events, all inside
                        // the open transaction.
                        if (oldGroup.getVisType() != group.getVisType()) {
                            eventbus.submitEvent(GroupEventFactory.createGroupVisibilityChangedEvent(ctx, operator, oldGroup, group));
                        }
                        if (!Objects.equals(oldGroup.getName(), group.getName())) {
                            eventbus.submitEvent(GroupEventFactory.createGroupNameChangedEvent(ctx, operator, oldGroup, group));
                        }
                        if (!Objects.equals(oldGroup.getViewerWorkspace(), group.getViewerWorkspace())) {
                            eventbus.submitEvent(GroupEventFactory.createRoleViewerWorkspaceChangedEvent(ctx, operator, oldGroup, group));
                        }
                    } else {
                        // The insert uses the freshly generated ID, and every user already listed
                        // on the new group counts as invited.
                        _groupDB.insert(ctx, id, group);
                        eventbus.submitEvent(GroupEventFactory.createGroupCreatedEvent(ctx, operator, group));
                        invitedUserIDs.addAll(UserInGroup.getUserIDsFromVector(group.getUserList()));
                    }
                    // send GroupUserMemberAdded event
                    if (CollectionUtils.checkForValue(invitedUserIDs)) {
                        // Added events are sent only for IDs that load as users; if loadUsersByIDs
                        // returns false none are sent, and because the target is a Set each loaded
                        // user yields one event.
                        Set<User> invitedUsers = new HashSet<>();
                        if (_userDB.loadUsersByIDs(ctx, invitedUserIDs, invitedUsers, false, false)) {
                            invitedUsers.forEach(user ->
                                    eventbus.submitEvent(new GroupUserMemberAdded(ctx, operator, user, group))
                            );
                        }
                    }

                    //reset group values
                    group.successfulUpdate();

                    //update index on commit
                    final boolean finalUpdateIndex = updateIndex;
                    // After writes and events, group.successfulUpdate resets the instance that is
                    // returned to the caller, and updateIndex is copied to a final local so the
                    // anonymous listener can capture it. On a real commit after a rename, the
                    // listener recrawls at low priority the non-deleted tasks the group owns or
                    // created and the tasks assigned to roles that have this group as a member.
                    t.addListener(new TransactionEventListener() {
                        @Override
                        public void commitEvent(TransactionEventListener.CommitInfo info) {
                            if (info.real() && finalUpdateIndex) {
                                try {
                                    ProjectWcTaskDB projectWcTaskDb = new ProjectWcTaskDB();
                                    indexModifier.modifyTasks(ctx, projectWcTaskDb.listNonDeletedIDsOwnedOrCreated(ctx, group.getObjectID(), true), CrawlPriority.VERY_LARGE_RECRAWL_LOW_PRIORITY);
                                    indexModifier.modifyTasks(ctx, projectWcTaskDb.listIDsOfTasksAssignedToRoleWithGroupAsMember(ctx, group.getObjectID()), CrawlPriority.VERY_LARGE_RECRAWL_LOW_PRIORITY);
                                } catch (Exception e) {
                                    // A failure while queueing the recrawl is thrown from inside
                                    // the commit callback, after the data changes have already
                                    // committed.
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "err during save", e);
                                }
                            }
                        }

                        @Override
                        public void exception(CommitInfo info, Exception ex) {
                        }

                        @Override
                        public Type[] interest() {
                            return new Type[]{Type.COMMIT};
                        }
                    });

                    return group;
                } catch (IllegalArgumentException ex) {
                    // IllegalArgumentException from helpers becomes the illegal-argument tag; the
                    // name-conflict case below picks the role or group variant of the non-unique
                    // tag from the incoming object's isRole flag.
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "err during save", ex);
                } catch (NameConflictException ex) {
                    if (group.isRole()) {
                        throw new WebCenterRemoteException(GroupErrorTags.NONUNIQUEROLENAMEEXCEPTION_TAG, ex);
                    } else {
                        throw new WebCenterRemoteException(GroupErrorTags.NONUNIQUEGROUPNAMEEXCEPTION_TAG, ex);
                    }
                } catch (WebCenterRemoteException ex) {
                    // WebCenterRemoteException raised inside the lambda, for example by the
                    // listener setup or helpers, is passed on unchanged so its original tag
                    // reaches the caller.
                    throw ex;
                } catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "err during save", ex);
                }
            });
        } catch (SQLException ex) {
            // A SQLException reaching this level comes from context setup, the stored-group load
            // wrapper or transaction handling around the lambda, and is reported as a connection
            // failure.
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, "err during save", ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Authenticates the session and then loads the group by ID; a null AccessControlObject means
     * no logged-in session and gives PERMISSION_DENIED. A missing group returns null rather than
     * throwing.
     */
    public Group findById(final String userIdentity, final String groupID)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // test if user is logged
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
        }

        Group object = new Group();
        object = loadGroupById(groupID);
        return object;
    }

    @Override
    public Group findByIdLocal(String objectId) throws WebCenterRemoteException {
        Group object = new Group();
        object = loadGroupById(objectId);
        return object;
    }

    @Override
    public Group findRoleByName(String userIdentity, String roleName)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // test if user is logged
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
        }

        return findRoleByNameLocal(roleName);
    }

    @Override
    public Group findRoleByNameLocal(final String roleName) throws WebCenterRemoteException {
        Group role = new Group();
        boolean result = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            result = _groupDB.findRoleByName(_setupUtil.getWebCenterContext(), roleName, role);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // A false result discards the partly filled Group so callers can test for null instead of
        // checking isLoaded.
        return result ? role : null;
    }

    @Override
    public Map<String, Group> findRolesByNames(String userIdentity, List<String> roleNames)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // test if user is logged
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
        }

        // EjbSetup.withContext supplies the context to the lambda, replacing the _setupUtil setup
        // and release pair used elsewhere.
        Map<String, Group> groups = EjbSetup.withContext(ctx -> {
            FetchResult<Void> returnValue = FetchResult.nop();
            Map<String, Group> groupsLocal = new HashMap<>();
            FetchHandler fh = new FetchHandler();
            if (roleNames != null) {
                for (String name : roleNames) {
                    // The consume callback runs when the batch executes, so groupsLocal is filled
                    // during loadAllAndGet below, not during this loop; lookup errors are routed
                    // into returnValue, which is then passed to loadAllAndGet.
                    _groupDB.findByNameImpl(fh, ctx, name, true).errorsBubbleTo(returnValue).consume(group -> {
                        if (group != null && group.isLoaded()) {
                            groupsLocal.put(group.getName(), group);
                        }
                    });
                }
            }
            fh.loadAllAndGet(returnValue);
            return groupsLocal;
        });

        return groups;
    }

    @Override
    public Group findGroupByName(String userIdentity, String groupName)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        // test if user is logged
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
        }
        return findGroupByNameLocal(groupName);
    }

    @Override
    public Group findGroupByNameLocal(final String groupName) throws WebCenterRemoteException {
        Group group = new Group();
        boolean result = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            result = _groupDB.findGroupByName(_setupUtil.getWebCenterContext(), groupName, group);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result ? group : null;
    }

    /**
     * Marks a group or role as deleted after the deletion checks pass. Projects that reference the
     * group are collected first, the member list is loaded for plain groups so the deleted event
     * carries it, and those projects are reindexed after a real commit. Domain exceptions from the
     * delete are turned into InUseException with a tag naming the blocking object.
     */
    @WCRAdmin({FlexibleAdminRight.GROUPS, FlexibleAdminRight.ROLES})
    @Override
    public void markAsDeleted(final String userIdentity, final String groupID)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            var operator = AccessControlMgr.getInstance().getOperator(userIdentity);
            final Group grpTBD = new Group();

            // isRemovingGroup is true only when the load succeeds and the object is not a role; it
            // only chooses between group and role tags in the error mapping. Example: a
            // foreign-key failure on a role gives ROLEINUSE_TAG.
            boolean isRemovingGroup = _groupDB.load(ctx, groupID, grpTBD) && !grpTBD.isRole();
            // Validation runs before the transaction opens, so a refusal throws without any write
            // having been attempted.
            groupRolePermissionChecker.validateDeleteGroupOrRolePossible(_setupUtil.getWebCenterContext(), userIdentity, grpTBD);

            TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
                final Hashtable<String, String> recrawlableProjects = new Hashtable<>();
                try {
                    // Project IDs are gathered before the delete call so the lookup runs against
                    // the state that still links the group to its projects.
                    getUserViewableProjects(ctx, groupID, recrawlableProjects);

                    // Roles skip member loading; for a plain group whose members are not yet
                    // loaded, the stored list is attached so the deleted event can report who
                    // belonged to it.
                    if (!grpTBD.isRole() && !grpTBD.isUserListLoaded()) {
                        Vector<UserInGroup> userList = new Vector<>();
                        _groupDB.loadUserList(ctx, groupID, userList, null, false);
                        grpTBD.loadUserList(userList);
                    }

                    _groupDB.markAsDeleted(ctx, groupID);
                    eventbus.submitEvent(GroupEventFactory.createGroupDeletedEvent(ctx, operator, grpTBD));

                    // On a real commit each collected project is reindexed once, since the
                    // Hashtable keys already collapse duplicates. Example: a group that is both a
                    // member and the project manager of project P yields a single update for P.
                    // Any failure is logged as SEVERE and not rethrown, so the committed deletion
                    // stands.
                    t.addListener(new TransactionEventListener() {
                        @Override
                        public void commitEvent(TransactionEventListener.CommitInfo info) {
                            if (info.real()) {
                                try {
                                    Enumeration<String> keys = recrawlableProjects.keys();
                                    while (keys.hasMoreElements()) {
                                        String projId = keys.nextElement();
                                        indexModifier.updateProject(projId, true);
                                    }
                                } catch (Exception e) {
                                    _logger.log(Level.SEVERE, "err during markAsDeleted", e);
                                }
                            }
                        }

                        @Override
                        public void exception(TransactionEventListener.CommitInfo info, Exception e) {
                        }

                        @Override
                        public Type[] interest() {
                            return new Type[]{Type.COMMIT};
                        }
                    });

                } catch (IllegalArgumentException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                } catch (SQLForeignKeyException ex) {
                    // A foreign-key violation means the group or role is still referenced; the tag
                    // is chosen by isRemovingGroup, and the driver message is passed on.
                    _logger.log(Level.SEVERE, "err during markAsDeleted", ex);
                    if (isRemovingGroup) {
                        throw new InUseException("GROUPINUSE_TAG", ex.getMessage());
                    } else {
                        throw new InUseException("ROLEINUSE_TAG", ex.getMessage());
                    }
                } catch (RoleAssignedException ex) {
                    // Each ownership exception below maps to its own InUseException tag so the
                    // caller can tell what blocks the deletion: an assigned role, approvals, owned
                    // projects, tasks or document checkouts held by the group or its users.
                    _logger.log(Level.INFO, "err during markAsDeleted", ex);
                    throw new InUseException("ROLEASSIGNED_TAG", ex.getExtendedMsg());
                } catch (GroupOwnsApprovalException ex) {
                    _logger.log(Level.INFO, "err during markAsDeleted", ex);
                    throw new InUseException("GROUPOWNSAPPROVAL_TAG", ex.getExtendedMsg());
                } catch (GroupOwnsProjectException ex) {
                    _logger.log(Level.INFO, "err during markAsDeleted", ex);
                    throw new InUseException("GROUPOWNSPROJECT_TAG", ex.getExtendedMsg());
                } catch (GroupOwnsTasksException ex) {
                    _logger.log(Level.INFO, "err during markAsDeleted", ex);
                    // Task ownership uses a group or role tag depending on isRemovingGroup; the
                    // group case passes the extended message and the role case the plain message.
                    if (isRemovingGroup) {
                        throw new InUseException("GROUPOWNSTASKS_TAG", ex.getExtendedMsg());
                    } else {
                        throw new InUseException("ROLEOWNSTASKS_TAG", ex.getMessage());
                    }
                } catch (UserOwnsApprovalException ex) {
                    _logger.log(Level.INFO, "err during markAsDeleted", ex);
                    throw new InUseException("USEROWNSAPPROVAL_TAG", ex.getExtendedMsg());
                } catch (UserOwnsTasksException ex) {
                    _logger.log(Level.INFO, "err during markAsDeleted", ex);
                    throw new InUseException("USEROWNSTASKS_TAG", ex.getExtendedMsg());
                } catch (UserOwnsCheckoutsException ex) {
                    _logger.log(Level.INFO, "err during markAsDeleted", ex);
                    throw new InUseException("USEROWNSDOCCHECKOUTS_TAG", ex.getExtendedMsg());
                } catch (SQLException ex) {
                    // SQLException is rethrown as is so the outer handler tags it
                    // CONNECTIONFAILURE; WebCenterRemoteException keeps its tag, and anything else
                    // becomes UNKNOWN_EXCEPTION.
                    throw ex;
                } catch (WebCenterRemoteException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                }
                // The transaction lambda must return a value; null signals nothing, as the caller
                // ignores it.
                return null;
            });
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Force variant of markAsDeleted: it runs no deletion checks and calls the force delete, which
     * per the interface also removes project roles and permissions. Projects are collected,
     * members attached for plain groups, the deleted event submitted and projects reindexed after
     * commit, as in markAsDeleted.
     */
    @WCRAdmin({FlexibleAdminRight.GROUPS, FlexibleAdminRight.ROLES})
    @Override
    public void markAsDeletedForce(final String userIdentity, final String objectId)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            var operator = AccessControlMgr.getInstance().getOperator(userIdentity);

            TransactionUtil.withTransaction(_logger, ctx.getConnection(), t ->{

                final Hashtable<String, String> recrawlableProjects = new Hashtable<>();
                try {
                    getUserViewableProjects(ctx, objectId, recrawlableProjects);

                    Group groupToBeDeleted = new Group();
                    // The group is loaded inside the transaction here, unlike markAsDeleted, which
                    // loads it before the transaction for its checks.
                    _groupDB.load(ctx, objectId, groupToBeDeleted);
                    if (!groupToBeDeleted.isRole() && !groupToBeDeleted.isUserListLoaded()) {
                        Vector<UserInGroup> userList = new Vector<>();
                        _groupDB.loadUserList(ctx, objectId, userList, null, false);
                        groupToBeDeleted.loadUserList(userList);
                    }
                    _groupDB.markAsDeletedForce(_setupUtil.getWebCenterContext(), objectId);
                    eventbus.submitEvent(GroupEventFactory.createGroupDeletedEvent(ctx, operator, groupToBeDeleted));

                    t.addListener(new TransactionEventListener() {
                        @Override
                        public void commitEvent(TransactionEventListener.CommitInfo info) {
                            if (info.real()) {
                                try {
                                    Enumeration<String> keys = recrawlableProjects.keys();
                                    while (keys.hasMoreElements()) {
                                        String projId = keys.nextElement();
                                        indexModifier.updateProject(projId, true);
                                    }
                                } catch (Exception e) {
                                    // Unlike markAsDeleted, a reindex failure after commit is
                                    // rethrown from the callback instead of only being logged.
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                }
                            }
                        }

                        @Override
                        public void exception(TransactionEventListener.CommitInfo info, Exception e) {
                        }

                        @Override
                        public Type[] interest() {
                            return new Type[]{Type.COMMIT};
                        }
                    });
                } catch (IllegalArgumentException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                } catch (SQLException ex) {
                    throw ex;
                } catch (WebCenterRemoteException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                }
                return null;
            });
        } catch (SQLException ex) {
            // SQL failures at this level are tagged UNKNOWNSQLEXCEPTION here, whereas
            // markAsDeleted reports the same case as CONNECTIONFAILURE.
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Lists the active projects where the role is a member, keeping only those where at least one
     * member is assigned to that role. Example: role R is in projects A and B, A has u1 assigned
     * to R and B has nobody, so only A is returned. The result is empty, not null, when nothing
     * qualifies.
     */
    @Override
    @WCRAdmin(FlexibleAdminRight.ROLES)
    public Vector<ProjectView> loadAssignedRoleProjectList(String userIdentity, final String roleGroupID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        GroupMgrDB groupMgrDB = new GroupMgrDB();
        Vector<ProjectView> sourceList = new Vector<ProjectView>();
        Vector<ProjectView> finalList = new Vector<ProjectView>();
        try {
            groupMgrDB.getActiveProjectsForGroupMember(_setupUtil.getWebCenterContext(), roleGroupID, sourceList);
            if (!VectorUtils.isEmptyOrNull(sourceList)) {
                ProjectMgrDB projMgrDB;
                for (ProjectView curProjView : sourceList) {
                    projMgrDB = new ProjectMgrDB();
                    // One query per candidate project, so the cost grows with the number of active
                    // projects the role belongs to.
                    Vector<String> assignedMemberIDs =
                            projMgrDB.loadMemberIDsAssignedToProjectRole(_setupUtil.getWebCenterContext(), curProjView.getProject().getObjectID(), roleGroupID);
                    //Only projects with assigned users are returned
                    if (!VectorUtils.isEmptyOrNull(assignedMemberIDs)) {
                        finalList.add(curProjView);
                    }
                }
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return finalList;
    }

    /**
     * Returns a Vector of UserInGroup objects, containing information about
     * group membership.
     *
     * @param userIdentity - the user login
     * @param objectId - collection object ID (aad)
     * @param filterList - a list of search filters
     * @param useOrFilter - flag indicating whether to use OR or AND filter for
     * firstname/lastname
     * @param activeUsersOnly - whether only active users are loaded
     * @return Vector of UserInGroup objects
     */
    @Override
    @WCRUser
    public Vector<UserInGroup> loadUserList(String userIdentity, String objectId, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly)
            throws WebCenterRemoteException {

        // Loads the group's members and applies the inactive-user filter, judging the caller's
        // admin status against the ROOT right.
        return loadGroupUserMembersWithRights(userIdentity, objectId, filterList, useOrFilter, activeUsersOnly, FlexibleAdminRight.ROOT);

    }

    @Override
    @WCRUser
    public Vector<UserInGroup> loadUserListFlexAdmin(String userIdentity, String objectId, Vector<Criteria> filterList, boolean useOrFilter)
            throws WebCenterRemoteException {

        // Flexible-admin variant: inactive members are always requested, and the filter is judged
        // against the GROUPS right, so a groups admin sees every inactive member.
        return loadGroupUserMembersWithRights(userIdentity, objectId, filterList, useOrFilter, false, FlexibleAdminRight.GROUPS);

    }

    /**
     * Loads the members first and then authenticates the caller to decide filtering. The filter
     * applies only when inactive users were requested, the list has values and the caller lacks
     * the given right.
     */
    private Vector<UserInGroup> loadGroupUserMembersWithRights(String userIdentity, String groupID, Vector<Criteria> filterList,
            boolean useOrFilter, boolean activeUsersOnly, FlexibleAdminRight flexibleAdminRights)
            throws WebCenterRemoteException {
        Vector<UserInGroup> usersInGroupList = loadGroupUserMembersImpl(groupID, filterList, useOrFilter, activeUsersOnly);
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // non-admins only see inactive users they own
        if (!activeUsersOnly && CollectionUtils.checkForValue(usersInGroupList) &&
                !aco.isAdminForRights(flexibleAdminRights)) {
            // Keeps active users plus inactive users whose owner ID equals the caller's user ID.
            // Example: u1 active, u2 inactive owned by the caller, u3 inactive owned by someone
            // else gives [u1, u2]. The result is a new Vector; the loaded one is not modified.
            usersInGroupList = usersInGroupList.stream().filter(
                    userInGroup -> userInGroup.getUser().isActiveUser() || Objects.equals(userInGroup.getUser().getOwnerID(), aco.getUserId())).
                    collect(Collectors.toCollection(Vector::new));
        }

        return usersInGroupList;
    }

    /**
     * Shared member loader without any access check; callers perform authentication or filtering
     * themselves. It returns null, not an empty Vector, when the DB helper reports false, and the
     * setup failure message is copied into the thrown exception.
     */
    private Vector<UserInGroup> loadGroupUserMembersImpl(String groupID, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly)
            throws WebCenterRemoteException {

        Vector<UserInGroup> userMembersList = new Vector<UserInGroup>();
        boolean result = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage(), ex);
        }

        try {
            // The filter list, OR-filter flag and active-only flag are passed straight to the DB
            // query, so filtering by criteria happens in SQL before the in-memory owner filter
            // above.
            result = _groupDB.loadUserList(_setupUtil.getWebCenterContext(), groupID, userMembersList, filterList, true, useOrFilter, activeUsersOnly);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch(Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result ? userMembersList : null;
    }

    /**
     * Returns a Vector of String objects, containing the user ids for the user
     * members in the specified groups
     *
     * @param userIdentity - the user login
     * @param groupIDs - list of group IDs (aad)
     * @return the user member IDs, or null if none were loaded
     */
    @Override
    public Vector<String> loadUserMembersForGroupsList(final String userIdentity, final Vector<String> groupIDs)
            throws WebCenterRemoteException {
        // The identity check runs before the empty-list shortcut, so an invalid identity is
        // reported even when there are no groups.
        UserIdUtils.userIdCheck(userIdentity);

        Vector<String> userMembersIDsList = new Vector<String>();
        boolean result = false;

        // A null or empty group list returns null without opening a connection.
        if (VectorUtils.isEmptyOrNull(groupIDs)) {
            return null;
        }

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            // Collects member user IDs across all listed groups into one Vector; a false result
            // from the helper becomes null.
            result = _groupMgrDB.loadUserMemberIDsForGroupsList(_setupUtil.getWebCenterContext(), groupIDs, userMembersIDsList, false);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result ? userMembersIDsList : null;
    }

    /**
     * Returns a list of UserView objects, containing info about visible users
     * that are not already members in the specified group.
     *
     * @param userIdentity - the user login
     * @param groupID - the group ID (aad)
     * @param filter - the filter used to retrieve users according to their
     * names
     * @param maxCount - the max retrieved entries
     * @param usersListType - the type of users to list
     * @return List of UserView objects
     * @throws WebCenterRemoteException
     */
    @Override
    @WCRUser
    public List<UserView> loadPotentialUserList(final String userIdentity, final String groupID, final String filter, final int maxCount, UserMgrDB.UserListType usersListType)
            throws WebCenterRemoteException {

        // The visible-user query is run by UserMgrTM with company data, which handles its own
        // context and session check.
        List<UserView> visibleUsers = userMgrTM.loadAllVisibleUsersWithCompanyData(userIdentity, filter, true, true, maxCount, usersListType);

        // Filtering applies only to a well-formed group ID; otherwise, for example with a null ID,
        // the full visible list is returned.
        if (IdGenerator.isIDFormat(groupID)) {
            Vector<String> groupVector = new Vector<>();
            groupVector.add(groupID);
            // The membership lookup reuses loadUserMembersForGroupsList, which opens and releases
            // its own context; a null or empty result leaves the visible list unfiltered.
            List<String> userInGroupList = loadUserMembersForGroupsList(userIdentity, groupVector);
            if (CollectionUtils.checkForValue(userInGroupList)) {
                // Each candidate is tested with List.contains on the member IDs, comparing the
                // user object ID, so cost grows with visible users times members.
                return visibleUsers.stream().filter(visibleUser -> !userInGroupList.contains(visibleUser.getUser().getObjectID())).collect(Collectors.toList());
            }
        }
        return visibleUsers;
    }

    /**
     * Returns a Vector of ProjectView objects, containing the info about
     * projects that this user group is a member of.
     *
     * @param userIdentity - the user login
     * @param groupId - project group (aad:xxxxx format)
     * @param filterList - vector containing the search criteria
     * @param projectSorting - the sorting type
     * @param maxCount - the maximum number of entries to be retrieved
     * @return Vector of ProjectView objects
     */
    @Override
    @WCRAdmin(FlexibleAdminRight.GROUPS)
    public Vector<ProjectView> loadProjectsByGroupMember(final String userIdentity, final String groupId, final Vector<Criteria> filterList,
            final int projectSorting, final int maxCount) throws WebCenterRemoteException {
        Vector<ProjectView> list = new Vector<ProjectView>(10, 5);
        boolean retval = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            ProjectGroupMemberMgrDB projDB = new ProjectGroupMemberMgrDB();
            retval = projDB.getProjectsByMember(_setupUtil.getWebCenterContext(), groupId, list, filterList, projectSorting, maxCount, true);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return retval ? list : null;
    }

    /**
     * Returns the total number of projects this group is member in.
     *
     * @param userIdentity - the user login
     * @param groupID - group ID (aad)
     * @param filterList - filters to be applied for the search
     * @return total number of projects
     */
    @Override
    public long getTotalProjectsByMember(final String userIdentity, final String groupID, final Vector<Criteria> filterList)
            throws WebCenterRemoteException {

        // Malformed group IDs are rejected before a connection is opened.
        if (!IdGenerator.isIDFormat(groupID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        long totalProjects = 0;

        try {
            _setupUtil.setupWebCenterContext();
            // A missing session becomes IllegalArgumentException, which the first catch below
            // turns into an ILLEGALARGUMENTEXCEPTION-tagged remote exception, not
            // PERMISSION_DENIED.
            final AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
            if (aco == null) {
                throw new IllegalArgumentException("user is not logged in");
            }
            ProjectGroupMemberMgrDB projDB = new ProjectGroupMemberMgrDB();
            // Returns 0 when counting is never reached, since totalProjects keeps its initial
            // value only on paths that throw.
            totalProjects = projDB.getTotalProjectsGroupMember(_setupUtil.getWebCenterContext(), groupID, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return totalProjects;
    }

    @Override
    public void validateCanTransferUsersToGroups(String userIdentity, List<String> targetGroupIds)
            throws WebCenterRemoteException {
        // Runs the checker with a context from EjbSetup.withContextNoReturn; the checker signals a
        // conflict by throwing, and returning normally means the import may go on.
        EjbSetup.withContextNoReturn(ctx -> {
            groupRolePermissionChecker.validateCanTransferUsersToGroups(ctx, userIdentity, targetGroupIds);
        });
    }

    /*
     * Adds the given users to the given group as users
     */
    @Override
    public void addUsersToGroup(final String userIdentity, final String groupId, final Vector<String> userIdList)
            throws WebCenterRemoteException {

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // The same transfer rule used for imports is applied to this one group before the
            // transaction opens.
            groupRolePermissionChecker.validateCanTransferUsersToGroups(ctx, userIdentity, Collections.singletonList(groupId));

            TransactionUtil.withTransaction(_logger, ctx.getConnection(), t ->{
                try {
                    final Vector<User> potentialUsers = new Vector<>();
                    // IDs that load no user simply drop out, so unknown IDs are ignored rather
                    // than reported.
                    _userMgrDB.loadSpecifiedUserList(ctx, userIdList, potentialUsers);

                    final List<User>invitedUsers = potentialUsers.stream().
                            filter(user -> user.isRegisteredUser() && !user.isDeleted()).collect(Collectors.toList());
                    final List<String> invitedUsersIds = invitedUsers.stream().
                            map(User::getObjectID).collect(Collectors.toList());

                    _uigMgrDB.addUsersToGroup(ctx, invitedUsersIds, groupId);

                    GroupDB groupDb = new GroupDB();
                    // Whether the group is an admin group is read inside the transaction and
                    // captured by the commit listener below.
                    boolean isAdminGroup = groupDb.isAdmin(ctx, groupId);

                    final Group group = new Group();
                    groupDb.load(ctx, groupId, group);

                    Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
                    // Added events are submitted only when the group itself loaded, yet the
                    // membership rows were already written above either way.
                    if (group.isLoaded()) {
                        invitedUsers.forEach(user ->
                                eventbus.submitEvent(new GroupUserMemberAdded(ctx, operator, user, group))
                        );
                    }
                    // After a real commit each added user's cached access data is updated. For
                    // non-admin groups the group is added to the user's cached groups (only when
                    // it loaded), then permissions and menu are rebuilt; for admin groups the
                    // listener does nothing.
                    t.addListener(new TransactionEventListener() {
                        @Override
                        public void commitEvent(TransactionEventListener.CommitInfo info) {
                            if (info.real()) {
                                if (CollectionUtils.checkForValue(invitedUsersIds)) {
                                    for (String userID : invitedUsersIds) {
                                        if (!isAdminGroup){
                                            if (group.isLoaded()){
                                                AccessControlMgr.getInstance().addUserGroups(userID, Collections.singletonList(group));
                                            }
                                            AccessControlMgr.getInstance().cleanupUserPermissions(userID);
                                            AccessControlMgr.getInstance().resetMenu(userID);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void exception(TransactionEventListener.CommitInfo info, Exception e) {
                        }

                        @Override
                        public Type[] interest() {
                            return new Type[]{Type.COMMIT};
                        }
                    });

                } catch (IllegalArgumentException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                } catch (SQLException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                } catch (WebCenterRemoteException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                }
                return null;
            });
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    /*
     * Removes given user member from given group
     */
    @WCRAdmin
    @Override
    public void forceRemoveUserMemberFromGroup(final String userIdentity, final String groupId, final String userId)
            throws WebCenterRemoteException {

        // Both IDs are checked before any context is opened; the session identity itself is not
        // checked here.
        if (!StringUtils.checkForValue(userId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        if (!StringUtils.checkForValue(groupId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
                try {
                    // The true flag requests the forced removal that skips the active-project
                    // restriction.
                    _groupMgrDB.removeUserMemberFromGroup(ctx, groupId, userId, true);

                    // The event is built by loading the group and user inside the same
                    // transaction, after the membership row is gone; if either fails to load no
                    // event is sent.
                    sendGroupUserMemberRemovedEvent(ctx, userIdentity, userId, groupId);

                    t.addListener(new TransactionEventListener() {
                        @Override
                        public void commitEvent(TransactionEventListener.CommitInfo info) {
                            if (info.real()) {
                                try {
                                    // Admin status is recomputed from the database because leaving
                                    // this group can change whether the user is still an admin.
                                    boolean bIsAdmin = _userDB.isAdmin(ctx, userId);
                                    AccessControlMgr.getInstance().setIsAdmin(userId, bIsAdmin);
                                } catch (SQLException e) {
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                                }
                                // removeUserGroups takes a Vector, so the single group ID is
                                // wrapped in a one-element one.
                                Vector<String> dummyGroupIDsList = new Vector<>(1);
                                dummyGroupIDsList.add(groupId);
                                AccessControlMgr.getInstance().removeUserGroups(userId, dummyGroupIDsList);
                                AccessControlMgr.getInstance().cleanupUserPermissions(userId);
                                AccessControlMgr.getInstance().resetMenu(userId);
                            }
                        }

                        @Override
                        public void exception(TransactionEventListener.CommitInfo commitInfo, Exception e) {
                        }

                        @Override
                        public Type[] interest() {
                            return new Type[]{Type.COMMIT};
                        }
                    });
                } catch (IllegalArgumentException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                } catch (SQLForeignKeyException ex) {
                    _logger.log(Level.SEVERE, "err during forceRemoveUserMemberFromGroup", ex);
                    // A foreign-key violation while removing is reported as the group being in
                    // use.
                    throw new InUseException("GROUPINUSE_TAG", ex.getExtendedMsg());
                } catch (SQLException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                } catch (WebCenterRemoteException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                }
                return null;
            });
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Submits a member-removed event only if both the group and the user load with the given
     * context. It opens no context of its own, so the caller must pass one whose connection is
     * open, and SQL failures reach the caller unwrapped.
     */
    public void sendGroupUserMemberRemovedEvent(AppContext ctx, String userIdentity, String userId, String groupId) throws SQLException {
        Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
        Group group = new Group();
        if (_groupDB.load(ctx, groupId, group)) {
            User user = new User();
            if (_userDB.load(ctx, userId, user)) {
                eventbus.submitEvent(new GroupUserMemberRemoved(ctx, operator, user, group));
            }
        }
    }

    /*
     * Returns the securities assigned to the given user or group member for the given project
     */
    @Override
    public ProjectGroupPermissionView loadProjectPermissionsForMember(final String userIdentity, final String projectId, final String memberId)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        ProjectGroupPermissionView groupPermView = null;

        try {
            _setupUtil.setupWebCenterContext();
            // The VIEW check is done after setup because it reads through the opened context.
            _setupUtil.validateProject(userIdentity, projectId, Permission.VIEW);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            groupPermView = _projGroupPermDB.loadProjectGroupPermissionForMember(_setupUtil.getWebCenterContext(), projectId,
                    memberId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return groupPermView;
    }

    /**
     * Returns group's securities for the given project
     *
     * @param userIdentity - the user login
     * @param projectId - the project ID
     * @param groupId - the group ID
     * @return ProjectGroupPermissionView object
     */
    @Override
    public ProjectGroupPermissionView loadProjectPermissions(final String userIdentity, final String projectId, final String groupId)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        ProjectGroupPermissionView groupPermView = null;

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectId, Permission.VIEW);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            groupPermView = _projGroupPermDB.findProjectGroupPermission(_setupUtil.getWebCenterContext(), projectId,
                    groupId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return groupPermView;
    }

    /**
     * Lists a member's permissions on every folder of the project after the VIEW check; a false
     * result from the helper returns null instead of the empty Vector.
     */
    @Override
    public Vector<FolderGroupPermissionView> loadAllFoldersPermissionsForMember(String userIdentity, String projectID, String memberID) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        Vector<FolderGroupPermissionView> list = new Vector<FolderGroupPermissionView>();
        boolean retval = false;

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, Permission.VIEW);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            retval = _folderGroupMgrDB.loadAllFoldersGroupPermissionsForMember(_setupUtil.getWebCenterContext(), projectID, memberID, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch(Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return retval ? list : null;
    }

    /**
     * Loads a member's permission on one folder after checking VIEW on the project. The folder
     * lookup itself is not scoped by project, so the result is compared afterwards.
     */
    @Override
    public FolderGroupPermissionView loadProjectFolderPermissionsForMember(final String userIdentity, final String projectID, final String folderID, final String memberID)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        FolderGroupPermissionView permView = null;

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, Permission.VIEW);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            permView = _folderGroupMgrDB.loadProjectFolderGroupPermissionForMember(_setupUtil.getWebCenterContext(), folderID, memberID);
            // Only a permission in the project whose view right was checked is returned.
            if (permView != null && !permView.getGroupPerm().getProjectID().equals(projectID)) {
                // Example: the caller is validated on project P but the folder's permission
                // belongs to project Q, so null is returned instead of Q's data.
                permView = null;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return permView;
    }

    /**
     * Group counterpart of loadProjectFolderPermissionsForMember; here the project ID is part of
     * the lookup, so no project comparison is needed afterwards.
     */
    @Override
    public FolderGroupPermissionView loadProjectFolderPermissions(final String userIdentity, final String projectID, final String folderID, final String groupID)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        FolderGroupPermissionView permView = null;

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, Permission.VIEW);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            permView = _folderGroupMgrDB.findProjectFolderGroupPermission(_setupUtil.getWebCenterContext(), projectID, folderID, groupID);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return permView;
    }

    /**
     * Loads the system-role view for a group. Unlike most reads here it returns the Vector even
     * when nothing was found, so callers get an empty list rather than null.
     */
    @Override
    @WCRAdmin(FlexibleAdminRight.GROUPS)
    public Vector<GroupRole> loadSystemRoleList(String userIdentity, String groupId)
            throws WebCenterRemoteException {
        Vector<GroupRole> list = new Vector<GroupRole>(10, 5);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            _groupDB.loadSystemRoleList(_setupUtil.getWebCenterContext(), groupId, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    // collects the projects the group is a member or project manager of
    private void getUserViewableProjects(AppContext ctx, String groupId, Hashtable<String, String> recrawlableProjects) throws Exception {
        ProjectGroupMemberMgrDB lProjGrpMem = new ProjectGroupMemberMgrDB();
        Vector<ProjectGroupMember> lProjGroupMembers = new Vector<ProjectGroupMember>();
        Vector<String> groupList = new Vector<String>();
        groupList.add(groupId);
        // The first source is project-member rows filtered to this single group.
        lProjGrpMem.getProjectGroupMemberListFiltered(ctx, lProjGroupMembers, groupList);
        for (int i = 0; i < lProjGroupMembers.size(); i++) {
            String lProjId = lProjGroupMembers.elementAt(i).getProjectID();
            recrawlableProjects.put(lProjId, lProjId);
        }

        // if group is PM for some projects
        var projectMgrDB = new ProjectMgrDB();
        Vector<Project> projectList = new Vector<>();
        // The second source is projects where the group is the project manager.
        projectMgrDB.loadProjectsByPM(ctx, groupId, true, projectList);
        for (int i = 0; i < projectList.size(); i++) {
            Project project = projectList.elementAt(i);
            recrawlableProjects.put(project.getObjectID(), project.getObjectID());
        }
    }

    /**
     * Returns the number of projects that the specified group could be added
     * as a member in.
     *
     * @param userIdentity - the user login
     * @param groupId - group ID (aad)
     * @param filterList - filters to be applied for the search
     * @return total number of projects
     */
    @Override
    public int countPotentialGroupProjects(final String userIdentity, final String groupId, final Vector<Criteria> filterList)
            throws WebCenterRemoteException {
        int nrProjects = 0;

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (null == groupId || 0 == groupId.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid group ID parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            _setupUtil.validateUserDetails(userIdentity, aco.getUserId());
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (RuntimeException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        try {
            ProjectGroupMemberMgrDB projDB = new ProjectGroupMemberMgrDB();
            nrProjects = projDB.countPotentialGroupProjects(_setupUtil.getWebCenterContext(), groupId, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return nrProjects;
    }

    /**
     * Returns a Vector of ProjectView objects, containing the info about
     * projects that the specified group could be added as a member in.
     *
     * @param userIdentity - the user login
     * @param groupId - project group (aad:xxxxx format)
     * @param filterList - vector containing the search criteria
     * @param maxCount - the maximum number of entries to be retrieved
     * @return Vector of ProjectView objects
     */
    @Override
    public Vector<ProjectView> loadPotentialGroupProjects(final String userIdentity,
            final String groupId, final Vector<Criteria> filterList, final int maxCount)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            _setupUtil.validateUserDetails(userIdentity, aco.getUserId());
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (RuntimeException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        boolean retval = false;
        Vector<ProjectView> projectList = new Vector<ProjectView>();
        try {
            ProjectGroupMemberMgrDB projDB = new ProjectGroupMemberMgrDB();
            retval = projDB.loadPotentialGroupProjects(_setupUtil.getWebCenterContext(), groupId, projectList, filterList, maxCount);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return retval ? projectList : null;
    }

    /**
     * Returns the user members of the given group, after checking that the
     * user is logged in.
     *
     * @param userIdentity - the user login
     * @param groupId - group ID (aad)
     * @param activeUsersOnly - whether only active users are loaded
     * @return the user members of the group
     * @throws WebCenterRemoteException
     */
    public Vector<UserInGroup> loadNestedUserMembers(String userIdentity, final String groupId, boolean activeUsersOnly)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // test if user is logged
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
        }

        return loadNestedUserMembersImpl(groupId, activeUsersOnly);
    }

    /**
     * Loads the group's member rows once, with no criteria filter, and passes them through a
     * HashSet to drop entries equal under UserInGroup equality. The result is always a new Vector,
     * empty rather than null when nothing loaded, and its order is not the load order.
     */
    public Vector<UserInGroup> loadNestedUserMembersImpl(final String groupId, boolean activeUsersOnly) throws WebCenterRemoteException {

        HashSet<UserInGroup> nestedUsersList = new HashSet<>();
        Vector<UserInGroup> parentGroupUsers = loadGroupUserMembersImpl(groupId, null, false, activeUsersOnly);
        if (!VectorUtils.isEmptyOrNull(parentGroupUsers)) {
            nestedUsersList.addAll(parentGroupUsers);
        }
        return new Vector<>(nestedUsersList);
    }

    /**
     * Loads a group
     *
     * @param groupID - the object ID
     * @return Group object if found null if not found
     * @throws WebCenterRemoteException
     */
    private Group loadGroupById(final String groupID)
            throws WebCenterRemoteException {
        Group group = new Group();
        boolean result = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            result = _groupDB.load(_setupUtil.getWebCenterContext(), groupID, group);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result ? group : null;
    }

    /*
     * Returns Vector of all nested user members as User objects
     */
    public Vector<User> loadNestedUsers(final String userIdentity, final String groupId, boolean activeUsersOnly)
            throws WebCenterRemoteException {

        Vector<User> userList = new Vector<User>();
        Vector<UserInGroup> allGroupUsers = loadNestedUserMembers(userIdentity, groupId, activeUsersOnly);

        if (allGroupUsers != null) {
            // Member IDs are copied first so the per-user loop below depends only on IDs.
            Vector<String> allGroupUsersIDs = new Vector<String>(allGroupUsers.size());
            for (int i = 0; i < allGroupUsers.size(); i++) {
                allGroupUsersIDs.add(allGroupUsers.elementAt(i).getUserID());
            }
            Vector<UserView> userViewList = new Vector<UserView>(allGroupUsers.size());
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            try {
                for (int i = 0; i < allGroupUsersIDs.size(); i++) {
                    UserView userView = _userDB.loadUserView(_setupUtil.getWebCenterContext(), allGroupUsersIDs.get(i));
                    userViewList.add(userView);
                }
            } catch (IllegalArgumentException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
            if (userViewList != null) {
                for (int i = 0; i < userViewList.size(); i++) {
                    userList.add(userViewList.elementAt(i).getUser());
                }
            }
        }

        return userList;
    }

    /*
     * Returns Vector of all nested project managers as User objects
     */
    public Vector<User> loadNestedPMUsers(final String userIdentity, final String groupId, boolean activeUsersOnly)
            throws WebCenterRemoteException {
        Vector<User> pmUserList = new Vector<>();
        Vector<UserInGroup> allGroupUsers = loadNestedUserMembers(userIdentity, groupId, activeUsersOnly);
        pmUserList = loadNestedPMUsersImpl(allGroupUsers);
        return pmUserList;
    }

    /**
     * Tests each member ID for project-manager status (with no project given) or admin status, and
     * loads only the users that pass. Admin status is queried only when the project-manager test
     * fails. Users that do not load are skipped, and an empty or null input returns an empty
     * Vector without opening a connection.
     */
    private Vector<User> loadNestedPMUsersImpl(Vector<UserInGroup> allGroupUsers) {
        Vector<User> userList = new Vector<>();
        if (!VectorUtils.isEmptyOrNull(allGroupUsers)) {
            Vector<String> allGroupUsersIDs = UserInGroup.getUserIDsFromVector(allGroupUsers);

            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try {
                User user = null;
                for (String curUserID : allGroupUsersIDs) {
                    // only project managers and admins
                    if (_userDB.isProjectManager(_setupUtil.getWebCenterContext(), curUserID, null) ||
                            _userDB.isAdmin(_setupUtil.getWebCenterContext(), curUserID)) {
                        // A fresh User is created per match so each entry in the result is a
                        // separate object.
                        user = new User();
                        if (_userDB.load(_setupUtil.getWebCenterContext(), curUserID, user)) {
                            userList.add(user);
                        }
                    }
                }

            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }

        return userList;
    }

    /*
     * Returns UserInGroup object based on object ID
     */
    public UserInGroup loadUserInGroup(String userInGroupId)
            throws WebCenterRemoteException {
        UserInGroup userInGroup = new UserInGroup();
        UserInGroupDB userInGroupDB = new UserInGroupDB();
        boolean result = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            result = userInGroupDB.load(_setupUtil.getWebCenterContext(), userInGroupId, userInGroup);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result ? userInGroup : null;
    }

    /*
     * Matches the given list of group IDs that do not have user members with corresponding roles.
     * Groups that have user members will not be included in the resulted list.
     */
    @WCRAdmin(FlexibleAdminRight.GROUPS)
    @Override
    public Vector<String> migrateEmptyGroupsToRoles(String userIdentity, Vector<String> groupIDs) throws WebCenterRemoteException {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (!aco.isAdminForRights(FlexibleAdminRight.GROUPS) || !aco.isAdminForRights(FlexibleAdminRight.ROLES)) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
        }

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // Sized to the input, but filled only by the migration helper, so the returned Vector is
        // empty when no group qualifies.
        Vector<String> migratedGroupIDs = new Vector<String>(groupIDs.size());
        try {
            Vector<String> emptyGroupIDs = new Vector<>(groupIDs.size());
            Vector<UserInGroup> curGrpUserMemberList = new Vector<UserInGroup>();
            for (String curGroupID : groupIDs) {
                // The same buffer is reused for each group, so it is cleared first; otherwise
                // earlier rows would stay in it.
                curGrpUserMemberList.clear();
                // A group counts as empty when the member load reports false; duplicates in the
                // input are added only once.
                if (!_groupDB.loadUserList(_setupUtil.getWebCenterContext(), curGroupID, curGrpUserMemberList, null, false)) {
                    if (!emptyGroupIDs.contains(curGroupID)) {
                        emptyGroupIDs.add(curGroupID);
                    }
                }
            }
            if (!VectorUtils.isEmptyOrNull(emptyGroupIDs)) {
                _groupMgrDB.migrateEmptyGroupsToRoles(_setupUtil.getWebCenterContext(), emptyGroupIDs, migratedGroupIDs);
                var operator = AccessControlMgr.getInstance().getOperator(aco);
                for (String groupID : migratedGroupIDs) {
                    Group curGroup = new Group();
                    if (_groupDB.load(_setupUtil.getWebCenterContext(), groupID, curGroup)) {
                        // The converted group is reloaded and its member list attached before the
                        // event is built, so the event reflects the stored state after conversion.
                        if (!curGroup.isUserListLoaded()) {
                            Vector<UserInGroup> userList = new Vector<>();
                            _groupDB.loadUserList(_setupUtil.getWebCenterContext(), groupID, userList, null, false);
                            curGroup.loadUserList(userList);
                        }
                        eventbus.submitEvent(new GroupConvertedToRoleEvent(_setupUtil.getWebCenterContext(), operator, curGroup));
                    }
                }
            }
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return migratedGroupIDs;
    }

    /**
     * Replaces the set of roles this role may assign by diffing against the stored rights: pairs
     * new to the request are inserted with fresh IDs, stored pairs missing from the request are
     * marked deleted, and pairs in both are left untouched. Example: stored {A, B} and requested
     * {B, C} insert C and delete A.
     */
    @WCRAdmin(FlexibleAdminRight.ROLES)
    @Override
    public boolean saveManageableRoles(final String userIdentity, final String roleId, final Vector<String> groupIds) throws WebCenterRemoteException {
        boolean doRollback = false;
        SubTransaction tr = null;

        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            final List<RoleToRoleAssignRight> newRoleAssignRights = new ArrayList<RoleToRoleAssignRight>();
            for (String roleAssigneeId : groupIds) {
                newRoleAssignRights.add(new RoleToRoleAssignRight(roleId, roleAssigneeId));
            }
            // Stored rights are read before the subtransaction opens; the matching below uses
            // List.contains, so it relies on RoleToRoleAssignRight equality to pair a requested
            // right with a stored one.
            List<RoleToRoleAssignRight> oldRoleAssignRights = _roleToRoleAssignRightDB.getAssignRightsFor(ctx, roleId, null);

            // doRollback is raised only once the subtransaction exists, so a failure before this
            // point has nothing to roll back.
            tr = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
            doRollback = true;

            for (RoleToRoleAssignRight right : newRoleAssignRights) {
                if (!oldRoleAssignRights.contains(right)) {
                    String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextRoleToRoleAssignRightIndex(_setupUtil.getWebCenterContext().getSiteID());
                    _roleToRoleAssignRightDB.insert(ctx, id, right);
                }
            }

            for (RoleToRoleAssignRight right : oldRoleAssignRights) {
                if (!newRoleAssignRights.contains(right)) {
                    _roleToRoleAssignRightDB.markAsDeleted(ctx, right.getObjectID());
                }
            }

            tr.commit();
            // Cleared only after a successful commit; any exception leaves it set, and the finally
            // block then rolls back.
            doRollback = false;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            try {
                if (tr != null) {
                    if (doRollback) {
                        // Rollback failures are logged rather than thrown, so the exception that
                        // caused the rollback is the one the caller sees.
                        tr.rollback();
                    }
                }
            } catch (Exception ex) {
                _logger.log(Level.SEVERE, "err during saveManageableRoles", ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }

        // Every failure path throws before reaching this line, so a normal return always yields
        // true.
        return !doRollback;
    }

    /**
     * Non-batched form: creates its own FetchHandler, queues the work through the batched overload
     * inside a withContext lambda, and loadAllAndGet executes the queued loads and returns the
     * resolved, sorted roles.
     */
    @Override
    public Vector<Group> loadManageableRolesByRoleId(final String userIdentity, final String roleId) throws WebCenterRemoteException {
        final FetchHandler fh = new FetchHandler();
        try {
            return EjbSetup.withContext(ctx -> {
                return fh.loadAllAndGet(loadManageableRolesByRoleId(fh, ctx, userIdentity, roleId));
            });
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Queues the loads and returns an unresolved FetchResult; the value is set only when the
     * caller runs the FetchHandler. Identity and login checks happen immediately and throw before
     * anything is queued.
     */
    @Override
    public FetchResult<Vector<Group>> loadManageableRolesByRoleId(final FetchHandler fh,
            final AppContext ctx, final String userIdentity,
            final String roleId) throws WebCenterRemoteException {
        final FetchResult<Vector<Group>> returnValue = new FetchResult<>();

        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
        }

        try {
            // First stage: the assign-right rows for the role, with lookup errors bubbling into
            // the returned result.
            FetchResult<List<RoleToRoleAssignRight>> roleAssignRights = _roleToRoleAssignRightDB.getAssignRightsFor(fh, ctx, roleId, null, false).errorsBubbleTo(returnValue);
            roleAssignRights.consume(rights -> {
                List<FetchResult<Group>> groupsLoading = new ArrayList<>();
                for (RoleToRoleAssignRight right : rights) {
                    // Second stage, run when the rights resolve: one group load per assignee role,
                    // collected so fh.all can wait for all of them.
                    _groupDB.load(fh, ctx, right.getAssigneeRoleId()).errorsBubbleTo(returnValue).addTo(groupsLoading);
                }
                fh.all(groupsLoading).errorsBubbleTo(returnValue).consume(roleList -> {
                    Vector<Group> returnList = new Vector<>();
                    returnList.addAll(roleList);
                    // Group.sortList orders the combined roles before the result is resolved, so
                    // callers get a sorted Vector regardless of load order.
                    Vector<Group> sortedList = Group.sortList(returnList);
                    returnValue.resolve(sortedList);
                });
            });
            return returnValue;
        } catch (Exception ex) {
            // This catch covers only failures while queueing; failures in the consume callbacks
            // surface later when the FetchHandler runs.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Validates the group ID format and a non-empty member list, then sets or clears the manager
     * flag for those members. No checked exception is declared because WebCenterRemoteException is
     * unchecked.
     */
    @WCRAdmin(FlexibleAdminRight.GROUPS)
    @Override
    public void setUserMembersGroupManagers(String userIdentity, String groupID,
            List<String> memberUserIDs, boolean makeMgrFlag) {
        if (!IdGenerator.isIDFormat(groupID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
        }
        if (VectorUtils.isEmptyOrNull(memberUserIDs)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid list of target User Member User IDs parameter");
        }

        setGroupManagers(userIdentity, groupID, memberUserIDs, makeMgrFlag);
    }


    /**
     * Resolves a membership row to its user and group, then applies the flag change to that single
     * user; a malformed or unknown row ID is rejected with the same parameter tag.
     */
    @WCRAdmin(FlexibleAdminRight.GROUPS)
    @Override
    public void setUserMemberAsGroupManager(String userIdentity, String userInGroupID,
            boolean makeMgrFlag) {
        if (!IdGenerator.isIDFormat(userInGroupID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User in Group ID parameter");
        }
        UserInGroup userInGroup = loadUserInGroup(userInGroupID);
        if (userInGroup == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User in Group ID parameter");
        }
        Vector<String> userMembers = new Vector<>();
        userMembers.add(userInGroup.getUserID());
        setGroupManagers(userIdentity, userInGroup.getGroupID(), userMembers, makeMgrFlag);
    }

    /**
     * Sets or clears the group-manager flag for the listed users in one transaction and submits a
     * manager-changed event per user. The operator is resolved before the context opens, and every
     * user ID in the list gets the flag update, even those whose later load fails.
     */
    private void setGroupManagers(String userIdentity, String groupID, List<String> userIDs, boolean isGroupManager) {

        var operator = AccessControlMgr.getInstance().getOperator(userIdentity);
        EjbSetup.withContextNoReturn(ctx -> {

            // test if user is logged
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

            // Do not permit to set group manager if there are rights assigned to this group
            if (!aco.isAdmin() && !new GroupFlexibleAdminRightDB().loadDataByGroupId(ctx, groupID).isEmpty()) {
                // Reached when the caller is not a full admin and the group already has flexible
                // admin rights assigned; the check runs before the transaction, so nothing is
                // written.
                throw new WebCenterRemoteException(GroupErrorTags.GROUP_HAS_RIGHTS_ENABLED);
            }

            TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {

                try {
                    new UserInGroupMgrDB().setUserMembersAsGroupManagers(ctx, groupID, userIDs, isGroupManager);
                } catch (SQLException | WebCenterRemoteException e) {
                    throw e;
                } catch (Exception e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                }

                Group group = new Group();
                // Events need the loaded group; if it does not load, the flags stay changed but no
                // events are sent.
                if (_groupDB.load(ctx, groupID, group)) {
                    userIDs.forEach(userID -> {
                        User user = new User();
                        try {
                            if (_userDB.load(ctx, userID, user)) {
                                eventbus.submitEvent(GroupEventFactory.createGroupManagerChangedEvent(ctx, operator, group, user, isGroupManager));
                            }
                        } catch (SQLException e) {
                            // The forEach lambda cannot throw the checked SQLException, so it is
                            // wrapped in the unchecked remote exception, which still ends the
                            // transaction.
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                        }
                    });

                }
                return null;
            });
        });
    }

    /**
     * Paged member listing: after the login check, page number, page length, user-ID filter and
     * flags go straight to the DB helper, and its result is returned as is.
     */
    @Override
    public Vector<UserInGroup> loadUserListByGroupID(String userIdentity, String groupID,
            Vector<Criteria> filterList, List<String> filterUserIds, boolean useOrFilter, boolean activeUsersOnly, int userPageNumber, int userPageLength) {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
        }
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            return _groupMgrDB.loadUserListByGroupID(ctx, groupID, filterList, filterUserIds, useOrFilter, activeUsersOnly, userPageNumber, userPageLength);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Returns the member count for a group after identity, ID format and login checks. Only
     * SQLException is mapped to a tag; other runtime failures propagate unchanged after
     * connections are released.
     */
    @Override
    public int getTotalUserMemberCountForGroupID(String userIdentity, String groupID) {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!IdGenerator.isIDFormat(groupID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter supplied");
        }

        // test if user is logged
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
        }

        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            return _uigMgrDB.getTotalUserMemberCountForGroupID(ctx, groupID);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * For one project and role, finds which groups assigned that role contain the user and whether
     * the user is assigned the role directly. Example: R assigned to groups G1 (user is member)
     * and G2 (not) and to users [u1, u2], asked for u2, gives ([G1], true). If the assignment view
     * does not load, the result is an empty list and false. No session check is made.
     */
    @Override
    public Pair<List<Group>, Boolean> getGroupsInRoleForAnUser(String projectID, Group role, String userID) {
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            var groups = new ArrayList<Group>();
            boolean isUserDirectlyAssigned = false;
            Project project = new Project();
            // The project is loaded only to build the assignment view; its load result is not
            // checked.
            new ProjectDB().load(ctx, projectID, project);
            var projectMgrDB = new ProjectMgrDB();

            var result = new RoleAssignmentDataView(role, project);
            if (projectMgrDB.loadRoleAssignmentDataView(ctx, projectID, role.getId(), result)) {
                Vector<RoleAssignmentDataView.GroupRoleAssignmentView> groupsView = result.getAssignedGroupRoleAssignmentViews();
                if (CollectionUtils.checkForValue(groupsView)) {
                    GroupDB groupDB = new GroupDB();
                    // One membership query per assigned group, so cost grows with the number of
                    // groups holding the role.
                    for (var groupView : groupsView) {
                        if (groupDB.isUserGroupMember(ctx, groupView.getGroup().getObjectID(), userID))
                            groups.add(groupView.getGroup());
                    }
                }

                Vector<User> users = result.getAssignedUsers();
                if (CollectionUtils.checkForValue(users)) {
                    // Stops at the first direct assignment with a matching user ID, since one
                    // match settles the flag.
                    for (var user : users) {
                        if (user.getId().equals(userID)) {
                            isUserDirectlyAssigned = true;
                            break;
                        }
                    }
                }
            }

            return new Pair<>(groups, new Boolean(isUserDirectlyAssigned));
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

}
