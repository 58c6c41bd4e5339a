package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An approval to do for a user or group on a document version (table User_ToDo_List): who
 * approves, for which stage and project, and whether and when the approval was made or forwarded.
 */
public class UserToDo extends BaseObject implements Serializable {

	protected String _VersionID = "";
	protected String _UserID = "";
	protected String _GroupID = "";
	protected String _ApproverID = "";
	protected String _ApproverGroupID = "";
	protected String _StageApproverID = "";
	protected String _ProjectID = "";
	protected Timestamp _ApprovedDate = null;
	protected boolean _IsApprovalMade = false;
	protected String _ForwardApprovalID = "";
	protected ForwardAction _ForwardAction = null;

	public UserToDo() {
	}

	@Override
	public void clear() {
		super.clear();
		_VersionID = "";
		_UserID = "";
		_GroupID = "";
		_ApproverID = "";
		_ApproverGroupID = "";
		_StageApproverID = "";
		_ProjectID = "";
		_ApprovedDate = null;
		_IsApprovalMade = false;
		_ForwardApprovalID = "";
		_ForwardAction = null;
	}

	/** The distinct document version ids of the to-dos. */
	public static List<String> getDocVersionIDs(Collection<UserToDo> todos) {
		List<String> ids = new ArrayList<String>();
		for (UserToDo todo : todos) {
			addId(ids, todo.getVersionID());
		}
		return ids;
	}

	/** The distinct ids of the users the to-dos are assigned to. */
	public static List<String> getUserIDs(Collection<UserToDo> todos) {
		List<String> ids = new ArrayList<String>();
		for (UserToDo todo : todos) {
			addId(ids, todo.getUserID());
		}
		return ids;
	}

	/** The distinct ids of the groups and roles the to-dos are assigned to. */
	public static List<String> getGroupIDs(Collection<UserToDo> todos) {
		List<String> ids = new ArrayList<String>();
		for (UserToDo todo : todos) {
			addId(ids, todo.getGroupID());
		}
		return ids;
	}

	private static void addId(List<String> ids, String id) {
		if (IdGenerator.isIDFormat(id) && !ids.contains(id)) {
			ids.add(id);
		}
	}

	public String getVersionID() {
		return _VersionID;
	}

	public void setVersionID(String versionID) {
		_VersionID = versionID;
		_Modified = true;
	}

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String userID) {
		_UserID = userID;
		_Modified = true;
	}

	public String getGroupID() {
		return _GroupID;
	}

	public void setGroupID(String groupID) {
		_GroupID = groupID;
		_Modified = true;
	}

	public String getApproverID() {
		return _ApproverID;
	}

	public String getApproverGroupID() {
		return _ApproverGroupID;
	}

	/** The user who approved and the group or role through which. */
	public void setApproverID(String approverID, String approverGroupID) {
		_ApproverID = approverID;
		_ApproverGroupID = approverGroupID;
		_Modified = true;
	}

	public String getStageApproverID() {
		return _StageApproverID;
	}

	public void setStageApprovalID(String stageApproverID) {
		_StageApproverID = stageApproverID;
		_Modified = true;
	}

	public String getProjectID() {
		return _ProjectID;
	}

	public void setProjectID(String projectID) {
		_ProjectID = projectID;
		_Modified = true;
	}

	public Timestamp getApprovedDate() {
		return _ApprovedDate;
	}

	public void setApprovedDate(Timestamp approvedDate) {
		_ApprovedDate = approvedDate;
		_Modified = true;
	}

	public boolean isApprovalMade() {
		return _IsApprovalMade;
	}

	public void setIsApprovalMade(boolean made) {
		_IsApprovalMade = made;
		_Modified = true;
	}

	public String getForwardApprovalID() {
		return _ForwardApprovalID;
	}


	/** The forwarded approver row and, where it was joined in, its forward action. */
	public void setForwardApprovalID(String forwardApprovalID, ForwardAction forwardAction) {
		_ForwardApprovalID = forwardApprovalID;
		_ForwardAction = forwardAction;
		_Modified = true;
	}
}
