package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Reference to a party by GLN and name.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartyReferenceType", propOrder = { "gln", "partyName" })
public class PartyReferenceType {

	protected String gln;
	protected String partyName;

	public String getGln() {
		return gln;
	}

	public void setGln(String value) {
		this.gln = value;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String value) {
		this.partyName = value;
	}
}
