package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import java.math.BigInteger;

/**
 * The structured copy element a free form table is made from.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SourceReferenceType", propOrder = {})
public class SourceReferenceType {

	@XmlAttribute
	protected BigInteger instanceSequence;
	@XmlAttribute
	protected String structuredElementTypeName;

	public BigInteger getInstanceSequence() {
		return instanceSequence;
	}

	public void setInstanceSequence(BigInteger value) {
		this.instanceSequence = value;
	}

	public String getStructuredElementTypeName() {
		return structuredElementTypeName;
	}

	public void setStructuredElementTypeName(String value) {
		this.structuredElementTypeName = value;
	}
}
