package com.dorviza.webcenter.audittrail.document;

import com.dorviza.webcenter.src.root.view.HistoryRecordView;

public class DocumentHistoryView extends HistoryRecordView {
	
	private static final long serialVersionUID = 1L;
	
	public DocumentHistoryView() {
		// getHistory casts history to DocumentHistory, so it must be set up as one here.
		history = new DocumentHistory();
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
