package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.approval.ApprovalUtility;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Manager of the forward actions: the documents forwarded to a user.
 */
public class ForwardActionMgr {

    /**
     * Loads the document versions that an active, not deleted forward action hands to userID.
     */
    public List<DocVersion> loadForwardedDocuments(AppContext ctx, String userID) throws SQLException {
        List<String> versionIDs = new ArrayList<>();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT DISTINCT "
                + ForwardActionDB.Columns.VERSION + " FROM " + ForwardActionDB.TABLENAME + " WHERE Deleted = 0 AND "
                + ForwardActionDB.Columns.ACTIVE + " = 1 AND " + ForwardActionDB.Columns.FORWARDED_TO + " = ?")) {
            ps.setString(1, userID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    versionIDs.add(JdbcUtility.getID(rs, ForwardActionDB.Columns.VERSION));
                }
            }
        }
        DocVersionDB docVersionDB = new DocVersionDB();
        List<DocVersion> versions = new ArrayList<>(versionIDs.size());
        for (String versionID : versionIDs) {
            DocVersion version = new DocVersion();
            if (docVersionDB.load(ctx, versionID, version) && !version.isDeleted()) {
                versions.add(version);
            }
        }
        return versions;
    }

    /**
     * Through the fetch handler: the users that an active, not deleted forward action hands a
     * version of document docID to.
     */
    public FetchResult<Set<String>> getDocForwardedUserIDs(FetchHandler fh, AppContext ctx, String docID) {
        return fh.requestItem(ctx, docID, new Fetcher<AppContext, String, Set<String>>() {
            @Override
            public String getBulkIdentifier() {
                return ForwardActionMgr.class.getName() + ":getDocForwardedUserIDs";
            }

            @Override
            public Map<String, Set<String>> load(AppContext c, List<String> docIDs) throws Exception {
                Map<String, Set<String>> result = new HashMap<>();
                for (String id : docIDs)
                    result.put(id, getDocForwardedUserIDs(c, id));
                return result;
            }
        });
    }

    /**
     * The users that an active, not deleted forward action hands a version of document docID to.
     */
    public Set<String> getDocForwardedUserIDs(AppContext ctx, String docID) throws SQLException {
        Set<String> userIDs = new HashSet<>();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT DISTINCT fa."
                + ForwardActionDB.Columns.FORWARDED_TO + " FROM " + ForwardActionDB.TABLENAME + " fa JOIN "
                + DocVersionDB.TABLENAME + " dv ON fa." + ForwardActionDB.Columns.VERSION + " = dv.ID WHERE fa.Deleted = 0 AND fa."
                + ForwardActionDB.Columns.ACTIVE + " = 1 AND dv." + DocVersionDB.Columns.DOCUMENT_ID + " = ?")) {
            ps.setString(1, docID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    userIDs.add(JdbcUtility.getID(rs, ForwardActionDB.Columns.FORWARDED_TO));
                }
            }
        }
        return userIDs;
    }

    /**
     * As getDocForwardedUserIDs(ctx, docID); with activeOnly false the inactive forwards count too.
     */
    public Set<String> getDocForwardedUserIDs(AppContext ctx, String docID, boolean activeOnly) throws SQLException {
        if (activeOnly)
            return getDocForwardedUserIDs(ctx, docID);
        Set<String> userIDs = new HashSet<>();
        for (ForwardAction action : loadWhere(ctx, " fa JOIN " + DocVersionDB.TABLENAME + " dv ON fa." + ForwardActionDB.Columns.VERSION
                + " = dv.ID WHERE fa.Deleted = 0 AND dv." + DocVersionDB.Columns.DOCUMENT_ID + " = ?", false, docID))
            userIDs.add(action.getForwardTo());
        return userIDs;
    }

    /**
     * The users that an active forward action hands a version of a document of project projectID to.
     */
    public Set<String> getForwardedUserIDs(AppContext ctx, String projectID) throws SQLException {
        Set<String> userIDs = new HashSet<>();
        for (ForwardAction action : loadWhere(ctx, " fa WHERE fa.Deleted = 0 AND fa." + ForwardActionDB.Columns.ACTIVE
                + " = 1 AND fa." + ForwardActionDB.Columns.VERSION + " IN (SELECT Version_Id FROM " + ProjectDocDB.TABLENAME
                + " WHERE Project_Id = ? AND Deleted = 0)", false, projectID))
            userIDs.add(action.getForwardTo());
        return userIDs;
    }

    /**
     * The forward actions, not deleted, of document version docVersionID: of its viewer links
     * (stageApproverIDs null) or of the approvals of those stage approvers.
     */
    public List<ForwardAction> loadActions(AppContext ctx, String docVersionID, List<String> stageApproverIDs, boolean loadUserInfo)
            throws SQLException {
        List<ForwardAction> actions = new ArrayList<>();
        for (ForwardAction action : loadWhere(ctx, " fa WHERE fa.Deleted = 0 AND fa." + ForwardActionDB.Columns.VERSION + " = ?",
                loadUserInfo, docVersionID)) {
            if (stageApproverIDs == null ? action.getStageApprover() == null : stageApproverIDs.contains(action.getStageApprover()))
                actions.add(action);
        }
        return actions;
    }

    /**
     * The viewer links, not deleted, shared on any version of document docID.
     */
    public List<ForwardAction> loadSharedActions(AppContext ctx, String docID) throws SQLException {
        return loadWhere(ctx, " fa JOIN " + DocVersionDB.TABLENAME + " dv ON fa." + ForwardActionDB.Columns.VERSION + " = dv.ID WHERE fa.Deleted = 0 AND fa."
                + ForwardActionDB.Columns.STAGEAPPROVER + " IS NULL AND dv." + DocVersionDB.Columns.DOCUMENT_ID + " = ?", true, docID);
    }

    /**
     * The forward action actionID (an empty one when there is none).
     */
    public ForwardAction findByactionID(AppContext ctx, String actionID, boolean loadUserInfo) throws SQLException {
        List<ForwardAction> actions = loadWhere(ctx, " fa WHERE fa.ID = ?", loadUserInfo, actionID);
        return actions.isEmpty() ? new ForwardAction() : actions.get(0);
    }

    /**
     * The pending approvers of the started stage of docVersionID that userID answers for itself,
     * as a user or as a member of the approving group, of the given approver type, limited to the
     * stage approver stageApproverID (or the ones expanded from it) when one is given.
     */
    public List<ComplexStageApprover> getApprover(AppContext ctx, String userID, String docVersionID, int approverType, String stageApproverID)
            throws SQLException {
        List<ComplexStageApprover> approvers = new ArrayList<>();
        List<ComplexStageApprover> stageApprovers = unchecked(() -> ApprovalUtility.loadDocApproversByDocVersion(ctx, docVersionID));
        if (stageApprovers == null)
            return approvers;
        GroupDB groupDB = new GroupDB();
        for (ComplexStageApprover approver : stageApprovers) {
            if (!approver.isActive() || approver.isForwardedApproval() || approver.approverType() != approverType)
                continue;
            if (stageApproverID != null && !stageApproverID.equals(approver.getObjectID()) && !stageApproverID.equals(approver.originalApproverID()))
                continue;
            boolean own = approver.approverType() == ComplexStageApprover.USER ? Objects.equals(userID, approver.approverUserID())
                    : groupDB.isUserGroupMember(ctx, approver.approverGroupID(), userID);
            if (own)
                approvers.add(approver);
        }
        return approvers;
    }

    /**
     * Forwards document version docVersionID to each of the users: a viewer link, or the approval
     * of stageApprover. A user that already has an active forward of it fails; a forward that
     * replaces the approver makes the stage approver inactive.
     */
    public ForwardActionFeedbackWrapper saveForwardedActions(AppContext ctx, AccessControlObject aco, List<String> userIDs, String docVersionID,
            ComplexStageApprover stageApprover, String comment, ForwardActionType.ApproverOptionEnum approverOption, int approverType)
            throws SQLException {
        String stageApproverID = stageApprover == null ? null : stageApprover.getObjectID();
        Set<String> forwarded = loadActions(ctx, docVersionID, stageApproverID == null ? null : List.of(stageApproverID), false).stream()
                .filter(ForwardAction::isActive).map(ForwardAction::getForwardTo).collect(Collectors.toSet());
        List<ForwardAction> successful = new ArrayList<>();
        List<ForwardAction> failed = new ArrayList<>();
        ForwardActionDB forwardActionDB = new ForwardActionDB();
        List<ForwardAction> deleted = loadWhere(ctx, " fa WHERE fa.Deleted = 1 AND fa." + ForwardActionDB.Columns.VERSION + " = ?", false, docVersionID);
        for (String userID : userIDs) {
            ForwardAction action = new ForwardAction(userID, aco.getUserId(), aco.getDelegateID(), docVersionID, stageApproverID, comment, null, true);
            if (forwarded.contains(userID) || userID.equals(aco.getUserId())) {
                failed.add(action);
                continue;
            }
            // a deleted forward of the same approval to the same user holds the row's unique key and its to-dos: it is taken up again
            ForwardAction old = deleted.stream().filter(o -> userID.equals(o.getForwardTo()) && aco.getUserId().equals(o.getForwardBy())
                    && Objects.equals(stageApproverID, o.getStageApprover())).findFirst().orElse(null);
            String id = old != null ? old.getObjectID() : IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), INDEX));
            unchecked(() -> {
                if (old == null) {
                    forwardActionDB.insert(ctx, id, action);
                } else {
                    action.setObjectID(id);
                    forwardActionDB.update(ctx, action);
                    forwardActionDB.unmarkAsDeleted(ctx, id, ForwardActionDB.TABLENAME);
                }
                return null;
            });
            successful.add(action);
        }
        if (stageApprover != null && !successful.isEmpty() && approverOption == ForwardActionType.ApproverOptionEnum.REPLACE_APPROVER)
            setApproverActive(ctx, stageApprover, false);
        return new ForwardActionFeedbackWrapper(successful, failed);
    }

    /**
     * Marks the forward action deleted; it fails when it is deleted already.
     */
    public ForwardActionFeedbackWrapper deleteForwardedActions(AppContext ctx, ForwardAction action) throws SQLException {
        if (action.isDeleted() || !IdGenerator.isIDFormat(action.getObjectID()))
            return new ForwardActionFeedbackWrapper(new ArrayList<>(), List.of(action));
        unchecked(() -> {
            new ForwardActionDB().markAsDeleted(ctx, action.getObjectID());
            return null;
        });
        return new ForwardActionFeedbackWrapper(List.of(action), new ArrayList<>());
    }

    /**
     * Makes the stage approver, whose approval a forward replaced, approve again.
     */
    public void activateApproval(AppContext ctx, ComplexStageApprover stageApprover) throws SQLException {
        setApproverActive(ctx, stageApprover, true);
    }

    private static void setApproverActive(AppContext ctx, ComplexStageApprover stageApprover, boolean active) throws SQLException {
        ComplexStageApproverDB approverDB = new ComplexStageApproverDB();
        ComplexStageApprover stored = new ComplexStageApprover();
        if (approverDB.load(ctx, stageApprover.getObjectID(), stored)) {
            stored.setActive(active);
            unchecked(() -> {
                approverDB.update(ctx, stored);
                return null;
            });
        }
    }

    /** Runs work that declares any exception; an SQL or remote exception leaves as it is, another as an unknown error. */
    private static <T> T unchecked(java.util.concurrent.Callable<T> work) throws SQLException {
        try {
            return work.call();
        } catch (SQLException | WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    private static final String INDEX = "LastForwardedActionIndex";

    /** The forward actions that the condition after "FROM Forwarded_Actions" selects, with their users when asked. */
    private List<ForwardAction> loadWhere(AppContext ctx, String condition, boolean loadUserInfo, String key) throws SQLException {
        List<ForwardAction> actions = new ArrayList<>();
        ForwardActionDB forwardActionDB = new ForwardActionDB();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT fa.* FROM " + ForwardActionDB.TABLENAME + condition)) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ForwardAction action = new ForwardAction();
                    if (forwardActionDB.loadData(rs, action))
                        actions.add(action);
                }
            }
        }
        if (loadUserInfo) {
            UserDB userDB = new UserDB();
            for (ForwardAction action : actions)
                action.setUserObjects(user(ctx, userDB, action.getForwardTo()), user(ctx, userDB, action.getForwardBy()),
                        user(ctx, userDB, action.getForwardByDelegate()));
        }
        return actions;
    }

    private static User user(AppContext ctx, UserDB userDB, String userID) throws SQLException {
        User user = new User();
        return IdGenerator.isIDFormat(userID) && userDB.load(ctx, userID, user) ? user : null;
    }
}
