package com.dorviza.webcenter.audittrail.system;

import com.dorviza.webcenter.src.root.view.HistoryRecordView;

public class SystemHistoryView extends HistoryRecordView {

	private static final long serialVersionUID = 1L;

	public SystemHistoryView() {
		// getHistory casts history to SystemHistory, so it must be set up as one here.
		history = new SystemHistory();
	}

	@Override
	public SystemHistory getHistory() {
		return (SystemHistory) history;
	}
}
