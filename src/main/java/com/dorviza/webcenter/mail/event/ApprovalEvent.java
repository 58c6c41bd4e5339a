package com.dorviza.webcenter.mail.event;

import com.dorviza.webcenter.approval.UserApproverAssignment;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * One approval event on a document version stage, gathered in ApprovalEventProperties for the
 * notification mails, the event bus and the history. toString() is the "docVersionID_stageID"
 * key under which the mail handler treats equal events as one.
 */
public class ApprovalEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String docVersionID;
	private final String stageID;
	private final String pageRange;
	private final boolean withSignature;
	private final List<UserApproverAssignment> approvers = new ArrayList<UserApproverAssignment>();
	private Timestamp newDueDate;

	public ApprovalEvent(String docVersionID, String stageID) {
		this(docVersionID, stageID, null, false);
	}

	public ApprovalEvent(String docVersionID, String stageID, String pageRange, boolean withSignature) {
		this.docVersionID = docVersionID;
		this.stageID = stageID;
		this.pageRange = pageRange;
		this.withSignature = withSignature;
	}

	public String getDocVersionID() {
		return docVersionID;
	}

	public String getStageID() {
		return stageID;
	}

	public String getpageRange() {
		return pageRange;
	}

	public boolean isWithSignature() {
		return withSignature;
	}

	public List<UserApproverAssignment> getApprovers() {
		return approvers;
	}

	public void addApprover(UserApproverAssignment approver) {
		approvers.add(approver);
	}

	public Timestamp getNewDueDate() {
		return newDueDate;
	}

	public void setNewDueDate(Timestamp newDueDate) {
		this.newDueDate = newDueDate;
	}

	@Override
	public String toString() {
		return docVersionID + "_" + stageID;
	}
}
