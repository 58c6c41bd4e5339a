package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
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
 * Uses bean-managed transactions, so each method commits or rolls back its own subtransaction.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean
				implements ProjectMgrTM, Cleanable {
  protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
  protected EjbSetup _setupUtil = new EjbSetup();
  protected ProjectDB _projectDB = new ProjectDB();

  protected FolderMgrDB _folderDB = new FolderMgrDB();

  @EJB
  private IndexModifierBean indexModifier;


  @EJB
  private EventBusBean eventBusBean;


  /**
   * Sets a group member's permissions on a folder, or on the whole project when folderID is empty.
   * It then reindexes the affected data.
   */
  @Override
  public void saveGroupPermissionsForMember(String userIdentity, String projectID, String folderID, String memberID,
                                            Permission perm)
      throws WebCenterRemoteException {
    if ((null == userIdentity) ||
        (0 == userIdentity.length())) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Project ID parameter");
    }
    if (!StringUtils.checkForValue(memberID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Member ID parameter");
    }

    Project project = new Project();
    // On success the context stays open for the transaction below. It is released here only on
    // failure, since no finally releases it.
    try {
      _setupUtil.setupWebCenterContext();
      _projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
      _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
      // An inactive project is turned into a SecurityException, which is reported with the
      // security tag rather than as an unknown error.
      if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
        throw new SecurityException("Project (project id > " + projectID +
            ") Member Permissions cannot be changed as the Project is currently inactive.");
      }
    } catch (WebCenterRemoteException ex) {
      _setupUtil.releaseConnections();
      throw ex;
    } catch (SecurityException ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }

    Folder folder = null;
    boolean bFolder = false;
    boolean doRollback = false;

    SubTransaction subTransaction = null;
    try {
      AppContext ctx = _setupUtil.getWebCenterContext();
      try {
        subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
      } catch (SQLException sqlEx) {
        _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveGroupPermissionsForMember", sqlEx);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
      }

      Permission origPerm = null;

      // A null or empty folderID makes this a project-level change. Otherwise the folder
      // permission is written.
      if ((folderID != null) && (folderID.length() > 0)) {
        // The old permission must be read before the save below overwrites it. It is the folder's
        // own entry if one exists, else the project group entry. It stays null when neither
        // exists, and the event gets that null.
        FolderGroupPermissionView fgPerm = _folderDB.loadGroupPermissionsForMember(ctx, folderID, memberID);
        if (fgPerm != null) {
          origPerm = fgPerm.getGroupPerm().getPerm();
        } else {
          ProjectGroupPermissionMgrDB projectGroupPermissionMgrDB = new ProjectGroupPermissionMgrDB();
          ProjectGroupPermissionView pgPermView = projectGroupPermissionMgrDB.loadProjectGroupPermissionForMember(ctx, projectID, memberID);
          if (pgPermView != null) {
            origPerm = pgPermView.getGroupPerm().getPerm();
          }
        }
        folder = new Folder();
        new FolderDB().load(ctx, folderID, folder);
        _folderDB.saveGroupPermissionsForMember(ctx, projectID, folderID, memberID, perm);
        bFolder = true;
      } else {
        ProjectGroupPermissionMgrDB projectGroupPermissionMgrDB = new ProjectGroupPermissionMgrDB();
        ProjectGroupPermissionView pgPermView = projectGroupPermissionMgrDB.loadProjectGroupPermissionForMember(ctx, projectID, memberID);
        if (pgPermView != null) {
          origPerm = pgPermView.getGroupPerm().getPerm();
        }
        saveGroupPermissionsForMember(ctx, projectID, memberID, perm);
      }

      ProjectGroupMemberDB gdb = new ProjectGroupMemberDB();
      ProjectGroupMember gm = new ProjectGroupMember();

      gdb.load(ctx, memberID, gm);
      Group group = new Group();
      new GroupDB().load(ctx, gm.getGroupMemberID(), group);

      // This fixed operator is used when userIdentity does not authenticate, so the event always
      // has an operator.
      Operator operator = new Operator("00001_0000000001");
      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      if (aco != null) {
        operator = new Operator(aco);
      }
      // The event is submitted inside the subtransaction, before the commit, and it is not
      // withdrawn if a later step rolls back.
      MemberPermissionsChangedEvent permissionsChangedEvent = new GroupMemberPermissionsChangedEvent(ctx, operator, project.getObjectID(), group, origPerm, perm);
      permissionsChangedEvent.setFolder(folder);
      eventBusBean.submitEvent(permissionsChangedEvent);

      //Cleanup users permissions to refresh their security profile
      GroupDB groupDB = new GroupDB();
      // Each group member's cached permissions are cleared so their security profile is rebuilt
      // with the new group permission.
      Vector<UserInGroup> userList = new Vector<UserInGroup>();
      groupDB.loadUserList(ctx, gm.getGroupMemberID(), userList, null, true);
      if ((userList != null) && (userList.size() > 0)) {
        for (int i = 0; i < userList.size(); i++) {
          UserInGroup user = userList.elementAt(i);
          AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
        }
      }
      _projectDB.updateModifiedDate(ctx, projectID);
      subTransaction.commit();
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
      // Rollback happens only when the body failed. Connections are released on every path, which
      // is why the index step below sets up a new context.
      try {
        if (doRollback) {
          if (subTransaction != null) {
            subTransaction.rollback();
          }
        }
      } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveGroupPermissionsForMember", ex);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      }
      _setupUtil.releaseConnections();
    }

    // Reindexing runs only after the permission change has committed and its connections were
    // released, on a fresh context. Failures here are logged and not rethrown, so a committed
    // permission change is never reported as failed because of the index.
    try {
      _setupUtil.setupWebCenterContext();
      // Folder documents are reindexed only for a folder-level change. The project itself is
      // reindexed in both cases.
      if (bFolder) {
        ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
        Vector<String> lDocList = new Vector<String>();
        lProjDocMgrDB.loadFolderDocList(_setupUtil.getWebCenterContext(), projectID, folderID, lDocList);
        for (int i = 0; i < lDocList.size(); i++) {
          indexModifier.updateProjectDocsByDocumentId(_setupUtil.getWebCenterContext(), lDocList.elementAt(i), 2);
        }
      }
      indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, false, false);
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveGroupPermissionsForMember", e);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  /**
   * Removes a user member's folder-specific permission so the project default applies again.
   * Reindexing runs only after the real commit.
   */
  @Override
  public void restoreDefaultUserPermissionsForMember(final String userIdentity, final String projectID,
                                                     final String folderID, final String memberID)
      throws WebCenterRemoteException {
    if ((null == userIdentity) ||
        (0 == userIdentity.length())) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Project ID parameter");
    }
    if (!StringUtils.checkForValue(memberID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Member ID parameter");
    }

    final Project project = new Project();
    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();
      _projectDB.load(ctx, projectID, project);
      _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

      if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
        throw new SecurityException("Project (project id > " + projectID +
            ") Member Permissions cannot be changed as the Project is currently inactive.");
      }
      // Any exception from the work is wrapped as a WebCenterRemoteException. That makes the
      // transaction roll back, and the outer handlers log it.
      TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
        @Override
        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          try {
            Permission defaultPerm = null;
            ProjectUserPermissionMgrDB projectUserPermissionMgrDB = new ProjectUserPermissionMgrDB();
            ProjectUserPermissionView puPermView = projectUserPermissionMgrDB.loadProjectUserPermissionForMember(ctx, projectID, memberID);
            if (puPermView != null) {
              defaultPerm = puPermView.getUserPerm().getPerm();
            }
            // folderID is used as given. This method has no project-level branch.
            FolderUserPermissionView fgPerm = _folderDB.loadUserPermissionsForMember(ctx, folderID, memberID);
            // The old permission is the folder's own user entry if present. Otherwise it is the
            // project default, so the event shows no change.
            Permission origPerm;
            if (fgPerm != null) {
              origPerm = fgPerm.getUserPerm().getPerm();
            } else {
              origPerm = defaultPerm;
            }
            Folder folder = new Folder();
            _folderDB.load(_setupUtil.getWebCenterContext(), folderID, folder);

            ProjectUserMemberDB pdb = new ProjectUserMemberDB();
            ProjectUserMember um = new ProjectUserMember();
            pdb.load(ctx, memberID, um);
            String userID = um.getUserMemberID();
            User user = new User();
            UserDB userDB = new UserDB();
            userDB.load(_setupUtil.getWebCenterContext(), userID, user);
            Operator operator = new Operator("00001_0000000001");
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco != null) {
              operator = new Operator(aco);
            }
            // The event reports a change from the current permission to the project default. It is
            // sent before the folder entry is removed.
            MemberPermissionsChangedEvent permissionsChangedEvent = new UserMemberPermissionsChangedEvent(ctx, operator, project.getObjectID(), user, origPerm, defaultPerm);
            permissionsChangedEvent.setFolder(folder);
            eventBusBean.submitEvent(permissionsChangedEvent);

            _folderDB.restoreDefaultUserPermissionsForMember(ctx, projectID, folderID, memberID);
            // The user's cached permissions are cleared so the restored default takes effect.
            AccessControlMgr.getInstance().cleanupUserPermissions(userID);

            _projectDB.updateModifiedDate(ctx, projectID);
          } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
          } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }
          // The listener is registered only after the work succeeded. A failed exec throws first
          // and leaves no listener behind.
          t.addListener(new TransactionEventListener() {
            @Override
            public void exception(CommitInfo info, Exception e) {
            }

            @Override
            public void commitEvent(CommitInfo info) {
              // for the real commit
              if (info.real()) {
                // Index failures are only logged, because the permission change is already
                // committed at this point.
                try {
                  ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
                  Vector<String> lDocList = new Vector<String>();
                  lProjDocMgrDB.loadFolderDocList(ctx, projectID, folderID, lDocList);
                  for (int i = 0; i < lDocList.size(); i++) {
                    indexModifier.updateProjectDocsByDocumentId(ctx, lDocList.elementAt(i), 2);
                  }
                  indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, false, false);
                } catch (Exception e) {
                  _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultUserPermissionsForMember", e);
                }
              }
            }

            @Override
            public TransactionEventListener.Type[] interest() {
              // Only COMMIT events are requested, so exception() is never expected to do anything.
              return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};
            }
          });

          return null;
        }
      });
    } catch (WebCenterRemoteException ex) {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultUserPermissionsForMember", ex);
      throw ex;
    } catch (SecurityException ex) {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultUserPermissionsForMember", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultUserPermissionsForMember", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      // Connections are released on every path, including after a successful transaction.
      _setupUtil.releaseConnections();
    }
  }
}
