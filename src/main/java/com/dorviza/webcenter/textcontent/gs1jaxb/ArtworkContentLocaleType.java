package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.math.BigInteger;

/**
 * A locale of a piece of art and its sequence number.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtworkContentLocaleType", propOrder = { "localeSequence", "localeIdentifier" })
public class ArtworkContentLocaleType {

	protected BigInteger localeSequence;
	protected String localeIdentifier;

	public BigInteger getLocaleSequence() {
		return localeSequence;
	}

	public void setLocaleSequence(BigInteger value) {
		this.localeSequence = value;
	}

	public String getLocaleIdentifier() {
		return localeIdentifier;
	}

	public void setLocaleIdentifier(String value) {
		this.localeIdentifier = value;
	}
}
