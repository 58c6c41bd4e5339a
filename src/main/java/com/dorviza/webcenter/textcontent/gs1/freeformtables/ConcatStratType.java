package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * How several copy elements in one cell are joined.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConcatStratType", propOrder = {})
public class ConcatStratType {

	@XmlAttribute
	protected String name;
	@XmlAttribute
	protected String delimiter;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String value) {
		this.delimiter = value;
	}
}
