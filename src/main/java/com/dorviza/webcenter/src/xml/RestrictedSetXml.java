/*
 * Builds a restricted set's XML in one string: the base object fields, the set's own flags and
 * IDs, then an optional value_list whose value elements carry each value's ID as an attribute and
 * its string form as text.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes a restricted set as a "restricted_set" element with its ID attribute and, when they were
 * loaded, its values.
 */
public class RestrictedSetXml extends BaseObjectXml {

	public static final String XMLTAG = "restricted_set";
	public static final String XMLALLOWMANUALTAG = "allow_manual";
	public static final String XMLATTRIBUTETYPEIDTAG = "attribute_type_id";
	public static final String XMLRTLTAG = "isrighttoleft";
	public static final String XMLVALUELISTTAG = "value_list";
	public static final String XMLVALUETAG = "value";

	public String getInXml(RestrictedSet restrictedSet) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, restrictedSet.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(restrictedSet));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, restrictedSet.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLALLOWMANUALTAG, restrictedSet.isAllowManual()));
		xmlBuffer.append(Xml.getFieldXml(XMLATTRIBUTETYPEIDTAG, restrictedSet.getAttributeTypeID()));
		xmlBuffer.append(Xml.getFieldXml(XMLRTLTAG, restrictedSet.isRightToLeft()));
		// A null values list means no value_list element at all, while an empty list still gives
		// an empty value_list element.
		if (restrictedSet.getValuesList() != null) {
			xmlBuffer.append(Xml.getBeginTag(XMLVALUELISTTAG));
			for (RestrictedSetValue value : restrictedSet.getValuesList()) {
				// The value element is assembled by hand so the id attribute can sit on it; its
				// text goes through XMLUtils.encodeXml before being appended.
				xmlBuffer.append(Xml.getStartOfElement(XMLVALUETAG) + Xml.getAttributeXml("id", value.getObjectID()) + ">");
				xmlBuffer.append(XMLUtils.encodeXml(value.getValueAsString()));
				xmlBuffer.append(Xml.getEndTag(XMLVALUETAG));
			}
			xmlBuffer.append(Xml.getEndTag(XMLVALUELISTTAG));
		}
		// The CRLF after the closing tag is what puts each set on its own line when
		// RestrictedSetListXml writes them back to back.
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
