package com.dorviza.wcr.qdsl.core.tables.data;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.enums.KeyAction;
import com.dorviza.wcr.qdsl.core.interfaces.ISiteIndex;

/** Defines how two columns are linked with each other. */
public class QLink {

	/** Indicates if this is a soft link. */
	private boolean softLink;

	/** Indicates if the keys will be checked at the end of the transaction. */
	private boolean delayedLink;

	/** The source column of this link. */
	private IColumn<?, ?> sourceColumn;

	/** The target column of this link. */
	private IColumn<?, ?> targetColumn;

	/** What action is needed when the record in the target column is deleted. */
	private KeyAction onDelete = KeyAction.NONE;

	/**
	 * True only when built through softLink(); hardLink() always sets false.
	 */
	public boolean isSoftLink() {
		return this.softLink;
	}

	public boolean isDelayedLink() {
		return this.delayedLink;
	}

	public IColumn<?, ?> sourceColumn() {

		return this.sourceColumn;
	}

	public IColumn<?, ?> targetColumn() {
		return this.targetColumn;
	}

	public KeyAction onDelete() {
		return this.onDelete;
	}

	public static Builder hardLink(IColumn<?, ?> sourceColumn, IColumn<?, ?> targetColumn) {
		return new Builder(sourceColumn, targetColumn, false);
	}

	/**
	 * The target is the id column of the site index table.
	 */
	public static Builder hardLink(IColumn<?, ?> sourceColumn, ISiteIndex siteIndexTable) {
		return new Builder(sourceColumn, siteIndexTable.getIdColumn(), false);
	}

	public static Builder softLink(IColumn<?, ?> sourceColumn, IColumn<?, ?> targetColumn) {
		return new Builder(sourceColumn, targetColumn, true);
	}

	public static Builder softLink(IColumn<?, ?> sourceColumn, ISiteIndex siteIndexTable) {
		return new Builder(sourceColumn, siteIndexTable.getIdColumn(), true);
	}

	public static class Builder {

		/**
		 * Unless set, onDelete stays KeyAction.NONE and the link is not delayed.
		 */
		QLink result = new QLink();

		public Builder(IColumn<?, ?> sourceColumn, IColumn<?, ?> targetColumn, boolean softLink) {
			result.sourceColumn = sourceColumn;
			result.targetColumn = targetColumn;
			result.softLink = softLink;
		}

		/**
		 * Overwrites the action; the last call wins.
		 */
		public Builder onDelete(KeyAction action) {
			result.onDelete = action;
			return this;
		}

		/**
		 * Cannot be undone; no builder method sets it back to false.
		 */
		public Builder delayed() {
			result.delayedLink = true;
			return this;
		}

		public QLink build() {
			return result;
		}
	}
}
