package com.dorviza.webcenter.src.root;

import jakarta.enterprise.inject.Vetoed;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * List queries over the folders of a project (Project_Folder) and the documents filed in them
 * (Project_Docs, where folder "0" is the project's root), and the saving of the folder permissions
 * a new project member is given.
 */
@Vetoed
public class FolderMgrDB extends FolderDB {

    private static final Logger _logger = LogMgr.getLogger(FolderMgrDB.class);
    private static final String PROJECT_DOCS = "Project_Docs";

    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        BaseMgr.cleanup(ctx, age, running, TABLENAME, new FolderDB());
    }

    private interface RowReader {
        void read(ResultSet rs) throws SQLException;
    }

    /**
     * Runs the select of formatter with values bound in order and hands each row to reader.
     */
    private static void select(AppContext ctx, SqlSelectFormatter formatter, RowReader reader, Object... values) throws SQLException {
        String statementString = formatter.getStatement();
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
            for (int i = 0; i < values.length; i++) {
                pstmt.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    reader.read(rs);
                }
            }
        } catch (SQLException | RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
    }

    private static void addFilter(SqlSelectFormatter formatter, Vector<Criteria> filterList) {
        if (null != filterList && !filterList.isEmpty()) {
            new Filter().buildWhereClause(formatter, filterList);
        }
    }

    public boolean loadList(AppContext ctx, String projectId, List<Folder> list) throws SQLException {
        return loadList(ctx, projectId, list, null);
    }

    /**
     * Replaces the content of list with the undeleted folders of project projectId matching
     * filterList, by name.
     * @return true if at least one folder was loaded.
     */
    public boolean loadList(AppContext ctx, String projectId, List<Folder> list, Vector<Criteria> filterList) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        addFilter(formatter, filterList);
        formatter.addStatementWhereField(Columns.PROJECT_ID + " = ?");
        formatter.addBooleanWhereField(false, DELETED);
        formatter.addOrderByField(Columns.NAME);
        List<Folder> folders = new ArrayList<Folder>();
        select(ctx, formatter, rs -> {
            Folder folder = makeItem();
            if (loadData(rs, folder)) {
                folder.successfulUpdate();
                folders.add(folder);
            }
        }, projectId);
        list.clear();
        list.addAll(folders);
        return !folders.isEmpty();
    }

    /**
     * The folders with the given ids, deleted ones included, by id.
     */
    public HashMap<String, Folder> loadListByIDs(AppContext ctx, Set<String> folderIDs) throws SQLException {
        HashMap<String, Folder> result = new HashMap<String, Folder>();
        if (folderIDs == null || folderIDs.isEmpty()) {
            return result;
        }
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addIdSetWhereField(new ArrayList<String>(folderIDs), ID);
        select(ctx, formatter, rs -> {
            Folder folder = makeItem();
            if (loadData(rs, folder)) {
                folder.successfulUpdate();
                result.put(folder.getObjectID(), folder);
            }
        });
        return result;
    }

    public boolean loadFolderDocList(AppContext ctx, String projectId, String folderId, List<DocVersionPair> list) throws SQLException {
        return loadFolderDocList(ctx, projectId, folderId, list, null);
    }

    /**
     * Replaces the content of list with the document and version of each undeleted document filed
     * in folder folderId of project projectId and matching filterList.
     * @return true if at least one document was found.
     */
    public boolean loadFolderDocList(AppContext ctx, String projectId, String folderId, List<DocVersionPair> list,
            Vector<Criteria> filterList) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(PROJECT_DOCS);
        addFilter(formatter, filterList);
        formatter.addStatementWhereField("Project_Id = ? AND Folder_Id = ?");
        formatter.addBooleanWhereField(false, DELETED);
        List<DocVersionPair> pairs = new ArrayList<DocVersionPair>();
        select(ctx, formatter, rs -> pairs.add(new DocVersionPair(JdbcUtility.getID(rs, "Doc_Id"), JdbcUtility.getID(rs, "Version_Id"))),
                projectId, folderId);
        list.clear();
        list.addAll(pairs);
        return !pairs.isEmpty();
    }

    /**
     * Replaces the content of list with the undeleted documents filed in the folders folderIDs of
     * project projectId.
     * @return true if at least one document was loaded.
     */
    public boolean loadFolderDocuments(AppContext ctx, String projectId, Collection<String> folderIDs, Vector<Document> list)
            throws SQLException {
        list.removeAllElements();
        if (folderIDs == null || folderIDs.isEmpty()) {
            return false;
        }
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(PROJECT_DOCS);
        formatter.addIdSetWhereField(new ArrayList<String>(folderIDs), "Folder_Id");
        formatter.addStatementWhereField("Project_Id = ?");
        formatter.addBooleanWhereField(false, DELETED);
        List<String> docIDs = new ArrayList<String>();
        select(ctx, formatter, rs -> docIDs.add(JdbcUtility.getID(rs, "Doc_Id")), projectId);
        DocumentDB documentDB = new DocumentDB();
        for (String docID : docIDs) {
            Document document = new Document();
            if (documentDB.load(ctx, docID, document) && !document.isDeleted()) {
                list.addElement(document);
            }
        }
        return !list.isEmpty();
    }

    /**
     * Saves the folder permissions of permList (keyed by folder id; the "project" entry is the
     * project permission) for the project user member; folders without an entry keep the
     * project permission projectPerm of the member.
     */
    public void processFolderUserPermissions(AppContext ctx, ProjectUserMember member, Permission projectPerm,
            Map<String, Permission> permList) throws SQLException, Exception {
        if (permList == null) {
            return;
        }
        FolderUserPermissionDB permDB = new FolderUserPermissionDB();
        Vector<Folder> folders = new Vector<Folder>();
        loadList(ctx, member.getProjectID(), folders);
        for (Folder folder : folders) {
            Permission perm = permList.get(folder.getObjectID());
            if (perm == null) {
                continue;
            }
            FolderUserPermission folderPerm = permDB.loadFolderMemberPermission(ctx, member.getObjectID(), folder.getObjectID(), false);
            folderPerm.setMemberID(member.getObjectID());
            folderPerm.setProjectID(member.getProjectID());
            folderPerm.setFolderID(folder.getObjectID());
            folderPerm.setUserID(member.getUserMemberID());
            folderPerm.setPerm(perm);
            folderPerm.setDeleted(false);
            if (folderPerm.isLoaded()) {
                permDB.update(ctx, folderPerm);
            } else {
                permDB.insert(ctx, ctx.getIdGenerator().getNextFolderUserPermissionID(ctx.getSiteID()), folderPerm);
            }
        }
    }

    /**
     * Same as processFolderUserPermissions, for a project group member.
     */
    public void processFolderGroupPermissions(AppContext ctx, ProjectGroupMember member, Permission projectPerm,
            Map<String, Permission> permList) throws SQLException, Exception {
        if (permList == null) {
            return;
        }
        FolderGroupPermissionDB permDB = new FolderGroupPermissionDB();
        Vector<Folder> folders = new Vector<Folder>();
        loadList(ctx, member.getProjectID(), folders);
        for (Folder folder : folders) {
            Permission perm = permList.get(folder.getObjectID());
            if (perm == null) {
                continue;
            }
            FolderGroupPermission folderPerm = permDB.loadFolderMemberPermission(ctx, member.getObjectID(), folder.getObjectID(), false);
            folderPerm.setMemberID(member.getObjectID());
            folderPerm.setProjectID(member.getProjectID());
            folderPerm.setFolderID(folder.getObjectID());
            folderPerm.setGroupID(member.getGroupMemberID());
            folderPerm.setPerm(perm);
            folderPerm.setDeleted(false);
            if (folderPerm.isLoaded()) {
                permDB.update(ctx, folderPerm);
            } else {
                permDB.insert(ctx, ctx.getIdGenerator().getNextFolderGroupPermissionID(ctx.getSiteID()), folderPerm);
            }
        }
    }

    /**
     * Gives the project user member memberID the permission perm on folder folderID.
     */
    public void saveUserPermissionsForMember(AppContext ctx, String projectID, String folderID, String memberID, Permission perm)
            throws SQLException, Exception {
        ProjectUserMember member = new ProjectUserMember();
        new ProjectUserMemberDB().load(ctx, memberID, member);
        member.setProjectID(projectID);
        processFolderUserPermissions(ctx, member, null, Collections.singletonMap(folderID, perm));
    }

    /**
     * Gives the project group member memberID the permission perm on folder folderID.
     */
    public void saveGroupPermissionsForMember(AppContext ctx, String projectID, String folderID, String memberID, Permission perm)
            throws SQLException, Exception {
        ProjectGroupMember member = new ProjectGroupMember();
        new ProjectGroupMemberDB().load(ctx, memberID, member);
        member.setProjectID(projectID);
        processFolderGroupPermissions(ctx, member, null, Collections.singletonMap(folderID, perm));
    }

    /**
     * Removes the folder permission of the project user member, so the project permission holds
     * on the folder again.
     */
    public void restoreDefaultUserPermissionsForMember(AppContext ctx, String projectID, String folderID, String memberID)
            throws SQLException, Exception {
        FolderUserPermissionDB permDB = new FolderUserPermissionDB();
        FolderUserPermission folderPerm = permDB.loadFolderMemberPermission(ctx, memberID, folderID, true);
        if (folderPerm != null && folderPerm.isLoaded()) {
            permDB.markAsDeleted(ctx, folderPerm.getObjectID(), FolderUserPermissionDB.TABLENAME);
        }
    }

    /**
     * Same as restoreDefaultUserPermissionsForMember, for a project group member.
     */
    public void restoreDefaultGroupPermissionsForMember(AppContext ctx, String projectID, String folderID, String memberID)
            throws SQLException, Exception {
        FolderGroupPermissionDB permDB = new FolderGroupPermissionDB();
        FolderGroupPermission folderPerm = permDB.loadFolderMemberPermission(ctx, memberID, folderID, true);
        if (folderPerm != null && folderPerm.isLoaded()) {
            permDB.markAsDeleted(ctx, folderPerm.getObjectID(), FolderGroupPermissionDB.TABLENAME);
        }
    }
}
