package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import java.math.BigInteger;

/**
 * Reference to a copy element shown in a free form table cell.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CopyElementRefType", propOrder = {})
public class CopyElementRefType {

	@XmlAttribute
	protected String copyElementTypeCode;
	@XmlAttribute
	protected BigInteger instanceSequence;
	@XmlAttribute
	protected BigInteger localeSequence;

	public String getCopyElementTypeCode() {
		return copyElementTypeCode;
	}

	public void setCopyElementTypeCode(String value) {
		this.copyElementTypeCode = value;
	}

	public BigInteger getInstanceSequence() {
		return instanceSequence;
	}

	public void setInstanceSequence(BigInteger value) {
		this.instanceSequence = value;
	}

	public BigInteger getLocaleSequence() {
		return localeSequence;
	}

	public void setLocaleSequence(BigInteger value) {
		this.localeSequence = value;
	}
}
