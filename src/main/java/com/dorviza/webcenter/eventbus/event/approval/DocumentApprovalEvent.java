/*
 * Abstract base for approval events tied to one document version. It forwards the context,
 * operator, project ID and caller-supplied access ID to ProjectEvent. It keeps the approval info,
 * the document and the mail approval event, which watchers read through plain getters.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DocumentApprovalEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	protected DocVersionApprovalInfo dvai;
	@Mandatory
	protected Document document;
	@Mandatory
	protected ApprovalEvent appEvent;

	public DocumentApprovalEvent(AppContext ac, Operator op, String projectID,
			String accessID, DocVersionApprovalInfo dvai, Document document,
			ApprovalEvent appEvent) {
		super(ac, op, projectID, accessID);
		this.dvai = dvai;
		this.document = document;
		this.appEvent = appEvent;
	}

	public DocVersionApprovalInfo getDocVersionAppInfo() {
		return dvai;
	}

	public Document getDocument() {
		return document;
	}

	public ApprovalEvent getAppEvent() {
		return appEvent;
	}

	/**
	 * Derives the version ID from the approval info instead of storing it separately. The value
	 * therefore always reflects dvai, and the call throws a NullPointerException if dvai was null.
	 */
	@Override
	public String getDocVersionId() {
		return dvai.getDocVersionID();
	}

}
