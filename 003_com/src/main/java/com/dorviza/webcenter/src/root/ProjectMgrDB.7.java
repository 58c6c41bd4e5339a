package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.document.upload.DocumentUploadWrapper;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.ReadOnlyTempFile;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.inttune.FeatureFlag;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mywork.LegacyApprovalTodoLoader;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Project lookups and project-manager checks run as direct SQL through the context's select
 * formatter, plus sub-version storage for a checked-out document's data file.
 */
public class ProjectMgrDB extends BaseMgr {

    private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

    DocumentDB docDB = new DocumentDB();
    ProjectDB projectDB = new ProjectDB();

    /**
     * build a query selecting the IDs of the projects owned by the user; if charID is valid,
     * the projects are additionally filtered by the characteristic sub query,
     * with a different filter depending on hasCharID
     *
     * @return valid sql statement
     *
     */
    private static String buildOwnProjectIDsSelectStatement(AppContext ctx, String userID, String charID, boolean hasCharID) {
        // The result holds only the user filter when charID is blank or the characteristic
        // sub-query comes back null.
        String statementString = "";
        String characteristicSubStatement = "";
        if (StringUtils.checkForValue(charID)) {
            characteristicSubStatement = ProjectCharacteristicMgrDB.getProjectIDsByCharIDStatement(ctx, charID);
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context, so it is cleared first; otherwise fields set for
        // an earlier statement would end up in this one.
        formatter.clear();
        formatter.setView("Own_ProjectsQ");
        formatter.addResultField("P_Id");

        formatter.addIdWhereField(userID, "U_Id", (short) 1);

        if (StringUtils.checkForValue(charID) && (characteristicSubStatement != null)) {
            // hasCharID only chooses which of the two operator codes joins P_Id to the
            // characteristic sub-query.
            if (hasCharID) {
                formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 9, (short) -1);
            } else {
                formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 13, (short) -1);
            }
        }

        statementString = formatter.getStatement();
        return statementString;
    }

    /**
     * get projects owned by a group or users
     *
     * @param ctx
     * @param managerID id of user pm or group pm
     * @param isGroupType group pm or user pm
     * @param projectList
     * @return if succeeded
     * @throws SQLException
     */
    public boolean loadProjectsByPM(AppContext ctx, String managerID, boolean isGroupType, List<Project> projectList) throws SQLException {
        // Returns true only when at least one project was loaded. Rows that loadData rejects are
        // skipped, and a query with no usable rows returns false.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Projects");
            formatter.addIdWhereField(managerID, "Manager_Id", (short) 1);
            formatter.addBooleanWhereField(isGroupType, "Group_PM");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            ProjectDB projectDB = new ProjectDB();
            Project project = null;

            // The caller's list is emptied first, so on return it holds only this query's results.
            projectList.clear();
            while (rs.next()) {
                project = new Project();
                retval = projectDB.loadData(rs, project);
                if (retval) {
                    project.successfulUpdate();
                    projectList.add(project);
                }
            }
            // This overrides the per-row retval from the loop; the last row's loadData result
            // alone does not decide the return value.
            if (projectList.size() > 0) {
                retval = true;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException x) {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, x);
            }
        }
        return retval;
    }

    /**
     * Map containing key - group id; value - list of project ids
     *
     * @param userID
     * @return
     * @throws SQLException
     */
    public Map<String, List<String>> getGroupManagedProjectsByUserID(AppContext ctx, String userID) throws SQLException {
        // Key is the managing group ID and the value lists the projects that group manages. Only
        // groups the user belongs to count, with membership and project both not deleted. No match
        // gives an empty map, not null.
        Map<String, List<String>> map = new HashMap<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Projects");
        formatter.addResultField("Projects.ID");
        formatter.addResultField("Projects.Manager_Id");

        // Joining Manager_Id to Group_Id, together with the Group_PM filter, limits results to
        // projects managed by a group that contains the user.
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Projects.Manager_Id", "Users_In_Group.Group_Id", (short) 0);
        formatter.addIdWhereField(userID, "Users_In_Group.User_Id", (short) 1);

        formatter.addBooleanWhereField(true, "Group_PM");
        formatter.addBooleanWhereField(false, "Projects.Deleted");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        try(Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(formatter.getStatement())){
            while (rs.next()) {
                String projectID = JdbcUtility.getString(rs, "ID");
                String pmGroupID = JdbcUtility.getString(rs, "Manager_Id");
                map.computeIfAbsent(pmGroupID, k -> new ArrayList<>()).add(projectID);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "getGroupManagedProjectsByUserID", ex);
            throw ex;
        }
        return map;
    }

    /**
     * Load list of users that can manage a project.
     *
     * @param projectID
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public Vector<String> loadProjectPMUserIDs(AppContext ctx, String projectID) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        // Blank U_Id values are dropped. No de-duplication is done here, so the vector holds
        // whatever rows the view returns.
        Vector<String> pmUserIDs = new Vector<>();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Own_ProjectsQ");
        formatter.addResultField("U_Id");
        formatter.addIdWhereField(projectID, "P_Id", (short) 1);
        formatter.addBooleanWhereField(false, "P_Deleted");

        statementString = formatter.getStatement();
        String curUserID = "";
        try {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while (rs.next()) {
                curUserID = JdbcUtility.getString(rs, "U_Id");
                if (StringUtils.checkForValue(curUserID)) {
                    pmUserIDs.add(curUserID);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException x) {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs (load Project Details substatement)", statementString, x);
            }
        }
        return pmUserIDs;
    }

    /**
     * check if a user or group is a project member
     *
     * @param ctx
     * @param projectID
     * @param memberID
     * @param isGroup
     * @param includeManager
     * @return
     * @throws Exception
     */
    public boolean isProjectMember(AppContext ctx, String projectID, String memberID, boolean isGroup, boolean includeManager) throws Exception {
        // Delegates to the group or user member store; includeManager is passed through unchanged.
        if (isGroup) {
            ProjectGroupMemberMgrDB groupMemberDB = new ProjectGroupMemberMgrDB();
            return groupMemberDB.isGroupProjectMember(ctx, projectID, memberID, includeManager);
        } else {
            ProjectUserMemberMgrDB userMemberDB = new ProjectUserMemberMgrDB();
            return userMemberDB.isUserProjectMember(ctx, projectID, memberID, includeManager);
        }
    }

    /**
     * method to retrieve the list of personally managed projects for a user
     */
    public boolean getProjectsManagedByUserPersonal(AppContext ctx, String userID, Vector<Project> list) throws SQLException, Exception {
        // Unlike loadProjectsByPM, this returns true whenever the query runs, even with no
        // projects found. Close failures are ignored.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Projects");
            formatter.addIdWhereField(userID, "Manager_Id", (short) 1);
            formatter.addBooleanWhereField(false, "Group_PM");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            ProjectDB objectDB = new ProjectDB();
            Project object = null;

            list.removeAllElements();
            while (rs.next()) {
                object = new Project();
                retval = objectDB.loadData(rs, object);
                if (retval) {
                    object.successfulUpdate();
                    list.addElement(object);
                }
            }
            // Success means the query completed; an empty list still returns true.
            retval = true;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsManagedByUserPersonal", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsManagedByUserPersonal", statementString, ex);
            throw ex;
        } finally {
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

    /**
     * method to retrieve the list of projects that reference a project status
     */
    public boolean getProjectsForProjectStatus(AppContext ctx, String statusID, Vector<Project> list) throws SQLException, Exception {
        // Template projects are excluded, so only real projects count as referencing the status.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Projects");
            formatter.addIdWhereField(statusID, "Status_id", (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addBooleanWhereField(false, "IsTemplate");

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            ProjectDB objectDB = new ProjectDB();
            Project object = null;

            list.removeAllElements();
            while (rs.next()) {
                object = new Project();
                retval = objectDB.loadData(rs, object);
                if (retval) {
                    object.successfulUpdate();
                    list.addElement(object);
                }
            }
            retval = true;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsForProjectStatus", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsForProjectStatus", statementString, ex);
            throw ex;
        } finally {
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

    /**
     * check if a user is a project manager
     *
     * @param ctx
     * @param project
     * @param userID
     * @return true if user is project manager
     * @throws SQLException
     */
    public boolean isProjectManager(AppContext ctx, Project project, String userID) throws SQLException {
        // A null userID, or a user without the project-manager capability, is never a manager. For
        // a group PM the user must belong to the managing group. Otherwise the IDs are compared
        // ignoring case.
        Boolean retval = false;
        UserDB userDB = new UserDB();

        if (userID != null && userDB.isProjectManager(ctx, userID, null)) {
            if (project.isGroupPM()) {
                GroupDB groupDB = new GroupDB();
                retval = groupDB.isUserGroupMember(ctx, project.getManagerID(), userID);
            } else {
                retval = userID.equalsIgnoreCase(project.getManagerID());
            }
        }

        return retval;
    }

    /**
     * save data doc as a sub version
     *
     * @param ctx
     * @param userID
     * @param docID
     * @param uploadWrapper
     * @param comment
     * @return
     * @throws SQLException
     * @throws InvalidDocumentArchiveException
     * @throws IllegalArgumentException
     * @throws Exception
     */
    public String saveSubVersion(AppContext ctx, String userID, String docID, DocumentUploadWrapper uploadWrapper, String comment) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {
        // Allow sub-version
        if (!ctx.isAllowSubversion()) {
            throw new IllegalArgumentException("Subversion feature is not supported.");
        }

        // Verify user id
        if (!IdGenerator.isIDFormat(userID)) {
            throw new IllegalArgumentException("The user id parameter is invalid. It must be a valid ID.");
        }

        // Verify document id
        if (!IdGenerator.isIDFormat(docID)) {
            throw new IllegalArgumentException("The document id parameter is invalid. It must be a valid ID.");
        }

        // Verify upload wrapper to get the data doc
        if (uploadWrapper == null || uploadWrapper.getPerspectives().get("datadoc") == null) {
            throw new IllegalArgumentException("The datadoc parameter is invalid. It cannot be null.");
        }

        // The cast assumes the "datadoc" perspective is a RemoteFile; any other type throws
        // ClassCastException here.
        RemoteFile dataDoc = (RemoteFile) uploadWrapper.getPerspectives().get("datadoc");
        Document doc = new Document();
        DocVersion latestVersion = new DocVersion();

        // Check if the document is in DB
        DocumentDB docDB = new DocumentDB();
        docDB.load(ctx, docID, doc);
        if (!doc.isLoaded()) {
            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
            _logger.log(Level.SEVERE, "ProjectMgrDB::saveSubVersion", ex);
            throw ex;
        }

        // Check if the document is checked out by user
        if (!Objects.equals(userID, doc.getCheckedOwnerID())) {
            NotCheckedOutByUserException ex = new NotCheckedOutByUserException();
            _logger.log(Level.SEVERE, "ProjectMgrDB::saveSubVersion", ex);
            throw ex;
        }

        if (!docDB.loadLatestVersion(ctx, docID, latestVersion)) {
            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
            _logger.log(Level.SEVERE, "ProjectMgrDB::saveSubVersion", ex);
            throw ex;
        }

        // The sub-version is attached to the latest version, and this version ID, not the new
        // store ID, is what the method returns.
        String docVersionID = latestVersion.getObjectID();

        // Save as a sub version
        try {
            DocSubVersionStorageDB subVersionDB = new DocSubVersionStorageDB();
            // The existence check is scoped to this user, so another user's sub-version for the
            // same version and perspective reads as absent.
            boolean existSubVersion = subVersionDB.isDocSubVersionPerspectiveBlobExist(ctx, docVersionID, "00001_0000000002", userID, false);

            try {
                // The stream is closed by try-with-resources before the finally below deletes the
                // file, so the delete never runs while the file is still open.
                try (InputStream docVersionFileInputStream = dataDoc.openInputStream()) {
                    if (existSubVersion) {
                        subVersionDB.updateSubVersion(ctx, docVersionID, "00001_0000000002", docVersionFileInputStream, comment);
                    } else {
                        // When this user has no sub-version, any rows left for the version and
                        // perspective are removed first, so the new insert does not sit alongside
                        // them.
                        subVersionDB.destroyByVersionIDPerspectiveID(ctx, docVersionID, "00001_0000000002");
                        String subStoreID = ctx.getIdGenerator().getNextDocSubVersionStoreIndex(ctx.getSiteID());
                        subVersionDB.insertDocSubVersion(ctx, subStoreID, docVersionID, "00001_0000000002", userID, docVersionFileInputStream, comment);
                    }
                }
            } finally {
                // The uploaded data file is deleted whether the store succeeds or throws.
                dataDoc.delete(ctx);
            }
            return docVersionID;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ProjectMgrDB::saveSubVersion", ex);
            throw ex;
        }
    }

    /**
     * Look up design type[logicall design type]
     *
     * @param ctx
     * @param dataFile
     * @param ardPlugin
     * @return the design type, -1 if there is no work file
     * @throws FileDoesNotExistException
     * @throws CadXException
     * @throws IOException
     */
    protected long getDesignType(AppContext ctx, RemoteFile dataFile, ARDPlugin ardPlugin) throws FileDoesNotExistException, CadXException, IOException {
        // -1 means dataFile has no work file and the plugin was not asked.
        long realDesType = -1L;
        ReadOnlyTempFile workingFile = null;
        try {
            workingFile = dataFile.getWorkFile();
            if (workingFile != null) {
                realDesType = ardPlugin.getDesignType(ctx, workingFile);
            }
        } catch (FileDoesNotExistException | CadXException | IOException ex) {
            throw ex;
        } finally {
            // The temporary work file is deleted even when the plugin lookup throws.
            if (null != workingFile) {
                workingFile.delete();
            }
        }
        return realDesType;
    }

    private String getDocType(AppContext ctx, RemoteFile dataFile, String docTypeID) {
        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
        // Only the plugin with this exact name (compared ignoring case) can change the doc type;
        // any other or missing plugin returns docTypeID unchanged.
        if (null != plugin && plugin.getPluginName().equalsIgnoreCase("ArtiosCAD ARD plugin")) {
            if (dataFile.getExtensionWithDot().equalsIgnoreCase(".ard")
                    || dataFile.getExtensionWithDot().equalsIgnoreCase(".acd")) {
                // ARD/ACD files keep the given doc type
            } else {
                // Ask Cad-X for the design type and choose the doc type from it
                try {
                    // Design type 3 selects the first doc type ID, and any other value, including
                    // -1 for no work file, selects the second.
                    long realDesName = getDesignType(ctx, dataFile, (ARDPlugin) plugin);
                    if (realDesName == 3L) {
                        docTypeID = "00001_0000000002";
                    } else {
                        docTypeID = "00001_0000000001";
                    }
                } catch (Exception e) {
                    // If the lookup fails, it is logged and the caller's docTypeID is returned
                    // unchanged.
                    _logger.logp(Level.WARNING, "ProjectDocMgrDB", "loadProjectsUsingDocument", "Failed to get design type from Cad-X", e);
                }
            }
        }
        return docTypeID;
    }

    /**
     * pm user id list: one or more if it's group-pm.
     *
     * @param ctx
     * @param project
     * @return user lists can manage
     * @throws SQLException
     * @throws Exception
     */
    public Vector<String> getPMUserIDs(AppContext ctx, Project project) throws SQLException, Exception {
        // An unloaded project gives an empty list.
        Vector<String> returnList = new Vector<>();

        if (project.isLoaded()) {
            if (project.isGroupPM()) {
                GroupDB groupDB = new GroupDB();
                Vector<UserInGroup> uigList = new Vector<>();
                // For a group PM, group members are narrowed to those loaded as project managers,
                // so a member without that role is left out. If either load fails, the list stays
                // empty.
                if (groupDB.loadUserList(ctx, project.getManagerID(), uigList, null, false)) {
                    Vector<String> userMemberIDs = UserInGroup.getUserIDsFromVector(uigList);
                    UserDB userDB = new UserDB();
                    Vector<User> pmUsers = new Vector<>(userMemberIDs.size());
                    if (userDB.loadProjectManagersForUserIDList(ctx, userMemberIDs, pmUsers)) {
                        userMemberIDs.clear();
                        userMemberIDs = User.getUserIDsFromVector(pmUsers);
                        if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
                            returnList.addAll(userMemberIDs);
                        }
                    }
                }
            } else {
                // A user PM's manager ID is added without checking the project-manager role,
                // unlike the group branch.
                returnList.add(project.getManagerID());
            }
        }
        return returnList;
    }

    /**
     * This method returns the List of pairs (Document Version ID - Stage ID) the specified role Group with ongoing approval at the
     * specified project. With the legacy loading feature flag on, the legacy loader is used.
     *
     * @param ctx the application context
     * @param projectID  the ID of the Project to analyze
     * @param roleGroupID the ID of the Role Group to analyze
     * @return the List of (Document Version ID - Stage ID) Pairs
     * @throws SQLException in the case of a lower level JDBC exception
     */
    public Vector<Pair<String, String>> getOngoingProjectDocApprovalStagesForRole(AppContext ctx, String projectID, String roleGroupID) throws SQLException {
        // With the legacy flag on, the legacy loader handles the call and the argument checks
        // below do not apply.
        if (FeatureFlag.WC_LEGACY_MY_WORK_LOADING.value()) {
            return LegacyApprovalTodoLoader.getOngoingProjectDocApprovalStagesForRoleOld(ctx, projectID, roleGroupID);
        } else {
            if (!StringUtils.checkForValue(projectID)) {
                throw new IllegalArgumentException("The Project ID parameter is invalid.");
            }
            if (!StringUtils.checkForValue(roleGroupID)) {
                throw new IllegalArgumentException("The Role Group ID parameter is invalid.");
            }
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // DISTINCT collapses duplicate to-do rows, so each (version, stage) pair appears once.
            formatter.setDistinct(true);
            formatter.addResultField("User_ToDo_List.Doc_Version_ID", "Doc_Version_ID");
            formatter.addResultField("docVersion_approval_info.Stage_ID", "Stage_ID");

            formatter.setView("User_ToDo_List");
            // The join matches on both project and document version, so approval info for the same
            // version under another project is not picked up.
            formatter.addJoin("docVersion_approval_info",
                    "docVersion_approval_info",
                    (short) 0,
                    Arrays.asList(
                            new Pair<>("User_ToDo_List.Project_ID", "docVersion_approval_info.Project_ID"),
                            new Pair<>("User_ToDo_List.Doc_Version_ID", "docVersion_approval_info.DocVer_ID")
                    ));

            formatter.addBooleanWhereField(false, "User_ToDo_List.Deleted");
            formatter.addBooleanWhereField(false, "docVersion_approval_info.Deleted");

            formatter.addIdWhereField(projectID, "User_ToDo_List.Project_ID");
            formatter.addIdWhereField(roleGroupID, "User_ToDo_List.Group_ID");

            try (Statement s = ctx.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(formatter.getStatement())) {
                Vector<Pair<String, String>> resultData = new Vector<>();
                while (rs.next()) {
                    String docVersionID = JdbcUtility.getID(rs, "Doc_Version_ID");
                    String appStageID = JdbcUtility.getID(rs, "Stage_ID");
                    // Pairs with a blank version or stage ID are dropped.
                    if (StringUtils.checkForValue(docVersionID) && StringUtils.checkForValue(appStageID)) {
                        resultData.add(new Pair<>(docVersionID, appStageID));
                    }
                }
                return resultData;
            }
        }
    }

}
