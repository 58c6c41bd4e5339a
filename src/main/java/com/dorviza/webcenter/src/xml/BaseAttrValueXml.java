/*
 * Renders a single attribute value as an attribute_value element holding the attribute ID, the
 * value converted to text and, when present, the nested document references.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class BaseAttrValueXml extends BaseObjectXml
{
	public static final String XMLTAG = "attribute_value";
	public static final String ATTR_ID_TAG = "attribute_id";
	public static final String VALUE_TAG = "value";
	
	private DocumentReferenceAttributeViewXml documentReferenceAttributeViewXml = new DocumentReferenceAttributeViewXml();

	public String getInXml(BaseAttrValue baseAttrValue) 
		throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append(Xml.getBeginTag(XMLTAG));		
		
		xmlBuffer.append(Xml.getFieldXml(ATTR_ID_TAG, baseAttrValue.getAttributeID()));
		
		xmlBuffer.append(Xml.getFieldXml(VALUE_TAG,
			baseAttrValue.getValueAsString(true)));
		
		// Document references are appended only when the value reports having them, so plain
		// values produce just the ID and value fields.
		if (baseAttrValue.hasDocReferences())
			xmlBuffer.append(documentReferenceAttributeViewXml.getInXml(baseAttrValue.getDocReferences()));
		
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		
		return xmlBuffer.toString();
	}
	
}
