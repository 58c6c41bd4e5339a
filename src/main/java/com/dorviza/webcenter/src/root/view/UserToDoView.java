/*
 * Holds one entry of a user's to-do list, together with the document, version, author, approver,
 * project, group and due date read for it, as flat fields that setters fill and getters return
 * unchanged. The to-do record and the approver identity list start as empty objects, the users and
 * document start null, and the text fields start empty. getApproverName is the one derived value:
 * it picks the approver's name, or falls back to the group name.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserToDo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * An approval on a user's to-do list: the to-do with the document version, project and group it
 * concerns, as the my-work lists show it.
 */
public class UserToDoView implements Serializable {

	protected UserToDo _Todo = new UserToDo();
	protected String _DocID = "";
	protected String _DocVersionID = "";
	protected String _DocName = "";
	protected String _DocDescription = "";
	protected String _DocThumbnail = "";
	protected String _DocTypeID = "";
	protected String _Description = "";
	protected short _DocVersionCounter = 0;
	protected short _DocRevisionCounter = 0;
	protected boolean _Has3DView = false;
	protected String _AuthorID = "";
	protected User _AuthorUser = null;
	/**
	 * Author and approver users start null. getApproverName tests the approver for null, but
	 * callers of getAuthorUser must do their own check.
	 */
	protected User _ApproverUser = null;
	protected String _ProjectID = "";
	protected String _ProjectName = "";
	protected String _ProjectStatusID = "";
	protected String _GroupID = "";
	protected String _GroupName = "";
	protected String _StageApproverID = "";
	protected Timestamp _DueDate = null;
	protected boolean _CondApprovalAllowed = false;
	protected String _ThumbnailUrl = "";
	/**
	 * Starts as an empty vector, not null. setApproverIdentities replaces the vector itself rather
	 * than adding to it.
	 */
	protected Vector<String[]> _ApproverIdentities = new Vector<String[]>();
	protected Document _Document = null;
	/**
	 * Held as text starting at "0"; compare it as a string, because getGroupIsRoleFlag returns it
	 * unchanged.
	 */
	protected String _IsGroupRole = "0";
	/**
	 * Starts true, so an entry counts as allowed unless setIsCurUserAllowedAccess(false) is
	 * called.
	 */
	protected boolean _IsCurUserAllowedAccess = true;

	public UserToDoView() {
	}

	public UserToDo getTodo() {
		return _Todo;
	}

	public void setTodo(UserToDo value) {
		_Todo = value;
	}

	public String getDocID() {
		return _DocID;
	}

	public void setDocID(String value) {
		_DocID = value;
	}

	public String getDocVersionID() {
		return _DocVersionID;
	}

	public void setDocVersionID(String value) {
		_DocVersionID = value;
	}

	public String getDocName() {
		return _DocName;
	}

	public void setDocName(String value) {
		_DocName = value;
	}

	public void setDocDescription(String value) {
		_DocDescription = value;
	}

	public void setDocThumbnail(String value) {
		_DocThumbnail = value;
	}

	public String getDocTypeID() {
		return _DocTypeID;
	}

	public void setDocTypeID(String value) {
		_DocTypeID = value;
	}

	public void setDescription(String value) {
		_Description = value;
	}

	public short getDocVersionCounter() {
		return _DocVersionCounter;
	}

	public void setDocVersionCounter(short value) {
		_DocVersionCounter = value;
	}

	public short getDocRevisionCounter() {
		return _DocRevisionCounter;
	}

	public void setDocRevisionCounter(short value) {
		_DocRevisionCounter = value;
	}

	public void setHas3DView(boolean value) {
		_Has3DView = value;
	}

	public String getAuthorID() {
		return _AuthorID;
	}

	public void setAuthorID(String value) {
		_AuthorID = value;
	}

	public User getAuthorUser() {
		return _AuthorUser;
	}

	public void setAuthorUser(User value) {
		_AuthorUser = value;
	}

	public User getApproverUser() {
		return _ApproverUser;
	}

	public void setApproverUser(User value) {
		_ApproverUser = value;
	}

	/**
	 * Returns the value stored by setProjectID.
	 */
	public String getProjecID() {
		return _ProjectID;
	}

	public void setProjectID(String value) {
		_ProjectID = value;
	}

	public String getProjectName() {
		return _ProjectName;
	}

	public void setProjectName(String value) {
		_ProjectName = value;
	}

	public void setProjectStatusID(String value) {
		_ProjectStatusID = value;
	}

	public String getGroupID() {
		return _GroupID;
	}

	public void setGroupID(String value) {
		_GroupID = value;
	}

	public String getGroupName() {
		return _GroupName;
	}

	public void setGroupName(String value) {
		_GroupName = value;
	}

	public String getStageApproverID() {
		return _StageApproverID;
	}

	public void setStageApproverID(String value) {
		_StageApproverID = value;
	}

	public Timestamp getDueDate() {
		return _DueDate;
	}

	/**
	 * Stores the value that getDueDate returns; there is no setDueDate.
	 */
	public void setApprovalDueDate(Timestamp value) {
		_DueDate = value;
	}

	public boolean getCondApprovalAllowed() {
		return _CondApprovalAllowed;
	}

	public void setCondApprovalAllowed(boolean value) {
		_CondApprovalAllowed = value;
	}

	public String getThumbnailUrl() {
		return _ThumbnailUrl;
	}

	public void setThumbnailUrl(String value) {
		_ThumbnailUrl = value;
	}

	public Vector<String[]> getApproverIdentities() {
		return _ApproverIdentities;
	}

	public void setApproverIdentities(Vector<String[]> value) {
		_ApproverIdentities = value;
	}

	public void setDocument(Document document) {
		_Document = document;
	}

	/** "1" when the group is a role. */
	public String getGroupIsRoleFlag() {
		return _IsGroupRole;
	}

	public void setIsGroupRole(String value) {
		_IsGroupRole = value;
	}

	public void setIsCurUserAllowedAccess(boolean value) {
		_IsCurUserAllowedAccess = value;
	}

	/** The approving user's login name, else the name of the group or role. */
	public String getApproverName() {
		// Example: with an approver user set, its getName() result is returned even when a group
		// name is also set. With no approver and the group name "Reviewers", the result is
		// "Reviewers", and with neither set it is the empty string.
		if (_ApproverUser != null) {
			return _ApproverUser.getName();
		}
		return _GroupName;
	}
}
