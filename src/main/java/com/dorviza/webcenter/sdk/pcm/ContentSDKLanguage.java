package com.dorviza.webcenter.sdk.pcm;

import java.util.Objects;

/**
 * The text of one language of a content SDK entry: the language code, the text, and whether the
 * language is a master language (null: as the project's languages say).
 */
public class ContentSDKLanguage {

	private String langCode;
	private String textData;
	private Boolean isMaster;

	public String getLangCode() {
		return this.langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getTextData() {
		return this.textData;
	}

	public void setTextData(String textData) {
		this.textData = textData;
	}

	public Boolean isMaster() {
		return this.isMaster;
	}

	public void setIsMaster(Boolean isMaster) {
		this.isMaster = isMaster;
	}

	/** One text a language: an entry is known by its language code. */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.langCode);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ContentSDKLanguage other && Objects.equals(this.langCode, other.langCode);
	}
}
