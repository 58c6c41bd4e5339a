/*
 * A serializable holder for one trans-unit, which XliffParser fills and GenerateXliff writes out.
 * The three attributes are plain strings, null when absent. Source and target are lists of XML
 * fragment parts that start empty.
 */
package com.dorviza.xliff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.dorviza.xliff.strict.Note;

/**
 * One XLIFF trans-unit. The source and target statements are XML fragments, written into and read
 * from the source and target elements as they stand.
 */
public class TranslationUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String translate;
	private String maxwidth;
	/**
	 * The getters return these live lists, so parts are added through them; the parser adds one
	 * part for each source or target element it meets.
	 */
	private List<String> sourceStatement = new ArrayList<String>();
	private List<String> targetStatement = new ArrayList<String>();
	/**
	 * There is no setter, so notes can only be added through the live list that getNotes returns.
	 */
	private List<Note> notes = new ArrayList<Note>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTranslate() {
		return translate;
	}

	public void setTranslate(String translate) {
		this.translate = translate;
	}

	public String getMaxwidth() {
		return maxwidth;
	}

	public void setMaxwidth(String maxwidth) {
		this.maxwidth = maxwidth;
	}

	public List<String> getSourceStatement() {
		return sourceStatement;
	}

	public void setSourceStatement(List<String> sourceStatement) {
		// A null or empty statement makes GenerateXliff leave that element out.
		this.sourceStatement = sourceStatement;
	}

	public List<String> getTargetStatement() {
		return targetStatement;
	}

	public void setTargetStatement(List<String> targetStatement) {
		this.targetStatement = targetStatement;
	}

	public List<Note> getNotes() {
		return notes;
	}
}
