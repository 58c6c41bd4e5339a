package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Date;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The value one smart object of a smart name text resolved to. The id is the smart name key
 * ("name:arg:arg..."); a reference to another content also keeps the document version it was read
 * from and when that reference expires.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TextDataResolvedSmartObject implements Serializable, Cloneable {

	private static final long serialVersionUID = -6102535934893957329L;

	@XmlAttribute(name = "id")
	protected String id;
	@XmlValue
	protected String value;
	@XmlAttribute(name = "docVersion")
	protected String resolvedDocVersion;
	@XmlAttribute(name = "expiry")
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date expiryDate;

	public TextDataResolvedSmartObject() {
	}

	public TextDataResolvedSmartObject(String id, String value, String resolvedDocVersion, Date expiryDate) {
		this.id = id;
		this.value = value;
		this.resolvedDocVersion = resolvedDocVersion;
		this.expiryDate = expiryDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getResolvedDocVersion() {
		return resolvedDocVersion;
	}

	public void setResolvedDocVersion(String resolvedDocVersion) {
		this.resolvedDocVersion = resolvedDocVersion;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	@Override
	public TextDataResolvedSmartObject clone() {
		try {
			return (TextDataResolvedSmartObject) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
