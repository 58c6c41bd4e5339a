package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * An attribute/value pair: the attribute name and its string value.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EComStringAttributeValuePairList", propOrder = {})
public class EComStringAttributeValuePairList {

	@XmlAttribute
	protected String attributeName;
	@XmlValue
	protected String value;

	public EComStringAttributeValuePairList() {
	}

	public EComStringAttributeValuePairList(String attributeName, String value) {
		this.attributeName = attributeName;
		this.value = value;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String value) {
		this.attributeName = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
