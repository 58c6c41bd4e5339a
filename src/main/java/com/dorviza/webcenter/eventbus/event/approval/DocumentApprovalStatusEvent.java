/*
 * Abstract document approval event that adds an approval status to the version info, document and
 * mail approval event kept by DocumentApprovalEvent. Subclasses supply the access ID.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DocumentApprovalStatusEvent extends DocumentApprovalEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private ApprovalStatus appStatus;

	public DocumentApprovalStatusEvent(AppContext ac, Operator op,
			String projectID, String accessID, DocVersionApprovalInfo dvai,
			Document document, ApprovalEvent appEvent, ApprovalStatus appStatus) {
		// All shared fields are set by the parent first. appStatus is the only state this level
		// adds, and it is stored as given rather than derived from dvai.
		super(ac, op, projectID, accessID, dvai, document, appEvent);
		this.appStatus = appStatus;
	}

	public ApprovalStatus getAppStatus() {
		return appStatus;
	}
}
