package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads folder group permissions from the Group_Folder_PermissionsQ view and works out the
 * effective permission of a group on a folder: the OR of the folder permissions of its project
 * group memberships, where a membership without a folder permission takes its project permission.
 */
public class FolderGroupPermissionMgrDB extends FolderGroupPermissionDB {

    private static final Logger _logger = LogMgr.getLogger(FolderGroupPermissionMgrDB.class);
    public static final String VIEWNAME = "Group_Folder_PermissionsQ";

    /**
     * Runs a select on the view for the undeleted permissions, groups and folders matching where
     * (with ? for values), ordered by group name, and returns a view per loaded row.
     */
    private List<FolderGroupPermissionView> selectViews(AppContext ctx, String where, Object... values) throws SQLException {
        List<FolderGroupPermissionView> result = new Vector<FolderGroupPermissionView>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(VIEWNAME);
        formatter.addStatementWhereField(where);
        formatter.addBooleanWhereField(false, "PR_Deleted");
        formatter.addBooleanWhereField(false, "G_Deleted");
        formatter.addBooleanWhereField(false, "F_Deleted");
        formatter.addOrderByField("G_GroupName", (short) 4);
        String statementString = formatter.getStatement();
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
            for (int i = 0; i < values.length; i++) {
                pstmt.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    Group group = new Group();
                    Folder folder = new Folder();
                    FolderGroupPermission groupPerm = new FolderGroupPermission();
                    if (loadDataFromView(rs, groupPerm, group, folder)) {
                        groupPerm.successfulUpdate();
                        group.successfulUpdate();
                        folder.successfulUpdate();
                        FolderGroupPermissionView groupPermView = new FolderGroupPermissionView();
                        groupPermView.setGroup(group);
                        groupPermView.setGroupPerm(groupPerm);
                        groupPermView.setFolder(folder);
                        groupPermView.setAdmin(JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                        result.add(groupPermView);
                    }
                }
            }
        } catch (SQLException | RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return result;
    }

    /**
     * Loads the group permissions given on folder folderId of project projectId.
     * @return true if at least one permission was loaded.
     */
    public boolean loadFolderPermissionsForAllMembers(AppContext ctx, String projectId, String folderId,
            Vector<FolderGroupPermissionView> pgmPermViewList) throws SQLException {
        List<FolderGroupPermissionView> views = selectViews(ctx, "PR_Project_id = ? AND PR_Folder_id = ?", projectId, folderId);
        pgmPermViewList.removeAllElements();
        pgmPermViewList.addAll(views);
        return !views.isEmpty();
    }

    /**
     * Loads the folder permissions of the project group member memberId on all folders of project
     * projectId.
     * @return true if at least one permission was loaded.
     */
    public boolean loadAllFoldersGroupPermissionsForMember(AppContext ctx, String projectId, String memberId,
            Vector<FolderGroupPermissionView> folderPermList) throws SQLException {
        List<FolderGroupPermissionView> views = selectViews(ctx, "PR_Project_id = ? AND PR_Member_Id = ?", projectId, memberId);
        folderPermList.removeAllElements();
        folderPermList.addAll(views);
        return !views.isEmpty();
    }

    /**
     * The folder permission given to the project group member memberId on folder folderId, or null
     * when the member keeps the permission of its project membership.
     */
    public FolderGroupPermissionView loadProjectFolderGroupPermissionForMember(AppContext ctx, String folderId, String memberId)
            throws SQLException {
        List<FolderGroupPermissionView> views = selectViews(ctx, "PR_Folder_id = ? AND PR_Member_Id = ?", folderId, memberId);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * The effective permission of group groupId on folder folderId, over all memberships of the
     * group in project projectId; null when the group is no member of the project.
     */
    public FolderGroupPermissionView findProjectFolderGroupPermission(AppContext ctx, String projectId, String folderId,
            String groupId) throws SQLException, Exception {
        Vector<ProjectGroupMember> members = new ProjectGroupMemberDB().findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);
        return getSelectiveFolderGroupPermissionsView(ctx, projectId, folderId, null, members);
    }

    /**
     * The effective permission of the given project group memberships on folder folderId (or on
     * folder, when folderId is empty): the OR of their folder permissions, where a membership
     * without one takes its project permission. Null for no memberships.
     */
    public FolderGroupPermissionView getSelectiveFolderGroupPermissionsView(AppContext ctx, String projectId, String folderId,
            Folder folder, Vector<ProjectGroupMember> projGroupMembers) throws SQLException, Exception {
        if (folder != null && folder.isLoaded() && (folderId == null || folderId.isEmpty())) {
            folderId = folder.getObjectID();
        }
        ProjectGroupPermissionMgrDB projGroupPermMgrDB = new ProjectGroupPermissionMgrDB();
        FolderGroupPermissionView result = null;
        for (ProjectGroupMember member : projGroupMembers) {
            FolderGroupPermissionView memberView = loadProjectFolderGroupPermissionForMember(ctx, folderId, member.getObjectID());
            if (memberView == null) {
                ProjectGroupPermissionView projView =
                        projGroupPermMgrDB.loadProjectGroupPermissionForMember(ctx, projectId, member.getObjectID());
                if (projView == null) {
                    throw new Exception("No project permissions found for project group member (ID: " + member.getObjectID() + ")");
                }
                if (result == null) {
                    result = new FolderGroupPermissionView();
                    result.copy(projView);
                    result.getGroupPerm().setFolderID(folderId);
                    if (folder == null || !folder.isLoaded()) {
                        folder = new Folder();
                        new FolderDB().load(ctx, folderId, folder);
                    }
                    if (!folder.isLoaded()) {
                        throw new Exception("Folder with ID " + folderId + " cannot be found");
                    }
                    result.setFolder(folder);
                }
                result.getGroupPerm().setPerm(Permission.ORPermissions(result.getGroupPerm().getPerm(), projView.getGroupPerm().getPerm()));
            } else if (result == null) {
                result = memberView;
            } else {
                result.getGroupPerm().setPerm(Permission.ORPermissions(result.getGroupPerm().getPerm(), memberView.getGroupPerm().getPerm()));
            }
        }
        if (result != null) {
            result.getGroupPerm().successfulUpdate();
        }
        return result;
    }

    /**
     * Same as getSelectiveFolderGroupPermissionsView, handed on through a fetch result.
     */
    public FetchResult<FolderGroupPermissionView> getSelectiveFolderGroupPermissionsView(FetchHandler fh, AppContext ctx,
            String projectId, String folderId, Folder folder, Vector<ProjectGroupMember> projGroupMembers) {
        FetchResult<FolderGroupPermissionView> result = new FetchResult<FolderGroupPermissionView>();
        try {
            result.resolve(getSelectiveFolderGroupPermissionsView(ctx, projectId, folderId, folder, projGroupMembers));
        } catch (Exception ex) {
            result.resolveWithException(ex);
        }
        return result;
    }

    /**
     * The effective permissions of group groupId on the folders of project projectId, one per
     * folder on which the group has a permission.
     */
    public Vector<FolderGroupPermission> loadAllFoldersEffectiveGroupPermissions(AppContext ctx, String projectId, String groupId)
            throws SQLException, Exception {
        Vector<FolderGroupPermission> list = new Vector<FolderGroupPermission>();
        Vector<Folder> folderList = new Vector<Folder>();
        if (!new FolderMgrDB().loadList(ctx, projectId, folderList)) {
            return list;
        }
        Vector<ProjectGroupMember> members = new ProjectGroupMemberDB().findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);
        for (Folder folder : folderList) {
            FolderGroupPermissionView view = getSelectiveFolderGroupPermissionsView(ctx, projectId, folder.getObjectID(), folder, members);
            if (view == null) {
                continue;
            }
            FolderGroupPermission folderPerm = new FolderGroupPermission();
            folderPerm.setProjectID(projectId);
            folderPerm.setFolderID(folder.getObjectID());
            folderPerm.setGroupID(groupId);
            folderPerm.setPerm(view.getGroupPerm().getPerm());
            list.addElement(folderPerm);
        }
        return list;
    }
}
