package com.dorviza.webcenter.pcm.rck.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of table rows: header, body or footer.
 */
public abstract class TableRowContainer extends RichContentContainer<TableRow> {

	private List<TableRow> children = new ArrayList<>();

	@Override
	public void append(RichContent child) {
		if (child instanceof TableRow) {
			child.setParent(this);
			children.add((TableRow) child);
		} else {
			// Content other than rows is passed up to the table.
			this.getParent().append(child);
		}
	}

	@Override
	public List<TableRow> getChildren() {
		return children;
	}

	public void removeRow(TableRow tableRow) {
		children.remove(tableRow);
	}

	/**
	 * The widest row, counting each cell by the columns it spans.
	 */
	public int getNumCols() {
		int maxCols = 0;
		for (TableRow row : children) {
			int cols = 0;
			for (TableCell cell : row.getChildren()) {
				cols += Math.max(1, cell.getColSpan());
			}
			maxCols = Math.max(maxCols, cols);
		}
		return maxCols;
	}
}
