package com.dorviza.webcenter.approval;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.backstage.ApprovalFeedback;
import com.dorviza.webcenter.exceptions.PageListUserAlreadySubmittedApprovalException;
import com.dorviza.webcenter.src.root.ApprovalType;
import com.dorviza.webcenter.src.root.ApprovalTypeListDB;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalStageDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.xml.ComplexApprovalRuleXml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The approval cycle helpers shared by the approval beans: where a version lives, who approves
 * it, what the submitted approvals make of a page or stage, and the approval rule XML read back
 * into a rule.
 */
public class ApprovalUtility {

	private static final String REJECTED = "00001_0000000001";
	private static final String PENDING = "00001_0000000002";
	private static final String APPROVED = "00001_0000000003";
	private static final String FORCED_REJECTED = "00001_0000000004";
	private static final String FORCED_APPROVED = "00001_0000000005";
	private static final String APPROVED_CONDITION = "00001_0000000006";
	private static final String FORCED_APPROVED_CONDITION = "00001_0000000007";

	private static final String IDENTITY_TABLE = "Submitted_Approval_Identity";
	private static final String APPROVAL_INDEX = "LastPLUserApprovalIndex";

	/////////////////////////////// where a version lives

	/**
	 * Completes what is known of a project, folder, document and version: the version gives the
	 * document, the document its project and folder. The result holds the IDs under "projectID",
	 * "folderID", "documentID" and "docVersionID" and the loaded objects under "project",
	 * "folder", "document" and "docVersion"; what is unknown is left out.
	 */
	public static Properties resolveProjectFolderDocument(AppContext ctx, String projectID, String folderID,
			String documentID, String docVersionID) throws SQLException, Exception {
		Properties props = new Properties();
		DocVersion docVersion = null;
		if (IdGenerator.isIDFormat(docVersionID)) {
			docVersion = new DocVersion();
			if (new DocVersionDB().load(ctx, docVersionID, docVersion)) {
				if (!IdGenerator.isIDFormat(documentID))
					documentID = docVersion.getDocumentID();
			}
			else
				docVersion = null;
		}
		if (IdGenerator.isIDFormat(documentID) && (!IdGenerator.isIDFormat(projectID) || !IdGenerator.isIDFormat(folderID))) {
			String statementString = "SELECT " + ProjectDocDB.Columns.PROJECT_ID + ", " + ProjectDocDB.Columns.FOLDER_ID
					+ " FROM " + ProjectDocDB.TABLENAME + " WHERE " + ProjectDocDB.Columns.DOC_ID + " = ? AND "
					+ BaseObjectDB.DELETED + " = ?" + (IdGenerator.isIDFormat(projectID) ? " AND " + ProjectDocDB.Columns.PROJECT_ID + " = ?" : "");
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
				pstmt.setString(1, documentID);
				pstmt.setBoolean(2, false);
				if (IdGenerator.isIDFormat(projectID))
					pstmt.setString(3, projectID);
				try (ResultSet rs = pstmt.executeQuery()) {
					if (rs.next()) {
						projectID = JdbcUtility.getID(rs, ProjectDocDB.Columns.PROJECT_ID);
						if (!IdGenerator.isIDFormat(folderID))
							folderID = JdbcUtility.getID(rs, ProjectDocDB.Columns.FOLDER_ID);
					}
				}
			}
		}
		if (IdGenerator.isIDFormat(projectID)) {
			props.put("projectID", projectID);
			Project project = ProjectMgrDB.loadByID(ctx, projectID);
			if (project != null)
				props.put("project", project);
		}
		if (IdGenerator.isIDFormat(folderID)) {
			props.put("folderID", folderID);
			Folder folder = new Folder();
			if (new FolderDB().load(ctx, folderID, folder))
				props.put("folder", folder);
		}
		if (IdGenerator.isIDFormat(documentID)) {
			props.put("documentID", documentID);
			Document document = new Document();
			if (new DocumentDB().load(ctx, documentID, document))
				props.put("document", document);
		}
		if (docVersion != null) {
			props.put("docVersionID", docVersionID);
			props.put("docVersion", docVersion);
		}
		return props;
	}

	/////////////////////////////// project managers and rights

	/** Whether the user manages the project, himself or through the managing group. */
	public static boolean isUserPMOfProject(AppContext ctx, String userID, String projectID) throws SQLException {
		if (!IdGenerator.isIDFormat(projectID))
			return false;
		Project project = ProjectMgrDB.loadByID(ctx, projectID);
		return project != null && new ProjectMgrDB().isProjectManager(ctx, project, userID);
	}

	/** The group that manages the project, null when a user manages it. */
	public static String getGroupPM(AppContext ctx, String projectID) throws SQLException {
		Project project = IdGenerator.isIDFormat(projectID) ? ProjectMgrDB.loadByID(ctx, projectID) : null;
		return project != null && project.isGroupPM() ? project.getManagerID() : null;
	}

	/** The user that manages the project, null when a group manages it. */
	public static String getUserPM(AppContext ctx, String projectID) throws SQLException {
		Project project = IdGenerator.isIDFormat(projectID) ? ProjectMgrDB.loadByID(ctx, projectID) : null;
		return project != null && !project.isGroupPM() ? project.getManagerID() : null;
	}

	/**
	 * The general preference that lets the author of a version always start and stop its
	 * approval: only the value "0" turns it off.
	 */
	public static boolean docOwnerAlwaysHasApprovalRights(AppContext ctx) throws SQLException {
		ProfileDefault defaults = new ProfileDefault();
		new ProfileDefaultDB().load(ctx, defaults);
		String value = defaults.getApprovalAllowDocOwnerAlwaysStartStopApproval();
		return value == null || !value.trim().equals("0");
	}

	/**
	 * Whether the user may start or stop the approval cycle: an administrator, a user with the
	 * start/stop approval permission, or the author while the owner preference allows it.
	 */
	public static boolean isUserPermittedChangeCycleStatus(AppContext ctx, String userID, String authorID, Permission perm)
			throws SQLException {
		if (new UserDB().isAdmin(ctx, userID))
			return true;
		if (perm != null && perm.isStartStopApproval())
			return true;
		if (userID == null || !userID.equalsIgnoreCase(authorID))
			return false;
		return docOwnerAlwaysHasApprovalRights(ctx);
	}

	/////////////////////////////// approvers

	/** The approvers of the version's started stage, with the forwards of their approvals as further approvers. */
	public static Vector<ComplexStageApprover> loadDocApproversByDocVersion(AppContext ctx, String docVersionID)
			throws SQLException, Exception {
		Vector<ComplexStageApprover> approvers = new DocVersionApprovalInfoDB().loadDocVersionApprovers(ctx, null, docVersionID, true);
		if (approvers == null)
			return null;
		ComplexStageApproverDB stageApproverDB = new ComplexStageApproverDB();
		for (String stageID : approvers.stream().map(ComplexStageApprover::approvalStageID).collect(Collectors.toSet()))
			for (ComplexStageApprover approver : stageApproverDB.findApproversByStageID(ctx, stageID))
				if (approver.isForwardedApproval())
					approvers.add(approver);
		return approvers;
	}

	/** The approvers of the version's started stage that are the user himself. */
	public static Vector<ComplexStageApprover> loadDocApproversByDocVersionAndUserId(AppContext ctx, String userID,
			String docVersionID) throws SQLException, Exception {
		return new DocVersionApprovalInfoDB().loadDocVersionApprovers(ctx, userID, docVersionID, true);
	}

	/**
	 * The approvers a group or role stands for in a stage, by approval type. A group, or a role
	 * to be approved by one of its holders, is one approver. A role of another type is replaced
	 * by its holders in the project, each remembering the role: its users, the personal
	 * assignee of a group holding it, else that group with the same type. A role nobody holds
	 * stays one approver.
	 */
	public static List<ComplexStageApprover> getApprovers(AppContext ctx, Project project, String groupID, int appType)
			throws SQLException {
		List<ComplexStageApprover> approvers = new ArrayList<ComplexStageApprover>();
		Group group = new Group();
		if (!new GroupDB().load(ctx, groupID, group))
			return approvers;
		if (group.isRole() && appType != ComplexStageApprover.ONE_OF_ROLE && project != null) {
			String statementString = "SELECT pum.User_Id AS Holder_User_ID, NULL AS Holder_Group_ID FROM Project_User_Members pum"
					+ " WHERE pum.Project_Id = ? AND pum.Role_ID = ? AND pum.Deleted = ? UNION ALL"
					+ " SELECT pgm.Assignee_ID AS Holder_User_ID, pgm.Group_Id AS Holder_Group_ID FROM Project_Group_Members pgm"
					+ " WHERE pgm.Project_Id = ? AND pgm.Role_ID = ? AND pgm.Deleted = ?";
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
				pstmt.setString(1, project.getObjectID());
				pstmt.setString(2, groupID);
				pstmt.setBoolean(3, false);
				pstmt.setString(4, project.getObjectID());
				pstmt.setString(5, groupID);
				pstmt.setBoolean(6, false);
				try (ResultSet rs = pstmt.executeQuery()) {
					while (rs.next()) {
						String holderUserID = JdbcUtility.getID(rs, "Holder_User_ID");
						ComplexStageApprover holder = new ComplexStageApprover();
						if (IdGenerator.isIDFormat(holderUserID))
							holder.initialize(null, holderUserID);
						else
							holder.initialize(null, null, JdbcUtility.getID(rs, "Holder_Group_ID"), appType);
						holder.setOriginalApprover(groupID, null, appType);
						holder.setForwardAction(null);
						if (!approvers.contains(holder))
							approvers.add(holder);
					}
				}
			}
			if (!approvers.isEmpty())
				return approvers;
		}
		ComplexStageApprover approver = new ComplexStageApprover();
		approver.setGroupID(groupID, appType, group.isRole());
		approver.setGroupApproverName(group.getName(), group.isRole());
		approver.setForwardAction(null);
		approvers.add(approver);
		return approvers;
	}

	/** Overload for callers without the PM, admin and forced details. */
	public static Vector<ComplexStageApprover> getUserApproverList(AppContext ctx, String userID, String originalApproverID,
			Vector<ComplexStageApprover> approverList, Project project) throws SQLException {
		return getUserApproverList(ctx, userID, originalApproverID, false, approverList, false, null, null, false, false, project);
	}

	/**
	 * The approvers of the list the user acts as: himself, a one-of group he is in, or a one-of
	 * role he holds in the project, himself or through a group (unless the group's role is
	 * assigned to another member); a forwarded approver only for the user it was forwarded to.
	 * With originalApproverID only the approvers of that identity count (its user or group ID
	 * when isOriginalApproverUserOrGroup, else its original approver). A forced status by a
	 * project manager or administrator who is no approver acts for the whole list.
	 */
	public static Vector<ComplexStageApprover> getUserApproverList(AppContext ctx, String userID, String originalApproverID,
			boolean isOriginalApproverUserOrGroup, Vector<ComplexStageApprover> approverList, boolean userIsPM,
			String userPM, String groupPM, boolean forcedStatus, boolean userIsAdmin, Project project) throws SQLException {
		Vector<ComplexStageApprover> result = new Vector<ComplexStageApprover>();
		if (approverList == null || userID == null)
			return result;
		GroupDB groupDB = new GroupDB();
		boolean filterIdentity = IdGenerator.isIDFormat(originalApproverID);
		for (ComplexStageApprover approver : approverList) {
			if (approver == null || !approver.isActive())
				continue;
			if (filterIdentity) {
				boolean sameIdentity = isOriginalApproverUserOrGroup
						? originalApproverID.equals(approver.approverUserID()) || originalApproverID.equals(approver.approverGroupID())
						: approver.equalsOriginalApproval(originalApproverID);
				if (!sameIdentity)
					continue;
			}
			boolean applies;
			if (approver.isForwardedApproval())
				applies = approver.isUserForwardedApprover(userID);
			else if (approver.isUserApprover())
				applies = userID.equals(approver.approverUserID());
			else if (approver.approverType() == ComplexStageApprover.ONE_OF_ROLE)
				applies = project != null && isUserInProjectRole(ctx, project.getObjectID(), approver.approverGroupID(), userID);
			else
				applies = approver.approverType() == ComplexStageApprover.ONE_OF_GROUP
						&& groupDB.isUserGroupMember(ctx, approver.approverGroupID(), userID);
			if (applies)
				result.add(approver);
		}
		if (result.isEmpty() && forcedStatus) {
			boolean manager = userIsPM || userIsAdmin || userID.equals(userPM)
					|| (IdGenerator.isIDFormat(groupPM) && groupDB.isUserGroupMember(ctx, groupPM, userID));
			if (manager) {
				for (ComplexStageApprover approver : approverList)
					if (approver != null && approver.isActive())
						result.add(approver);
			}
		}
		return result;
	}

	/** Whether the user holds the role in the project, himself or through a group. */
	private static boolean isUserInProjectRole(AppContext ctx, String projectID, String roleID, String userID) throws SQLException {
		String statementString = "SELECT pum.ID FROM Project_User_Members pum WHERE pum.Project_Id = ? AND pum.Role_ID = ? AND pum.User_Id = ?"
				+ " AND pum.Deleted = ? UNION ALL SELECT pgm.ID FROM Project_Group_Members pgm JOIN Users_in_Group uig ON uig.Group_Id = pgm.Group_Id"
				+ " WHERE pgm.Project_Id = ? AND pgm.Role_ID = ? AND uig.User_Id = ? AND pgm.Deleted = ? AND uig.Deleted = ?"
				+ " AND (pgm.Assignee_ID IS NULL OR pgm.Assignee_ID = ?)";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, projectID);
			pstmt.setString(2, roleID);
			pstmt.setString(3, userID);
			pstmt.setBoolean(4, false);
			pstmt.setString(5, projectID);
			pstmt.setString(6, roleID);
			pstmt.setString(7, userID);
			pstmt.setBoolean(8, false);
			pstmt.setBoolean(9, false);
			pstmt.setString(10, userID);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** The approvers of the stage that have not submitted a status on the version yet. */
	public static Vector<ComplexStageApprover> getPendingApprovers(AppContext ctx, String docVersionID, String stageID,
			Vector<ComplexStageApprover> approverList) throws SQLException, Exception {
		Vector<PageListUserApproval> submitted = new PageListUserApprovalDB().loadApprovalStatuses(ctx, docVersionID, stageID, -1, false);
		return new Vector<ComplexStageApprover>(getPendingApprovers(approverList, submitted));
	}

	/** The approvers of the list that no submitted, non-pending approval of the list matches. */
	public static List<ComplexStageApprover> getPendingApprovers(List<ComplexStageApprover> approverList,
			List<PageListUserApproval> submittedApprovals) {
		List<ComplexStageApprover> pending = new ArrayList<ComplexStageApprover>();
		if (approverList == null)
			return pending;
		for (ComplexStageApprover approver : approverList) {
			if (approver == null || !approver.isActive())
				continue;
			if (findApproval(approver, submittedApprovals) == null)
				pending.add(approver);
		}
		return pending;
	}

	/** As getPendingApprovers, bulk loaded: the approvers of the stage and its submitted approvals. */
	public static FetchResult<List<ComplexStageApprover>> loadPendingApprovers(FetchHandler fh, AppContext ctx,
			String docVersionID, String stageID) {
		FetchResult<List<ComplexStageApprover>> result = new FetchResult<List<ComplexStageApprover>>();
		FetchResult<List<ComplexStageApprover>> approvers = new ComplexStageApproverDB().loadApproversByStageId(fh, ctx, stageID);
		FetchResult<List<PageListUserApproval>> approvals = new PageListUserApprovalDB().loadApprovalStatuses(fh, ctx, docVersionID, stageID);
		approvers.errorsBubbleTo(result).consume(list -> approvals.errorsBubbleTo(result)
				.consume(submitted -> result.resolve(getPendingApprovers(list, submitted))));
		return result;
	}

	/////////////////////////////// submitted approvals

	/**
	 * Saves the approval of one approver on one page (or the whole version for page -1): the
	 * submitted status row, once for all approvers and pages of the same submission, and the
	 * row of who submitted it for which approver. Returns the ID of the status row.
	 *
	 * @throws PageListUserAlreadySubmittedApprovalException when this approver already submitted
	 *         a status on the page in this stage
	 */
	public static String saveApprovalOnSinglePage(AppContext ctx, PageListUserApproval approval, String docID, String projectID,
			Vector<ComplexStageApprover> approverList) throws PageListUserAlreadySubmittedApprovalException, SQLException, Exception {
		PageListUserApprovalDB approvalDB = new PageListUserApprovalDB();
		PageListUserApproval existing = approvalDB.loadByDocVersionIDandPageNrandStageID(ctx, approval.getUserID(),
				approval.getApprovalIdentity(), approval.getApprovalIdentityGroup(), approval.getDocVersionID(),
				approval.getVersionPageIndex(), approval.getStageID());
		if (existing != null)
			throw new PageListUserAlreadySubmittedApprovalException();

		approval.setDocID(docID);
		approval.setProjectID(projectID);
		if (!IdGenerator.isIDFormat(approval.getObjectID())) {
			String rowID = nextApprovalID(ctx);
			approvalDB.insert(ctx, rowID, approval);
			approval.setApprovalRowID(rowID);
		}

		String forwardedApproverID = null;
		if (approverList != null) {
			for (ComplexStageApprover approver : approverList) {
				if (approver != null && approval.submittedApprovalMatchesApprover(approver) && approver.isForwardedApproval()) {
					forwardedApproverID = approver.getForwardedObjectID();
					break;
				}
			}
		}

		String statementString = "INSERT INTO " + IDENTITY_TABLE + " (" + BaseObjectDB.ID + ", " + BaseObjectDB.DELETED + ", "
				+ BaseObjectDB.LAST_MODIFIED + ", Submitted_Approval_Status_ID, User_ID, Group_ID, Version_Page_Index, Delegate_Id, "
				+ "Signed_Approval, Approver_Id, Approver_Group_Id, Forwarded_Approver_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, nextApprovalID(ctx));
			pstmt.setBoolean(2, false);
			pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(4, approval.getObjectID());
			pstmt.setString(5, approval.getUserID());
			pstmt.setString(6, idOrNull(approval.getGroupID()));
			pstmt.setInt(7, approval.getVersionPageIndex());
			pstmt.setString(8, idOrNull(approval.getDelegateID()));
			pstmt.setBoolean(9, approval.getSignedApproval());
			pstmt.setString(10, idOrNull(approval.getApprovalIdentity()));
			pstmt.setString(11, idOrNull(approval.getApprovalIdentityGroup()));
			pstmt.setString(12, idOrNull(forwardedApproverID));
			pstmt.executeUpdate();
		}
		return approval.getObjectID();
	}

	/**
	 * The status of a page (or of the version for page -1) in the stage from the approvals
	 * submitted on it: a forced status decides at once; a rejection decides at once when the
	 * stage stops immediately upon rejection; otherwise the page stays pending until every
	 * approver of the stage has submitted, and is then rejected, approved with condition or
	 * approved.
	 */
	public static String calculatePageApprovalStatus(AppContext ctx, String docVersionID, int pageIndex, String stageID,
			Vector<ComplexStageApprover> approverList) throws SQLException, Exception {
		Vector<PageListUserApproval> submitted = new PageListUserApprovalDB().loadApprovalStatuses(ctx, docVersionID, stageID, pageIndex, false);
		for (PageListUserApproval approval : submitted) {
			String status = approval.getApprovalStatus();
			if (FORCED_REJECTED.equals(status) || FORCED_APPROVED.equals(status) || FORCED_APPROVED_CONDITION.equals(status))
				return status;
		}

		ComplexApprovalStage stage = new ComplexApprovalStage();
		boolean stopImmediately = IdGenerator.isIDFormat(stageID)
				&& new ComplexApprovalStageDB().load(ctx, ComplexApprovalStageDB.TABLENAME, stageID, stage)
				&& stage.uponrejection() == ComplexApprovalStage.UponRejectionValues.REJECTSTOPSIMM;

		boolean rejected = false;
		boolean condition = false;
		boolean allSubmitted = true;
		for (ComplexStageApprover approver : stageApprovers(approverList, stageID)) {
			PageListUserApproval approval = findApproval(approver, submitted);
			if (approval == null) {
				allSubmitted = false;
				continue;
			}
			if (REJECTED.equals(approval.getApprovalStatus()))
				rejected = true;
			else if (APPROVED_CONDITION.equals(approval.getApprovalStatus()))
				condition = true;
		}
		if (rejected && stopImmediately)
			return REJECTED;
		if (!allSubmitted)
			return PENDING;
		if (rejected)
			return REJECTED;
		return condition ? APPROVED_CONDITION : APPROVED;
	}

	/** Whether a stage of the version was approved with a condition. */
	public static boolean existConditinalApprovedStage(AppContext ctx, String docVersionID) throws SQLException {
		Vector<DocVersionApprovalInfo> stages = new DocVersionApprovalInfoDB().loadApprovalStages(ctx, docVersionID, true);
		if (stages != null) {
			for (DocVersionApprovalInfo stage : stages) {
				String state = stage.getApprovalState();
				if (APPROVED_CONDITION.equalsIgnoreCase(state) || FORCED_APPROVED_CONDITION.equalsIgnoreCase(state))
					return true;
			}
		}
		return false;
	}

	/**
	 * Whether the approval cycle ends with this stage: a rejected stage that does not let the
	 * approval continue, or the last stage of the version's rule.
	 */
	public static boolean isCycleFinished(AppContext ctx, String docID, String docVersionID, String stageID, boolean stageIsRejected)
			throws SQLException, Exception {
		ComplexApprovalStage stage = new ComplexApprovalStage();
		if (!new ComplexApprovalStageDB().load(ctx, ComplexApprovalStageDB.TABLENAME, stageID, stage))
			return true;
		if (stageIsRejected && stage.uponrejection() != ComplexApprovalStage.UponRejectionValues.REJECTCONTINUE)
			return true;
		ComplexApprovalRuleDB ruleDB = new ComplexApprovalRuleDB();
		ComplexApprovalRule rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, null, docVersionID);
		if (rule == null)
			rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docID, docVersionID);
		if (rule == null || rule.stages() == null)
			return true;
		for (ComplexApprovalStage next : rule.stages())
			if (next.counter() > stage.counter())
				return false;
		return true;
	}

	/////////////////////////////// approval info strings

	/** The approval overview of a page, as the page list shows it. */
	public static String buildPageApprovalInfoString(AppContext ctx, PageListPageProperties page) throws SQLException, Exception {
		return buildApprovalInfoStringForJMS(ctx, page, false);
	}

	/**
	 * The approval overview of a page as sent to the version the page comes from: whether it is
	 * approved, with condition, its annotations when includeAnnotationInfo, and each approval
	 * submitted on it.
	 */
	public static String buildApprovalInfoStringForJMS(AppContext ctx, PageListPageProperties page, boolean includeAnnotationInfo)
			throws SQLException, Exception {
		String status = page.getApprovalStatus();
		if (status == null || PENDING.equals(status))
			return "";
		boolean approved = APPROVED.equals(status) || FORCED_APPROVED.equals(status) || APPROVED_CONDITION.equals(status)
				|| FORCED_APPROVED_CONDITION.equals(status);
		boolean condition = APPROVED_CONDITION.equals(status) || FORCED_APPROVED_CONDITION.equals(status);

		StringBuilder info = new StringBuilder();
		info.append("<approval_overview>");
		info.append(ApprovalFeedback.docVersionGlobalAppovalString(approved));
		info.append(ApprovalFeedback.docVersionGlobalApprovalCancelledString(false));
		info.append(ApprovalFeedback.appWithConditionString(condition));
		if (includeAnnotationInfo)
			info.append(ApprovalFeedback.hasAnnotationInfo(page.getHasAnnotation() > 0));

		Vector<ApprovalType> approvalTypes = new Vector<ApprovalType>();
		new ApprovalTypeListDB().loadList(ctx, approvalTypes);
		UserDB userDB = new UserDB();
		GroupDB groupDB = new GroupDB();
		Vector<PageListUserApproval> submitted = new PageListUserApprovalDB().loadApprovalStatuses(ctx, page.getDocVersionID(), null,
				page.getVersionPageIndex(), false);
		for (PageListUserApproval approval : submitted) {
			User user = new User();
			userDB.load(ctx, approval.getUserID(), user);
			String groupName = null;
			boolean isRole = false;
			if (IdGenerator.isIDFormat(approval.getGroupID())) {
				Group group = new Group();
				if (groupDB.load(ctx, approval.getGroupID(), group)) {
					groupName = group.getName();
					isRole = group.isRole();
				}
			}
			info.append(ApprovalFeedback.approvalUserInfoString(user.getName(), user.getFirstName(), user.getLastName(), user.getEmail(),
					idOrNull(approval.getDelegateID()), groupName, isRole, approval.getApprovalComment(), approval.getReasonsForRejection(),
					approval.getModTimeStamp(), typeName(approvalTypes, approval.getApprovalStatus()), approval.getStageName(),
					approval.getStageCounter()));
		}
		info.append("</approval_overview>");
		return info.toString();
	}

	/////////////////////////////// approval rule XML

	/** The approval rule of an approval setup XML string. */
	public static ComplexApprovalRule parseXMLString(String xml) throws ParserConfigurationException, SAXException, IOException {
		return parseXMLString(xml, false);
	}

	/**
	 * The approval rule of an approval setup XML (as ComplexApprovalRuleXml writes it), given
	 * as the XML itself or, with fromFile, as the path of a file holding it. The IDs of the
	 * rule, its stages and approvers are read as written; the names of masters and approvers
	 * are kept for callers that map names to IDs.
	 */
	public static ComplexApprovalRule parseXMLString(String xml, boolean fromFile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		org.w3c.dom.Document dom = fromFile ? builder.parse(new File(xml)) : builder.parse(new InputSource(new StringReader(xml)));

		Element root = dom.getDocumentElement();
		Element ruleElement = ComplexApprovalRuleXml.XMLTAG.equals(root.getNodeName()) ? root : child(root, ComplexApprovalRuleXml.XMLTAG);
		ComplexApprovalRule rule = new ComplexApprovalRule();
		if (ruleElement == null)
			return rule;
		Element setup = ruleElement == root ? null : root;

		rule.setObjectID(idAttribute(ruleElement));
		rule.initialize(text(ruleElement, ComplexApprovalRuleXml.XMLPROJECTIDTAG, setup), text(ruleElement, ComplexApprovalRuleXml.XMLFOLDERIDTAG, setup),
				text(ruleElement, ComplexApprovalRuleXml.XMLDOCUMENTIDTAG, setup), text(ruleElement, ComplexApprovalRuleXml.XMLDOCVERSIONIDTAG, setup),
				code(text(ruleElement, ComplexApprovalRuleXml.XMLUPONNEWVERSIONTAG, null), 0, "RestartApproval", "InheritApproval", "RestartStage", "ApprovalStops"),
				code(text(ruleElement, ComplexApprovalRuleXml.XMLAPPROVALMASTERTAG, null), 0, ComplexApprovalRule.ApprovalMasterStrings.UPLOADER,
						ComplexApprovalRule.ApprovalMasterStrings.PM, ComplexApprovalRule.ApprovalMasterStrings.USER, ComplexApprovalRule.ApprovalMasterStrings.GROUP),
				text(ruleElement, ComplexApprovalRuleXml.XMLMASTERUSERIDTAG, null), text(ruleElement, ComplexApprovalRuleXml.XMLMASTERGROUPIDTAG, null),
				code(text(ruleElement, ComplexApprovalRuleXml.XMLDUEDATEOPTIONTAG, null), 0, "NoDueDates", "LeadTimes", "FixedDueDates", "LeadTimesFinalDueDate"),
				date(text(ruleElement, ComplexApprovalRuleXml.XMLFIXEDDUEDATETAG, null)),
				(int) number(text(ruleElement, ComplexApprovalRuleXml.XMLNOTIFICATIONOPTIONTAG, null)),
				text(ruleElement, ComplexApprovalRuleXml.XMLDUEDATEATTRIDTAG, null), text(ruleElement, ComplexApprovalRuleXml.XMLDUEDATEATTRNAMETAG, null),
				number(text(ruleElement, ComplexApprovalRuleXml.XMLDUEDATEOFFSETTAG, null)));
		String masterName = text(ruleElement, ComplexApprovalRuleXml.XMLMASTERNAMETAG, null);
		boolean masterIsRole = Boolean.parseBoolean(text(ruleElement, ComplexApprovalRuleXml.XMLMASTERISROLETAG, null));
		if (IdGenerator.isIDFormat(rule.masterGroupID()))
			rule.setGroupApprovalMasterDetails(masterName, masterIsRole);
		else if (masterName != null)
			rule.setUserApprovalMasterDetails(masterName);

		Element stageList = child(ruleElement, ComplexApprovalRuleXml.XMLSTAGELISTTAG);
		for (Element stageElement : children(stageList, ComplexApprovalRuleXml.XMLSTAGETAG)) {
			ComplexApprovalStage stage = new ComplexApprovalStage();
			stage.initialize(rule.getObjectID(), text(stageElement, ComplexApprovalRuleXml.XMLNAMETAG, null),
					(int) number(text(stageElement, ComplexApprovalRuleXml.XMLCOUNTERTAG, null)),
					date(text(stageElement, ComplexApprovalRuleXml.XMLDUEDATETAG, null)),
					number(text(stageElement, ComplexApprovalRuleXml.XMLLEADTIMETAG, null)),
					Boolean.parseBoolean(text(stageElement, ComplexApprovalRuleXml.XMLCONDAPPROVALTAG, null)),
					code(text(stageElement, ComplexApprovalRuleXml.XMLUPONREJECTIONTAG, null), ComplexApprovalStage.UponRejectionValues.REJECTSTOPAFTERSTAGE,
							ComplexApprovalStage.UponRejectionStrings.REJECTSTOPAFTERSTAGE, ComplexApprovalStage.UponRejectionStrings.REJECTSTOPSIMM,
							ComplexApprovalStage.UponRejectionStrings.REJECTCONTINUE),
					code(text(stageElement, ComplexApprovalRuleXml.XMLREQUIREREVIEWTAG, null), ComplexApprovalStage.RequireReviewStateValues.NO,
							ComplexApprovalStage.RequireReviewStateStrings.NO, ComplexApprovalStage.RequireReviewStateStrings.ANY,
							ComplexApprovalStage.RequireReviewStateStrings.CURRENT),
					Boolean.parseBoolean(text(stageElement, ComplexApprovalRuleXml.XMLINHERITAPPROVALSTAG, null)), null,
					text(stageElement, ComplexApprovalRuleXml.XMLDUEDATEATTRIDTAG, null), text(stageElement, ComplexApprovalRuleXml.XMLDUEDATEATTRNAMETAG, null),
					number(text(stageElement, ComplexApprovalRuleXml.XMLDUEDATEOFFSETTAG, null)));
			stage.setObjectID(idAttribute(stageElement));
			String workflowTaskID = text(stageElement, ComplexApprovalRuleXml.XMLWORKFLOWTASKIDTAG, null);
			if (workflowTaskID != null)
				stage.setWorkflowTaskID(workflowTaskID);

			Element approverList = child(stageElement, ComplexApprovalRuleXml.XMLAPPROVERLISTTAG);
			for (Element approverElement : children(approverList, ComplexApprovalRuleXml.XMLAPPROVERTAG)) {
				ComplexStageApprover approver = new ComplexStageApprover();
				String userID = text(approverElement, ComplexApprovalRuleXml.XMLUSERIDTAG, null);
				String groupID = text(approverElement, ComplexApprovalRuleXml.XMLGROUPIDTAG, null);
				String name = text(approverElement, ComplexApprovalRuleXml.XMLNAMETAG, null);
				int type = (int) number(text(approverElement, ComplexApprovalRuleXml.XMLAPPROVERTYPETAG, null));
				boolean isRole = Boolean.parseBoolean(text(approverElement, ComplexApprovalRuleXml.XMLISROLETAG, null));
				if (type == ComplexStageApprover.USER) {
					approver.initialize(stage.getObjectID(), userID);
					approver.setUserApproverName(name);
				}
				else {
					approver.initialize(stage.getObjectID(), null, groupID, type);
					approver.setGroupID(groupID, type, isRole);
					approver.setGroupApproverName(name, isRole);
				}
				approver.setObjectID(idAttribute(approverElement));
				stage.addApprover(approver);
			}
			rule.addStage(stage);
		}
		return rule;
	}

	/////////////////////////////// helpers

	/** The approvers of the list in the given stage, all of them when none names it. */
	private static List<ComplexStageApprover> stageApprovers(List<ComplexStageApprover> approverList, String stageID) {
		List<ComplexStageApprover> inStage = new ArrayList<ComplexStageApprover>();
		List<ComplexStageApprover> active = new ArrayList<ComplexStageApprover>();
		if (approverList == null)
			return inStage;
		for (ComplexStageApprover approver : approverList) {
			if (approver == null || !approver.isActive())
				continue;
			active.add(approver);
			if (stageID != null && stageID.equals(approver.approvalStageID()))
				inStage.add(approver);
		}
		return inStage.isEmpty() ? active : inStage;
	}

	/** The submitted, non-pending approval given by or for the approver, or null. */
	private static PageListUserApproval findApproval(ComplexStageApprover approver, List<PageListUserApproval> submittedApprovals) {
		if (submittedApprovals == null)
			return null;
		for (PageListUserApproval approval : submittedApprovals) {
			if (approval != null && !PENDING.equals(approval.getApprovalStatus()) && approval.submittedApprovalMatchesApprover(approver))
				return approval;
		}
		return null;
	}

	private static String nextApprovalID(AppContext ctx) throws SQLException {
		return IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), APPROVAL_INDEX));
	}

	private static String idOrNull(String id) {
		return IdGenerator.isIDFormat(id) ? id : null;
	}

	private static String typeName(List<ApprovalType> approvalTypes, String typeID) {
		for (ApprovalType type : approvalTypes)
			if (type.getObjectID().equalsIgnoreCase(typeID))
				return type.getTypeName();
		return "";
	}

	private static Element child(Element parent, String tag) {
		if (parent == null)
			return null;
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && tag.equals(node.getNodeName()))
				return (Element) node;
		return null;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> elements = new ArrayList<Element>();
		if (parent == null)
			return elements;
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element && tag.equals(nodes.item(i).getNodeName()))
				elements.add((Element) nodes.item(i));
		return elements;
	}

	/** The trimmed text of the child element, else of the same child of the fallback; null when empty. */
	private static String text(Element parent, String tag, Element fallback) {
		Element element = child(parent, tag);
		if (element == null && fallback != null)
			element = child(fallback, tag);
		if (element == null)
			return null;
		String value = element.getTextContent().trim();
		return value.isEmpty() ? null : value;
	}

	private static String idAttribute(Element element) {
		String id = element.getAttribute("id");
		return StringUtils.checkForValue(id) ? id : null;
	}

	private static long number(String value) {
		return value == null ? 0L : Long.parseLong(value);
	}

	private static Timestamp date(String millis) {
		return millis == null ? null : new Timestamp(Long.parseLong(millis));
	}

	/** The code of a name: its position among the names, or a number as written. */
	private static int code(String value, int defaultCode, String... names) {
		if (value == null)
			return defaultCode;
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(value))
				return i;
		return value.matches("\\d+") ? Integer.parseInt(value) : defaultCode;
	}
}
