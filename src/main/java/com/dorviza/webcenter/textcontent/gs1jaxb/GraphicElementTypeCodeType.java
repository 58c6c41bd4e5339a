package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * A code value with the agency of its code list.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GraphicElementTypeCodeType", propOrder = {})
public class GraphicElementTypeCodeType {

	@XmlAttribute
	protected String codeListAgencyCode;
	@XmlValue
	protected String value;

	public String getCodeListAgencyCode() {
		return codeListAgencyCode;
	}

	public void setCodeListAgencyCode(String value) {
		this.codeListAgencyCode = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
