/*
 * A serializable holder for one XLIFF file's languages and trans-units, which XliffParser fills
 * and GenerateXliff reads. A language is null when the file element lacks it, and GenerateXliff
 * then writes no such attribute.
 */
package com.dorviza.xliff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of one XLIFF file: its source and target language and its trans-units.
 */
public class XliffData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sourceLanguage;
	private String targetLanguage;
	/**
	 * Starts empty and is returned live, so units are added through the getter; the setter
	 * replaces the list itself.
	 */
	private List<TranslationUnit> translationUnitList = new ArrayList<TranslationUnit>();

	public String getSourceLanguage() {
		return sourceLanguage;
	}

	public void setSourceLanguage(String sourceLanguage) {
		this.sourceLanguage = sourceLanguage;
	}

	public String getTargetLanguage() {
		return targetLanguage;
	}

	public void setTargetLanguage(String targetLanguage) {
		this.targetLanguage = targetLanguage;
	}

	public List<TranslationUnit> getTranslationUnitList() {
		return translationUnitList;
	}

	public void setTranslationUnitList(List<TranslationUnit> translationUnitList) {
		this.translationUnitList = translationUnitList;
	}
}
