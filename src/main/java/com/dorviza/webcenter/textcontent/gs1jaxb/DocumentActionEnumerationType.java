package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Action a GS1 business document asks for.
 * Plain JAXB enumeration of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlType(name = "DocumentActionEnumerationType")
@XmlEnum
public enum DocumentActionEnumerationType {
	ADD
}
