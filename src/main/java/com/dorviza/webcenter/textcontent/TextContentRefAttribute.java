package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

/**
 * String fields start as "" rather than null, and instanceSequence starts at 1. textType and
 * contentUpdated start as null. The setters store whatever they get, null included, so the empty
 * defaults only hold until a setter is called.
 */
public class TextContentRefAttribute extends BaseObject implements Serializable {
	/**
	 * Serialized instances only read back while this value and the field layout stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** Instance sequence of the text content element. */
	protected BigInteger instanceSequence = BigInteger.valueOf(1l);
	/** Text element type */
	protected String elementType = "";
	/** Text content of the element */
	protected String content = "";
	/** The language code of the text content. */
	protected String languageCode = "";
	/** The locale id of the text content. */
	protected String localeId = "";
	/** The text type assigned to the text element. */
	protected ContentTextType textType;
	/** Document ID where the element is stored */
	protected String docID = "";
	/** Revision in which the element is stored */
	protected String docVersionID = "";
	/** The timestamp when the content was updated */
	protected Date contentUpdated = null;
	/** Status of the element */
	protected String elementStatus = "";
	
	public String getElementType() {
		return this.elementType;
	}
	public void setElementType(String sourceField) {
		this.elementType = sourceField;
	}
	public String getContent() {
		return this.content;
	}
	public void setContent(String textContent) {
		this.content = textContent;
	}
	public BigInteger getInstanceSequence() {
		return this.instanceSequence;
	}
	public void setInstanceSequence(BigInteger instanceSequence) {
		this.instanceSequence = instanceSequence;
	}
	public String getLanguageCode() {
		return this.languageCode;
	}
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	public String getLocaleId() {
		return this.localeId;
	}
	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}
	public ContentTextType getTextType() {
		return this.textType;
	}
	public void setTextType(ContentTextType contentTextType) {
		this.textType = contentTextType;
	}
	public String getDocID() {
		return this.docID;
	}
	public void setDocID(String docID) {
		this.docID = docID;
	}
	public String getDocVersionID() {
		return this.docVersionID;
	}
	public void setDocVersionID(String docVersionID) {
		this.docVersionID = docVersionID;
	}
	/**
	 * Returns the stored Date itself, so changes the caller makes to it show up in this object.
	 */
	public Date getContentUpdated() {
		return this.contentUpdated;
	}
	/**
	 * Stores the caller's Date reference, so later changes to that Date change this value too.
	 */
	public void setContentUpdated(Date contentUpdated) {
		this.contentUpdated = contentUpdated;
	}
	public String getElementStatus() {
		return this.elementStatus;
	}
	public void setElementStatus(String elementStatus) {
		this.elementStatus = elementStatus;
	}
}
