package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Identification of a partner; the authority names the identification scheme.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartnerIdentification", propOrder = {})
public class PartnerIdentification {

	@XmlValue
	protected String value;

	@XmlAttribute
	protected String authority;

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String value) {
		this.authority = value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
