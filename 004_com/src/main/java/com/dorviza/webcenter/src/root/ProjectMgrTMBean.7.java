package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskAssignmentChangedEvent;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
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
 * Stateless bean with bean-managed transactions: each method opens its own context through
 * _setupUtil, groups its database writes in a SubTransaction, and releases connections on every
 * exit path.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Remote(ProjectMgrTM.class)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

    protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();
    protected FolderMgrDB _folderDB = new FolderMgrDB();

    @EJB private EventHandlerBean eventHandlerBean = null;

    @EJB private IndexModifierBean indexModifier;

    @EJB private WFEngineBean wfEngineBean;

    @EJB private EventBusBean eventBusBean;

    /**
     * Modifies the Project role assignments.
     * @param userIdentity unique string identifying the user who wants to perform this operation
     * @param projectID string identifying the Project for which the role assignments
     * should be modified
     * @param roleAssignmentMapList a <code>Vector</code> object containing
     * <code>ProjectRoleAssignmentMap</code> objects giving the new role assignments
     * for the various standard or custom roles
     * @param sendNotifications indicates whether notifications should be sent for invitations
     * @throws WebCenterRemoteException if any error occurs
     */
    @Override
    public void updateProjectRolesAssignment(String userIdentity, String projectID,
                                             Vector<ProjectRoleAssignmentMap> roleAssignmentMapList,
                                             boolean sendNotifications)
    throws WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        if (VectorUtils.isEmptyOrNull(roleAssignmentMapList)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ProjectRoleAssignmentMap list parameter");
        }

        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // Without an authenticated user, the fixed system operator is recorded as the actor.
        Operator operator = new Operator("SYSTEM_000000001");
        if (aco != null) {
            operator = new Operator (aco);
        }

        Project project = new Project();
        try {
            // Security check
            _setupUtil.setupWebCenterContext();
            // The invite-permission check runs only when the project loads.
            if (_projectDB.load(_setupUtil.getWebCenterContext(),projectID,project) && project != null && project.isLoaded()) {
                checkInvitePermissions(userIdentity, operator.getUserID(), projectID, project, roleAssignmentMapList);
            }
        }
        catch (WebCenterRemoteException ex) {
            // Connections are released before rethrowing, or the context from the security check
            // would stay held. WebCenterRemoteException passes through unchanged, and anything
            // else is wrapped as UNKNOWN_EXCEPTION.
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        RoleAssignmentData roleAssignmentEventData = null;

        // modify database
        AppContext ctx = _setupUtil.getWebCenterContext();
        SubTransaction subTransaction = null;
        try {
            try {
                // The subtransaction covers the role update and every notification and event
                // below, so an exception from any of them rolls back the role changes too. The one
                // exception is the workflow engine call, whose failures are caught inside.
                subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
            } catch (SQLException sqlEx) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:updateProjectRolesAssignment", sqlEx);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
            }
            // A null result means nothing changed that needs notifying, so all event and
            // notification steps are skipped.
            roleAssignmentEventData = updateProjectRolesAssignment(ctx, operator, projectID, roleAssignmentMapList);

            if (roleAssignmentEventData != null) {

                Vector<String> invitedUserIDs = roleAssignmentEventData.getInvitedUsersList();
                Vector<String> invitedGroupExtIDs = roleAssignmentEventData.getInvitedGroupsExtList();

                // Invitation mails go out only when the caller asks for them and at least one user
                // or group was invited.
                if (!VectorUtils.isEmptyOrNull(invitedUserIDs) || !VectorUtils.isEmptyOrNull(invitedGroupExtIDs)) {
                    if (sendNotifications) {
                    	
                    	eventHandlerBean.NotifyOnProjectMembersInvited(ctx, operator, project.getObjectID(), invitedUserIDs, invitedGroupExtIDs);
                    }
                }

                Set<String> modifiedRoleIDs = roleAssignmentEventData.getModifiedRolesSet();
                if (!modifiedRoleIDs.isEmpty()) {

                    HashMap<String, Vector<String>> newRoleAssigneeUserIDsMap = roleAssignmentEventData.getRoleAssigmentNewUserIDsMap();
                    HashMap<String, Vector<String>> newRoleAssigneeGroupExtIDsMap = roleAssignmentEventData.getRoleAssigmentNewGroupExtIDsMap();

                    for (String curRoleGroupID : modifiedRoleIDs) {

                        // A modified role may have no entry in either map; get then returns null,
                        // which isEmptyOrNull treats as empty.
                        Vector<String> newUserIDs = newRoleAssigneeUserIDsMap.get(curRoleGroupID);
                        Vector<String> newGroupExtIDs = newRoleAssigneeGroupExtIDsMap.get(curRoleGroupID);

                        if (!VectorUtils.isEmptyOrNull(newUserIDs) || !VectorUtils.isEmptyOrNull(newGroupExtIDs)) {
                            eventHandlerBean.explicitNotifyNewRoleAssigneesOnApprovalStartedForRole(ctx, operator,
                                    aco.getHostURL(), project, curRoleGroupID, newUserIDs, newGroupExtIDs);
                        }
                    }
                }

                Vector<String> reassignedTasks = roleAssignmentEventData.getReassignedTaskIDs();
                if (!VectorUtils.isEmptyOrNull(reassignedTasks)) {

                    for (String curTaskID : reassignedTasks) {

                        ProjectWcTask curOrigTask = roleAssignmentEventData.getOriginalReassignedTask(curTaskID);
                        ProjectWcTask curUpdatedTask = roleAssignmentEventData.getUpdatedReassignedTask(curTaskID);

                        // A task is announced only when both its before and after snapshots exist,
                        // since the event and notification compare the two.
                        if (curOrigTask != null && curUpdatedTask != null) {
                            TaskAssignmentChangedEvent event = new TaskAssignmentChangedEvent(ctx, operator, project.getObjectID(), curOrigTask, curUpdatedTask);
                            eventBusBean.submitEvent(event);
                            eventHandlerBean.NotifyOnAssigningTask(ctx, operator, curOrigTask, curUpdatedTask);
                            
                            // A workflow engine failure is only logged, so the committed role
                            // assignment does not depend on the engine.
                            try {
                                wfEngineBean.updateSubTaskOwnerChange(curOrigTask, curUpdatedTask);
                            } catch (Exception e) {
                                _logger.log(Level.WARNING, "Workflow Engine update subtask owner change failed", e);
                            }
                        }
                    }
                }
            }

            subTransaction.commit();
        } catch (IllegalArgumentException ex) {
            try {
                if (subTransaction != null) {
                    subTransaction.rollback();
                }
            } catch (SQLException ex1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            try {
                if (subTransaction != null) {
                    subTransaction.rollback();
                }
            } catch (SQLException ex1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            try {
                if (subTransaction != null) {
                    subTransaction.rollback();
                }
            } catch (SQLException ex1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // The subtransaction is closed and connections released whether it committed or rolled
            // back.
            try {
                if (subTransaction != null) {
                    subTransaction.close();
                }
            } catch (SQLException ex1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex1);
            }
            _setupUtil.releaseConnections();
        }

        // update index
        try {
            // A fresh context is needed because connections were released above. Indexing runs
            // after commit so it reads committed data, and its failures are only logged, leaving
            // the role change in place.
            _setupUtil.setupWebCenterContext();
            indexModifier.updateProject(_setupUtil.getWebCenterContext(),projectID,true, true);
            //Re-index the tasks for this project
            indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), projectID);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:updateProjectRolesAssignment", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Saves the permissions of a project member, for the given folder if a folder ID
     * is given, otherwise for the project.
     */
    @Override
    public void saveUserPermissionsForMember(String userIdentity, String projectID, String folderID, String memberID, Permission perm)
    throws WebCenterRemoteException
    {
        // Only null or empty identities are rejected here.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        if (!StringUtils.checkForValue(memberID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Member ID parameter");
        }

        // Security check
        Project project = new Project();
        Folder folder = null;
        try {
            _setupUtil.setupWebCenterContext();
            _projectDB.load(_setupUtil.getWebCenterContext(),projectID,project);
            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
            // Member permissions of an inactive project cannot be changed. The SecurityException
            // is mapped to SECURITYEXCEPTION_TAG below.
            if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
                throw new SecurityException("Project (project id > " + projectID + ") Member Permissions cannot be changed as the Project is currently inactive.");
            }
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (SecurityException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        boolean bFolder = false;
        boolean doRollback = false;
        SubTransaction subTransaction = null;
        try {
            try {
                AppContext ctx = _setupUtil.getWebCenterContext();
                try {
                    subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
                } catch (SQLException sqlEx) {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveUserPermissionsForMember", sqlEx);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
                }
                // The previous permission is carried in the change event. It stays null if the
                // member has no stored permission.
                Permission origPerm = null;
                // modify database
                if (folderID!=null && folderID.length()>0) {
                    // permission for the folder Group
                    FolderUserPermissionView fgPerm = _folderDB.loadUserPermissionsForMember(ctx,folderID, memberID);
                    // With no folder-specific entry, the member's project-level permission is the
                    // effective previous value.
                    if (fgPerm != null) {
                        origPerm = fgPerm.getUserPerm().getPerm();
                    } else {
                        ProjectUserPermissionMgrDB projectUserPermissionMgrDB = new ProjectUserPermissionMgrDB();
                        ProjectUserPermissionView puPermView = projectUserPermissionMgrDB.loadProjectUserPermissionForMember(ctx, projectID, memberID);
                        if (puPermView != null) {
                            origPerm = puPermView.getUserPerm().getPerm();
                        }
                    }

                    // The folder is loaded only in this branch. For a project-level change it
                    // stays null, and setFolder receives null.
                    folder = new Folder();
                    new FolderDB().load(ctx, folderID, folder);
                    _folderDB.saveUserPermissionsForMember(ctx,projectID,folderID,memberID,perm);
                    bFolder = true;
                } else {
                    // permission for the Project Group
                    ProjectUserPermissionMgrDB projectUserPermissionMgrDB = new ProjectUserPermissionMgrDB();
                    ProjectUserPermissionView puPermView = projectUserPermissionMgrDB.loadProjectUserPermissionForMember(ctx, projectID, memberID);
                    if (puPermView != null) {
                        origPerm = puPermView.getUserPerm().getPerm();
                    }

                    saveUserPermissionsForMember(ctx,memberID,perm);
                }

                ProjectUserMemberDB pdb = new ProjectUserMemberDB();
                ProjectUserMember pm = new ProjectUserMember();
                pdb.load(ctx,memberID,pm);

                User user = new User();
                new UserDB().load(ctx, pm.getUserMemberID(), user);

                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                Operator operator = new Operator ("00001_0000000001");
                if (aco != null) {
                	operator = new Operator(aco);
                }

                // The event is submitted inside the subtransaction, before the commit below.
                MemberPermissionsChangedEvent permissionsChangedEvent = new UserMemberPermissionsChangedEvent(ctx, operator, project.getObjectID(), user, origPerm, perm);
                permissionsChangedEvent.setFolder(folder);
                eventBusBean.submitEvent(permissionsChangedEvent);

                // This clears the permission state held by AccessControlMgr for the member's user,
                // so later checks are not based on the value before this change.
                AccessControlMgr.getInstance().cleanupUserPermissions(pm.getUserMemberID());

                _projectDB.updateModifiedDate(ctx,projectID);

                subTransaction.commit();

            } catch (SQLException ex) {
                // doRollback tells the outer handler to roll back before releasing connections and
                // rethrowing.
                doRollback = true;
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                doRollback = true;
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        } catch (Throwable e) {
            if (doRollback) {
                try {
                    if (subTransaction != null) {
                        subTransaction.rollback();
                    }
                } catch (SQLException ex1) {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveUserPermissionsForMember", ex1);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex1);
                }
            }

            _setupUtil.releaseConnections();
            // Rethrowing the Throwable compiles because only WebCenterRemoteException or unchecked
            // exceptions can reach this catch.
            throw e;
        }

        // Reaching this point means no exception was thrown, so doRollback is false here.
        try {
            if (doRollback && subTransaction != null) {
                subTransaction.rollback();
            }
        } catch (SQLException ex1) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveUserPermissionsForMember", ex1);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex1);
        }
        // Connections are released before indexing and opened again just below.
        _setupUtil.releaseConnections();
        // update index
        try {
            _setupUtil.setupWebCenterContext();

            // A folder permission change affects its documents, so each document in the folder is
            // reindexed one by one.
            if (bFolder) {
                ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
                Vector<String> lDocList = new Vector<String>();
                lProjDocMgrDB.loadFolderDocList(_setupUtil.getWebCenterContext(),projectID,folderID,lDocList);
                for (int i=0;i<lDocList.size();i++) {
                    indexModifier.updateProjectDocsByDocumentId(_setupUtil.getWebCenterContext(),lDocList.elementAt(i),2);
                }
            }
            indexModifier.updateProject(_setupUtil.getWebCenterContext(),projectID, false, false);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveUserPermissionsForMember", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }
}
