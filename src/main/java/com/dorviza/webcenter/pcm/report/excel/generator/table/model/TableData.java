/*
 * Holds what TableDataFactory builds: the rows in order, the languages used to read their cells by
 * ascending locale number, and a master language that may be null.
 */
package com.dorviza.webcenter.pcm.report.excel.generator.table.model;

import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A table preview: its rows, and the languages its cells show, by locale number.
 */
public class TableData {

	private final TreeMap<Integer, TextContentLanguage> localeMapping;
	private final TextContentLanguage masterLanguage;
	private final List<RowData> rowDatas = new ArrayList<>();

	public TableData(TreeMap<Integer, TextContentLanguage> localeMapping, TextContentLanguage masterLanguage) {
		this.localeMapping = localeMapping;
		this.masterLanguage = masterLanguage;
	}

	public TreeMap<Integer, TextContentLanguage> getLocaleMapping() {
		return localeMapping;
	}

	public TextContentLanguage getMasterLanguage() {
		return masterLanguage;
	}

	public List<RowData> getRowDatas() {
		return rowDatas;
	}

	/** The widest row's column count. */
	public int getMaxCols() {
		// Starts at zero, so a table without rows reports 0. Rows count their spans, so rows
		// filling 3 and 5 columns give 5.
		int max = 0;
		for (RowData rowData : rowDatas) {
			max = Math.max(max, rowData.getColCount());
		}
		return max;
	}
}
