/*
 * Writes a doc_characteristic_list element holding one characteristic_id field per entry, in list
 * order, and ends it with a CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.util.Xml;

import java.util.List;

/**
 * Writes the characteristics of a document as a list of their characteristic IDs.
 */
public class DocumentCharacteristicListXml {

	public static final String LISTTAG = "doc_characteristic_list";
	public static final String XMLCHARACTERISTICIDTAG = "characteristic_id";

	public String getInXml(List<DocumentCharacteristic> list) {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(LISTTAG));
		// An empty list gives an empty element, and duplicates are written as they come. The list
		// must not be null, or the loop throws NullPointerException.
		for (DocumentCharacteristic docChar : list) {
			xmlBuffer.append(Xml.getFieldXml(XMLCHARACTERISTICIDTAG, docChar.getCharacteristicID()));
		}
		xmlBuffer.append(Xml.getEndTag(LISTTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
