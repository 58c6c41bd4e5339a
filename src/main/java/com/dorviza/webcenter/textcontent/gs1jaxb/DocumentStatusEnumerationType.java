package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Status of a GS1 business document.
 * Plain JAXB enumeration of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlType(name = "DocumentStatusEnumerationType")
@XmlEnum
public enum DocumentStatusEnumerationType {
	ORIGINAL
}
