package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A yes/no value of a GS1 message.
 * Plain JAXB enumeration of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlType(name = "NonBinaryLogicEnumerationType")
@XmlEnum
public enum NonBinaryLogicEnumerationType {
	TRUE, FALSE
}
