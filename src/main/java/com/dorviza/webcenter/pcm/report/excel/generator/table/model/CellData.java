package com.dorviza.webcenter.pcm.report.excel.generator.table.model;

import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.shared.util.Pair;

/**
 * One cell of a table preview: how many columns it spans, how far it is indented, and the rich
 * text it shows with the direction of that text.
 */
public abstract class CellData {

	/** Direction of the text of a cell; MIXED when it shows both left-to-right and right-to-left text. */
	public enum TextDirection {
		LTR, RTL, MIXED
	}

	protected RowData parent;
	protected int colspan = 1;
	protected int indentation = 0;

	protected CellData(RowData parent) {
		this.parent = parent;
	}

	public int getColspan() {
		return colspan;
	}

	public int getIndentation() {
		return indentation;
	}

	/** The body to show and its direction; the direction is null when nothing is shown. */
	public abstract Pair<Body, TextDirection> getContent();
}
