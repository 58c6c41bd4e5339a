package com.dorviza.webcenter.sdk.pcm;

import com.dorviza.webcenter.textcontent.TextContentElement;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellAddress;

/**
 * One cell of a table content's layout sheet: its text and unit, or the keyword of the
 * referenced sheet row it looks up, how many columns it spans, its indentation, and the content
 * element made for it.
 */
public class TableLayoutEntry {

	private final CellAddress cellAddress;
	private int columnSpan = 1;
	private short indentation;
	private String value;
	private String unit;
	private boolean isRef;
	private String refSheetName;
	private String refKeyword;
	private TextContentElement element;

	public TableLayoutEntry(CellAddress cellAddress) {
		this.cellAddress = cellAddress;
	}

	public CellAddress getCellAddress() {
		return this.cellAddress;
	}

	public int getColumnSpan() {
		return this.columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	public short getIndentation() {
		return this.indentation;
	}

	/** The indentation of the cell's style, as the cell shows it. */
	public void setIndentation(short indentation, Cell cell) {
		this.indentation = indentation;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return this.unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isRef() {
		return this.isRef;
	}

	public void setIsRef(boolean isRef) {
		this.isRef = isRef;
	}

	public String getRefSheetName() {
		return this.refSheetName;
	}

	public void setRefSheetName(String refSheetName) {
		this.refSheetName = refSheetName;
	}

	public String getRefKeyword() {
		return this.refKeyword;
	}

	public void setRefKeyword(String refKeyword) {
		this.refKeyword = refKeyword;
	}

	public TextContentElement getElement() {
		return this.element;
	}

	public void setElement(TextContentElement element) {
		this.element = element;
	}
}
