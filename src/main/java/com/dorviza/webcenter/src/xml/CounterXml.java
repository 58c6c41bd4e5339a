/*
 * Writes a counter as an XML fragment: the id goes in the root tag attribute, then the inherited
 * base fields, then name and value, and the fragment ends with CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Counter;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.UnsupportedEncodingException;

public class CounterXml extends BaseObjectXml {

	public final static String XMLTAG = "counter";
	public static final String XMLNAMETAG = "name";
	public static final String XMLVALUETAG = "value";
	
	/**
	 * Tag order is fixed: begin tag, base fields from BaseObjectXml, name, value, end tag.
	 */
	public String dumpFieldsInXml(Counter obj)
			throws XmlException, InvalidParameterException, UnsupportedEncodingException {
		StringBuilder xmlString = new StringBuilder();
		xmlString.append(Xml.getBeginTagWithIdAttribute(XMLTAG, obj.getObjectID()));
		xmlString.append(super.getFieldsInXml(obj));
		xmlString.append(Xml.getFieldXml(XMLNAMETAG, obj.getName()));
		xmlString.append(Xml.getFieldXml(XMLVALUETAG, obj.getValue()));
		xmlString.append(Xml.getEndTag(XMLTAG));
		// The CRLF puts each serialised counter on its own line when several are joined.
		xmlString.append("\r\n");
		return xmlString.toString();
	}

}
