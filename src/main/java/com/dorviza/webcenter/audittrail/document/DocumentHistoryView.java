/*
 * Shows a project history record as a document history view: the constructors place a new
 * DocumentHistory in the inherited history field, the copying constructor fills it from a
 * ProjectHistory record, and getHistory returns it typed as DocumentHistory.
 */
package com.dorviza.webcenter.audittrail.document;

import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.view.AHistoryRecordView;

public class DocumentHistoryView extends AHistoryRecordView<DocumentHistory> {
	
	private static final long serialVersionUID = 1L;
	
	public DocumentHistoryView() {
		history = new DocumentHistory();
	}

	/** The view of a project history record on a document version (an archived one). */
	public DocumentHistoryView(ProjectHistory record) {
		// The no-argument constructor must run first so that getHistory has a DocumentHistory to
		// fill.
		this();
		DocumentHistory h = getHistory();
		h.setObjectID(record.getObjectID());
		h.setEventID(record.getEventID());
		h.setOperator(record.getOperator());
		h.setEventDate(record.getEventDate());
		h.setOldValue(record.getOldValue());
		h.setNewValue(record.getNewValue());
		h.setProjectID(record.getProjectID());
		h.setDocVersionID(record.getDocVersionID());
		h.setTaskID(record.getTaskID());
		h.setExtraInfo(record.getExtraInfo());
	}
	
	@Override
	public void clear() {
		super.clear();
	}

	@Override
	public DocumentHistory getHistory() {
		return (DocumentHistory) history;
	}
}
