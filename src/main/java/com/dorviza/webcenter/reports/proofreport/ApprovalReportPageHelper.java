/*
 * Builds the approver rows (Approver models) of an approval report for one document version and
 * stage. getApprovalinfo loads the submitted approvals for a stage approver. The get*Approvers
 * methods reduce such a list to its highest-priority entry, map that entry's status ID to an
 * ApprovalStatus and collect its comments; when the list is empty they derive pending or
 * not-started rows from the stage state instead. getActualApprovers resolves a stage's approvers,
 * following a copied-from stage record, and getForceApproval adds a row for a forced status set by
 * a user outside those approvers. All methods are static and share no mutable state; database work
 * runs through EjbSetup contexts and the TM beans passed in.
 */
package com.dorviza.webcenter.reports.proofreport;

import com.dorviza.cloud.core.lib.report.model.approval.ApprovalType;
import com.dorviza.cloud.core.lib.report.model.approval.Approver;
import com.dorviza.cloud.core.lib.report.model.approval.status.ApprovalStatus;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.group.GroupTMBean;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ApprovalReportPageHelper {
	/**
	 * Starting status for the priority scan; the first approval's status replaces it before any
	 * comparison is made.
	 */
	private static final String APPSTATUS_PENDING = "Pending";
	/**
	 * Separator between the forwarding user's name and the forwarded-for target in
	 * generateApproverName.
	 */
	private static final String FORWARDED_FOR = " for ";
	/**
	 * Separator that appendDelegateApproverName puts between the delegate's name and the
	 * approver's name.
	 */
	private static final String DELEGATE_AS = " as ";
	/**
	 * Prefix for each rejection reason appended to an approver's comments.
	 */
	private static final String REJECTION_REASON = "*Rejection Reason:* ";

	/**
	 * Opens an EJB context, loads the approval info for the given document version and stage, and
	 * returns its raw approval state string.
	 */
	public static String getStageState(final String stageId, final String docVersionID) {
		return EjbSetup.withContext(ctx -> {
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			DocVersionApprovalInfo docVersionAppInfo = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, docVersionID, stageId);
			return docVersionAppInfo.getApprovalState();
		});
	}

	/**
	 * Registered users render as "Last, First (name)", or as "Last (name)" when the first name is
	 * blank; unregistered users render as their e-mail. Example: last "Doe", first "Jo", name
	 * "jdoe" gives "Doe, Jo (jdoe)".
	 */
	public static String getUserFullName(User user) {
		String firstName = StringUtils.isNotBlank(user.getFirstName()) ? ", " + user.getFirstName() : "";
		return user.isRegisteredUser() ? user.getLastName() + firstName + " (" + user.getName() + ")" : user.getEmail();
	}

	/**
	 * Compares the stamp ID case-insensitively against seven known status IDs and returns the
	 * first match. A null stamp throws NullPointerException, because equalsIgnoreCase is called on
	 * it.
	 */
	public static ApprovalStatus getApprovalStateForApprovalStamp(String approvalStatus) {
		if (approvalStatus.equalsIgnoreCase("00001_0000000002")) {
			return ApprovalStatus.PENDING;
		}
		if (approvalStatus.equalsIgnoreCase("00001_0000000003")) {
			return ApprovalStatus.APPROVED;
		}
		if (approvalStatus.equalsIgnoreCase("00001_0000000006")) {
			return ApprovalStatus.APPROVED_WITH_CONDITION;
		}
		if (approvalStatus.equalsIgnoreCase("00001_0000000005")) {
			return ApprovalStatus.FORCE_APPROVED;
		}
		if (approvalStatus.equalsIgnoreCase("00001_0000000007")) {
			return ApprovalStatus.FORCE_APPROVED_WITH_CONDITION;
		}
		if (approvalStatus.equalsIgnoreCase("00001_0000000001")) {
			return ApprovalStatus.REJECTED;
		}
		if (approvalStatus.equalsIgnoreCase("00001_0000000004")) {
			return ApprovalStatus.FORCE_REJECTED;
		}
		// Any unrecognised stamp is reported as not started.
		return ApprovalStatus.NOT_STARTED;
	}

	/**
	 * Derives the report approval type from the approver's original type code. For codes other
	 * than 0 and 3, it also checks whether the original approver ID names a role.
	 */
	public static ApprovalType checkApprovalType(GroupTMBean groupTMBean, ComplexStageApprover approver, String loginId) {
		String orgApproverID = approver.originalApproverID();
		// The lookup runs for every code, including 0, where its result is not used; a null group
		// counts as not a role.
		Group group = groupTMBean.findById(loginId, orgApproverID);

		if (approver.originalApproverType() == 0) {
			return ApprovalType.user;
		} else if (approver.originalApproverType() == 2) {
			if (group != null && group.isRole()) {
				return ApprovalType.all_of_role;
			} else {
				return ApprovalType.all_of_group;
			}
		} else if (approver.originalApproverType() == 3) {
			return ApprovalType.one_of_role;
		} else {
			// Codes other than 0, 2 and 3 reach this branch, which splits again on whether the
			// group is a role.
			if (group != null && group.isRole()) {
				return ApprovalType.all_of_role_one_per_group;
			} else {
				return ApprovalType.one_of_group;
			}
		}
	}

	/**
	 * Picks the approval whose status wins under hasHigherPriority; on equal priority, the earlier
	 * element is kept. The vector must be non-empty, because get(0) throws otherwise; the public
	 * callers check this first.
	 */
	private static PageListUserApproval gethighestPriorityApproval(Vector<PageListUserApproval> userApprovals) {
		String approvalStatus = APPSTATUS_PENDING;
		Timestamp lastSubmission = null;
		PageListUserApproval highestPriorityApproval = userApprovals.get(0);
		for (int i = 0; i < userApprovals.size(); ++i) {
			PageListUserApproval submittedApproval = userApprovals.elementAt(i);
			// lastSubmission serves only as a "seeded" flag: the first element seeds the scan, and
			// after that only strictly higher-priority statuses replace it. Example: statuses [X,
			// Y], where Y outranks X, yield Y's approval.
			if (lastSubmission == null) {
				lastSubmission = submittedApproval.getModTimeStamp();
				approvalStatus = submittedApproval.getApprovalStatus();
				highestPriorityApproval = submittedApproval;
			}
			if (com.dorviza.webcenter.src.root.ApprovalType.hasHigherPriority(submittedApproval.getApprovalStatus(), approvalStatus)) {
				approvalStatus = submittedApproval.getApprovalStatus();
				lastSubmission = submittedApproval.getModTimeStamp();
				highestPriorityApproval = submittedApproval;
			}
		}
		return highestPriorityApproval;
	}

	/**
	 * Always returns exactly one Approver. With submitted approvals, it is built from the
	 * highest-priority one; otherwise it is a placeholder whose status comes from the stage state.
	 */
	public static List<Approver> getUserApprovers(String loginId, UserTMBean userTMBean, Vector<PageListUserApproval> userApprovals,
												  String stageApprovalState, String userFullName) {
		List<Approver> approvers = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(userApprovals)) {

			//choose highest priority status
			PageListUserApproval highestPriorityApproval = gethighestPriorityApproval(userApprovals);
			//check if approved by delegate
			boolean approvedByDelegate = IdGenerator.isIDFormat(highestPriorityApproval.getDelegateID());
			// A delegate ID in ID format makes the displayed name "Delegate as User".
			if (approvedByDelegate) {
				userFullName = appendDelegateApproverName(loginId, highestPriorityApproval, userTMBean, userFullName);
			}
			ApprovalStatus approvalStatus = getApprovalStateForApprovalStamp(highestPriorityApproval.getApprovalStatus());
			List<String> comments = getCommentsAndRejectionReasons(userApprovals, highestPriorityApproval);
			// The submission date is reported as the approval time in epoch milliseconds, not the
			// mod timestamp that was used for ranking.
			Long approvedTime = highestPriorityApproval.getSubmittedDate().getTime();
			int inheritedApprovalVersionNumber = highestPriorityApproval.getCopiedFromVersion();

			Approver approverModel = new Approver(null, null, ApprovalType.user, userFullName, null, approvalStatus, approvedTime, comments, inheritedApprovalVersionNumber);
			approvers.add(approverModel);
		} else { //approvalstates
			// With nothing submitted, a stage that is not started yields NOT_STARTED, and every
			// other stage state yields PENDING.
			ApprovalStatus approvalStatus = getApprovalStateForApprovalStamp(stageApprovalState);
			if (approvalStatus == ApprovalStatus.NOT_STARTED) {
				approvalStatus = ApprovalStatus.NOT_STARTED;
			} else {
				approvalStatus = ApprovalStatus.PENDING;
			}
			List<String> comments = new ArrayList<>();
			// The placeholder row carries one empty comment rather than an empty list.
			comments.add("");
			Approver approverModel = new Approver(null, null, ApprovalType.user, userFullName, null, approvalStatus, null, comments, null);
			approvers.add(approverModel);
		}
		return approvers;
	}

	/**
	 * Collects the comment of every approval in vector order, then appends the chosen approval's
	 * rejection reasons, split on '|'. In each reason, "@ " becomes "(" and a closing ")" is added
	 * when an '@' was present, so "Blurry@ page 2" becomes "*Rejection Reason:* Blurry(page 2)".
	 */
	private static List<String> getCommentsAndRejectionReasons(Vector<PageListUserApproval> approvals,
															   PageListUserApproval highestPriorityApproval) {
		List<String> comments = approvals.stream().map(PageListUserApproval::getApprovalComment).collect(Collectors.toList());
		if (!highestPriorityApproval.getReasonsForRejection().isEmpty()) {
			List<String> rejectionReasons = Arrays.stream(highestPriorityApproval.getReasonsForRejection().split("\\|"))
					.map(reason -> REJECTION_REASON + reason.replace("@ ", "(") + (reason.contains("@") ? ")" : ""))
					.collect(Collectors.toList());
			comments.addAll(rejectionReasons);
		}
		return comments;
	}

	/**
	 * Builds approver rows for a group approver. With submissions, one row names the group
	 * actually used. Otherwise it returns one PENDING row, or, for an all_of_group stage that has
	 * not started, one NOT_STARTED row per group member.
	 */
	public static List<Approver> getGroupApprovers(String loginId, Vector<PageListUserApproval> groupApprovals,
												   String stageApprovalState, ComplexStageApprover approver,
												   String userFullName, ApprovalType type,
												   UserTMBean userTMBean, GroupTMBean groupTMBean) {

		List<Approver> approvers = new ArrayList<>();

		if (CollectionUtils.isNotEmpty(groupApprovals)) {

			PageListUserApproval highestPriorityApproval = gethighestPriorityApproval(groupApprovals);
			//if userfullname is empty, check db once more for the approver
			if (userFullName.isEmpty()) {
				User user = userTMBean.findById(loginId, highestPriorityApproval.getUserID());
				userFullName = getUserFullName(user);
			}
			//check if approved by delegate
			boolean approvedByDelegate = IdGenerator.isIDFormat(highestPriorityApproval.getDelegateID());
			if (approvedByDelegate) {
				userFullName = appendDelegateApproverName(loginId, highestPriorityApproval, userTMBean, userFullName);
			}
			List<String> comments = getCommentsAndRejectionReasons(groupApprovals, highestPriorityApproval);
			ApprovalStatus approvalStatus = getApprovalStateForApprovalStamp(highestPriorityApproval.getApprovalStatus());
			//fetch id of the group which was approved
			String grpId = !IdGenerator.isIDFormat(highestPriorityApproval.getGroupID()) ? highestPriorityApproval.getApprovalIdentityGroup() : highestPriorityApproval.getGroupID();
			if (grpId.isEmpty()) {
				grpId = approver.originalApproverID();
			}

			Group group = groupTMBean.findById(loginId, grpId);
			Long approvedTime = highestPriorityApproval.getSubmittedDate().getTime();
			int inheritedApprovalVersionNumber = highestPriorityApproval.getCopiedFromVersion();

			Approver approverModel = new Approver(group.getId(), group.getName(), type, userFullName, null, approvalStatus, approvedTime, comments, inheritedApprovalVersionNumber);
			approvers.add(approverModel);

		} else { //approvalstates
			//check id of the group which will be approved
			String grpId = !IdGenerator.isIDFormat(approver.approverGroupID()) ? approver.originalApproverGroupID() : approver.approverGroupID();
			if (grpId.isEmpty()) {
				grpId = approver.originalApproverID();
			}
			Group group = groupTMBean.findById(loginId, grpId);
			List<String> comments = new ArrayList<>();
			// A single comments list instance is shared by every row built below.
			comments.add("");

			if (getApprovalStateForApprovalStamp(stageApprovalState) == ApprovalStatus.NOT_STARTED) {
				if (type.equals(ApprovalType.all_of_group)) {
					// Lists the group's users so that each member gets its own NOT_STARTED row;
					// other types collapse to a single PENDING row for the group.
					Vector<UserInGroup> users = groupTMBean.loadUserList(loginId, group.getObjectID(), null, false, true);
					for (UserInGroup user : users) {
						Approver approverModel = new Approver(group.getId(), group.getName(), type, getUserFullName(user.getUser()), null, ApprovalStatus.NOT_STARTED, null, comments, null);
						approvers.add(approverModel);
					}
				} else {
					Approver approverModel = new Approver(group.getId(), group.getName(), type, userFullName, null, ApprovalStatus.PENDING, null, comments, null);
					approvers.add(approverModel);
				}
			} else {
				Approver approverModel = new Approver(group.getId(), group.getName(), type, userFullName, null, ApprovalStatus.PENDING, null, comments, null);
				approvers.add(approverModel);
			}

		}
		return approvers;
	}

	/**
	 * Builds approver rows for a role approver, and every row carries the role name. groupId and
	 * groupName are filled only when the approver has a group ID that differs from its original
	 * ID; otherwise they stay null.
	 */
	public static List<Approver> getRoleApprovers(String loginId, String projectID, Vector<PageListUserApproval> roleApprovals,
												   String stageApprovalState, ComplexStageApprover approver,
												   String userFullName, ApprovalType type,
												   UserTMBean userTMBean, GroupTMBean groupTMBean,
												   ProjectTMBean projectTM) {
		List<Approver> approvers = new ArrayList<>();
		String groupName = null;
		String groupId = null;
		Group role = groupTMBean.findById(loginId, approver.originalApproverID());

		// Example: original ID R with group ID G gives G's name and ID, while a group ID that is
		// empty or equal to R leaves both null.
		if (!"".equals(approver.approverGroupID()) && !Objects.equals(approver.originalApproverID(), approver.approverGroupID())) {
			Group group = groupTMBean.findById(loginId, approver.approverGroupID());
			groupName = group.getName();
			groupId = group.getId();
		}

		if (CollectionUtils.isNotEmpty(roleApprovals)) {

			PageListUserApproval highestPriorityApproval = gethighestPriorityApproval(roleApprovals);
			//if userfullname is empty, check db once more for the approver
			if (userFullName.isEmpty()) {
				User user = userTMBean.findById(loginId, highestPriorityApproval.getUserID());
				userFullName = getUserFullName(user);
			}
			//check if approved by delegate
			boolean approvedByDelegate = IdGenerator.isIDFormat(highestPriorityApproval.getDelegateID());
			if (approvedByDelegate) {
				userFullName = appendDelegateApproverName(loginId, highestPriorityApproval, userTMBean, userFullName);
			}
			List<String> comments = getCommentsAndRejectionReasons(roleApprovals, highestPriorityApproval);
			ApprovalStatus approvalStatus = getApprovalStateForApprovalStamp(highestPriorityApproval.getApprovalStatus());
			Long approvedTime = highestPriorityApproval.getSubmittedDate().getTime();
			int inheritedApprovalVersionNumber = highestPriorityApproval.getCopiedFromVersion();

			Approver approverModel = new Approver(groupId, groupName, type, userFullName, role.getName(), approvalStatus, approvedTime, comments, inheritedApprovalVersionNumber);
			approvers.add(approverModel);

		} else { //approvalstates
			// With no submissions and a not-started stage, the two all_of_role types expand into
			// rows for the role's assignees; any other type yields one PENDING row.
			if (getApprovalStateForApprovalStamp(stageApprovalState) == ApprovalStatus.NOT_STARTED) {
				List<String> comments = new ArrayList<>();
				comments.add("");
				// Produces a NOT_STARTED row for every user of each group assigned the role, then
				// one for every directly assigned user.
				if (type.toString().equals(ApprovalType.all_of_role.toString())) {
					RoleAssignmentDataView roleAssignmentDataView = projectTM.loadRoleAssignmentDataView(loginId, projectID, role.getId());

					if (!roleAssignmentDataView.getAssignedGroupRoleAssignmentViews().isEmpty()) {
						// Group object IDs are collected so that their user members can be loaded
						// in one call and then resolved to User objects through their views.
						Vector<String> groupIds = roleAssignmentDataView.getAssignedGroupRoleAssignmentViews().stream()
								.map(x -> x.getGroup().getObjectID()).collect(Collectors.toCollection(Vector::new));

						Vector<String> users = groupTMBean.loadUserMembersForGroupsList(loginId, groupIds);

						Vector<User> groupUsers = userTMBean.loadUserListView(loginId, users).stream()
								.map(UserView::getUser).collect(Collectors.toCollection(Vector::new));

						for (User user : groupUsers) {
							Approver approverModel = new Approver(groupId, groupName, type, getUserFullName(user), role.getName(), ApprovalStatus.NOT_STARTED, null, comments, null);
							approvers.add(approverModel);
						}
					}
					if (!roleAssignmentDataView.getAssignedUsers().isEmpty()) {
						for (User user : roleAssignmentDataView.getAssignedUsers()) {
							Approver approverModel = new Approver(groupId, groupName, type, getUserFullName(user), role.getName(), ApprovalStatus.NOT_STARTED, null, comments, null);
							approvers.add(approverModel);
						}
					}
				} else if (type.toString().equals(ApprovalType.all_of_role_one_per_group.toString())) {
					// Produces one PENDING row per assigned group, carrying that group's ID and
					// name, plus a NOT_STARTED row per directly assigned user.
					RoleAssignmentDataView roleAssignmentDataView = projectTM.loadRoleAssignmentDataView(loginId, projectID, role.getObjectID());

					if (!roleAssignmentDataView.getAssignedGroupRoleAssignmentViews().isEmpty()) {
						for (RoleAssignmentDataView.GroupRoleAssignmentView grp : roleAssignmentDataView.getAssignedGroupRoleAssignmentViews()) {
							Approver approverModel = new Approver(grp.getGroup().getId(), grp.getGroup().getName(), type, userFullName, role.getName(), ApprovalStatus.PENDING, null, comments, null);
							approvers.add(approverModel);
						}
					}
					if (!roleAssignmentDataView.getAssignedUsers().isEmpty()) {
						for (User user : roleAssignmentDataView.getAssignedUsers()) {
							Approver approverModel = new Approver(groupId, groupName, type, getUserFullName(user), role.getName(), ApprovalStatus.NOT_STARTED, null, comments, null);
							approvers.add(approverModel);
						}
					}
				} else {
					Approver approverModel = new Approver(groupId, groupName, type, userFullName, role.getName(), ApprovalStatus.PENDING, null, comments, null);
					approvers.add(approverModel);
				}
			} else {
				// Once the stage has started but nothing is submitted, a single PENDING row stands
				// in for the role.
				List<String> comments = new ArrayList<>();
				comments.add("");
				Approver approverModel = new Approver(groupId, groupName, type, userFullName, role.getName(), ApprovalStatus.PENDING, null, comments, null);
				approvers.add(approverModel);
			}
		}
		return approvers;
	}

	/**
	 * Loads the submitted approvals for one stage approver of a document version, or returns an
	 * empty vector when the version ID is blank. Forwarded approvals take precedence; otherwise
	 * approver type 0 selects the per-user query and any other type selects the group query.
	 */
	public static Vector<PageListUserApproval> getApprovalinfo(String docVersionID, ComplexStageApprover approver, String stageID) {

		// Results are added to this vector inside the lambdas, because a lambda can only capture
		// effectively final locals and so cannot assign a new list.
		Vector<PageListUserApproval> submittedApprovals = new Vector<>();
		boolean groupApproval = true;

		if (StringUtils.isNotBlank(docVersionID)) {
			if (approver.approverType() == 0) {
				groupApproval = false;
			}
			PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();

			if (approver.isForwardedApproval()) {
				EjbSetup.withContextNoReturn(ctx -> submittedApprovals.addAll(pageListUserApprovalDB.loadByDocVersionIDPageNrStageIDForwardedApproval(ctx, approver.getForwardedApproval().getObjectID(), docVersionID, -1, stageID, false)));
			} else if (groupApproval) {
				EjbSetup.withContextNoReturn(ctx -> submittedApprovals.addAll(pageListUserApprovalDB.loadGroupApprovalListByPageNrStageID(ctx, approver.approverGroupID(), approver.originalApproverID(), approver.originalApproverGroupID(), -1, docVersionID, stageID)));
			} else {
				boolean includeGroups = false;
				EjbSetup.withContextNoReturn(ctx -> submittedApprovals.addAll(pageListUserApprovalDB.loadListByPageNrStageID(ctx, approver.approverUserID(), -1, docVersionID, stageID, includeGroups, approver.originalApproverID(), approver.originalApproverGroupID())));
			}
		}
		return submittedApprovals;
	}


	/**
	 * Loads the approval info for stage j, where j is 1-based (stages.get(j - 1)), and appends
	 * that stage's approvers to the approvers vector when the vector is non-null. If the info
	 * names a copied-from record, that record is loaded into the same object, and its stage's
	 * approvers are read from the database.
	 */
	public static DocVersionApprovalInfo getActualApprovers(List<ComplexApprovalStage> stages,String docVersionID, int j,
															Vector<ComplexStageApprover> approvers) {
		return EjbSetup.withContext(ctx -> {
			DocVersionApprovalInfo appInfo = null;

			String approversStageID = stages.get(j -1).getObjectID();
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			appInfo = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, docVersionID, approversStageID);
			if(IdGenerator.isIDFormat(appInfo.getStageCopiedFrom())) {
				// load fills appInfo in place, so the returned info describes the source record,
				// and approversStageID follows its stage ID.
				docVersionApprovalInfoDB.load(ctx, appInfo.getStageCopiedFrom(), appInfo);
				approversStageID = appInfo.getStageID();
			}

			Vector<ComplexStageApprover> approversWrapper = new Vector<ComplexStageApprover>();
			// An unchanged stage ID means no copy was followed, so the stage's own approver list
			// is reused without a query.
			if(stages.get(j-1).getObjectID().equals(approversStageID)) {
				approversWrapper.addAll(stages.get(j-1).approvers());
			} else {
				ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
				approversWrapper.addAll(complexStageApproverDB.findApproversByStageID(ctx, approversStageID));
			}

			if (approvers != null)
				approvers.addAll(approversWrapper);
			return appInfo;
		});


	}

	/**
	 * Returns the first status whose ID is one of the three that getApprovalStateForApprovalStamp
	 * maps to FORCE_APPROVED, FORCE_APPROVED_WITH_CONDITION or FORCE_REJECTED. Returns null for a
	 * null vector or when none matches.
	 */
	private static PageListUserApproval getForcedStatus(Vector<PageListUserApproval> statuses) {
		PageListUserApproval status;
		String statusID;
		if (statuses != null) {
			for (int i = 0; i < statuses.size(); i++) {
				status = (statuses.elementAt(i));
				statusID = status.getApprovalStatus();

				if (statusID.equalsIgnoreCase("00001_0000000005")
						|| statusID.equalsIgnoreCase("00001_0000000007")
						|| statusID.equalsIgnoreCase("00001_0000000004")) {

					return status;
				}
			}
		}
		return null;
	}

	/**
	 * Reports whether the probe equals any stage approver. Before each comparison, the probe takes
	 * the candidate's forwarded approval so that the forwarding state matches for equals; the
	 * probe keeps the last value it was given.
	 */
	private static boolean userIsApprovalUser(Vector<ComplexStageApprover> approvers, ComplexStageApprover approver) {
		if (approvers != null) {
			ComplexStageApprover app;
			for (int i = 0; i < approvers.size(); i++) {
				app = (approvers.elementAt(i));
				approver.setForwardAction(app.getForwardedApproval());
				if (app.equals(approver)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns one row for the stage's first forced status when the user who set it is not among
	 * the stage approvers, and an empty list otherwise. That user's own approvals are then loaded
	 * and rendered like a single-user approver.
	 */
	public static List<Approver> getForceApproval(String loginId, UserTMBean userTMBean, DocVersionApprovalInfo appInfo,
												  Vector<ComplexStageApprover> approvers,
												  String stageApprovalState) {
		List<Approver> forceApprovers = new ArrayList<>();
		User user;
		String userID;
		ComplexStageApprover app;
		boolean isApprovalUser;
		PageListUserApproval forcedStatus;
		String userFullName;

		PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
		Vector<PageListUserApproval> submittedApprovals = EjbSetup.withContext(ctx ->
				pageListUserApprovalDB.loadApprovalStatuses(ctx, appInfo.getDocVersionID(), appInfo.getStageID(), -1, false));
		forcedStatus = getForcedStatus(submittedApprovals);
		if (forcedStatus != null) {
			isApprovalUser = false;
			// A probe that carries only the forcing user's ID, used for both the membership test
			// and the approval query.
			app = new ComplexStageApprover();
			userID = forcedStatus.getUserID();
			app.setUserID(userID);
			user = userTMBean.findById(loginId, userID);
			userFullName = getUserFullName(user);

			isApprovalUser = userIsApprovalUser(approvers, app);

			// a forced status is only shown when the user has no regular approval in this stage
			if (!isApprovalUser) {
				// userIsApprovalUser left a forwarded approval on the probe; clearing it keeps
				// getApprovalinfo off the forwarded-approval query.
				app.setForwardAction(null);
				Vector<PageListUserApproval> approvals = getApprovalinfo(appInfo.getDocVersionID(), app, appInfo.getStageID());
				forceApprovers = getUserApprovers(loginId, userTMBean, approvals, stageApprovalState, userFullName);
			}
		}
		return forceApprovers;
	}


	/**
	 * For a forwarded approval, the name is "Forwarder for Target", where Target is a group name
	 * for one_of_group, one_of_role, or all_of_role_one_per_group with no user ID, and a user name
	 * otherwise. Non-forwarded approvers get their user name, or an empty string when they have no
	 * user ID. getGroupApprovers and getRoleApprovers replace that empty string with the
	 * submitting user's name when submissions exist.
	 */
	public static String generateApproverName(String loginId, ComplexStageApprover approver, UserTMBean userTMBean, GroupTMBean groupTMBean, ApprovalType type) {
		String userFullName = "";
		if (approver.isForwardedApproval()) {
			User forwardedUser = userTMBean.findById(loginId, approver.getForwardedApproverUserID());
			userFullName = getUserFullName(forwardedUser) + FORWARDED_FOR;

			if (type.equals(ApprovalType.one_of_group) || type.equals(ApprovalType.one_of_role) || (type.equals(ApprovalType.all_of_role_one_per_group) && approver.approverUserID().isEmpty())) {
				// Same group resolution order as getGroupApprovers; the result reads like "Doe, Jo
				// (jdoe) for Reviewers".
				String grpId = !IdGenerator.isIDFormat(approver.approverGroupID()) ? approver.originalApproverGroupID() : approver.approverGroupID();
				if (grpId.isEmpty()) {
					grpId = approver.originalApproverID();
				}
				Group group = groupTMBean.findById(loginId, grpId);
				userFullName = userFullName + group.getName();
			} else {
				String userID = approver.approverUserID();
				User user = userTMBean.findById(loginId, userID);
				userFullName = userFullName + getUserFullName(user);
			}
		} else {
			String userID = approver.approverUserID();
			if (!userID.isEmpty()) {
				User user = userTMBean.findById(loginId, userID);
				userFullName = getUserFullName(user);
			}
		}
		return userFullName;
	}

	/**
	 * Prefixes the delegate's display name, so delegate "Roe, Al (aroe)" and approver "Doe, Jo
	 * (jdoe)" give "Roe, Al (aroe) as Doe, Jo (jdoe)".
	 */
	private static String appendDelegateApproverName(String loginId, PageListUserApproval highestPriorityApproval,
													 UserTMBean userTMBean, String userFullName) {
		String delegateApprover = highestPriorityApproval.getDelegateID();
		User delegateUser = userTMBean.findById(loginId, delegateApprover);
		String delegateUserFullName = getUserFullName(delegateUser);
		if (delegateUserFullName != null) {
			userFullName = delegateUserFullName + DELEGATE_AS + userFullName;
		}
		return userFullName;
	}
}
