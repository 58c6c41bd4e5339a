package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Description text of at most 200 characters in a language.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Description200Type", propOrder = {})
public class Description200Type {

	@XmlAttribute
	protected String languageCode;
	@XmlValue
	protected String value;

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String value) {
		this.languageCode = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
