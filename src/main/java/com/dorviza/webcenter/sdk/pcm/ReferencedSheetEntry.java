package com.dorviza.webcenter.sdk.pcm;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a sheet that table cells look up (VLOOKUP) by its keyword: its master text and its
 * translations, by language.
 */
public class ReferencedSheetEntry {

	private final String refKeyword;
	private ContentSDKLanguage master;
	private final List<ContentSDKLanguage> translations = new ArrayList<ContentSDKLanguage>();

	public ReferencedSheetEntry(String refKeyword) {
		this.refKeyword = refKeyword;
	}

	public String getRefKeyword() {
		return this.refKeyword;
	}

	public ContentSDKLanguage getMaster() {
		return this.master;
	}

	public void setMaster(String languageCode, String value) {
		this.master = language(languageCode, value, true);
	}

	public void addTranslations(String languageCode, String value) {
		this.translations.add(language(languageCode, value, false));
	}

	/** The master first (when set), then the translations in the order they were added. */
	public List<ContentSDKLanguage> getAllLanguages() {
		List<ContentSDKLanguage> languages = new ArrayList<ContentSDKLanguage>();
		if (this.master != null) {
			languages.add(this.master);
		}
		languages.addAll(this.translations);
		return languages;
	}

	private static ContentSDKLanguage language(String languageCode, String value, boolean isMaster) {
		ContentSDKLanguage language = new ContentSDKLanguage();
		language.setLangCode(languageCode);
		language.setTextData(value);
		language.setIsMaster(isMaster);
		return language;
	}
}
