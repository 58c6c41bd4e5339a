package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.root.User;

import jakarta.annotation.Nullable;

import java.io.Serializable;

public abstract class AHistoryRecordView<T extends HistoryRecord> implements Serializable {
	private static final long serialVersionUID = -2965531288550840982L;

	/**
	 * Starts non-null because clear() calls operator.clear() without a null check. Setting it to
	 * null makes clear() throw.
	 */
	protected User operator = new User();

	@Nullable
	protected User delegator = null;

	protected T history = null;

	private boolean archived = false;

	/**
	 * Empties the operator and history objects in place and keeps the references. Delegator and
	 * archived are left as they are.
	 */
	public void clear() {
		operator.clear();

		if (history != null) {
			history.clear();
		}
	}

	public T getHistory() {
		return history;
	}

	public void setHistory(T history) {
		this.history = history;
	}

	public User getOperator() {
		return operator;
	}

	public void setOperator(User operator) {
		this.operator = operator;
	}

	public void setDelegator(@Nullable User delegator) {
		this.delegator = delegator;
	}

	@Nullable
	public User getDelegator() {
		return delegator;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

}
