package com.dorviza.webcenter.sdk.pcm;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a table content's layout sheet: its cells and the element type its cells get when
 * they name none.
 */
public class TableLayoutRow {

	private final int rowNumber;
	private String defaultElementType;
	private final List<TableLayoutEntry> tableLayoutEntries = new ArrayList<TableLayoutEntry>();

	public TableLayoutRow(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public int getRowNumber() {
		return this.rowNumber;
	}

	public String getDefaultElementType() {
		return this.defaultElementType;
	}

	public void setDefaultElementType(String defaultElementType) {
		this.defaultElementType = defaultElementType;
	}

	public List<TableLayoutEntry> getTableLayoutEntries() {
		return this.tableLayoutEntries;
	}

	public void addTableLayoutEntry(TableLayoutEntry entry) {
		this.tableLayoutEntries.add(entry);
	}

	/** The entry of the cell at this column and row, or null. */
	public TableLayoutEntry getEntryForCell(int column, int row) {
		for (TableLayoutEntry entry : this.tableLayoutEntries) {
			if (entry.getCellAddress().getColumn() == column && entry.getCellAddress().getRow() == row) {
				return entry;
			}
		}
		return null;
	}
}
