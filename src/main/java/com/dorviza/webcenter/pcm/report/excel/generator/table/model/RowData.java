package com.dorviza.webcenter.pcm.report.excel.generator.table.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * One row of a table preview: its cells by the column they start in.
 */
public class RowData {

	private final TableData parent;
	private final TreeMap<Integer, CellData> cells = new TreeMap<>();
	private int nextCol = 0;

	public RowData(TableData parent) {
		this.parent = parent;
	}

	public TableData getParent() {
		return parent;
	}

	/**
	 * Adds the next cell of the row; a null cell leaves one empty column. The next cell starts
	 * after the columns this one spans.
	 */
	public void addCellData(CellData cellData) {
		if (cellData != null) {
			cells.put(nextCol, cellData);
		}
		nextCol += cellData == null ? 1 : Math.max(1, cellData.getColspan());
	}

	/** The cell that starts in the given column, or null for an empty or spanned column. */
	public CellData getCellDataFor(int colNum) {
		return cells.get(colNum);
	}

	/** Number of columns the row fills, spans included. */
	public int getColCount() {
		return nextCol;
	}

	Map<Integer, CellData> getCells() {
		return cells;
	}
}
