/*
 * Maps rows of the Project_Folder table to Folder objects and writes them back, hooking folder
 * columns into the generic loader and writer of the base class through loadData and setupData.
 * Every folder lookup by name or ID, within a project given by name or ID, goes through one
 * private query builder that skips deleted folders. Insert and update first run a name-uniqueness
 * check within the project. Deletion is either a soft mark that covers documents, permissions,
 * thumbnail storage and approval rules before the folder itself, or a destroy that can cascade to
 * documents and permissions. Each query builder takes the formatter from the context and clears it
 * before adding fields.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Folder persistence class; the overridden hooks tableName, makeItem, loadData, setupData and
 * saveSubitems give the base class the folder-specific table, object type and columns.
 */
public class FolderDB extends BaseObjectDB<Folder> implements IDestroy {

    /**
     * logger
     */
    private static final Logger _logger = LogMgr.getLogger(FolderDB.class);

    /**
     * DB/Database table properties
     */
    public static final String TABLENAME = "Project_Folder";

    public static final String VIEWNAME = "Project_FoldersQ";

    /**
     * Column names of TABLENAME used when building queries and updates. loadData reads the same
     * names as string literals, so renaming a column means changing both places.
     */
    public class Columns {

        public static final String NAME = "FolderName";
        public static final String PROJECT_ID = "Project_Id";
        public static final String DESCRIPTION = "Description";
        public static final String THUMBNAIL_URL = "Thumbnail_Url";
        public static final String THUMBNAIL_REMOTE_ID = "Thumbnail_FP_ID";
        /**
         * Column whose value is read into and written from the folder's lan config; the name must
         * match the database spelling exactly as written here.
         */
        public static final String PUSHTHROUGH_URL = "Push_Though_Folder";
    }

    /**
     * F_-prefixed column names read by loadViewData, for result rows that carry folder fields
     * under these names instead of the table's own.
     */
    public class ViewColumns {

        public static final String FOLDER_ID = "F_Folder_ID";
        public static final String FOLDER_DELETED = "F_Deleted";
        public static final String FOLDER_LAST_MODIFIED = "F_Last_Modified";
        public static final String FOLDER_NAME = "F_FolderName";
        public static final String FOLDER_DESCRIPTION = "F_Description";
        public static final String FOLDER_THUMBNAIL_URL = "F_Thumbnail_Url";
        public static final String FOLDER_THUMBNAIL_REMOTE_ID = "F_Thumbnail_FP_ID";
        public static final String FOLDER_LANCONFIG = "F_PushThroughFolder";
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected Folder makeItem() {
        return new Folder();
    }

    /**
     * Fills the folder fields only when the base loadData reports success; on false the folder
     * keeps whatever the base set and false is returned. SQL and runtime errors are logged and
     * rethrown unchanged.
     */
    @Override
    protected boolean loadData(ResultSet rs, Folder folder) throws SQLException {
        boolean retval = false;

        retval = super.loadData(rs, folder);

        if (retval) {
            try {
                folder.setName(JdbcUtility.getString(rs, "FolderName"));
                folder.setDescription(JdbcUtility.getString(rs, "Description"));
                folder.setEncodedThumbnailUrl(JdbcUtility.getString(rs, "Thumbnail_Url"));
                folder.setThumbnailRemoteID(JdbcUtility.getID(rs, "Thumbnail_FP_ID"));
                folder.setProjectID(JdbcUtility.getID(rs, "Project_Id"));
                folder.setLanConfig(JdbcUtility.getString(rs, "Push_Though_Folder"));

                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "FolderDB:loadData", ex);
                throw ex;
            }
            catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "FolderDB:loadData", ex);
                throw ex;
            }
        }

        return retval;
    }

    /**
     * Static, so any result row with the F_ columns can fill a Folder without a FolderDB instance.
     * Unlike loadData it sets the object ID and deleted flag itself and does not set the project
     * ID. Any error is logged and rethrown, so a normal return is always true.
     */
    public static boolean loadViewData(ResultSet rs, Folder folder) throws Exception {

        boolean retval = false;

        try {
            folder.setObjectID(JdbcUtility.getID(rs, ViewColumns.FOLDER_ID));
            folder.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.FOLDER_DELETED));

            folder.setName(JdbcUtility.getString(rs, ViewColumns.FOLDER_NAME));
            folder.setDescription(JdbcUtility.getString(rs, ViewColumns.FOLDER_DESCRIPTION));
            folder.setEncodedThumbnailUrl(JdbcUtility.getString(rs, ViewColumns.FOLDER_THUMBNAIL_URL));
            folder.setThumbnailRemoteID(JdbcUtility.getID(rs, ViewColumns.FOLDER_THUMBNAIL_REMOTE_ID));
            folder.setLanConfig(JdbcUtility.getString(rs, ViewColumns.FOLDER_LANCONFIG));

            retval = true;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "FolderDB:loadViewData", ex);
            throw ex;
        }

        return retval;
    }

    /**
     * Loads one row of TABLENAME by ID into base through the base class, which also supplies the
     * boolean result.
     */
    public boolean load(AppContext ctx, String Id, Folder base) throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * The fetcher's load method takes a list of project IDs, so the handler can answer several
     * project requests with one query; the result holds the set of live folder IDs for projectID.
     */
    public FetchResult<Set<String>> loadFolderIDsByProjectID(FetchHandler fh, AppContext ctx, String projectID) {
        return fh.requestItem(ctx, projectID, new LoadFoldersByProjectIdFetcher());
    }

    /**
     * Internal class to implement Fetcher.
     *
     */
    private class LoadFoldersByProjectIdFetcher implements Fetcher<AppContext, String, Set<String>> {

        /**
         * Return Uniquely identifying name.
         *
         */
        @Override
        public String getBulkIdentifier() {
            // The class name is the same for every instance, so all fetchers of this kind share
            // one bulk identifier.
            return this.getClass().getName();
        }

        /**
         * Execute and return the Map <String,Set<String\>\>, keyed by ProjectID. The Set is to
         * contain Folder IDs.
         *
         */
        @Override
        public Map<String, Set<String>> load(AppContext ctx, List<String> projectIDs) throws Exception {
            // Every requested project gets an entry before the query runs. A project with no live
            // folders therefore maps to an empty set instead of being absent from the map.
            Map<String, Set<String>> result = new HashMap<>();
            for (String projID : projectIDs) {
                result.put(projID, new HashSet<>());
            }

            // Create formatter.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // Drops any state left in the context's formatter before this query is built on it.
            formatter.clear();
            formatter.setView(FolderDB.TABLENAME);
            //
            formatter.addResultField(FolderDB.Columns.PROJECT_ID);
            formatter.addResultField("ID");
            //
            formatter.addIdSetWhereField(projectIDs, FolderDB.Columns.PROJECT_ID);
            formatter.addBooleanWhereField(false, "Deleted");

            // Execute statment.
            String statementString = formatter.getStatement();
            try (Statement s = ctx.getConnection().createStatement();
                    ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    String projectID = JdbcUtility.getID(rs, FolderDB.Columns.PROJECT_ID);
                    String folderID = JdbcUtility.getID(rs, "ID");

                    // Rows whose project or folder ID fails the ID format check are skipped. Every
                    // returned project ID has an entry only because the ID set condition above
                    // keeps rows within the requested projects.
                    if (IdGenerator.isIDFormat(projectID) && IdGenerator.isIDFormat(folderID)) {
                        result.get(projectID).add(folderID);
                    }
                }
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, statementString, ex);
                throw ex;
            }

            return result;
        }
    }

    /**
     * Each permission method builds a new manager object and delegates to it; FolderDB keeps no
     * permission state. This one fills list with the user permissions of every project member for
     * the folder.
     */
    public boolean loadProjectUserMemberListFolderPermissions(AppContext ctx, String projectId, String folderId, Vector<FolderUserPermissionView> list) throws Exception, SQLException {

        FolderUserPermissionMgrDB userPermDB = new FolderUserPermissionMgrDB();

        return userPermDB.loadFolderPermissionsForAllMembers(ctx, projectId, folderId, list);
    }

    /**
     * Looks up one user's permission on the folder within the given project.
     */
    public FolderUserPermissionView findUserPermissions(AppContext ctx, String projectId, String folderId, String userId) throws Exception, SQLException {
        FolderUserPermissionMgrDB userPermDB = new FolderUserPermissionMgrDB();
        return userPermDB.findProjectFolderUserPermission(ctx, projectId, folderId, userId);
    }

    /**
     * Looks up the user permission of one member on the folder, without a project ID.
     */
    public FolderUserPermissionView loadUserPermissionsForMember(AppContext ctx, String folderId, String memberId) throws Exception, SQLException {
        FolderUserPermissionMgrDB userPermDB = new FolderUserPermissionMgrDB();
        return userPermDB.loadProjectFolderUserPermissionForMember(ctx, folderId, memberId);
    }

    /**
     * Group counterpart of the user-member method above: fills list with the group permissions for
     * the folder.
     */
    public boolean loadProjectGroupMemberListFolderPermissions(AppContext ctx, String projectId, String folderId, Vector<FolderGroupPermissionView> list) throws Exception, SQLException {
        FolderGroupPermissionMgrDB groupPermDB = new FolderGroupPermissionMgrDB();

        return groupPermDB.loadFolderPermissionsForAllMembers(ctx, projectId, folderId, list);
    }

    public FolderGroupPermissionView findGroupPermissions(AppContext ctx, String projectId, String folderId, String groupId) throws Exception, SQLException {
        FolderGroupPermissionMgrDB groupPermDB = new FolderGroupPermissionMgrDB();
        return groupPermDB.findProjectFolderGroupPermission(ctx, projectId, folderId, groupId);
    }

    public FolderGroupPermissionView loadGroupPermissionsForMember(AppContext ctx, String folderId, String memberId) throws Exception, SQLException {
        FolderGroupPermissionMgrDB groupPermDB = new FolderGroupPermissionMgrDB();
        return groupPermDB.loadProjectFolderGroupPermissionForMember(ctx, folderId, memberId);
    }

    /**
     * Unlike insert, the name check here is a direct query that also filters on the folder's own
     * object ID, and a failure in it reaches the caller as IllegalStateException.
     */
    @Override
    public void update(AppContext ctx, Folder base) throws SQLException, NameConflictException, Exception {
        // The name check runs before the write. If the check itself fails, it throws and the
        // update does not go ahead.
        if (checkFolderNameOnUpdate(ctx, base)) {
            throw new NameConflictException("Name is in use.");
        } else {
            super.update(ctx, TABLENAME, base);
        }
    }

    /**
     * Rejects the insert when a loaded, non-deleted folder with the same name already exists in
     * the same project; otherwise the base class writes the row under Id.
     */
    @Override
    public void insert(AppContext ctx, String Id, Folder base) throws SQLException, Exception, NameConflictException {
        if (existFolderNameInProject(ctx, base)) {
            throw new NameConflictException("Name is in use.");
        } else {
            super.insert(ctx, TABLENAME, Id, base);
        }
    }

    /**
     * A null name or project ID becomes an empty Optional in loadByFolderNameAndProject. The
     * builder then returns null without querying, so this method returns false and the insert goes
     * ahead.
     */
    private boolean existFolderNameInProject(AppContext ctx, Folder folder) throws SQLException {
        Folder existFolder = loadByFolderNameAndProject(ctx, folder.getName(), folder.getProjectID()).orElse(null);
        if (existFolder != null && existFolder.isLoaded() && !existFolder.isDeleted()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when a non-deleted row matches this folder's name and project under the given
     * ID condition. Any SQL or other error is logged and rethrown as an unchecked exception.
     */
    private boolean checkFolderNameOnUpdate(AppContext ctx, Folder folder) {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);

            formatter.addResultField("ID");

            // Name, project and own-ID conditions each carry the formatter's numeric codes exactly
            // as given; the name condition uses the same codes as the name lookup in
            // loadByFolderAndProjectNameOrID.
            formatter.addStringWhereField(folder.getName(), Columns.NAME, (short) 1, (short) 4);
            formatter.addIdWhereField(folder.getProjectID(), Columns.PROJECT_ID, (short) 1);
            formatter.addIdWhereField(folder.getObjectID(), "ID", (short) 11);
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();

            rs = s.executeQuery(statementString);

            // Any returned row counts as a conflict; the ID it carries is not examined.
            if (rs.next()) {
                retval = true;
            } else {
                retval = false;
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "FolderDB:checkFolderNameOnUpdate", ex);
            // Wrapping in IllegalStateException lets the method declare no checked exceptions
            // while still stopping update before the write.
            throw new IllegalStateException(ex);
        } finally {
            // Close errors are ignored, so they cannot replace the result or an exception already
            // being thrown.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException x) {
            }
        }

        return retval;
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /**
     * Null arguments become empty Optionals. A missing name or project therefore yields
     * Optional.empty() without a query.
     */
    public Optional<Folder> loadByFolderNameAndProject(AppContext ctx, String folderName, String projectID) throws SQLException {
        return Optional.ofNullable(loadByFolderAndProjectNameOrID(ctx, Optional.ofNullable(folderName), Optional.empty(), Optional.empty(), Optional.ofNullable(projectID)));
    }

    /**
     * The folder folderID of project projectID, if the folder is not deleted.
     */
    public Optional<Folder> loadByProjectAndFolder(AppContext ctx, String folderID, String projectID) throws SQLException {
        // A null folderID or projectID gives Optional.empty() without a query, the same as the
        // name variant above.
        return Optional.ofNullable(loadByFolderAndProjectNameOrID(ctx, Optional.empty(), Optional.ofNullable(folderID), Optional.empty(), Optional.ofNullable(projectID)));
    }

    /**
     * Get Folder by Project and Folder name, but only if neither Folder nor
     * Project are deleted.
     *
     */
    public Folder loadByFolderAndProjectName(AppContext ctx, String folderName, String projectName) throws SQLException {
        // Optional.of throws NullPointerException on a null folderName or projectName, unlike the
        // Optional-returning variants, which accept nulls.
        return loadByFolderAndProjectNameOrID(ctx, Optional.of(folderName), Optional.empty(), Optional.of(projectName), Optional.empty());
    }

    /**
     * Get Folder by FolderID and Project, but only if neither Folder nor
     * Project are deleted.
     *
     */
    public Folder loadByProjectNameAndFolder(AppContext ctx, String folderID, String projectName) throws SQLException {
        // Same null rule as loadByFolderAndProjectName: both arguments must be non-null.
        return loadByFolderAndProjectNameOrID(ctx, Optional.empty(), Optional.of(folderID), Optional.of(projectName), Optional.empty());
    }

    /**
     * Don't call this function with empty parameters.
     *
     */
    private Folder loadByFolderAndProjectNameOrID(AppContext ctx, Optional<String> folderName, Optional<String> folderID, Optional<String> projectName,
            Optional<String> projectID) throws SQLException {

        // Builds one SELECT of all Project_Folder columns with a condition for each identifier
        // given. At least one folder identifier and one project identifier must be present, or
        // null is returned without a query. For example, a folder name with a project name joins
        // Projects on the folder's project column and also requires the project not to be deleted.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField(FolderDB.TABLENAME + ".*");
        formatter.setView(FolderDB.TABLENAME);

        // Asked to find folder by folderName...
        if (!folderID.isPresent() && !folderName.isPresent()) {
            return null;
        }
        // If both folder ID and name are given, both conditions apply and must match the same row.
        folderID.ifPresent(id -> {
            formatter.addIdWhereField(id, FolderDB.TABLENAME + ".ID", (short) 1);
        });
        folderName.ifPresent(name -> {
            formatter.addStringWhereField(name, FolderDB.TABLENAME + "." + Columns.NAME, (short) 1, (short) 4);
        });

        // Asked to find project by projectName...
        if (!projectID.isPresent() && !projectName.isPresent()) {
            return null;
        }
        projectID.ifPresent(id -> {
            formatter.addIdWhereField(id, FolderDB.TABLENAME + "." + Columns.PROJECT_ID, (short) 1);
        });
        // Only a project name brings in the Projects join. A project ID alone filters on the
        // folder's own column, and then the project's deleted flag is not checked.
        projectName.ifPresent(name -> {
            formatter.addJoin("Projects", "Projects", "Projects.ID", FolderDB.TABLENAME + "." + Columns.PROJECT_ID,
                    (short) 0);
            formatter.addStringWhereField(name, "Projects.ProjectName");
            formatter.addBooleanWhereField(false, "Projects.Deleted");
        });

        // Exclude deleted folders.
        formatter.addBooleanWhereField(false, FolderDB.TABLENAME + ".Deleted");

        Folder folder = null;

        String query = formatter.getStatement();

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {
            // Only the first row is used. If several live folders match, the one returned depends
            // on the row order the database gives.
            if (rs.next()) {
                Folder loaded = new Folder();
                loadData(rs, loaded);
                //
                loaded.successfulUpdate();
                folder = loaded;
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "FolderDB:loadByFolderAndProjectNameOrID", ex);
            throw ex;
        }

        return folder;
    }

    /**
     * Fills list with every non-deleted folder whose push-through column matches the given ID and
     * reports failure through the return value instead of throwing. The list is emptied only after
     * the query succeeds, so a failed query leaves its old contents, and a failure while reading
     * rows leaves it partly filled.
     */
    public boolean loadFoldersWithPushThroughConfigID(AppContext ctx, String pushThroughConfigID, Vector<Folder> list) {
        boolean retval = true;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Folder folder = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);

            formatter.addIdWhereField(pushThroughConfigID, Columns.PUSHTHROUGH_URL, (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();

            rs = s.executeQuery(statementString);

            list.removeAllElements();

            while (rs.next()) {
                folder = new Folder();

                loadData(rs, folder);

                list.addElement(folder);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "FolderDB:loadFoldersWithPushThroughConfigID", ex);
            retval = false;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "FolderDB:loadFoldersWithPushThroughConfigID", ex);
            retval = false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException x) {
                // A close failure also makes the result false, even after every row was read.
                retval = false;
            }
        }

        return retval;
    }

    /**
     * Name, description, project, push-through column and deleted flag are always written. The
     * thumbnail ID and URL are written only when they hold a usable value, so saving a folder
     * without them leaves those stored columns as they are; setThumbnail with null is the path
     * that clears them.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, Folder folder) {
        formatter.addStringField(Columns.NAME, folder.getName(), false);
        formatter.addStringField(Columns.DESCRIPTION, folder.getDescription(), false);
        formatter.addIdField(Columns.PROJECT_ID, folder.getProjectID());
        formatter.addStringField(Columns.PUSHTHROUGH_URL, folder.getLanConfig(), false);
        formatter.addBooleanField("Deleted", folder.isDeleted());

        if (IdGenerator.isIDFormat(folder.getThumbnailRemoteID())) {
            formatter.addIdField(Columns.THUMBNAIL_REMOTE_ID, folder.getThumbnailRemoteID());
        }

        if (StringUtils.checkForValue(folder.getEncodedThumbnailUrl())) {
            formatter.addStringField(Columns.THUMBNAIL_URL, folder.getEncodedThumbnailUrl(), false);
        }
    }

    /**
     * virtual method for if subitems have to be updated this method should be
     * overwriten by derived class
     *
     * @param ctx session context
     * @param object folder to be handled
     * @throws SQLException
     * @throws Exception
     */
    @Override
    protected void saveSubitems(AppContext ctx, Folder object) throws SQLException, Exception {
        // Nothing is saved alongside the folder row.
        return;
    }

    /**
     * marks a folderas deleted in the database and all related documents.
     * Subitems also have to be marked as deleted. In this particular case all
     * documents in the folder, its permissions, its thumbnail storage and all
     * Approval Rules on this folder get marked as deleted.
     *
     * @param ctx session context
     * @param Id ID of folder to be marked as deleted
     * @throws SQLException
     * @throws Exception
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        // The folder is loaded only to get its project ID for the document call. Dependent rows
        // are marked first and the folder row last; an exception partway stops the remaining steps
        // and keeps the marks already made.
        Folder folder = new Folder();
        load(ctx, Id, folder);
        ProjectDocMgrDB docDB = new ProjectDocMgrDB();
        docDB.markAsDeletedProjectDocs(ctx, folder.getProjectID(), Id);
        markAsDeletedByForeignKey(ctx, Id, "Folder_Group_Permissions");
        markAsDeletedByForeignKey(ctx, Id, "Folder_User_Permissions");
        markAsDeletedByForeignKey(ctx, Id, "proj_folder_thumbnail_storage");
        markAsDeletedByForeignKey(ctx, Id, "Approval_Rule");
       
        markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
    }

    /**
     * This function marks different related Folder info as deleted, based on
     * table name.
     *
     * @param ctx
     * @param Id
     * @param tableName
     * @throws SQLException
     * @throws Exception
     */
    private void markAsDeletedByForeignKey(AppContext ctx, String Id, String tableName) throws SQLException, Exception {
        // Maps each known table to its foreign-key column, whose spelling differs between tables
        // (Folder_Id and Folder_ID). For a table not listed, the map stays empty and is passed on
        // as it is.
        Hashtable<String, String> foriegnKeyTable = new Hashtable<>();
        if (tableName.equalsIgnoreCase("Project_Docs")) {
            foriegnKeyTable.put("Folder_Id", Id);
        } else if (tableName.equalsIgnoreCase("Folder_Group_Permissions")) {
            foriegnKeyTable.put("Folder_Id", Id);
        } else if (tableName.equalsIgnoreCase("Folder_User_Permissions")) {
            foriegnKeyTable.put("Folder_Id", Id);
        } else if (tableName.equalsIgnoreCase("proj_folder_thumbnail_storage")) {
            foriegnKeyTable.put("Folder_ID", Id);
        } else if (tableName.equalsIgnoreCase("Approval_Rule")) {
            foriegnKeyTable.put("Folder_ID", Id);
        }

        markAsDeletedByForeignKey(ctx, foriegnKeyTable, tableName, null, false);
    }

    /**
     * delete the folder record from db. With forced cascade delete, its
     * documents and permissions are deleted too
     *
     * @param ctx session context
     * @param Id ID of folder to be deleted
     * @throws SQLException
     * @throws Exception
     */
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        // With cascade forced, documents and both permission tables are removed before the folder
        // row. Unlike markAsDeleted, thumbnail storage and approval rules are not touched here.
        if (isForceCascadeDelete(ctx)) {
            super.destroyByForeignKey(ctx, "Folder_Id", Id, "Project_Docs");
            super.destroyByForeignKey(ctx, "Folder_Id", Id, "Folder_Group_Permissions");
            super.destroyByForeignKey(ctx, "Folder_Id", Id, "Folder_User_Permissions");
        }

        destroy(ctx, Id, TABLENAME);
    }

    /**
     * sets the preview image for the folder
     *
     * @param ctx session context
     * @param folderID ID of the folder to be set
     * @param thumbnail thumbnail file, or null to clear it
     * @throws SQLException
     */
    public void setThumbnail(AppContext ctx, String folderID, RemoteFile thumbnail) throws SQLException {
        // Writes directly, bypassing setupData and the name check, and stamps last_modified. A
        // null thumbnail clears both columns, setting the URL to an empty string and the remote ID
        // to null. Otherwise the file name goes into the URL column and the file's remote ID
        // beside it.
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(FolderDB.TABLENAME);
        formatter.addTimestampField("last_modified");
        if (thumbnail == null) {
            formatter.addStringField(FolderDB.Columns.THUMBNAIL_URL, "", false);
            formatter.addIdField(FolderDB.Columns.THUMBNAIL_REMOTE_ID, null);
        } else {
            formatter.addStringField(FolderDB.Columns.THUMBNAIL_URL, thumbnail.getFileName(), false);
            formatter.addIdField(FolderDB.Columns.THUMBNAIL_REMOTE_ID, thumbnail.getRemoteID());
        }

        formatter.addIdWhereField(folderID, "ID");
        try (Statement s = ctx.getConnection().createStatement()) {
            s.executeUpdate(formatter.getUpdateStatement());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "FolderDB::setThumbnail", ex);
            throw ex;
        }
    }

    /**
     * Sets only the URL column to the given string and stamps last_modified; the remote thumbnail
     * ID is left unchanged.
     */
    public void setColorFolderThumbnail(AppContext ctx, String folderID, String colorImage) throws SQLException {
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(FolderDB.TABLENAME);
        formatter.addTimestampField("last_modified");
        formatter.addStringField(FolderDB.Columns.THUMBNAIL_URL, colorImage, false);
        formatter.addIdWhereField(folderID, "ID", (short) 1);
        try (Statement s = ctx.getConnection().createStatement()) {
            s.executeUpdate(formatter.getUpdateStatement());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "FolderDB::setColorFolderThumbnail", ex);
            throw ex;
        }
    }

	/**
	 * Loads the folder through the bulk FetchHandler.
	 */
	public FetchResult<Folder> load(FetchHandler fh, AppContext ctx, String Id) {
		// The anonymous subclass supplies only makeItem, so the generic fetcher for TABLENAME
		// creates Folder objects for the handler.
		return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<Folder>(TABLENAME) {
			@Override
			protected Folder makeItem() {
				return new Folder();
			}
		});
	}
}
