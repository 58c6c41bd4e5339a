package com.dorviza.webcenter.forwardaction;

import java.io.Serializable;

/**
 * What a forward is about: a viewer link to a document version, or the approval of that version
 * by a stage approver (its ID and approver type, ComplexStageApprover's codes), which the
 * forwarded users either replace or join.
 */
public class ForwardActionType implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ApproverOptionEnum {
		REPLACE_APPROVER, ADD_APPROVER
	}

	private final String docVersionID;
	private final String approverID;
	private final int approverType;
	private final ApproverOptionEnum approverOption;

	/**
	 * A viewer link to the document version.
	 */
	public ForwardActionType(String docVersionID) {
		this(docVersionID, null, 0, null);
	}

	/**
	 * The approval of the document version by the given stage approver.
	 */
	public ForwardActionType(String docVersionID, String approverID, int approverType, ApproverOptionEnum approverOption) {
		this.docVersionID = docVersionID;
		this.approverID = approverID;
		this.approverType = approverType;
		this.approverOption = approverOption;
	}

	public String getDocVersionID() {
		return docVersionID;
	}

	public String getApproverID() {
		return approverID;
	}

	public int getApproverType() {
		return approverType;
	}

	public ApproverOptionEnum getApproverOption() {
		return approverOption;
	}

	/**
	 * A forward that names no stage approver shares the document itself.
	 */
	public boolean isDocumentObject() {
		return approverID == null;
	}

	public boolean isForwardViewer() {
		return isDocumentObject();
	}
}
