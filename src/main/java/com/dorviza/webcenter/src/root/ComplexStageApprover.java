package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.forwardaction.ForwardAction;

import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.common.base.Strings;

import java.sql.Timestamp;
import java.util.Map;

/**
 * <code>ComplexStageApprover</code>.
 * 
 * The <code>ComplexStageApprover</code> object is used to keep in memory the Approver (i.e. a user or a group) with the respective right
 * to perform an approval in an Approval Stage. 
**/
public class ComplexStageApprover extends BaseObject {

	private static final long serialVersionUID = 1L;
	
	/** Arguments Configuration */
	public static final short	USER			= 0; // The approver is a single user
	public static final short 	ONE_OF_GROUP 	= 1; // Any one user of the group has to approve ("OR" relation)
	public static final short 	WHOLE_GROUP 	= 2; // All users of the group have to approve ("AND" relation)
	public static final short 	ONE_OF_ROLE 	= 3; // Any one user of the role has to approve ("OR" relation)




	/** Class members **/
	protected String	_approvalStageID 		= null; // mandatory; key to the Approval Stage this approver is part of
	protected String	_approverUserID 		= null; // the ID of the user who can approve the current stage
	protected String	_approverGroupID 		= null; // the ID of the group or role whose users can approve the current stage
	
	/** Class members (Non-Database columns) **/
	protected String	_originalApproverID		= null; // the ID of the group or role the approver was expanded from
	protected String	_originalApproverGroupID = null; // the ID of the group the approver was expanded from
	protected int		_originalApproverType	= 0;
	
	protected String	_approverName     		= null; // Optional dynamic field. the name of the approver
	protected boolean	_approverIsRole   		= false;
	protected int 		_approverType			= 0; // 0=USER: the approver is found under _approverUserID; 1=ONE_OF_GROUP, 2=WHOLE_GROUP or 3=ONE_OF_ROLE: the approver is found under _approverGroupID
	protected boolean	_active					= true;
	protected ForwardAction	_forwardAction		= null;
	
	
	/**
	 * ONE_OF_GROUP has a role-specific label; any type outside the four codes gives "<UNKNOWN>".
	 */
	public static String getHumanReadableApprovalType(int type, boolean isRole) {
		String approvalType = "<UNKNOWN>";
		if (type == ComplexStageApprover.USER)
			approvalType = "User";
		else if (type == ComplexStageApprover.ONE_OF_GROUP)
			approvalType = isRole ? "All of Role - One per Group" : "One of Group";
		else if (type == ComplexStageApprover.WHOLE_GROUP)
			approvalType = "All of " + (isRole ? "Role" : "Group");
		else if (type == ComplexStageApprover.ONE_OF_ROLE)
			approvalType = "One of Role";
		return approvalType;
		
	}
	
	@Override
	public void clear() {
		super.clear();
	}

	
	@SuppressWarnings("unused")
	public void initialize(String approvalStageID, String approverUserID, String approverGroupID, int type) {

		_approvalStageID 	= approvalStageID;
		_approverUserID 	= approverUserID;
		_approverGroupID 	= approverGroupID;
		_approverName     	= null;
		_approverIsRole   	= false;
		if (type == ComplexStageApprover.USER || type == ComplexStageApprover.ONE_OF_GROUP || type == ComplexStageApprover.WHOLE_GROUP || type == ComplexStageApprover.ONE_OF_ROLE)
			_approverType   = type;
		else
			_approverType   = ComplexStageApprover.USER; // default; if unrecognized, then user assumed
		
		// For group and role types the group is recorded as its own original approver, so
		// isUserExpanded() is true for such approvers. For USER the original fields are left as
		// they were.
		if (type == ComplexStageApprover.WHOLE_GROUP || type == ComplexStageApprover.ONE_OF_ROLE || type == ComplexStageApprover.ONE_OF_GROUP) {
			_originalApproverID		= approverGroupID;
			_originalApproverType = type;
		}
		_Modified = true;
	}

	
	/** As the four-argument form, and whether the approver is active (not forwarded away). */
	public void initialize(String approvalStageID, String approverUserID, String approverGroupID, int type, boolean active) {
		initialize(approvalStageID, approverUserID, approverGroupID, type);
		_active = active;
	}

	/** Copies the approver's fields, its forward included, into this one. */
	public void copy(ComplexStageApprover approver) {
		super.copy(approver);
		_approvalStageID = approver._approvalStageID;
		_approverUserID = approver._approverUserID;
		_approverGroupID = approver._approverGroupID;
		_originalApproverID = approver._originalApproverID;
		_originalApproverGroupID = approver._originalApproverGroupID;
		_originalApproverType = approver._originalApproverType;
		_approverName = approver._approverName;
		_approverIsRole = approver._approverIsRole;
		_approverType = approver._approverType;
		_active = approver._active;
		_forwardAction = approver._forwardAction;
	}

	/** False for an approver whose approval was forwarded to someone else. */
	public boolean isActive() {
		return _active;
	}

	public void setActive(boolean active) {
		if (_active != active) {
			_active = active;
			_Modified = true;
		}
	}

	/** The forward that made this approver, or null when the approval was not forwarded. */
	public ForwardAction getForwardedApproval() {
		return _forwardAction;
	}

	public boolean isForwardedApproval() {
		return _forwardAction != null;
	}

	public void setForwardAction(ForwardAction forwardAction) {
		_forwardAction = forwardAction;
	}

	/** The ID of the forward action, or null when the approval was not forwarded. The getters below give null too. */
	public String getForwardedObjectID() {
		return _forwardAction != null ? _forwardAction.getObjectID() : null;
	}

	/** The user the approval was forwarded to. */
	public String getForwardedApproverUserID() {
		return _forwardAction != null ? _forwardAction.getForwardTo() : null;
	}

	public String getForwardedByUserID() {
		return _forwardAction != null ? _forwardAction.getForwardBy() : null;
	}

	public String getForwardedByDelegateID() {
		return _forwardAction != null ? _forwardAction.getForwardByDelegate() : null;
	}

	public String getOriginalForwardActionID() {
		return _forwardAction != null ? _forwardAction.getOriginalForwardAction() : null;
	}

	public String getForwardComment() {
		return _forwardAction != null ? _forwardAction.getComment() : null;
	}

	public Timestamp getForwardedActiveUntil() {
		return _forwardAction != null ? _forwardAction.getActiveUntil() : null;
	}

	/** Whether this approver is a forward of the approval to the given user. */
	public boolean isUserForwardedApprover(String userID) {
		return _forwardAction != null && userID != null && userID.equals(getForwardedApproverUserID());
	}

	/** Whether the forward has an end date that has passed. */
	public boolean isForwardExpired() {
		Timestamp activeUntil = getForwardedActiveUntil();
		return activeUntil != null && activeUntil.before(new Timestamp(System.currentTimeMillis()));
	}

	@SuppressWarnings("unused")
	public void initialize(String approvalStageID, String approverUserID) {

		// Resets all original-approver fields, so the result is never reported as expanded.
		_approvalStageID 	= approvalStageID;
		_approverUserID 	= approverUserID;
		_approverGroupID 	= null;
		_originalApproverID	= null;
		_originalApproverGroupID = null;
		_originalApproverType = USER;
		
		_approverName     	= null;
		_approverIsRole   	= false;
		_approverType   	= ComplexStageApprover.USER;
		_Modified = true;
	}

	/** 
	 * Method that set the Approval Stage ID for this object
	 * @param appRuleID	Id for the Approval Stage containing this approver
	 */
	public void setAppStageID(String appRuleID){
		_approvalStageID = appRuleID;
		_Modified 		= true;		
	}
	
	/** 
	 * Name of the user in User name mode
	 * @param approverName name of the user as returned from WebCenter. Null is acceptable and cleans the name
	 */
	public void setUserApproverName(String approverName) {
		setApproverName(approverName, false);
	}
	
	/**
	 * Name of the group or role
	 * @param approverName name of the group or role as returned from WebCenter. Null is acceptable and cleans the name
	 */
	public void	setGroupApproverName(String approverName, boolean isRole) {
		setApproverName(approverName, isRole);
	}

	/**
	 * Names differing only in case are not replaced and do not mark a modification. The role flag
	 * is updated on every call, including calls with a null name.
	 */
	private void setApproverName(String approverName, boolean isRole) {
		if (approverName != null) {
			if (_approverName == null) {
				_approverName = approverName;
				_Modified = true;
			}
			else if (!_approverName.equalsIgnoreCase(approverName)) {
				_approverName = approverName;
				_Modified = true;
			}
		}
		else if (_approverName != null) {
			_approverName = null;
			_Modified = true;
		}
		if (_approverIsRole != isRole) {
			_approverIsRole = isRole;
			_Modified = true;
		}
 	}

	/**
	 * Switching to a user clears the group ID, so only one of the two IDs is set at a time.
	 */
	public void setUserID(String userID) {
		_approverUserID = userID;
		_approverGroupID = null;
		_approverType = ComplexStageApprover.USER;
		_Modified = true;
	}

	public void	setGroupID(String groupID, int type, boolean isRole) {

		_approverIsRole = isRole;
		setGroupID(groupID, type);
	}

	/**
	 * The type is stored without the range check that initialize applies.
	 */
	public void setGroupID(String groupID, int type) {

		_approverGroupID = groupID;
		_approverUserID = null;
		_approverType = type;
		_Modified = true;
	}
	
	/**
	 * Each part is compared and set on its own, so only the parts that change mark the object
	 * modified.
	 */
	public void setOriginalApprover(String originalApproverID, String originalApproverGroupID, int originalApproverType) {
		setOriginalApproverID(originalApproverID);
		setOriginalApproverGroupID(originalApproverGroupID);
		setOriginalApproverType(originalApproverType);
	}
	
	private void setOriginalApproverType(int originalType) {
		if (_originalApproverType != originalType) {
			_originalApproverType = originalType;
			_Modified = true;
		}
	}
	
	/**
	 * Only ID-format values are stored. A non-ID value clears a stored ID; a stored value that is
	 * not in ID format is left unchanged.
	 */
	private void setOriginalApproverID(String originalApproverID) {
		if (IdGenerator.isIDFormat(originalApproverID)) {
			if (!originalApproverID.equals(_originalApproverID) ) {
				_originalApproverID = originalApproverID;
				_Modified = true;
			}
		}
		else
			if (IdGenerator.isIDFormat(_originalApproverID)) {
				_originalApproverID = null;
				_Modified = true;
			}
	}

	private void setOriginalApproverGroupID(String originalApproverGroupID) {
		if (IdGenerator.isIDFormat(originalApproverGroupID)) {
			if (!originalApproverGroupID.equals(_originalApproverGroupID) ) {
				_originalApproverGroupID = originalApproverGroupID;
				_Modified = true;
			}
		}
		else
			if (IdGenerator.isIDFormat(_originalApproverGroupID)) {
				_originalApproverGroupID = null;
				_Modified = true;
			}
	}

	////////// Interface methods to access this object's variables
	
	public String approvalStageID() {
		return _approvalStageID;
	}
	
	public String approverUserID() {
		return _approverUserID;
	}
	public String approverGroupID() {
		return _approverGroupID;
	}

	
	public String approverName() {
		return _approverName;
	}
	

	public int approverType() {
		return _approverType;
	}



	public boolean approverIsRole() {
		return _approverIsRole;
	}
	
	public String originalApproverID() {
		return _originalApproverID;
	}
	
	public String originalApproverGroupID() {
		return _originalApproverGroupID;
	}
	
	/**
	 * Returns the group ID only when it is an ID and either there is no original ID or the
	 * original matches it, ignoring case. Otherwise it returns null, which makes the equality
	 * checks fail.
	 */
	private String getGroupIDToCompare() {
		if (IdGenerator.isIDFormat(_approverGroupID)) {
			if  (IdGenerator.isIDFormat(_originalApproverID)) {
				if  (_originalApproverID.equalsIgnoreCase(_approverGroupID)) 
					return _approverGroupID;
				else 
					return null;
			}	
			else
				return _approverGroupID;
		}
		else
			return null;
	}

	/**
	 * Any non-USER original type counts, including an approver created directly as a group or role
	 * through initialize.
	 */
	public boolean isUserExpanded() {		
		return _originalApproverType != ComplexStageApprover.USER;
	}
	
	/** returns a new approver built from the original approver of this one */
	public ComplexStageApprover getOriginalApprover() {
		ComplexStageApprover origApprover = new ComplexStageApprover();
		origApprover.initialize(_approvalStageID, null, _originalApproverID, _originalApproverType);
		return origApprover;
	}
	
	public int originalApproverType() {
		return _originalApproverType;
	}
	
	/** whether this approver is a single user */
	public boolean	isUserApprover() {
		if (_approverType == USER)
			return true;
		return false;
	}
	
	/**
	 * Two phases. First the approvers must share an origin: the same original ID, type and group,
	 * or else equal comparable group IDs. Then they must have the same type and the same user or
	 * group ID.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ComplexStageApprover) {
			ComplexStageApprover approver = (ComplexStageApprover) obj;
			if (!equalsOriginalApproval(approver.originalApproverID())) {
				String groupID = approver.getGroupIDToCompare();	
				String thisGroupID = getGroupIDToCompare();
				if (groupID == null || thisGroupID == null) return false;
				else if (!groupID.equals(thisGroupID)) return false;
			}
			else {
				if (approver.originalApproverType() != _originalApproverType)
					return false;
				if (!equalsOriginalApprovalGroup(approver.originalApproverGroupID()))
					return false;
			}
			int appType = approver.approverType();
			if (_approverType == appType) {
				// USER compares user IDs; every group or role type compares group IDs.
				if (_approverType == USER) {
					if (_approverUserID != null)
						if (_approverUserID.equals(approver.approverUserID()))
							return true;
				}
				else {
					if (_approverGroupID != null)
						if (_approverGroupID.equals(approver.approverGroupID()))
							return true;
				}
			}
		}
		return false;
	}
	
	public boolean equalsApprovalGroup(String approverGroupID) {
		if (IdGenerator.isIDFormat(_approverGroupID)) {
			return _approverGroupID.equals(approverGroupID);
		}
		else {
			// Values not in ID format count as equal only when both are null or empty. The same
			// rule applies in the two methods below.
			return Strings.isNullOrEmpty(approverGroupID) && Strings.isNullOrEmpty(_approverGroupID);
		}
	}

	public boolean equalsOriginalApproval(String originalApproverID) {
		if (IdGenerator.isIDFormat(_originalApproverID)) {
			return _originalApproverID.equals(originalApproverID);
		}
		else {
			return Strings.isNullOrEmpty(originalApproverID) && Strings.isNullOrEmpty(_originalApproverID);
		}
	}

	public boolean equalsOriginalApprovalGroup(String originalApproverGroupID) {
		if (IdGenerator.isIDFormat(_originalApproverGroupID)) {
			return _originalApproverGroupID.equals(originalApproverGroupID);
		}
		else {
			return Strings.isNullOrEmpty(originalApproverGroupID) && Strings.isNullOrEmpty(_originalApproverGroupID);
		}
	}

	/**
	 * Compares only the current type and ID, ignoring where the approver was expanded from.
	 */
	public boolean equals(String id, int appType) {
		if (_approverType == appType) {
			if (_approverType == ComplexStageApprover.USER) {
				if (_approverUserID != null)
					if (_approverUserID.equals(id)) return true;
			}
			else {
				if (_approverGroupID != null)
					if (_approverGroupID.equals(id)) return true;
			}
		}
		return false;
	}

	public boolean equals(PageListUserApproval userApproval) {
		if (!equalsOriginalApproval(userApproval.getApprovalIdentity())) {
			String groupID = userApproval.getGroupIDToCompare();	
			String thisGroupID = getGroupIDToCompare();
			if (groupID == null || thisGroupID == null) return false;
			else if (!groupID.equals(thisGroupID)) return false;
		}
		else {
			if (!equalsOriginalApprovalGroup(userApproval.getApprovalIdentityGroup()))
				return false;
		}
		
		// A group ID in ID format on the approval means a group approval; otherwise it is matched
		// on the user ID.
		if (IdGenerator.isIDFormat(userApproval.getGroupID())) {
			return equalsApprovalGroup(userApproval.getGroupID());
		}
		else {
			return (_approverUserID != null && _approverUserID.equals(userApproval.getUserID()));
		}
	}
	
	public User getAssignedUser(Map<String,User > usersById) {
		return usersById.get(approverUserID());
	}

	/** The user who holds the approval: the forwarded-to user of a forwarded approval, else the assigned user. */
	public User getRealAssignedUser(Map<String, User> usersById) {
		return _forwardAction != null ? usersById.get(getForwardedApproverUserID()) : getAssignedUser(usersById);
	}

	public User getForwardedByUser(Map<String, User> usersById) {
		return _forwardAction != null ? usersById.get(getForwardedByUserID()) : null;
	}

	public User getForwardedByDelegate(Map<String, User> usersById) {
		return _forwardAction != null ? usersById.get(getForwardedByDelegateID()) : null;
	}
	
	/**
	 * Prefers the original approver if it is a group. If it is a role, it falls back to the
	 * original group and then the current group ID, returning the first that is a group rather
	 * than a role. An unknown original approver gives null at once.
	 */
	public Group getAssignedGroup(Map<String, Group > groupsById) {
		
		Group groupOrRole = groupsById.get(originalApproverID());
		
		if (groupOrRole != null) {
			if (!groupOrRole.isRole())  {
				return groupOrRole;
			}
			else {
				groupOrRole = groupsById.get(originalApproverGroupID());
				if (groupOrRole != null && !groupOrRole.isRole())  {
					return groupOrRole;
				}
				else {
					groupOrRole = groupsById.get(approverGroupID());
					if (groupOrRole != null && !groupOrRole.isRole())  {
						return groupOrRole;
					}
					else
						return null;
				}
			}
		}
		else 
			return null;
		
	}
	
	/**
	 * Only the original approver is considered; a group there, or an unknown ID, gives null.
	 */
	public Group getAssignedRole(Map<String, Group > groupsById) {
		
		Group groupOrRole = groupsById.get(originalApproverID());
		
		if (groupOrRole != null) {
			if (groupOrRole.isRole())  {
				return groupOrRole;
			}
			else {
				return null;
			}
		}
		else 
			return null;
	}	
	
}
