package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.HistoryRecord;

/**
 * A history record view that knows the type of its record and whether the record was read from
 * the archive; operator, delegator and record are those of HistoryRecordView.
 */
public abstract class AHistoryRecordView<T extends HistoryRecord> extends HistoryRecordView {
	private static final long serialVersionUID = -2965531288550840982L;

	private boolean archived = false;

	@Override
	@SuppressWarnings("unchecked")
	public T getHistory() {
		return (T) history;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

}
