package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Identification of a party by GLN.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartyIdentificationType", propOrder = { "gln" })
public class PartyIdentificationType {

	protected String gln;

	public String getGln() {
		return gln;
	}

	public void setGln(String value) {
		this.gln = value;
	}
}
