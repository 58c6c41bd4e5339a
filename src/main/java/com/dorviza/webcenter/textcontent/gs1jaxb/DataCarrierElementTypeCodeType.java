package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * A barcode type code with the URI of its code list.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataCarrierElementTypeCodeType", propOrder = {})
public class DataCarrierElementTypeCodeType {

	@XmlAttribute
	protected String codeListURI;
	@XmlValue
	protected String value;

	public String getCodeListURI() {
		return codeListURI;
	}

	public void setCodeListURI(String value) {
		this.codeListURI = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
