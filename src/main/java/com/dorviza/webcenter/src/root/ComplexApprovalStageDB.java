/*
 * Persists approval stages of complex approval rules and prepares a stage's approvers before the
 * stage starts. Stage rows are read and written through the BaseObjectDB hooks: loadData and
 * loadDataFromView read rows, and setupData fills the formatter used by insert and update.
 * checkExistingPlaceholderGroups builds a map from group ID to assigned members, and
 * expandApprovalGroupsInStage reads a map with the same keying to swap role or empty groups for
 * real members and save the stage. checkViewPermissions, updateToDoList and replaceStageApprover
 * skip any approver that already has a matching submitted approval, so only pending approvers are
 * checked, given to-dos or replaced. Stage rows and their approvers are never physically removed
 * here; they are marked deleted, and every query filters on the Deleted flag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.ApproversWithoutViewPermissionsException;
import com.dorviza.webcenter.exceptions.StageContainsPlaceholdergroupException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data-access object for stage rows; every read and write of its own goes through TABLENAME,
 * except the document, version and due-date queries, which read VIEWNAME.
 */
public class ComplexApprovalStageDB
extends BaseObjectDB<BaseObject>
implements IDestroy {
    /**
     * Base table holding one row per approval stage; the insert, update, load and most finder
     * queries use it.
     */
    public static final String TABLENAME = "Approval_Stage";
    /**
     * View joining stages with their rule's project, folder, document and version columns; only
     * the document, version and due-date queries read it, through loadDataFromView.
     */
    public static final String VIEWNAME = "Approval_Rule_StageQ";

    /**
     * Column names of TABLENAME, shared by the row readers, setupData and the query builders so
     * that reads and writes stay aligned.
     */
    public class Columns {
        public static final String Approval_Rule_ID = "Approval_Rule_ID";
        public static final String Stage_Name = "Stage_Name";
        public static final String Stage_Counter = "Stage_Counter";
        public static final String Due_Date = "Due_Date";
        public static final String Lead_Time = "Lead_Time";
        public static final String Cond_Approval_Allowed = "Cond_Approval_Allowed";
        public static final String Upon_Rejection = "Upon_Rejection";
        public static final String Require_Review_State = "Require_Review_State";
        public static final String InheritPreviousApprovals = "Inherit_Previous_Approvals";
        public static final String FwdApprovalLinkAllowed = "Fwd_Approval_Link_Allowed";
        public static final String DueDateAttributeID = "DueDate_Attribute_ID";
        /**
         * Stored in whole seconds; the readers multiply it by 1000 and setupData divides by 1000,
         * so the in-memory offset is in milliseconds.
         */
        public static final String DueDateOffset = "DueDate_Offset";
    }

    /**
     * Extra columns that exist only on VIEWNAME, used as filters by the document, version and
     * project queries.
     */
    public class ViewColumns{

        public static final String PROJECT_ID = "Project_ID";
        public static final String FODLER_ID = "Folder_ID";
        public static final String DOCUMENT_ID = "Document_ID";
        public static final String DOCVERSION_ID = "DocVersion_ID";
        /**
         * Checked together with the plain Deleted column in
         * findStagesByProjectIDDuedateAttributeID, so both flags must be false for a row to match.
         */
        public static final String STAGE_DELETED = "stage_deleted";
    }
    private static final Logger _logger = LogMgr.getLogger(ComplexApprovalStageDB.class);

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /**
     * Asynchronous single-stage load: the fetch handler drives a ComplexApprovalStageFetcher and
     * returns its FetchResult rather than filling an object passed in.
     */
    public FetchResult<ComplexApprovalStage> load(FetchHandler fh, AppContext ctx, String Id) {
        return fh.requestItem(ctx, Id, new ComplexApprovalStageFetcher());
    }

    /**
     * Fetcher used only by the FetchHandler load; it targets the Approval_Stage table and creates
     * empty stages for the handler to fill.
     */
    private class ComplexApprovalStageFetcher
    extends BaseObjectDBFetcher<ComplexApprovalStage> {
        public ComplexApprovalStageFetcher() {
            super("Approval_Stage");
        }

        @Override
        protected ComplexApprovalStage makeItem() {
            return new ComplexApprovalStage();
        }
    }

    /**
     * Reloads the stage's stored approvers, applies the role assignments, then rewrites the list
     * so that each WHOLE_GROUP approver becomes one approver per group member. The rewritten list
     * replaces the stage's approvers and is saved with saveComplexAppStage, which marks stored
     * approvers missing from the new list as deleted. If no approvers are stored the stage is
     * returned unchanged and nothing is saved.
     */
    public ComplexApprovalStage expandApprovalGroupsInStage(AppContext ctx, DocVersion docVersion, ComplexApprovalStage cAppStage, HashMap<String, Vector<String>> roleAssignmentMap) throws SQLException, Exception {
        ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
        Vector<ComplexStageApprover> approvers = complexStageApproverDB.findApproversByStageID(ctx, cAppStage.getObjectID());

        // Edits the approvers vector in place; the loop below reads the replaced list, so this
        // call must come before the expansion.
        replaceAssignedRolesInAppStageSetup(approvers, roleAssignmentMap, cAppStage.getObjectID());

        Vector<ComplexStageApprover> newApprovers = new Vector<ComplexStageApprover>();

        UserInGroupDB userInGroupDB = new UserInGroupDB();
        // A null result skips both the rewrite and the save, so the stage keeps its in-memory
        // approvers.
        if (approvers != null) {
            for (int i = 0; i < approvers.size(); ++i) {
                ComplexStageApprover existingComplexStageApprover = approvers.elementAt(i);

                // A whole-group approver is not carried over itself; only its members are added,
                // each as a separate approver. An empty group therefore contributes no approvers
                // at all.
                if (existingComplexStageApprover.approverType() == ComplexStageApprover.WHOLE_GROUP) {
                    String groupID = existingComplexStageApprover.approverGroupID();

                    Vector<UserInGroup> userList = new Vector<UserInGroup>();
                    userInGroupDB.loadByGroupID(ctx, groupID, userList, null, true);

                    if (userList != null) {
                        for (int j = 0; j < userList.size(); ++j) {
                            UserInGroup userInGroup = userList.elementAt(j);

                            String userID = userInGroup.getUserID();

                            ComplexStageApprover newComplexStageApprover = new ComplexStageApprover();

                            newComplexStageApprover.initialize(cAppStage.getObjectID(), userID);

                            String originalApprover = existingComplexStageApprover.originalApproverID();
                            // Records where the member came from: if the group approver had no
                            // ID-format original approver, the group becomes the original;
                            // otherwise the earlier original is kept and the group is stored as
                            // the original group.
                            if (!IdGenerator.isIDFormat(originalApprover)) {
                                newComplexStageApprover.setOriginalApprover(groupID, null, ComplexStageApprover.WHOLE_GROUP);
                            } else {
                                newComplexStageApprover.setOriginalApprover(originalApprover, groupID, ComplexStageApprover.WHOLE_GROUP);
                            }

                            newApprovers.add(newComplexStageApprover);
                        }
                    }
                } else if (existingComplexStageApprover.approverType() == ComplexStageApprover.ONE_OF_GROUP || existingComplexStageApprover.approverType() == ComplexStageApprover.ONE_OF_ROLE) {
                    // One-of-group and one-of-role approvers stay as one entry; only a missing or
                    // non-ID original approver is filled with the approver's own group, keeping
                    // its type.
                    String originalApprover = existingComplexStageApprover.originalApproverID();
                    if (!IdGenerator.isIDFormat(originalApprover)) {
                        existingComplexStageApprover.setOriginalApprover(existingComplexStageApprover.approverGroupID(), null, existingComplexStageApprover.approverType());
                    }

                    newApprovers.add(existingComplexStageApprover);
                } else {
                    newApprovers.add(existingComplexStageApprover);
                }
            }
            // Replaces the in-memory list before saving so saveComplexAppStage writes exactly the
            // expanded set.
            cAppStage.setApprovers(newApprovers);
            this.saveComplexAppStage(ctx, cAppStage);
        }
        return cAppStage;
    }

    /**
     * Rebuilds stageApprovers in place: user and one-of-role approvers are kept, other group
     * approvers whose group is a key in roleAssignmentMap are replaced by one approver per
     * assigned member, and the rest are kept. Duplicates, judged by ComplexStageApprover.equals,
     * are dropped. Returns true only when at least one new approver from the map was added; kept
     * approvers never set it.
     */
    private boolean replaceAssignedRolesInAppStageSetup(Vector<ComplexStageApprover> stageApprovers, HashMap<String, Vector<String>> roleAssignmentMap, String appStageID) {
        boolean approversListChanged = false;
        if (VectorUtils.isEmptyOrNull(stageApprovers) || roleAssignmentMap == null || roleAssignmentMap.isEmpty()) {
            return approversListChanged;
        }

        // A copy is taken before clearing because the same vector is refilled while the loop walks
        // the old entries.
        Vector<ComplexStageApprover> temporaryApprovers = (Vector<ComplexStageApprover>)stageApprovers.clone();
        stageApprovers.clear();
        if (VectorUtils.isEmptyOrNull(temporaryApprovers)) {
            return approversListChanged;
        }

        for(ComplexStageApprover curApprover : temporaryApprovers) {
            // These two types are never replaced from the map, even if their group is a key in it.
            if(curApprover.approverType() == ComplexStageApprover.USER || curApprover.approverType() == ComplexStageApprover.ONE_OF_ROLE) {
                if(!stageApprovers.contains(curApprover)) {
                    stageApprovers.add(curApprover);
                }
                continue;
            }

            // Map values are member IDs carrying a one-character prefix: G for a group, U for a
            // user. Entries with any other prefix are skipped.
            Vector<String> prefixedAssigneeMemberIDs = roleAssignmentMap.get(curApprover.approverGroupID());
            if(!VectorUtils.isEmptyOrNull(prefixedAssigneeMemberIDs)) {
                for(String curAssignedPrefixedMemberID :  prefixedAssigneeMemberIDs) {
                    ComplexStageApprover newComplexStageApprover = new ComplexStageApprover();
                    boolean isGroupAssignee = false;
                    if (curAssignedPrefixedMemberID.startsWith("G")) {
                        isGroupAssignee = true;
                    } else if (!curAssignedPrefixedMemberID.startsWith("U")) {
                        continue;
                    }

                    // Strips the one-character prefix; both prefixes have the same length, so this
                    // works for U entries too. Example: U123 becomes 123.
                    String curAssignedMemberID = curAssignedPrefixedMemberID.substring("G".length());
                    if (isGroupAssignee) {
                        // For a group entry containing _UA, only the text after _UA is kept and
                        // the approver is made a user approver. Example: G45_UA678 yields user
                        // approver 678. Without _UA the entry becomes a group approver of the
                        // replaced approver's type.
                        int UAIdExtIndex = curAssignedMemberID.indexOf("_UA");
                        if (UAIdExtIndex > -1) {
                            curAssignedMemberID = curAssignedMemberID.substring(UAIdExtIndex + 3);
                            newComplexStageApprover.initialize(appStageID, curAssignedMemberID);
                        } else {
                            newComplexStageApprover.initialize(appStageID, null, curAssignedMemberID, curApprover.approverType());
                        }

                    } else {
                        newComplexStageApprover.initialize(appStageID, curAssignedMemberID);
                    }

                    // Each replacement remembers the role or group it replaced as its original
                    // approver, so later checks can match it back to the stage setup.
                    newComplexStageApprover.setOriginalApprover(curApprover.approverGroupID(), null, curApprover.approverType());
                    // Two assignments that resolve to the same approver add it only once, and only
                    // an actual addition marks the list as changed.
                    if(!stageApprovers.contains(newComplexStageApprover)) {
                        approversListChanged = true;
                        stageApprovers.add(newComplexStageApprover);
                    }
                }
            } else {
                // A group with no assignment in the map stays as it was.
                if (!stageApprovers.contains(curApprover)) {
                    stageApprovers.add(curApprover);
                }
            }
        }

        return approversListChanged;
    }

    /**
     * Checks every non-user approver whose group has no members or is a role. With a caller map,
     * each such group must already be a key in it; without one, the project's role assignees are
     * loaded and stored under the group ID. A group that cannot be resolved throws
     * StageContainsPlaceholdergroupException. Example: with no map and role R assigned two
     * members, the result is {R: those two IDs}.
     */
    public HashMap<String, Vector<String>> checkExistingPlaceholderGroups(AppContext ctx, DocVersion docVersion, ComplexApprovalStage cAppStage, String projectID, HashMap<String, Vector<String>> roleAssignmentMap) throws StageContainsPlaceholdergroupException, SQLException, Exception {

        HashMap<String, Vector<String>>  finalRoleAssignmentMap = null;
        boolean roleAssignmentMapInitialized = false;
        // The caller's map is used as is and returned, not copied, so entries added below would go
        // into the caller's own map.
        if(roleAssignmentMap != null) {
            roleAssignmentMapInitialized = true;
            finalRoleAssignmentMap = roleAssignmentMap;
        } else {
            finalRoleAssignmentMap = new HashMap<>();
        }

        ProjectMgrDB projMgrDB = new ProjectMgrDB();

        ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
        Vector<ComplexStageApprover> approvers = complexStageApproverDB.findApproversByStageID(ctx, cAppStage.getObjectID());

        if(approvers != null){
            for (int i=0; i<approvers.size(); ++i) {
                ComplexStageApprover existingComplexStageApprover = approvers.elementAt(i);
                // User approvers need no group check, so they never cause the exception.
                if (existingComplexStageApprover.approverType() != ComplexStageApprover.USER) { //if not user approver
                    String groupID = existingComplexStageApprover.approverGroupID();

                    UserInGroupDB userInGroupDB = new UserInGroupDB();
                    Vector<UserInGroup> userList = new Vector<UserInGroup>();
                    userInGroupDB.loadByGroupID(ctx, groupID, userList, null, false);

                    //check if it's a role
                    GroupDB groupDB = new GroupDB();
                    Group group = new Group();
                    groupDB.load(ctx, groupID, group);

                    // A role group is always checked, even when it has members, because its
                    // approvers are filled from project assignments.
                    if(VectorUtils.isEmptyOrNull(userList) || group.isRole()){
                        if(roleAssignmentMapInitialized) {
                            if(!finalRoleAssignmentMap.containsKey(groupID)) {
                                throw new StageContainsPlaceholdergroupException("Cannot start the stage because the stage contains Empty Group(s)/unassigned Role Group(s).");
                            }
                        } else {
                            // Only reached when the caller supplied no map; the assignees are
                            // looked up for this project and this group.
                            Vector<String> assignedMemberIDs = projMgrDB.loadMemberIDsAssignedToProjectRole(ctx, projectID, groupID);
                            // A role with no assignees, or assignees that hasEmptyRoleAssignees
                            // rejects, stops the stage from starting.
                            if(VectorUtils.isEmptyOrNull(assignedMemberIDs) || ComplexApprovalRuleDB.hasEmptyRoleAssignees(ctx, assignedMemberIDs)){
                                throw new StageContainsPlaceholdergroupException("Cannot start the stage because the stage contains Empty Group(s)/unassigned Role Group(s).");

                            } else {
                                // A group that occurs more than once is loaded again and
                                // overwritten with the same kind of value.
                                finalRoleAssignmentMap.put(groupID, assignedMemberIDs);
                            }
                        }

                    }

                }
            }
        }

        // Holds only groups that needed resolving; ordinary groups with members are not added.
        return finalRoleAssignmentMap;

    }

    /**
     * Makes sure every approver who has not yet submitted an approval can view the document
     * version. Admin users and admin groups pass without a permission lookup. The first approver
     * without view permission is logged and causes ApproversWithoutViewPermissionsException, so
     * later approvers are not checked.
     */
    public void checkViewPermissions(AppContext ctx, String docVersionID, ComplexApprovalStage cAppStage) throws ApproversWithoutViewPermissionsException, SQLException, Exception {
        ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
        Vector<ComplexStageApprover> approvers = complexStageApproverDB.findApproversByStageID(ctx, cAppStage.getObjectID());

        DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
        UserDB userDB = new UserDB();
        GroupDB groupDB = new GroupDB();

        if (approvers != null) {

            PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
            boolean include_pending = false;
            // Loaded once before the loop and reused for every approver; the -1 argument is passed
            // through as given, with pending entries excluded.
            Vector<PageListUserApproval> submittedApprovals = pageListUserApprovalDB.loadApprovalStatuses(ctx, docVersionID, cAppStage.getObjectID(), -1, include_pending);

            for (int i=0; i<approvers.size(); ++i) {
                ComplexStageApprover existingComplexStageApprover = approvers.elementAt(i);
                // Approvers who already approved are skipped, so a permission change after their
                // approval cannot block the stage.
                boolean haspproved = approverHasAlreadyApproved(ctx, submittedApprovals, existingComplexStageApprover);
                if (!haspproved) {
                    if (existingComplexStageApprover.approverType() == ComplexStageApprover.USER) {
                        boolean isAdmin;
                        Permission perm;
                        isAdmin = userDB.isAdmin(ctx, existingComplexStageApprover.approverUserID());
                        if (!isAdmin)
                        {
                            perm = docVersionMgrDB.loadUserPermission(ctx, docVersionID, existingComplexStageApprover.approverUserID(), false);
                            // A missing permission record counts the same as a record without view
                            // rights.
                            if (perm == null || !perm.isView()) {
                                User user = new User();
                                userDB.load(ctx, existingComplexStageApprover.approverUserID(), user);
                                String errMsg = "There are approval users without view permissions on the document ( user: " + user.getDisplayNameAndUserId() + ")";
                                _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "checkViewPermissions", errMsg);

                                throw new ApproversWithoutViewPermissionsException(errMsg);
                            }
                        }

                    } else {
                        boolean isAdmin;
                        Permission perm;
                        // Every non-user approver type is checked as a group, by its group ID.
                        isAdmin = groupDB.isAdmin(ctx, existingComplexStageApprover.approverGroupID());
                        if (!isAdmin) {
                            perm = docVersionMgrDB.loadGroupPermission(ctx, docVersionID, existingComplexStageApprover.approverGroupID(), false);
                            if (perm == null || !perm.isView()) {
                                Group group = new Group();
                                groupDB.load(ctx, existingComplexStageApprover.approverGroupID(), group);
                                String errMsg = "There are approval users without view permissions on the document (  group: " + group.getName() + ")";
                                _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "checkViewPermissions", errMsg);

                                throw new ApproversWithoutViewPermissionsException(errMsg);
                            }
                        }
                    }
                }
            }
        }
    }

    /** As load(ctx, TABLENAME, Id, stage). */
    public boolean load(AppContext ctx, String Id, ComplexApprovalStage stage) throws SQLException {
        return load(ctx, TABLENAME, Id, stage);
    }

    /** As updateToDoList for the document version docVersionID. */
    public ComplexApprovalStage updateToDoList(AppContext ctx, String docVersionID, String projectID, ComplexApprovalStage cAppStage) throws SQLException, Exception {
        DocVersion docVersion = new DocVersion();
        new DocVersionDB().load(ctx, docVersionID, docVersion);
        return updateToDoList(ctx, docVersion, projectID, cAppStage);
    }

    //This function creates To-Do list items for stage Approvers.
    public ComplexApprovalStage updateToDoList(AppContext ctx, DocVersion docVersion, String projectID, ComplexApprovalStage cAppStage) throws SQLException, Exception {
        // Rebuilds the to-do entries of this document version in the project: all existing entries
        // are marked deleted first, then each active approver still to approve gets its entry
        // revived or newly inserted. Running the deletion first is what removes the to-dos of
        // approvers who were replaced, became inactive or have already approved.
        ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
        Vector<ComplexStageApprover> approvers = complexStageApproverDB.findApproversByStageID(ctx, cAppStage.getObjectID());

        UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
        UserToDoDB userToDoDB = new UserToDoDB();

        Vector<UserToDo> versionToDolist = new Vector<UserToDo>();
        // Loads every to-do of the project and version, not only those of this stage, so all of
        // them are marked deleted by the loop below.
        userToDoMgrDB.loadToDoByProjectDocVersion(ctx, projectID, docVersion.getObjectID(), null, versionToDolist, false);

        PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
        boolean include_pending = false;
        Vector<PageListUserApproval> submittedApprovals = pageListUserApprovalDB.loadApprovalStatuses(ctx, docVersion.getObjectID(), cAppStage.getObjectID(), -1, include_pending);

        // Deletion goes through userToDoDB one row at a time, before any revival, so an entry
        // revived below is never deleted again in the same call.
        if (versionToDolist != null) {
            for (int i=0; i<versionToDolist.size(); ++i) {
                UserToDo userToDo = versionToDolist.elementAt(i);
                userToDoDB.markAsDeleted(ctx, userToDo.getObjectID());
            }
        }

        if (approvers != null) {

            for (int i=0; i<approvers.size(); ++i) {
                ComplexStageApprover approver = approvers.elementAt(i);
                // an approver forwarded away (replaced) has no to-do; a forwarded copy's to-do is the forwarded-to user's, under the forward's id
                if (!approver.isActive())
                    continue;
                String userID = approver.isForwardedApproval() ? approver.getForwardedApproverUserID() : approver.approverUserID();
                // Approval is matched against the approver record itself, so a forwarded copy is
                // judged by its own submitted approvals.
                boolean hasAlreadyApproved = approverHasAlreadyApproved(ctx, submittedApprovals, approver);
                if (!hasAlreadyApproved) {
                    // look if there is already a to-do for this approver
                    UserToDo userToDo = userToDoDB.findToDoRecord(ctx, projectID, docVersion.getObjectID(), userID, approver.approverGroupID(), approver.originalApproverID(), approver.originalApproverGroupID(), approver.getForwardedObjectID(), false);
                    // A found record that is not deleted is left untouched; only a deleted one is
                    // undeleted and written back.
                    if (userToDo.isLoaded()) {
                        if (userToDo.isDeleted()) {
                            userToDo.setDeleted(false);
                            // written back under the user it was found by (loading reads one fixed user id as none)
                            userToDo.setUserID(userID);
                            userToDoDB.update(ctx, userToDo);
                        }
                    } else {
                        // A new entry stores the same keys that findToDoRecord searches by, so a
                        // later call finds and reuses it instead of inserting a second one.
                        userToDo = new UserToDo();
                        userToDo.setUserID(userID);
                        userToDo.setGroupID(approver.approverGroupID());
                        userToDo.setApproverID(approver.originalApproverID(), approver.originalApproverGroupID());
                        userToDo.setForwardApprovalID(approver.getForwardedObjectID(), null);
                        userToDo.setVersionID(docVersion.getObjectID());
                        userToDo.setProjectID(projectID);

                        // Each new entry gets a fresh ID from the site's ID generator before the
                        // insert.
                        String idString = ctx.getIdGenerator().getUserTodoListID(ctx.getSiteID());
                        userToDoDB.insert(ctx, idString, userToDo);
                    }
                }
            }
        }

        return cAppStage;
    }

    /**
     * Replaces one existing approver with a new user, or with a new group when userID is null, but
     * only on approvers that match the old ID, the original approver and the original group, and
     * that have not approved yet. Changes are made in memory only; the stage is marked modified
     * and the caller must save it. Returns true if at least one approver was replaced.
     */
    public boolean replaceStageApprover(AppContext ctx, ComplexApprovalStage stage, String docVersionID, String oldApproverID, boolean oldIsGroup, String originalApproverID, String originalApproverGroupID, boolean originalIsRole, String groupID, String userID) throws SQLException, Exception {
        boolean retval = false;

        if (stage.approvers() != null) {
            PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
            // A null userID selects a group replacement and uses groupID as the new approver.
            boolean newApproverIsGroup = userID == null;
            String newApprover = newApproverIsGroup ? groupID : userID;
            boolean include_pending = false;
            Vector<PageListUserApproval> submittedApprovals = pageListUserApprovalDB.loadApprovalStatuses(ctx, docVersionID, stage.getObjectID(), -1, include_pending);

            for (int i=0; i<stage.approvers().size(); ++i) {
                ComplexStageApprover curApprover = stage.approvers().elementAt(i);
                // A null old ID matches nothing, so the method then returns false without changes.
                if (oldApproverID == null)
                    continue;
                // The old ID is compared with the user ID or the group ID depending on oldIsGroup;
                // the approver fields are read directly.
                if (!oldIsGroup && !oldApproverID.equals(curApprover._approverUserID)  ||
                        oldIsGroup && !oldApproverID.equals(curApprover._approverGroupID))
                    continue;
                // Both original-approver checks must pass, so a replacement cannot hit an approver
                // that came from a different role or group.
                if (!curApprover.equalsOriginalApproval(originalApproverID))
                    continue;

                if (!curApprover.equalsOriginalApprovalGroup(originalApproverGroupID))
                    continue;

                boolean hasAlreadyApproved = approverHasAlreadyApproved(ctx, submittedApprovals, curApprover);
                if (!hasAlreadyApproved) {
                    if (newApproverIsGroup) {
                        // we replace assigned role, in case we replace the
                        // approver which was initially assigned to a role.
                        int newApproverType = IdGenerator.isIDFormat(curApprover.originalApproverID()) ? curApprover.originalApproverType() : 1;
                        curApprover.setGroupID(newApprover, newApproverType); // make sure we update the group
                        // When the original was a role, the role stays the original approver;
                        // otherwise the new group becomes its own original.
                        String newOriginalApprover = originalIsRole ? curApprover.originalApproverID() : newApprover;
                        curApprover.setOriginalApprover(newOriginalApprover, null, newApproverType);
                    } else {
                        curApprover.setUserID(newApprover);

                        // A user replacing a role assignment keeps the role as original but drops
                        // the original group; any other user replacement clears the original
                        // approver entirely.
                        if (originalIsRole) {
                            curApprover.setOriginalApprover(curApprover.originalApproverID(), null, curApprover.originalApproverType());
                        } else {
                            curApprover.setOriginalApprover(null, null, 0);
                        }
                    }

                    // Set once per replaced approver; the stage is not saved here.
                    stage.setModified(true);
                    retval = true;
                }
            }
        }

        // False also when the stage has no approver list or every match had already approved.
        return retval;
    }

    /**
     * True when any submitted approval, except those whose status equals the fixed status ID
     * below, matches the approver by submittedApprovalMatchesApprover. A null list means nobody
     * has approved.
     */
    private boolean approverHasAlreadyApproved(AppContext ctx, Vector<PageListUserApproval> submittedApprovals, ComplexStageApprover approver) throws Exception {
        if (submittedApprovals == null)
            return false;

        for (int i=0; i<submittedApprovals.size(); ++i) {
            PageListUserApproval submittedStatus = submittedApprovals.elementAt(i);
            String appStatus = submittedStatus.getApprovalStatus();
            // Submissions with this status, compared ignoring case, are not counted as approvals.
            if (appStatus.equalsIgnoreCase("00001_0000000002"))
                continue;

            // The first match ends the search; the order of submissions does not matter.
            if (submittedStatus.submittedApprovalMatchesApprover(approver))
                return true;
        }

        return false;
    }

    /**
     * Writes the stage row, then its approvers, then marks as deleted any stored approver of the
     * stage that was not written in this call. The reconciliation must come after the approver
     * saves, because it compares the stored rows with the IDs those saves returned.
     */
    public ComplexApprovalStage saveComplexAppStage(AppContext ctx, ComplexApprovalStage cAppStage) throws SQLException, Exception {

        String stageID = cAppStage.getObjectID();

        ComplexApprovalStage cAppStageSaved = null;

        // The saved copy is created whenever the stage has a non-empty ID, whatever load returns,
        // so any stage with an ID takes the update path below.
        if(stageID!=null && stageID.length()>0) {
            cAppStageSaved = new ComplexApprovalStage();

            this.load(ctx, TABLENAME, stageID, cAppStageSaved);
        }

        boolean newStage = false;

        // The update path reuses the existing stage ID; only a stage without an ID gets a fresh ID
        // and an insert.
        if (cAppStageSaved != null) {
            // update the existing approval stage

            cAppStage.setObjectID(cAppStageSaved.getObjectID());

            stageID = cAppStageSaved.getObjectID();

            this.update(ctx, cAppStage);
        } else {
            // insert new approval stage
            String id = ctx.getIdGenerator().getNextCAppStageIndex(ctx.getSiteID());
            // The new ID is used for the approvers below so that they point at the inserted row.
            stageID = id;
            this.insert(ctx, id, cAppStage);
            newStage = true;
        }

        // Only the keys are consulted; key and value are the same ID, so the value check further
        // down gives the same answer.
        Hashtable<String, String> savedApproverIDs = new Hashtable<String, String>();

        Vector<ComplexStageApprover> approvers = cAppStage.approvers();

        ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();

        if (approvers != null) {

            for (int i=0; i<approvers.size(); ++i) {
                ComplexStageApprover approver = approvers.elementAt(i);

                approver.setAppStageID(stageID);

                // Approvers of a newly inserted stage are saved with their previous object IDs
                // cleared.
                if (newStage) {
                    approver.setObjectID(null);
                }

                // A null result from the approver save leaves that approver out of the kept set,
                // so its stored row, if any, is marked deleted below.
                ComplexStageApprover savedComplexApprover = complexStageApproverDB.saveComplexStageApprover(ctx, approver);
                if(savedComplexApprover!=null){
                    String savedApproverID = savedComplexApprover.getObjectID();
                    savedApproverIDs.put(savedApproverID, savedApproverID);
                }
            }
        }

        // delete the stored approvers that were not saved above
        Vector<ComplexStageApprover> currentApprovers = complexStageApproverDB.findApproversByStageID(ctx, stageID);
        if(currentApprovers != null){
            for(int i=0; i<currentApprovers.size(); ++i){
                String approverID = currentApprovers.elementAt(i).getObjectID();
                // Example: stored approvers A, B and C, with A and C saved in this call, leaves B
                // marked deleted in Stage_Approvers.
                if(!savedApproverIDs.contains(approverID)){
                    complexStageApproverDB.markAsDeleted(ctx, approverID, "Stage_Approvers");
                }
            }
        }

        return cAppStage;
    }

    /**
     * Marks the stage row deleted through the base class, then cascades the same flag by Stage_ID
     * to its approvers and to its docVersion_approval_info rows.
     */
    @Override
    protected void markAsDeleted(AppContext ctx, String Id, String viewName) throws SQLException, Exception {
        super.markAsDeleted(ctx, Id, viewName);

        // delete all the approver that are associated with this stage
        Hashtable<String,String> foriegnKeyTable = new Hashtable<String,String>();
        // Same key column and value for both cascades; the table is cleared and refilled before
        // the second call.
        foriegnKeyTable.put("Stage_ID", Id);
        markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Stage_Approvers", null, false);

        // delete the stage's entries from the docVersion_approval_info table
        foriegnKeyTable.clear();
        foriegnKeyTable.put("Stage_ID", Id);
        markAsDeletedByForeignKey(ctx, foriegnKeyTable, "docVersion_approval_info", null, false);
    }

    /**
     * Passes straight to the base loader, which calls loadData for the row.
     */
    @Override
    public boolean load(AppContext ctx, String view, String Id, BaseObject base) throws SQLException {
        return super.load(ctx, view, Id, base);
    }
    /**
     * Fills a stage from a VIEWNAME row; unlike loadData it reads the object ID from the Stage_ID
     * column itself, since no base loader runs first. Errors are logged and rethrown.
     */
    public void loadDataFromView(ResultSet rs, BaseObject object) throws Exception{
        try {
            String approvalRuleID = JdbcUtility.getString(rs, ComplexApprovalStageDB.Columns.Approval_Rule_ID);
            String stageID = JdbcUtility.getString(rs, "Stage_ID");
            String name = JdbcUtility.getString(rs, ComplexApprovalStageDB.Columns.Stage_Name);
            // shortValue keeps only the low 16 bits, so stored values outside -32768 to 32767
            // would wrap; the same applies to the rejection and review-state fields.
            int counter = (new Integer(JdbcUtility.getInt(rs, ComplexApprovalStageDB.Columns.Stage_Counter))).shortValue();
            Timestamp dueDate = rs.getTimestamp(ComplexApprovalStageDB.Columns.Due_Date);
            long leadTime = new Long(JdbcUtility.getInt(rs,ComplexApprovalStageDB.Columns.Lead_Time));
            String duedateAttributeID = JdbcUtility.getString(rs, ComplexApprovalStageDB.Columns.DueDateAttributeID);
            // Converts stored seconds to milliseconds. Example: 86400 becomes 86,400,000.
            long duedateOffset = rs.getLong(ComplexApprovalStageDB.Columns.DueDateOffset) * 1000L;
            boolean condApprovalAllowed = JdbcUtility.getBoolean(rs, ComplexApprovalStageDB.Columns.Cond_Approval_Allowed);
            boolean inheritPreviousApprovals = JdbcUtility.getBoolean(rs, ComplexApprovalStageDB.Columns.InheritPreviousApprovals);
            int uponrejection = (new Integer(JdbcUtility.getInt(rs, ComplexApprovalStageDB.Columns.Upon_Rejection))).shortValue();
            int requireReviewState = (new Integer(JdbcUtility.getInt(rs, ComplexApprovalStageDB.Columns.Require_Review_State))).shortValue();
            ((ComplexApprovalStage)object).setObjectID(stageID);
            ((ComplexApprovalStage)object).initialize(approvalRuleID, name, counter, dueDate, leadTime, condApprovalAllowed, uponrejection, requireReviewState, inheritPreviousApprovals, duedateAttributeID, null, duedateOffset);
            // Marks the object as matching the database after it is filled.
            object.successfulUpdate();
        }
        catch(Exception ex) {
            _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadData", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Reads the stage-specific columns only after the base loader has succeeded; a false from the
     * base returns false and leaves the stage fields unset. SQL and runtime errors are logged and
     * rethrown.
     */
    @Override
    public boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
        //check if the object was loaded correctly from the base method
        boolean retval = false;
        retval = super.loadData(rs, object);

        if (retval == true) {
            try {
                String approvalRuleID = JdbcUtility.getString(rs, ComplexApprovalStageDB.Columns.Approval_Rule_ID);
                String name = JdbcUtility.getString(rs, ComplexApprovalStageDB.Columns.Stage_Name);
                int counter = (new Integer(JdbcUtility.getInt(rs, ComplexApprovalStageDB.Columns.Stage_Counter))).shortValue();
                Timestamp dueDate = rs.getTimestamp(ComplexApprovalStageDB.Columns.Due_Date);
                long leadTime = new Long(JdbcUtility.getInt(rs,ComplexApprovalStageDB.Columns.Lead_Time));
                String duedateAttributeID = JdbcUtility.getString(rs, ComplexApprovalStageDB.Columns.DueDateAttributeID);
                long duedateOffset = rs.getLong(ComplexApprovalStageDB.Columns.DueDateOffset) * 1000L;
                boolean condApprovalAllowed = JdbcUtility.getBoolean(rs, ComplexApprovalStageDB.Columns.Cond_Approval_Allowed);
                int uponrejection = (new Integer(JdbcUtility.getInt(rs, ComplexApprovalStageDB.Columns.Upon_Rejection))).shortValue();
                int requireReviewState = (new Integer(JdbcUtility.getInt(rs, ComplexApprovalStageDB.Columns.Require_Review_State))).shortValue();
                boolean inheritPreviousApproval = JdbcUtility.getBoolean(rs, ComplexApprovalStageDB.Columns.InheritPreviousApprovals);
                // Reverses setupData, which stores a missing due date as the epoch timestamp 0;
                // reading that value gives back null.
                Timestamp zeroTime = new Timestamp(0L);
                if (zeroTime.equals(dueDate)) {
                    dueDate = null;
                }
                ((ComplexApprovalStage)object).initialize(approvalRuleID, name, 
                                                          counter, dueDate, 
                                                          leadTime, condApprovalAllowed, 
                                                          uponrejection, requireReviewState, 
                                                          inheritPreviousApproval, duedateAttributeID, null, duedateOffset);
                ((ComplexApprovalStage)object).setFwdApprovalLinkAllowed(JdbcUtility.getBoolean(rs, ComplexApprovalStageDB.Columns.FwdApprovalLinkAllowed));
                object.successfulUpdate();
                retval = true;
            }
            catch(SQLException ex){
                ComplexApprovalStageDB._logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadData", ex.getMessage());
                throw ex;
            } catch (RuntimeException ex) {
                ComplexApprovalStageDB._logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadData", ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        //perform the insert in the base function
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    /**
     * Puts every stage column into the formatter for insert and update. A missing due date is
     * written as epoch 0, and the rule ID is written only when it has a value. Any exception is
     * logged and not rethrown, so the formatter keeps whatever fields were added before it.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        try {
            ComplexApprovalStage complexApprovalStage = (ComplexApprovalStage)object;
            String appRuleID = complexApprovalStage.approvalRuleID();
            String name = complexApprovalStage.name();
            int counter = complexApprovalStage.counter();
            Timestamp due_date = complexApprovalStage.dueDate();
            boolean conApproval = complexApprovalStage.isCondApprovalAllowed();
            int uponrejection = complexApprovalStage.uponrejection();
            int requireReviewState = complexApprovalStage.getRequireReviewState();
            boolean inheritPreviousApprovals = complexApprovalStage.getInheritPreviousApprovals();

            // Without a rule ID the column is left out of the statement rather than written empty.
            if (StringUtils.checkForValue(appRuleID)) {
                formatter.addIdField(ComplexApprovalStageDB.Columns.Approval_Rule_ID, appRuleID);
            }
            formatter.addStringField(ComplexApprovalStageDB.Columns.Stage_Name, name, false);
            formatter.addIntField(ComplexApprovalStageDB.Columns.Stage_Counter, counter);
            if (due_date != null) {
                formatter.addTimestampField(ComplexApprovalStageDB.Columns.Due_Date, due_date);
            } else {
                // Stands in for null in the column; loadData turns this exact value back into
                // null.
                Timestamp zeroTime = new Timestamp(0L);

                formatter.addTimestampField(ComplexApprovalStageDB.Columns.Due_Date, zeroTime);
            }
            formatter.addDoubleField(ComplexApprovalStageDB.Columns.Lead_Time, complexApprovalStage.leadTime());
            formatter.addIdField(ComplexApprovalStageDB.Columns.DueDateAttributeID, complexApprovalStage.getDueDateAttributeID());

            // Milliseconds to whole seconds, truncated. Example: 90,500 ms is stored as 90. The
            // int cast limits the offset to about 68 years.
            formatter.addIntField(ComplexApprovalStageDB.Columns.DueDateOffset, (int)(complexApprovalStage.getDueDateOffset()/1000L));
            formatter.addBooleanField(ComplexApprovalStageDB.Columns.Cond_Approval_Allowed, conApproval);
            formatter.addIntField(ComplexApprovalStageDB.Columns.Upon_Rejection, uponrejection);
            formatter.addIntField(ComplexApprovalStageDB.Columns.Require_Review_State, requireReviewState);
            formatter.addBooleanField(ComplexApprovalStageDB.Columns.InheritPreviousApprovals, inheritPreviousApprovals);
            formatter.addBooleanField("Deleted", object.isDeleted());
        } catch (Exception ex) {
            // Logged only; the caller's insert or update goes on with the fields added so far.
            _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "setupData", ex.getMessage());
        }
    }

    /**
     * Returns the first non-deleted stage of the rule whose name matches, or null when the rule ID
     * is empty or no row matches. An empty or null name drops the name filter, so the first stage
     * of the rule is returned.
     */
    public ComplexApprovalStage findByAppRuleIDandName(AppContext ctx, String cAppRuleID, String name) throws SQLException, Exception {
        boolean retval = false;
        Statement s = null;
        java.sql.ResultSet rs = null;
        String statementString = "";
        ComplexApprovalStage stage = null;
        // Returns before touching the connection, so an empty rule ID never runs a query.
        if ((cAppRuleID == null) || (cAppRuleID.length() == 0)) {
            return null;
        }
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            // The formatter is shared through the context and cleared first so conditions from a
            // previous query are not carried over.
            formatter.addIdWhereField(cAppRuleID, ComplexApprovalStageDB.Columns.Approval_Rule_ID, (short)1);
            if ((name != null) && (name.length() > 0)) {
                formatter.addStringWhereField(name, ComplexApprovalStageDB.Columns.Stage_Name, (short)1, (short)-1);
            }
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            _logger.logp(Level.INFO, "ComplexApprovalStageDB", "findByAppRuleIDandName", statementString);

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first row is read; with several matches, which one is returned depends on
            // the database's row order.
            if (rs.next())
            {
                stage = new ComplexApprovalStage();
                retval = loadData(rs, stage);
                // The stage is returned even when loadData returned false, but then it is not
                // marked loaded.
                if (retval == true)
                {
                    stage.setLoaded(true);

                    stage.setModified(false);
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex);
            throw ex;
        } finally {
            // Both closes run in the finally block; an exception while closing is ignored so it
            // cannot hide the query's own result or exception.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            }
            catch (SQLException e) {}
        }

        return stage;
    }


    /**
     * Same lookup as findByAppRuleIDandName but by stage counter; returns the first non-deleted
     * match or null.
     */
    public ComplexApprovalStage findByRuleIDandStageCounter(AppContext ctx, String cAppRuleID, int counter) throws SQLException, Exception {
        boolean retval = false;
        Statement s = null;
        java.sql.ResultSet rs = null;
        String statementString = "";
        ComplexApprovalStage stage = null;
        if ((cAppRuleID == null) || (cAppRuleID.length() == 0)) {
            return null;
        }
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(cAppRuleID, ComplexApprovalStageDB.Columns.Approval_Rule_ID, (short)1);
            // The counter condition is always added, so this finds the stage at one exact position
            // in the rule.
            formatter.addIntWhereField(counter, ComplexApprovalStageDB.Columns.Stage_Counter, (short)1, (short)-1);

            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            _logger.logp(Level.INFO, "ComplexApprovalStageDB", "findByAppRuleIDandName", statementString);

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next())
            {
                stage = new ComplexApprovalStage();
                retval = loadData(rs, stage);
                if (retval == true)
                {
                    stage.setLoaded(true);

                    stage.setModified(false);
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            }
            catch (SQLException e) {}
        }

        return stage;
    }

    /**
     * Loads every non-deleted stage of one rule. Returns null for an empty rule ID and an empty
     * vector when the rule has no stages.
     */
    public Vector<ComplexApprovalStage> loadStagesOfApprovalRule(AppContext ctx, String cAppRuleID) throws SQLException, Exception {
        boolean retval = false;
        Statement s = null;
        java.sql.ResultSet rs = null;
        String statementString = "";
        Vector<ComplexApprovalStage> stages = null;
        if ((cAppRuleID == null) || (cAppRuleID.length() == 0)) {
            return null;
        }
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(cAppRuleID, ComplexApprovalStageDB.Columns.Approval_Rule_ID, (short)1);

            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            _logger.logp(Level.INFO, "ComplexApprovalStageDB", "loadStagesOfApprovalRule", statementString);

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Created only after the query succeeds, so a thrown exception never leaves a partly
            // filled vector behind.
            stages = new Vector<ComplexApprovalStage>();
            while (rs.next())
            {
                ComplexApprovalStage stage = new ComplexApprovalStage();
                retval = loadData(rs, stage);
                if (retval == true)
                {
                    stage.setLoaded(true);

                    stage.setModified(false);
                }
                // Added even when loadData returned false; such stages are not marked loaded.
                stages.add(stage);
            }
        }
        catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            }
            catch (SQLException e) {}
        }

        return stages;
    }
    
    /**
     * Load all Stage objects defined for the collection of approval rules passed.
     * 
     * @return map of rule ID to the stages of that rule
     */
    public Map<String,Vector<ComplexApprovalStage>> loadStagesOfApprovalRules(AppContext ctx, Collection<String> ruleIDs) throws SQLException{
        // Returns an empty, modifiable map instead of querying when no IDs are given.
        if ((ruleIDs == null) || ruleIDs.isEmpty()) {
            return new HashMap<>();
        }
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        
        // A single ID gets an equality condition; two or more use the formatter's set condition.
        if(ruleIDs.size() == 1) {
            String oneRuleID = ruleIDs.stream().findFirst().get();
            formatter.addIdWhereField(oneRuleID, ComplexApprovalStageDB.Columns.Approval_Rule_ID, (short)1);
        }else {
            formatter.addIdSetWhereField(ruleIDs, ComplexApprovalStageDB.Columns.Approval_Rule_ID);
        }
        
        // Rows come back ordered by rule ID; the stages of each rule keep the order the database
        // returns within that rule.
        formatter.addOrderByField(ComplexApprovalStageDB.Columns.Approval_Rule_ID);
        formatter.addBooleanWhereField(false, "Deleted");
        String query = formatter.getStatement();
        
        Map<String,Vector<ComplexApprovalStage>> data = new HashMap<>();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(query))
        {
            while (rs.next())
            {
                ComplexApprovalStage stage = new ComplexApprovalStage();
                // The loadData result is ignored, so every row counts as a loaded stage.
                loadData(rs, stage);
                stage.setLoaded(true);
                Vector<ComplexApprovalStage> docData = null;
                // Groups stages by rule ID. Example: rows R1/s1, R1/s2, R2/s1 give {R1: [s1, s2],
                // R2: [s1]}. Rules without stages are not keys in the map.
                if(data.containsKey(stage._approvalRuleID)) {
                    docData = data.get(stage._approvalRuleID);
                } else {
                    docData = new Vector<>();
                    data.put(stage._approvalRuleID, docData);
                }
                docData.add(stage);
            }
        }catch(SQLException e){
            _logger.log(Level.SEVERE,"loadStagesOfApprovalRules",e);
            throw e;
        }
        return data;
        
    }
    /**
     * load all stages related to a document in a view
     */
    public Vector<ComplexApprovalStage> loadStagesOfDocument(AppContext ctx, String documentID) throws SQLException, Exception {
        // Returns null, not an empty vector, when the document ID is not in ID format.
        Vector<ComplexApprovalStage> stages = new Vector<ComplexApprovalStage>();

        if(!IdGenerator.isIDFormat(documentID))
            return null;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(VIEWNAME);
        formatter.addIdWhereField(documentID, ViewColumns.DOCUMENT_ID, (short)1);
        // Also constrains the DocVersion_ID column through the formatter's string condition with a
        // null value and the given operator code, so this query selects a subset of the document's
        // view rows.
        formatter.addStringWhereField(null, ViewColumns.DOCVERSION_ID, (short)11, (short)-1);
        formatter.addBooleanWhereField(false, "Deleted");

        try(Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(formatter.getStatement())
                )
        {

            while(rs.next()) {
                ComplexApprovalStage stage = new ComplexApprovalStage();

                this.loadDataFromView(rs, stage);
                stage.setLoaded(true);
                stage.setModified(false);

                stages.add(stage);
            }

        } catch(SQLException e) {
            _logger.log(Level.SEVERE, "loadStagesOfDocument", e);
            throw e;
        }

        return stages;
    }

    /**
     * load all stages related to a document version in a view
     */
    public Vector<ComplexApprovalStage> loadStagesOfDocumentVersion(AppContext ctx, String docVersionID) throws SQLException, Exception{
        // Null for an ID not in ID format; otherwise every non-deleted view row of that version,
        // possibly none.
        Vector<ComplexApprovalStage> stages = new Vector<ComplexApprovalStage>();

        if(!IdGenerator.isIDFormat(docVersionID))
            return null;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(ComplexApprovalStageDB.VIEWNAME);
        // Matches on the version column of the view, read through loadDataFromView like the
        // document query.
        formatter.addIdWhereField(docVersionID, ComplexApprovalStageDB.ViewColumns.DOCVERSION_ID, (short)1);
        formatter.addBooleanWhereField(false, "Deleted");

        try(Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(formatter.getStatement())
                )
        {

            while(rs.next()) {
                ComplexApprovalStage stage = new ComplexApprovalStage();

                this.loadDataFromView(rs, stage);
                stage.setLoaded(true);
                stage.setModified(false);

                stages.add(stage);
            }

        } catch(SQLException e) {
            _logger.log(Level.SEVERE, "loadStagesOfDocument", e);
            throw e;
        }

        return stages;
    }

    /**
     * Intentionally empty; approvers are saved by saveComplexAppStage, not through the base save
     * hook.
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
    }


    /**
     * Finds the project's stages whose due date follows the given attribute, reading the view with
     * both deleted flags required false. Errors are logged and rethrown, and the statement is
     * always closed.
     */
    private Vector<ComplexApprovalStage> findStagesByProjectIDDuedateAttributeID(AppContext ctx, String projectID , String attributeID) throws SQLException, Exception{
        Statement s = null;
        java.sql.ResultSet rs = null;
        String statementString = "";
        Vector<ComplexApprovalStage> appStages = new Vector<ComplexApprovalStage>();
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(ComplexApprovalStageDB.VIEWNAME);
            formatter.addIdWhereField(projectID, ComplexApprovalStageDB.ViewColumns.PROJECT_ID, (short)1);
            formatter.addIdWhereField(attributeID, ComplexApprovalStageDB.Columns.DueDateAttributeID , (short)1);
            formatter.addBooleanWhereField(false, "Deleted");
            // Both flags are checked, so a stage flagged deleted in either column is excluded.
            formatter.addBooleanWhereField(false, ComplexApprovalStageDB.ViewColumns.STAGE_DELETED);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while(rs.next()) {
                ComplexApprovalStage cAppStage = new ComplexApprovalStage();
                this.loadDataFromView(rs, cAppStage);

                cAppStage.setLoaded(true);
                cAppStage.setModified(false);
                appStages.add(cAppStage);

            }

        }
        catch(SQLException ex) {
            _logger.log(Level.SEVERE, "cannot load the approval stage " + ex.getMessage());
            throw ex;
        }
        catch(Exception ex) {
            _logger.log(Level.SEVERE, "cannot load the approval stage " + ex.getMessage());
            throw ex;
        }
        finally {
            try {
                if(rs!=null)
                    rs.close();
                if(s!=null)
                    s.close();
            } catch(SQLException ex) {
                _logger.log(Level.SEVERE, "cannot load the approval stage" + ex.getMessage());
            }
        }
        return appStages;

    }

    /**
     * Recalculates the due dates of the project's stages whose due date follows the given date attribute.
     */
    public Vector<ComplexApprovalStage> updateDueDates(AppContext ctx , String projectID, String attributeID, Timestamp attributeValue   ) throws SQLException, Exception{
        // An invalid project ID returns null and changes nothing.
        if(!IdGenerator.isIDFormat(projectID)){
            _logger.log(Level.INFO, "Project ID is not valid format "+ projectID);
            return null;
        }

        // The attribute must exist and be a date attribute; otherwise null is returned and no
        // stage is touched.
        if( AttributeDB.getAttribute(attributeID) == null || !AttributeDB.getAttribute(attributeID).isDateAttributeType()) {
            _logger.log(Level.INFO, "Attribute ID does not resolve to a date attribute" +attributeID);
            return null;
        }
        Vector<ComplexApprovalStage> stages = findStagesByProjectIDDuedateAttributeID(ctx, projectID, attributeID);

        // Each matching stage is recalculated and written back with its own update, one statement
        // per stage.
        for(ComplexApprovalStage stage : stages){
            if(attributeValue!=null){
                // The new due date is derived through TimestampUtility from the attribute value
                // and the stage's stored offset in milliseconds.
                Timestamp duedate = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(attributeValue, "0", stage.getDueDateOffset(), true));
                stage.setDueDate(duedate);

            }else{
                // Clearing the attribute clears the due date; setupData then stores it as epoch 0.
                stage.setDueDate(null);
            }
            // Writes the whole stage row, not only the due date, from the values the view query
            // returned.
            this.update(ctx, stage);
        }

        return stages;
    }


    /**
     * This method will return all attribute Ids used for milestone of all projects.
     */
    public Set<String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException {

        // Distinct DueDate_Attribute_ID values across the whole stage table, for every project.
        Set<String> milestoneAttributeIds = super.loadDestinctColumnValues(ctx,TABLENAME, ComplexApprovalStageDB.Columns.DueDateAttributeID,true, false);
        return milestoneAttributeIds;

    }
}
