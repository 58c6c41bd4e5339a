/*
 * Wraps one complex-stage approver with its stage, rule, document version, approval info and user
 * approval tasks, and derives display values from them: an approval name, a per-approver status, a
 * stage status and the approval master. Callers fill it through the setters and the add methods,
 * and the approver resolves its assigned users and groups against the id maps. The completion,
 * modified-date, comment, rejection and status getters share one lazy pass,
 * inititializeApprovalInfo, which runs only on the first such call, so all inputs must be set
 * before then. getStageStatusID instead recomputes from the approval info on every call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.UsersWithViewPermission;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.User;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class ComplexStageApproverView
{
	private ComplexStageApprover approver = null;
	private ComplexApprovalStage stage = null;
	private ComplexApprovalRule rule = null;
	private DocVersionApprovalInfo approvalInfo = null;
	private List<PageListUserApproval> userApprovals = null;
	private Vector<ProjectDoc> projectDocsForPermissions = null;
	private Document document = null;
	private DocVersion docVersion = null;
	private DocVersion lastDocVersion = null;
	private Project project = null;
	/**
	 * Filled by addGroup; the approver resolves its assigned group and role against this map, so
	 * groups must be added before those getters are called.
	 */
	private Map<String, Group> groupsById = new HashMap<>();
	private Map<String, User> usersById = new HashMap<>();
	/**
	 * Keyed by user id, not by company id.
	 */
	private Map<String, Company> companiesByUserId = new HashMap<>();
	private Map<String, Location> locationsByUserId = new HashMap<>();

	/**
	 * Set at the start of the one-time pass, so cached values are never recomputed, even if
	 * setters are called afterwards.
	 */
	private boolean approvalInfoInitialized = false;
	
	/**
	 * These fields, together with approverDelegateUserID, are written only by
	 * inititializeApprovalInfo and read through getters that trigger it.
	 */
	private Timestamp completedDate = null;
	private String approverUserID = null;
	private Timestamp modifiedDate = null;
	private List<String> approvalCommentCondition = new LinkedList<>();
	private List<Pair<String, String>> reasonsForRejection = new LinkedList<>();
	private String statusId = null;

	private String approverDelegateUserID;
	private Vector<Pair<String, String>> groupIdsRoleAssignees = null;
	private Vector<String> userIdsRoleAssignees = null;
	private Vector<Pair<String,String>> groupIdsRoleAssigneesMaster = null;
	private Vector<String> userIdsRoleAssigneesMaster = null;

	private UsersWithViewPermission usersWithViewPermission = null;
	/**
	 * Defaults to STAGEAPPROVER, so a view never given setIndexInfo reports itself as a plain
	 * stage approver in the three type checks below.
	 */
	private RFDataObjectTypeEnum dataObjectType = RFDataObjectTypeEnum.STAGEAPPROVER;
	private String indexID = null;

	public Vector<Pair<String, String>> getGroupIdsRoleAssignees()
	{
		return groupIdsRoleAssignees;
	}

	public RFDataObjectTypeEnum getObjectType()
	{
		return dataObjectType;
	}

	public String getIndexId()
	{
		return indexID;
	}

	public void setIndexInfo(RFDataObjectTypeEnum dataObjectType, String indexID)
	{
		this.dataObjectType = dataObjectType;
		this.indexID = indexID;
	}

	public boolean isComplexeStageApproverView()
	{
		return dataObjectType == RFDataObjectTypeEnum.STAGEAPPROVER;
	}

	public boolean isComplexStageApproverForwardView()
	{
		return dataObjectType == RFDataObjectTypeEnum.FORWARDEDAPPROVER;
	}

	public boolean isComplexeStageApproverForceView()
	{
		return dataObjectType == RFDataObjectTypeEnum.FORCESTAGEAPPROVER;
	}

	public void setGroupIdsRoleAssignees(Vector<Pair<String, String>> groupIdRoleAssignees)
	{
		this.groupIdsRoleAssignees = groupIdRoleAssignees;
	}

	public Vector<String> getUserIdsRoleAssignees()
	{
		return userIdsRoleAssignees;
	}

	public void setUserIdsRoleAssignees(Vector<String> userIdRoleAssignees)
	{
		this.userIdsRoleAssignees = userIdRoleAssignees;
	}

	public Vector<Pair<String,String>> getGroupIdsRoleAssigneesMaster() 
	{
		return groupIdsRoleAssigneesMaster;
	}

	public void setGroupIdsRoleAssigneesMaster(Vector<Pair<String,String>> groupIdsRoleAssigneesMaster) 
	{
		this.groupIdsRoleAssigneesMaster = groupIdsRoleAssigneesMaster;
	}

	public Vector<String> getUserIdsRoleAssigneesMaster() 
	{
		return userIdsRoleAssigneesMaster;
	}

	public void setUserIdsRoleAssigneesMaster(Vector<String> userIdsRoleAssigneesMaster) 
	{
		this.userIdsRoleAssigneesMaster = userIdsRoleAssigneesMaster;
	}

	/**
	 * Compares the version counter with the document's last version index; both docVersion and
	 * document must be set, and both status computations rely on this check.
	 */
	public boolean isCurrentDocVersion()
	{
		return docVersion.getVersionCounter() == document.getLastVersionIndex();
	}

	public User getAssignedUser()
	{
		return approver.getRealAssignedUser(usersById);
	}

	public User getForwardedByUser()
	{
		return approver.getForwardedByUser(usersById);
	}

	public User getForwardedByDelegate()
	{
		return approver.getForwardedByDelegate(usersById);
	}

	public Timestamp getForwardedActiveUntil()
	{
		return approver.getForwardedActiveUntil();
	}

	public boolean isForwardExpired()
	{
		return approver.isForwardExpired();
	}

	public Group getAssignedGroup()
	{
		return approver.getAssignedGroup(groupsById);
	}

	public Group getAssignedRole()
	{
		return approver.getAssignedRole(groupsById);
	}

	/**
	 * Joins the non-blank names of the assigned user, group, role and forwarding user with " - "
	 * in that order, skipping absent ones; e.g. user U1, no group, role R1, forwarded by F1 gives
	 * "U1 - R1 - F1", and nothing present gives an empty string.
	 */
	private String getAssignedNameForApprovalName()
	{
		User assignedUser = getAssignedUser();
		Group assignedGroup = getAssignedGroup();
		Group assignedRole = getAssignedRole();

		User forwardedByUser = getForwardedByUser();

		String assigneeDisplayName = "";
		boolean needSeperator = false;

		if (assignedUser != null && StringUtils.checkForValue(assignedUser.getName()))
		{
			assigneeDisplayName += assignedUser.getName();
			needSeperator = true;
		}

		if (assignedGroup != null && StringUtils.checkForValue(assignedGroup.getName()))
		{
			if (needSeperator)
				assigneeDisplayName += " - ";

			assigneeDisplayName += assignedGroup.getName();
			needSeperator = true;
		}

		if (assignedRole != null && StringUtils.checkForValue(assignedRole.getName()))
		{
			if (needSeperator)
				assigneeDisplayName += " - ";

			assigneeDisplayName += assignedRole.getName();
			needSeperator = true;
		}

		if (forwardedByUser != null && StringUtils.checkForValue(forwardedByUser.getName()))
		{
			if (needSeperator)
				assigneeDisplayName += " - ";

			assigneeDisplayName += forwardedByUser.getName();
		}

		return assigneeDisplayName;
	}

	/**
	 * Builds "document (version) - stage - assignees"; e.g. document D, version 3, stage S gives
	 * "D (3) - S - " plus the assignee text, and a blank stage name drops the "S - " part.
	 * Document and docVersion must be set.
	 */
	public String getApprovalName()
	{
		String version = "" + getDocVersion().getVersionCounter();
		String approvalName = getDocument().getName() + " (" + version + ") - ";
		ComplexApprovalStage stage = getStage();

		if (stage != null && StringUtils.checkForValue(getStage().name()))
		{
			approvalName += getStage().name() + " - ";
		}

		approvalName += getAssignedNameForApprovalName();

		return approvalName;
	}

	/**
	 * Each of these getters runs the one-time pass first, so all their values come from the same
	 * computation.
	 */
	public Timestamp getCompletedDate()
	{
		inititializeApprovalInfo();
		return completedDate;
	}

	public String getApproverUserID()
	{
		inititializeApprovalInfo();
		return approverUserID;
	}

	public String getApproverDelegateUserID()
	{
		inititializeApprovalInfo();
		return approverDelegateUserID;
	}

	public Timestamp getModifiedDate()
	{
		inititializeApprovalInfo();
		return modifiedDate;
	}

	public List<String> getApprovalCommentCondition()
	{
		inititializeApprovalInfo();
		return approvalCommentCondition;
	}

	public List<Pair<String, String>> getReasonsForRejection()
	{
		inititializeApprovalInfo();
		return reasonsForRejection;
	}

	public String getStatusId()
	{
		inititializeApprovalInfo();
		return statusId;
	}

	/**
	 * Sets a starting status from the approval info and version, then fills dates and possibly a
	 * new status from the user tasks or, when there are none, from the approval info and stage
	 * timestamps; a status still null at the end becomes "pending".
	 */
	private void inititializeApprovalInfo()
	{
		if (!approvalInfoInitialized)
		{
			approvalInfoInitialized = true;

			// No approval info gives "notstarted"; a cycle state of 0 gives "stopped" on the
			// current version and "canceled" on older ones. A mapped user task status can still
			// replace these.
			if (getApprovalInfo() == null)
				statusId = "notstarted";
			else if (getApprovalInfo().getApprovalCycleState() == 0)
			{
				if (isCurrentDocVersion())
					statusId = "stopped";
				else
					statusId = "canceled";
			}

			// An approval cycle of 2 on the version overrides the status above with "canceled".
			if (docVersion != null && docVersion.getApprovalCycle() == 2)
				statusId = "canceled";

			// if there are user approval tasks for this approval, display the User Approval's information
			if ((userApprovals != null) && (!userApprovals.isEmpty()))
			{
				// sort the user approvals from oldest to newest
				userApprovals.sort(new Comparator<PageListUserApproval>() 
				{
					@Override
					public int compare(PageListUserApproval o1, PageListUserApproval o2)
					{
						// Orders ascending by submitted date; the sort is in place, so the list
						// handed to setUserApprovals is reordered too.
						return o1.getSubmittedDate().compareTo(o2.getSubmittedDate());
					}
				});


				// Because the order is ascending, each completed task overwrites the completion
				// fields and the newest one wins; e.g. approved at t1, then a pending task at t2,
				// leaves completedDate t1, status "approved" and modifiedDate t2.
				for (PageListUserApproval userAproval : userApprovals)
				{
					// Pending user approvals do not count as completed submissions
					if (!userAproval.getApprovalStatus().equals("00001_0000000002"))
					{
						completedDate = userAproval.getSubmittedDate();
						approverUserID = userAproval.getUserID();
						approverDelegateUserID = userAproval.getDelegateID();
						modifiedDate = completedDate;

						// set the reasons for rejection for this user approval task
						reasonsForRejection = userAproval.parseAndGetReasonsForRejection();
						// Only the newest completed task's reasons remain, since each completed
						// task replaces the list.
						PageListUserApproval.sortReasonsAlphabetically(reasonsForRejection);

						// only set the status ID to be the latest user submission's status if there is not a force approve or
						// reject for this stage approver
						if (statusId == null ||
							(!statusId.equals("force_approved") &&
							 !statusId.equals("force_approved_with_comments") &&
							 !statusId.equals("force_rejected")))
						{
							// A force status from an earlier task is kept; otherwise the completed
							// task's mapped status replaces the current one, and an unmapped id
							// leaves it unchanged.
							String approvalTaskStatus = getApprovalTaskStatusFromStatusId(userAproval.getApprovalStatus());
							if (approvalTaskStatus != null)
								statusId = approvalTaskStatus;
						}
					}
					else
					{
						// HACK: If the approval status is pending, then use the date created to indicate when this UA was created
						if (modifiedDate == null || userAproval.getSubmittedDate().after(modifiedDate))
							modifiedDate = userAproval.getSubmittedDate();
					}

					// Comments are collected from every task, pending or completed, in submission
					// order.
					if (userAproval.getApprovalComment() != null)
						approvalCommentCondition.add(userAproval.getApprovalComment());
				}
			}
			else
				// if there are no user approval tasks for this approval, display the Doc Version Approval Info
			{
				// Without tasks, the modified date is the approval info's mod timestamp, falling
				// back to its start date.
				if ((getApprovalInfo() != null) && (getApprovalInfo().getModTimeStamp() != null))
					modifiedDate = getApprovalInfo().getModTimeStamp();
					else if (getApprovalInfo() != null)
						modifiedDate = getApprovalInfo().getStartedDate();

				// use the greatest date out of the Complex Stage and Doc Version Approval Info to display
				ComplexApprovalStage complexApprovalStage = getStage();
				// A later stage mod timestamp replaces that date, so the newer of the two is
				// shown.
				if ((complexApprovalStage != null) && (complexApprovalStage.getModTimeStamp() != null) &&
				   ((modifiedDate == null) || (complexApprovalStage.getModTimeStamp().after(modifiedDate))))
					modifiedDate = complexApprovalStage.getModTimeStamp();

				// Cycle state 2 yields "canceled" on this path only, where no user tasks exist.
				if ((getApprovalInfo() != null) && (getApprovalInfo().getApprovalCycleState() == 2))
					statusId = "canceled";
			}

			// Ensures a non-null status after the pass, which isApprovalPending relies on when
			// calling equals.
			if (statusId == null)
				statusId = "pending";
		}
	}

	/**
	 * Gets the approval task status (force_approved, force_rejected, pending, rejected, approved)
	 * for the given statusId. It results in null if it could not be properly determined from the statusId.
	 */
	private String getApprovalTaskStatusFromStatusId(String statusId)
	{
		// Callers treat a null result differently: the lazy pass keeps its current status, while
		// getStageStatusID falls back to "canceled". A null id makes the String switch throw
		// NullPointerException.
		String approvalTaskStatus = null;
		switch (statusId)
		{
			case "00001_0000000005":
				approvalTaskStatus = "force_approved";
				break;
			case "00001_0000000007":
				approvalTaskStatus = "force_approved_with_comments";
				break;
			case "00001_0000000004":
				approvalTaskStatus = "force_rejected";
				break;
			case "00001_0000000003":
				approvalTaskStatus = "approved";
				break;
			case "00001_0000000006":
				approvalTaskStatus = "approved_with_comments";
				break;
			case "00001_0000000001":
				approvalTaskStatus = "rejected";
				break;
			case "00001_0000000002":
				approvalTaskStatus = "pending";
				break;
			default:
		}
		return approvalTaskStatus;
	}

	/**
	 * Not cached: cycle state -1, 1 and 0 map to "notstarted", "pending" and "stopped"; 2 maps the
	 * approval state through the task status table, with pending or unknown becoming "canceled".
	 * Any other cycle state leaves null before the final check.
	 */
	public String getStageStatusID()
	{
		String approvalStageStatus = null;
		boolean isCompleted = false; // complete = approved, approved_with_comments, force_approved, force_approved_with_comments, rejected, force_rejected. Completed approvals are not canceled

		if (getApprovalInfo() != null)
		{
			short cycleStatus = getApprovalInfo().getApprovalCycleState();
			String statusId = getApprovalInfo().getApprovalState();
			if (cycleStatus == -1)
			{
				approvalStageStatus = "notstarted";
			}
			else if (cycleStatus == 1)
			{
				approvalStageStatus = "pending";
			}
			else if (cycleStatus == 0)
			{
				approvalStageStatus = "stopped";
			}
			else if (cycleStatus == 2) // if stage is completed, set approvalStageStatus based on the user approval tasks that were completed 
			{
				approvalStageStatus = getApprovalTaskStatusFromStatusId(statusId);
				if ((approvalStageStatus != null) && (!approvalStageStatus.equals("pending")))
				{
					isCompleted = true;
				}
				else
				{
					approvalStageStatus = "canceled";
				}
			}
		}
		else
		{
			approvalStageStatus = "notstarted";
		}

		// A stage that is not completed is reported "canceled" when the version's approval cycle
		// is 2 or it is not the current version; e.g. cycle state 1 on an older version gives
		// "canceled", while a completed "approved" stays.
		if (((docVersion != null && docVersion.getApprovalCycle() == 2) || !isCurrentDocVersion()) && !isCompleted)
			approvalStageStatus = "canceled";

		return approvalStageStatus;
	}

	/**
	 * Triggers the lazy pass; "stopped" and "notstarted" count as pending along with "pending"
	 * itself.
	 */
	public boolean isApprovalPending()
	{
		String status = getStatusId();
		return (status.equals("pending") || status.equals("stopped") || status.equals("notstarted"));
	}

	public void setApprover(ComplexStageApprover approver)
	{
		this.approver = approver;
	}

	public ComplexStageApprover getApprover()
	{
		return approver;
	}

	public void setStage(ComplexApprovalStage stage)
	{
		this.stage = stage;
	}

	public ComplexApprovalStage getStage()
	{
		return stage;
	}

	public void setRule(ComplexApprovalRule rule)
	{
		this.rule = rule;
	}

	public ComplexApprovalRule getRule()
	{
		return rule;
	}

	public DocVersionApprovalInfo getApprovalInfo()
	{
		return approvalInfo;
	}

	public void setApprovalInfo(DocVersionApprovalInfo approvalInfo)
	{
		this.approvalInfo = approvalInfo;
	}

	public List<PageListUserApproval> getUserApprovals()
	{
		return userApprovals;
	}

	/**
	 * Stored without copying, so the lazy pass later sorts this same Vector.
	 */
	public void setUserApprovals(Vector<PageListUserApproval> userApprovals)
	{
		this.userApprovals = userApprovals;
	}

	public void setProjectDocsForPermissions(Vector<ProjectDoc> projectDocsForPermissions)
	{
		this.projectDocsForPermissions = projectDocsForPermissions;
	}

	public Vector<ProjectDoc> getProjectDocsForPermissions()
	{
		return projectDocsForPermissions;
	}

	public void setDocument(Document document)
	{
		this.document = document;
	}

	public Document getDocument()
	{
		return document;
	}

	public void setDocVersion(DocVersion docVersion)
	{
		this.docVersion = docVersion;
	}

	public DocVersion getDocVersion()
	{
		return docVersion;
	}

	public DocVersion getLastDocVersion()
	{
		return lastDocVersion;
	}

	public void setLastDocVersion(DocVersion lastDocVersion)
	{
		this.lastDocVersion = lastDocVersion;
	}

	public void setProject(Project project)
	{
		this.project = project;
	}

	public Project getProject()
	{
		return project;
	}

	/**
	 * Adding an id again replaces the earlier entry, as with the other add methods.
	 */
	public void addGroup(String Id, Group group)
	{
		groupsById.put(Id, group);
	}

	public Group getGroupById(String Id)
	{
		return groupsById.get(Id);
	}

	public User getUserById(String Id)
	{
		return usersById.get(Id);
	}

	public void addUser(String Id, User user)
	{
		usersById.put(Id, user);
	}

	public Company getCompanyByUserId(String Id)
	{
		return companiesByUserId.get(Id);
	}

	public void addCompany(String Id, Company company)
	{
		companiesByUserId.put(Id, company);
	}

	public Location getLocationByUserId(String Id)
	{
		return locationsByUserId.get(Id);
	}

	public void addLocation(String Id, Location location)
	{
		locationsByUserId.put(Id, location);
	}

	/** returns the UserId of the Approval Master,... or null if there isn't a specific approval master specified */
	public String getApprovalMasterUserID()
	{
		String approvalMasterUserId = null;
		if (getRule() != null)
		{
			// The rule's master type selects the source: "User" reads the rule, "Uploader" the
			// version author, and "ProjectManager" the manager id when the project's manager is
			// not a group; any other type, or a missing version or project, gives null. The type
			// string must not be null, since equals is called on it.
			String approvalMasterType = getRule().approvalMasterString();
			if (approvalMasterType.equals("User"))
			{
				approvalMasterUserId = getRule().masterUserID();
			}
			else if (approvalMasterType.equals("Uploader"))
			{
				if (getDocVersion() != null)
				{
					approvalMasterUserId = getDocVersion().getAuthorID();
				}
			}
			else if (approvalMasterType.equals("ProjectManager"))
			{
				if (getProject() != null && !getProject().isGroupPM())
				{
					approvalMasterUserId = getProject().getManagerID();
				}
			}
		}
		return approvalMasterUserId;
	}

	/** returns the GroupId of the Approval Master,... or null if there isn't a specific approval master specified */
	public String getApprovalMasterGroupID()
	{
		String approvalMasterGroupId = null;
		if (getRule() != null)
		{
			// Mirrors the user lookup: "Group" reads the rule, and "ProjectManager" yields the
			// manager id only when the project marks its manager as a group, so for a set project
			// just one of the two methods returns it.
			String approvalMasterType = getRule().approvalMasterString();
			if (approvalMasterType.equals("Group"))
			{
				approvalMasterGroupId = getRule().masterGroupID();
			}
			else if (approvalMasterType.equals("ProjectManager"))
			{
				if (getProject() != null && getProject().isGroupPM())
				{
					approvalMasterGroupId = getProject().getManagerID();
				}
			}
		}
		return approvalMasterGroupId;
	}

	public UsersWithViewPermission getUsersWithViewPermission()
	{
		return usersWithViewPermission;
	}

	public void setUsersWithViewPermission(UsersWithViewPermission usersWithViewPermission)
	{
		this.usersWithViewPermission = usersWithViewPermission;
	}
}
