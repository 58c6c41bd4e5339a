package com.dorviza.webcenter.audittrail.group;

import com.dorviza.webcenter.src.root.view.HistoryRecordView;

public class GroupManagementHistoryView extends HistoryRecordView {

	private static final long serialVersionUID = 1L;

	public GroupManagementHistoryView() {
		// getHistory casts history to GroupManagementHistory, so it must be set up as one here.
		history = new GroupManagementHistory();
	}

	@Override
	public GroupManagementHistory getHistory() {
		return (GroupManagementHistory) history;
	}
}
