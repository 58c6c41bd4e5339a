/*
 * Collects everything known about one approver of a complex approval stage: the approver, stage,
 * rule, document and version, project, approval info, user approvals, and lookup maps that the
 * caller fills through the add methods. From these it derives a display name, task and stage
 * statuses, completion and modification data, and the approval-master user or group. The
 * status-related getters run inititializeApprovalInfo once and cache its results in fields. Every
 * input must therefore be set before the first such getter, because later changes are not seen.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ComplexStageApproverView {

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
	 * Assigned groups and assigned roles are both resolved from this one map, keyed by ID and
	 * filled through addGroup.
	 */
	private Map<String, Group> groupsById = new HashMap<String, Group>();
	
	private Map<String, User> usersById = new HashMap<String, User>();

	/**
	 * Keyed by user ID, not by company ID; the same applies to locationsByUserId.
	 */
	private Map<String, Company> companiesByUserId = new HashMap<String, Company>();
	
	private Map<String, Location> locationsByUserId = new HashMap<String, Location>();
	
	/**
	 * Never reset, so the lazily derived status, dates, approver IDs and comments stay fixed after
	 * the first status getter runs.
	 */
	private boolean approvalInfoInitialized = false;
	
	private Timestamp completedDate = null;
	
	private String approverUserID = null;
	
	private Timestamp modifiedDate = null;

	/**
	 * Filled only by the lazy initialisation, which appends every non-null approval comment; the
	 * once-flag keeps entries from being added twice.
	 */
	private List<String> approvalCommentCondition = new LinkedList<String>();
	
	private List<Pair<String, String>> reasonsForRejection = new LinkedList<Pair<String, String>>();
	
	private String statusId = null;
	private String approverDelegateUserID;

    /**
     * These four assignee vectors are only stored and returned here and stay null until set.
     */
    private Vector<Pair<String, String>> groupIdsRoleAssignees = null;
    private Vector<String> userIdsRoleAssignees = null;
    private Vector<Pair<String, String>> groupIdsRoleAssigneesMaster = null;
    private Vector<String> userIdsRoleAssigneesMaster = null;

    
    public Vector<Pair<String, String>> getGroupIdsRoleAssignees() {
		return groupIdsRoleAssignees;
	}

	public void setGroupIdsRoleAssignees(
			Vector<Pair<String, String>> groupIdRoleAssignees) {
		this.groupIdsRoleAssignees = groupIdRoleAssignees;
	}

	public Vector<String> getUserIdsRoleAssignees() {
		return userIdsRoleAssignees;
	}

	public void setUserIdsRoleAssignees(Vector<String> userIdRoleAssignees) {
		this.userIdsRoleAssignees = userIdRoleAssignees;
	}

	public Vector<Pair<String, String>> getGroupIdsRoleAssigneesMaster() {
		return groupIdsRoleAssigneesMaster;
	}

	public void setGroupIdsRoleAssigneesMaster(
			Vector<Pair<String, String>> groupIdsRoleAssigneesMaster) {
		this.groupIdsRoleAssigneesMaster = groupIdsRoleAssigneesMaster;
	}

	public Vector<String> getUserIdsRoleAssigneesMaster() {
		return userIdsRoleAssigneesMaster;
	}

	public void setUserIdsRoleAssigneesMaster(
			Vector<String> userIdsRoleAssigneesMaster) {
		this.userIdsRoleAssigneesMaster = userIdsRoleAssigneesMaster;
	}

	/**
	 * Needs both docVersion and document to be set, otherwise the dereference throws
	 * NullPointerException.
	 */
	public boolean isCurrentDocVersion(){
		return docVersion.getVersionCounter() == document.getLastVersionIndex();
	}
	
	/**
	 * The lookup is delegated to the approver, so the result depends on which users the caller
	 * added with addUser.
	 */
	public User getAssignedUser(){
		return approver.getAssignedUser(usersById);
	}
	
	public Group getAssignedGroup(){
		return approver.getAssignedGroup(groupsById);
	}
	
	public Group getAssignedRole(){
		return approver.getAssignedRole(groupsById);
	}
	
	/**
	 * Joins the non-empty names of the assigned user, group and role, in that order, with " - ";
	 * for example, no user, group "Editors" and role "Reviewers" give "Editors - Reviewers", and
	 * no names at all give an empty string.
	 */
	private String getAssignedNameForApprovalName(){
		User assignedUser = getAssignedUser();
		Group assignedGroup = getAssignedGroup();
		Group assignedRole = getAssignedRole(); 
		
		String assigneeDisplayName = "";
		boolean needSeperator = false;
		
		if(assignedUser != null && StringUtils.checkForValue(assignedUser.getName())){
			assigneeDisplayName += assignedUser.getName();
			needSeperator = true;
		}
		
		if(assignedGroup != null && StringUtils.checkForValue(assignedGroup.getName())){
			if(needSeperator){
				assigneeDisplayName += " - ";
			}
			assigneeDisplayName += assignedGroup.getName();
			needSeperator = true;
		}
		
		if(assignedRole != null && StringUtils.checkForValue(assignedRole.getName())){
			if(needSeperator){
				assigneeDisplayName += " - ";
			}
			assigneeDisplayName += assignedRole.getName();
		}
		
		return assigneeDisplayName;
	}
	
	
	/**
	 * The result has the form "name (version) - stage - assignee"; for example, document "Spec",
	 * version 3, stage "Legal" and assignee "Editors" give "Spec (3) - Legal - Editors". The stage
	 * part is dropped when the stage name is empty, and an empty assignee leaves a trailing " - ".
	 */
	public String getApprovalName(){
		String version = "" + getDocVersion().getVersionCounter();
		String approvalName = getDocument().getName() + " (" + version +  ") - ";
		if(StringUtils.checkForValue(getStage().name())){
			approvalName += getStage().name() + " - ";
		}
		approvalName += getAssignedNameForApprovalName();
		
		return approvalName;
	}
	
	/**
	 * Each of these getters triggers the one-time derivation first, so the first call decides the
	 * values of all of them.
	 */
	public Timestamp getCompletedDate(){
		inititializeApprovalInfo();
		return completedDate;
	}
	
	public String getApproverUserID(){
		inititializeApprovalInfo();
		return approverUserID;
	}
	
	public String getApproverDelegateUserID(){
		inititializeApprovalInfo();
		return approverDelegateUserID;
	}
	
	public Timestamp getModifiedDate(){
		inititializeApprovalInfo();
		return modifiedDate;
	}

	public List<String> getApprovalCommentCondition(){
		inititializeApprovalInfo();
		return approvalCommentCondition;
	}
	
	public List<Pair<String, String>> getReasonsForRejection(){
		inititializeApprovalInfo();
		return reasonsForRejection;
	}
	
	public String getStatusId(){
		inititializeApprovalInfo();
		return statusId;
	}
	
	/**
	 * The baseline status comes from the approval info: null gives notstarted, and cycle state 0
	 * gives stopped on the current version and canceled otherwise. A version approval cycle of 2
	 * then forces canceled, decided user approvals can overwrite the status, and anything still
	 * unset becomes pending.
	 */
	private void inititializeApprovalInfo(){
		if(!approvalInfoInitialized){
			approvalInfoInitialized = true;
			
			if(getApprovalInfo() == null){
				statusId = "notstarted"; 
			} else if(getApprovalInfo().getApprovalCycleState() == 0){
				if(isCurrentDocVersion()){
					statusId = "stopped";
				} else {
					statusId = "canceled";
				}
			}
			// This overrides any baseline set just above, including notstarted.
			if(docVersion != null && docVersion.getApprovalCycle() == 2){
				statusId = "canceled";
			}
			
			// Entries are processed in list order, and each decided entry overwrites the
			// completion date, approver IDs and rejection reasons, so the last decided entry in
			// the list wins.
			if(userApprovals != null && !userApprovals.isEmpty()){
				
				for(PageListUserApproval userAproval : userApprovals){
					// approvals still pending only move the modification date forward
					if(!userAproval.getApprovalStatus().equals("00001_0000000002")){	
						completedDate = userAproval.getSubmittedDate();
						approverUserID = userAproval.getUserID();
						approverDelegateUserID = userAproval.getDelegateID();
						modifiedDate = completedDate;
						reasonsForRejection = userAproval.parseAndGetReasonsForRejection();
						PageListUserApproval.sortReasonsAlphabetically(reasonsForRejection);
						
						String approvalTaskStatus = getApprovalTaskStatusFromStatusId(userAproval.getApprovalStatus());
						// A status is taken from the entry unless the current one is already a
						// force status and the new one is not. So force_rejected followed by
						// approved stays force_rejected, while approved followed by force_approved
						// becomes force_approved. An unmapped code returns null and leaves the
						// status unchanged.
						if(statusId == null || (!(statusId.equals("force_approved") ||	
												statusId.equals("force_approved_with_comments") ||	
												statusId.equals("force_rejected") )) ||
								(approvalTaskStatus != null && approvalTaskStatus.startsWith("force_")) ){
							if(approvalTaskStatus != null){
								statusId = approvalTaskStatus;
							}
						}
					} else {
						// The status ID that the switch below maps to pending lands here. A later
						// decided entry resets modifiedDate to its own submitted date, so the
						// final value depends on list order.
						if(modifiedDate == null || userAproval.getSubmittedDate().after(modifiedDate)){
							modifiedDate = userAproval.getSubmittedDate();
						}
					}
					
					// Comments are collected from every entry, whether pending or decided.
					if(userAproval.getApprovalComment() != null){
						approvalCommentCondition.add(userAproval.getApprovalComment());
					}
				}
				
			} else {
				// Without user approvals, the modification date is the approval info's mod
				// timestamp, or failing that its start date. The stage's mod timestamp replaces it
				// when it is later or when nothing was set, so stage must be non-null here.
				if(getApprovalInfo() != null && getApprovalInfo().getModTimeStamp() != null){
					modifiedDate = getApprovalInfo().getModTimeStamp();
				} else if(getApprovalInfo() != null){
					modifiedDate = getApprovalInfo().getStartedDate();
				}
				
				if(modifiedDate == null || getStage().getModTimeStamp().after(modifiedDate)){
					modifiedDate = getStage().getModTimeStamp();
				}
				// Cycle state 2 means canceled only in this branch; when user approvals exist,
				// their statuses decide instead.
				if(getApprovalInfo() != null && getApprovalInfo().getApprovalCycleState() == 2){
					statusId = "canceled";
				}
			}
			
			// For example, approval info with cycle state 1 and no decided approvals reaches this
			// point with no status and becomes pending.
			if(statusId == null){
				statusId = "pending";
			}
		}
	}
	
	/**
	 * Any code not listed returns null, which callers treat as having no task status.
	 */
	private String getApprovalTaskStatusFromStatusId(String statusId){
		String approvalTaskStatus = null;
		switch(statusId){
    		case "00001_0000000003":
    			approvalTaskStatus = "approved";
    			break;
    		case "00001_0000000006":
    			approvalTaskStatus = "approved_with_comments";
    			break;
    		case "00001_0000000005":
    			approvalTaskStatus = "force_approved";
    			break;
    		case "00001_0000000007":
    			approvalTaskStatus = "force_approved_with_comments";
    			break;
    		case "00001_0000000001":
    			approvalTaskStatus = "rejected";
    			break;
    		case "00001_0000000004":
    			approvalTaskStatus = "force_rejected";
    			break;
    		case "00001_0000000002":
    			approvalTaskStatus = "pending";
    			break;
    	}
		return approvalTaskStatus;
	}
	
	/**
	 * Derived fresh on each call rather than cached. Cycle state -1 maps to notstarted, 1 to
	 * pending and 0 to stopped. For state 2, the approval state is mapped through the switch: null
	 * or pending becomes canceled, and any other result counts as completed. Other cycle values
	 * leave the status null.
	 */
	public String getStageStatusID(){
		String approvalStageStatus = null;
		boolean isCompleted = false;
		if(getApprovalInfo() != null){
			short cycleStatus = getApprovalInfo().getApprovalCycleState();
			String statusId = getApprovalInfo().getApprovalState();
			if(cycleStatus == -1){
				approvalStageStatus = "notstarted";
			} else if(cycleStatus == 1){
				approvalStageStatus = "pending";
			} else if(cycleStatus == 0){
				approvalStageStatus = "stopped";
			} else if (cycleStatus == 2){
				approvalStageStatus = getApprovalTaskStatusFromStatusId(statusId);
				if(approvalStageStatus == null || approvalStageStatus.equals("pending")){
					approvalStageStatus = "canceled";
				} else {
					isCompleted = true;
				}
			}
		} else {
			approvalStageStatus = "notstarted";
		}
		// On a canceled version, or on any version that is not current, every non-completed status
		// becomes canceled. For example, cycle state 1 on an older version gives canceled, while
		// cycle state 2 with an approved state stays approved.
		if((docVersion != null && docVersion.getApprovalCycle() == 2) ||
				!isCurrentDocVersion()	){
				if(!isCompleted){
				    approvalStageStatus = "canceled";
				}
		}
		return approvalStageStatus;
	}
	
	public void setApprover(ComplexStageApprover approver){
		this.approver = approver;
	}
	
	public ComplexStageApprover getApprover(){
		return approver;
	}

	public void setStage(ComplexApprovalStage stage){
		this.stage = stage;
	}
	
	public ComplexApprovalStage getStage(){
		return stage;
	}
	
	public void setRule(ComplexApprovalRule rule){
		this.rule = rule;
	}
	
	public ComplexApprovalRule getRule(){
		return rule;
	}
	
	public DocVersionApprovalInfo getApprovalInfo(){
		return approvalInfo;
	}

	public void setApprovalInfo(DocVersionApprovalInfo approvalInfo){
		this.approvalInfo = approvalInfo;
	}

	public List<PageListUserApproval> getUserApprovals(){
		return userApprovals;
	}

	/**
	 * Takes a Vector but stores it as the List that the lazy initialisation iterates.
	 */
	public void setUserApprovals(Vector<PageListUserApproval> userApprovals){
		this.userApprovals = userApprovals;
	}
	
	public void setProjectDocsForPermissions(Vector<ProjectDoc> projectDocsForPermissions){
		this.projectDocsForPermissions = projectDocsForPermissions;
	}
	
	public Vector<ProjectDoc> getProjectDocsForPermissions(){
		return this.projectDocsForPermissions;
	}

	public void setDocument(Document document){
		this.document = document;
	}
	
	public Document getDocument(){
		return document;
	}
	
	public void setDocVersion(DocVersion docVersion){
		this.docVersion = docVersion;
	}
	
	public DocVersion getDocVersion(){
		return docVersion;
	}
	        
	public DocVersion getLastDocVersion(){
		return lastDocVersion;
	}
	
	public void setLastDocVersion(DocVersion lastDocVersion){
		this.lastDocVersion = lastDocVersion;
	}
	
	public void setProject(Project project){
		this.project = project;
	}
	
	public Project getProject(){
		return project;
	}
	
	/**
	 * Adding a second group with the same ID replaces the first; the other add methods behave the
	 * same way.
	 */
	public void addGroup(String Id, Group group){
		groupsById.put(Id, group);
	}
	
	public Group getGroupById(String Id){
		return groupsById.get(Id);
	}
	
	public User getUserById(String Id){
		return usersById.get(Id);
	}
	public void addUser(String Id, User user){
		usersById.put(Id, user);
	}
	
	public Company getCompanyByUserId(String Id){
		return companiesByUserId.get(Id);
	}
	
	public void addCompany(String Id, Company company){
		companiesByUserId.put(Id, company);
	}
	
	public Location getLocationByUserId(String Id){
		return locationsByUserId.get(Id);
	}
	
	public void addLocation(String Id, Location location){
		locationsByUserId.put(Id, location);
	}
        
        /**
         * Depends on the rule's master type: "User" gives the rule's master user ID, "Uploader"
         * gives the version's author, and "ProjectManager" gives the manager ID only when the
         * project manager is not a group. Any other type gives null.
         */
        public String getApprovalMasterUserID() {
            
            String approvalMasterUserId = null;
            
            String approvalMasterType = getRule().approvalMasterString();
            
            if (approvalMasterType.equals("User")) {
                
                approvalMasterUserId = getRule().masterUserID();
                
            }
            
            else if (approvalMasterType.equals("Uploader")) {
                
                approvalMasterUserId = getDocVersion().getAuthorID();
                
            }
            
            else if (approvalMasterType.equals("ProjectManager")) {
                
                if (!getProject().isGroupPM()) {
                
                    approvalMasterUserId = getProject().getManagerID();
                    
                }
                
            }
            
            return approvalMasterUserId;
            
        }
        
        /**
         * Complements getApprovalMasterUserID: for "ProjectManager", exactly one of the two
         * returns the manager ID, depending on isGroupPM.
         */
        public String getApprovalMasterGroupID() {
            
            String approvalMasterGroupId = null;
            
            String approvalMasterType = getRule().approvalMasterString();
            
            if (approvalMasterType.equals("Group")) {
                
                approvalMasterGroupId = getRule().masterGroupID();
                
            }
            
            else if (approvalMasterType.equals("ProjectManager")) {
                
                if (getProject().isGroupPM()) {
                    approvalMasterGroupId = getProject().getManagerID();
                }
                
            }
            
            return approvalMasterGroupId;
            
        }

}
