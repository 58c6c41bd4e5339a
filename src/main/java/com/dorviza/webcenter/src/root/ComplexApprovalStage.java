package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

/**
 * <code>ComplexApprovalStage</code>.
 * 
 * Represents a single stage of a complex approval rule. A stage specifies:
 * 1. the list of approvers (users, groups or roles)
 * 2. the due date, or a lead time, or an attribute with an offset used to calculate the due date
 * 3. which review state is required before approving
 * 4. the action to be performed upon rejection
 * 5. whether conditional approval is allowed
 * 6. whether the approvals of the previous stage are inherited
**/
public class ComplexApprovalStage extends BaseObject {

	/**
	 * Paired with RequireReviewStateValues and UponRejectionValues below: each int code has a
	 * matching name string, and the *String() methods map one to the other.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Arguments Configuration */
	public static class UponRejectionValues {
		public static final int REJECTSTOPAFTERSTAGE = 0;
		public static final int REJECTSTOPSIMM = 1;
		public static final int REJECTCONTINUE = 2;
	}
	public static class UponRejectionStrings {
		public static final String REJECTSTOPAFTERSTAGE = "RejectStopsApprovalAfterStep";
		public static final String REJECTSTOPSIMM = "RejectStopsApprovalImmediate";
		public static final String REJECTCONTINUE = "RejectDoesNotStopApproval";
	}
	public static class RequireReviewStateValues {
		public static final int NO = 0;
		public static final int ANY = 1;
		public static final int CURRENT = 2;
	}
	public static class RequireReviewStateStrings {
		public static final String NO = "RequireReviewNo";
		public static final String ANY = "RequireReviewAny";
		public static final String CURRENT = "RequireReviewCurrent";
	}


	/** Class members **/
	protected String	_approvalRuleID 		= null;	// mandatory; id of the ComplexApprovalRule this object is related to
	protected String	_name 					= null;	// mandatory; name of the Approval Stage
	protected int		_counter 				= 0;	// mandatory; counter
	protected Timestamp	_dueDate 				= null; // due date set from the operator
	protected long 		_leadTime 				= 0;	// lead time in milliseconds
	protected boolean	_condApprovalAllowed	= true; // mandatory; true when the condition approval is allowed for the Approval Stage
	protected int		_uponrejection 			= 0;	// mandatory; action to be performed upon rejection, see UponRejectionValues
	protected int  		_requireReviewState		= 0;	// review required before approving, see RequireReviewStateValues
	protected short  	_approvalCycleState		= -1;	// approval cycle state, -1 by default
	protected boolean	_inheritPreviousApprovals = false; // whether this Approval Stage reuses the Approvals taken in the previous stage
	protected boolean	_fwdApprovalLinkAllowed	= false; // whether approvals of this Approval Stage may be forwarded through a link
	protected String _duedateAttributeID = null; // attribute used to calculate due date
	protected String _duedateAttributeName = null; // name of the attribute
	protected long	_duedateOffset			= 0L; // offset in milliseconds relative to _duedateAttributeID

	
	/** Class members (Non-Database columns) **/
	protected Vector<ComplexStageApprover>	_approvers 			= new Vector<ComplexStageApprover>(); // the vector of all approvers assigned to this Approval Stage
	protected String			_workflowTaskID 		= null; // id of the workflow task carrying out this Approval Stage

	
	@Override
	public void clear() {
		super.clear();
	}


	@SuppressWarnings("unused")
	public void initialize(String approvalRuleID, String name, int counter) {
		// Defaults: no due date, no lead time, conditional approval allowed, code 0 upon rejection
		// (stop after stage), no review required, no inheritance and no due-date attribute.
		initialize(approvalRuleID, name, counter, null, (long)0, true, 0, 0, false, (String)null, (String) null, (long)0);
	}
	
	@SuppressWarnings("unused")
	public void initialize(String approvalRuleID, String name, int counter, Timestamp dueDate, long leadTime, boolean condApprovalAllowed, int uponrejection, int requirereviewstate, boolean inheritPreviousApprovals, String stageDueDateAttributeID, String stageDueDateAttributeName, long stageDueDateOffset) {
		// Passes null approvers, so the approvers this stage already holds are kept.
		initialize(approvalRuleID, name, counter, dueDate, leadTime, condApprovalAllowed, uponrejection, requirereviewstate, inheritPreviousApprovals, null, stageDueDateAttributeID, stageDueDateAttributeName, stageDueDateOffset);
	}
	
	/**
	 * The given approvers vector itself is stored, not copied, so later changes through either
	 * reference affect both.
	 */
	@SuppressWarnings("unused")
	public void initialize(String approvalRuleID, String name, int counter, Timestamp dueDate, long leadTime, boolean condApprovalAllowed, int uponrejection, int requirereviewstate, 
			boolean inheritPreviousApprovals, Vector<ComplexStageApprover> approvers, String stageDueDateAttributeID, String stageDueDateAttributeName, long stageDueDateOffset) {

		_approvalRuleID 		= approvalRuleID;
		_name 					= name;
		_counter 				= counter;
		_dueDate 				= dueDate;
		_leadTime				= leadTime;
		_duedateAttributeID		= stageDueDateAttributeID;
		_duedateAttributeName 	= stageDueDateAttributeName;
		_duedateOffset			= stageDueDateOffset;
		_condApprovalAllowed 	= condApprovalAllowed;
		_uponrejection 			= uponrejection;
		_requireReviewState		= requirereviewstate;
		_inheritPreviousApprovals = inheritPreviousApprovals;

		/** set approvers */
		if (approvers != null)
			_approvers = approvers;
	}


	/**
	 * Sets the due date for this Approval Stage.
	 * @param dueDate Timestamp for the due date. May be null!
	 */
	public void setDueDate(Timestamp dueDate) 
	{
			_dueDate = dueDate;
			_Modified = true;
	}

	public void setCounter(int counter) 
	{
			_counter = counter;
			_Modified = true;
	}

	/** 
	 * Method that set the Approval Rule ID for this object
	 * @param appRuleID	Id for the Approval Rule containing this Stage
	 */
	public void setAppRuleID(String appRuleID){
		_approvalRuleID = appRuleID;
		_Modified 		= true;		
	}
	

	

	/**
	 * Copies into the existing vector, so references handed out by approvers() stay valid; a null
	 * argument makes addAll throw.
	 */
	public void setApprovers(Vector<ComplexStageApprover> approvers) {
		_approvers.clear();
		_approvers.addAll(approvers);
		_Modified = true;	
	}

	public void addApprover(ComplexStageApprover approver) {
		_approvers.add(approver);
		_Modified = true;
	}


	/**
	 * Only ONE_OF_GROUP and ONE_OF_ROLE count here; a WHOLE_GROUP approver alone gives false.
	 */
	public boolean hasGroupApproval() {
		if (_approvers != null) 
			for (int i = 0; i < _approvers.size(); i++) {
				ComplexStageApprover	approver = _approvers.elementAt(i);
				if (approver.approverType() == ComplexStageApprover.ONE_OF_GROUP || approver.approverType() == ComplexStageApprover.ONE_OF_ROLE)
					return true;
			}
		return false;
	}
	
	/**
	 * Matching ignores case. With isUser false, any non-user approver whose group ID matches
	 * counts, whatever its group or role type.
	 */
	/**
	 * Whether the submitted approval comes from an active approver of this stage: a group approval
	 * from the approver's group, a user approval from the approver's user or, for a forwarded
	 * approver, through that forward.
	 */
	public boolean isApprovalPartOfThisStage(PageListUserApproval submittedApproval) {
		if (_approvers == null)
			return false;
		for (ComplexStageApprover approver : _approvers) {
			if (!approver.isActive())
				continue;
			if (IdGenerator.isIDFormat(submittedApproval.getGroupID())) {
				if (submittedApproval.getGroupID().equalsIgnoreCase(approver.approverGroupID()))
					return true;
			}
			else if (approver.isUserForwardedApprover(submittedApproval.getUserID())) {
				if (Objects.equals(approver.getForwardedObjectID(), submittedApproval.getForwardedApprovalID()))
					return true;
			}
			else if (Objects.equals(submittedApproval.getUserID(), approver.approverUserID()))
				return true;
		}
		return false;
	}

	public boolean	isApprover(String originalApproverID, boolean isUser) {
		if (_approvers != null) 
			for (int i = 0; i < _approvers.size(); i++) {
				ComplexStageApprover	approver = _approvers.elementAt(i);
				int type = approver.approverType();
				if (isUser) {
					if (type == ComplexStageApprover.USER &&  
							(originalApproverID.equalsIgnoreCase(approver.approverUserID())))return true;
				}
				else {
					if (type != ComplexStageApprover.USER &&  
							(originalApproverID.equalsIgnoreCase(approver.approverGroupID())))return true;
				}
			}
		return false;
	}
	
	public void setUponRejection(int value) {
		if (_uponrejection != value) {
			_uponrejection = value;
			_Modified = true;
		}
	}

	public void setRequireReviewState(int value) {
		if (_requireReviewState != value) {
			_requireReviewState = value;
			_Modified = true;
		}	
	}

	public void setApprovalCycleState(short value) {
		if (_approvalCycleState != value) {
			_approvalCycleState = value;
			_Modified = true;
		}
	}

	public void setInheritPreviousApprovals(boolean value) {
		if (_inheritPreviousApprovals != value) {
			_inheritPreviousApprovals = value;
			_Modified = true;
		}		
	}

	/** replaces approvers expanded from a group or role by their original approver, adding each original approver only once */
	public void	deExpandApprovers() {
		if (_approvers != null) {
			Vector<ComplexStageApprover> _deExpandedApprovers = new Vector<ComplexStageApprover>();
			for (ComplexStageApprover approver : _approvers) {
				if (approver.isUserExpanded()) {
					ComplexStageApprover deExpandedUser = approver.getOriginalApprover();
					boolean alreadyExistingApprover = false;
					for (ComplexStageApprover expandedApprover : _deExpandedApprovers) {
						// Duplicates are detected by original group ID only. Example: two users
						// expanded from group G yield a single G approver.
						if (IdGenerator.equals(expandedApprover.approverGroupID(), deExpandedUser.approverGroupID())) {
							alreadyExistingApprover = true;
						}
					}
					if (!alreadyExistingApprover) 
						_deExpandedApprovers.add(deExpandedUser);
				}
				else
					_deExpandedApprovers.add(approver);
					
			}
			_approvers.clear();
			_approvers.addAll(_deExpandedApprovers);
		}
		
		
	}
	
	////////// Interface methods to access this object's variables
	
	public String approvalRuleID(){
		return _approvalRuleID;
	}
	
	

	public String name() {
		return _name;
	}
	
	public int counter() {
		return _counter;
	}

	public Timestamp dueDate(){
		return _dueDate;
	}
	
	public long leadTime(){
		return _leadTime;
	}
	
	public void setLeadTime(long l){
		if (_leadTime != l) {
			_leadTime = l;
			_Modified = true;
		}

	}
	
	public String getDueDateAttributeID() {
		return _duedateAttributeID;
	}
	public String getDueDateAttributeName() {
		return _duedateAttributeName;
	}
	public void setDueDateAttributeID(String attrID) {
		// Objects.equals lets null compare against null, so setting the same value, null included,
		// is not a modification.
		if(!Objects.equals(_duedateAttributeID, attrID)) {
			_duedateAttributeID = attrID;
			_Modified = true;
			// Clearing the attribute also resets the offset, since an offset has no meaning
			// without an attribute to apply it to.
			if(!StringUtils.checkForValue(attrID)) {
				_duedateOffset = 0L;
			}
		}
	}
	public long getDueDateOffset() {
		return _duedateOffset;
	}
	public void setDueDateOffset(long dueDateOffset) {
		if (_duedateOffset != dueDateOffset) {
			_duedateOffset = dueDateOffset;
			_Modified = true;
		}
	}
	
	/**
	 * Method used to get the flag that tells whether this stage allows or not for
	 * conditioned approval
	 * @return condApprovalAllowed false if Condition Approval is not allowed; true otherwise
	 */
	public boolean isCondApprovalAllowed() {
		return _condApprovalAllowed;
	}
	/**
	 * Method used to set the flag that tells whether this stage allows or not for
	 * conditioned approval
	 * @param condApprovalAllowed False when Condition Approval is not allowed
	 */
	public void setCondApprovalAllowed(boolean condApprovalAllowed) {
		_condApprovalAllowed = condApprovalAllowed;
	}

	/** Whether approvals of this stage may be forwarded through a link. */
	public boolean isFwdApprovalLinkAllowed() {
		return _fwdApprovalLinkAllowed;
	}

	public void setFwdApprovalLinkAllowed(boolean fwdApprovalLinkAllowed) {
		_fwdApprovalLinkAllowed = fwdApprovalLinkAllowed;
	}

	/**
	 * Method used to get the actions to be performed in case of rejection
	 * @return 0 = Reject stops the approval process after the Approval Stage being rejected; 
	 * 1 = Reject stops the approval process immediately; 
	 * 2 = Reject does not stop the approval process
	 */
	public int uponrejection() {
		return _uponrejection;
	}
	
	/**
	 * Method used to get the state of the require review, before the approval for the current stage can be performed
	 * @return 0 = No review required, 1 = Any review, 2 = Current review
	 */
	public int getRequireReviewState() {
		return _requireReviewState;
	}
	
	public short getApprovalCycleState() {
		return _approvalCycleState;
	}

	/**
	 * Method used to get the Vector of Approvers able to perform the approval for the current stage.
	 * @return approvers The Vector of all the approvers enabled to perform the current stage approval
	 */
	public Vector<ComplexStageApprover> approvers(){
		return _approvers;
	}	

	public String condApprovalAllowedString() {

		if (_condApprovalAllowed)
			return "true";
		else 
			return "false";
	}
	
	/** whether this Approval Stage reuses the Approvals taken in the previous stage */
	public boolean	getInheritPreviousApprovals() {
		return _inheritPreviousApprovals;
	}

	/**
	 * Codes outside UponRejectionValues fall back to the stop-after-stage name, matching the
	 * default of 0.
	 */
	public String	uponRejectionString() {
		if (_uponrejection == UponRejectionValues.REJECTSTOPAFTERSTAGE)
			return UponRejectionStrings.REJECTSTOPAFTERSTAGE;
		else if (_uponrejection == UponRejectionValues.REJECTCONTINUE)
			return UponRejectionStrings.REJECTCONTINUE;	
		else if (_uponrejection == UponRejectionValues.REJECTSTOPSIMM)
			return UponRejectionStrings.REJECTSTOPSIMM;
		else 
			return UponRejectionStrings.REJECTSTOPAFTERSTAGE;
	}
	
	/**
	 * Codes outside RequireReviewStateValues are reported as "no review required".
	 */
	public String	requireReviewStateString() {
		if (_requireReviewState == RequireReviewStateValues.ANY)
			return RequireReviewStateStrings.ANY;
		else if (_requireReviewState == RequireReviewStateValues.CURRENT)
			return RequireReviewStateStrings.CURRENT;
		else
			return RequireReviewStateStrings.NO;
	}
	
	public String 	getWorkflowTaskID() {
		return _workflowTaskID;
	}
	
	public void setWorkflowTaskID(String newWorkflowId) {
		_workflowTaskID = newWorkflowId;
		_Modified = true;
	}
	
	/** update helpers */
	public void removeApprover(ComplexStageApprover approver) {
		if (_approvers == null) return;
		for (int i = _approvers.size()-1; i >= 0; i--)
			if ((_approvers.elementAt(i)).equals(approver)) {
				_approvers.remove(i);
				_Modified = true;
			}
	}

	/**
	 * A null set removes every non-user approver of the group; otherwise only those whose original
	 * approver ID is in ID format and in the set.
	 */
	public void removeApproverByGroupID(String groupID, Set<String> originaApproverIDs) {
		if (_approvers == null) return;
		
		for (int i = _approvers.size()-1; i >= 0; i--) {
			ComplexStageApprover approver = _approvers.elementAt(i);
			if (!approver.isUserApprover() && 
					approver.approverGroupID().equals(groupID) &&
					 (originaApproverIDs == null || 
						 (IdGenerator.isIDFormat(approver.originalApproverID()) && originaApproverIDs.contains(approver.originalApproverID()))
					)			
			   ) {
				_approvers.remove(i);
				_Modified = true;
			}
		}
	}

	/**
	 * The map is keyed by the approver's original group ID, or null when that is not in ID format.
	 * A null map removes every approver with this user ID.
	 */
	public void removeApproverByUserID(String userID, Map<String, Set<String>> originaApproverIDsMap) {
		if (_approvers == null) return;
		
		for (int i = _approvers.size()-1; i >= 0; i--) {
			ComplexStageApprover approver = _approvers.elementAt(i);
			if (approver.isUserApprover() && 
					approver.approverUserID().equals(userID)) {
				String 	originalGroupID = IdGenerator.isIDFormat(approver.originalApproverGroupID()) ? approver.originalApproverGroupID() : null;
				Set<String> originalRoleIDs = originaApproverIDsMap == null ? null : originaApproverIDsMap.get(originalGroupID);
				if (originaApproverIDsMap == null ||
						(
								IdGenerator.isIDFormat(approver.originalApproverID()) && 
								originalRoleIDs != null && 
								originalRoleIDs.contains(approver.originalApproverID())
						 )
						){
					_approvers.remove(i);
					_Modified = true;
				}
			}
		}
	}

	/**
	 * The probe objects are built like new approvers, so matching goes through equals and includes
	 * the original approver fields.
	 */
	public void replaceApproverInStage(String oldApprover, boolean oldApproverIsGroup, String newApprover, boolean newApproverIsGroup) {
		if (_approvers != null) {
			ComplexStageApprover orgApproverObj = new ComplexStageApprover();
			ComplexStageApprover orgApproverAllOfObj = new ComplexStageApprover();
			if (oldApproverIsGroup) {
				orgApproverObj.initialize(null, null, oldApprover, ComplexStageApprover.ONE_OF_GROUP);
				orgApproverAllOfObj.initialize(null, null, oldApprover, ComplexStageApprover.WHOLE_GROUP);
			}
			else {
				orgApproverObj.initialize(null, oldApprover, null, ComplexStageApprover.USER);
			}
			for (int i = 0; i < _approvers.size(); i++) {
				ComplexStageApprover	approver = _approvers.elementAt(i);
				// A matched group approver keeps its own type (ONE_OF_GROUP or WHOLE_GROUP); when
				// the old approver was a user, a group replacement gets ONE_OF_GROUP.
				int type = oldApproverIsGroup ? approver.approverType() : ComplexStageApprover.ONE_OF_GROUP;
				if (approver.equals(orgApproverObj) || approver.equals(orgApproverAllOfObj)) {
					if (newApproverIsGroup) {
						approver.setGroupID(newApprover, type);
						approver.setOriginalApprover(newApprover, null, type);
					}
					else {
						approver.setUserID(newApprover);
						approver.setOriginalApprover(null, null, ComplexStageApprover.USER);
					}
						_Modified = true;
				}
			}
		}
	}
	
	
	  /**
	   * A due date is returned only for exactly one stage; null or several stages give null.
	   */
	  public static Timestamp getDueDate(Vector<ComplexApprovalStage> stages) {
	    if ((stages != null) && (stages.size() == 1)) {
	      ComplexApprovalStage stage = stages.get(0);
	      return stage.dueDate();
	    }
	    return null;
	  }
}
