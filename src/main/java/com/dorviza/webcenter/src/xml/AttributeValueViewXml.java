/*
 * Renders an attribute value view as one attribute_value_view element that nests the full
 * attribute definition, then its value, then optional date details and the required flag.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class AttributeValueViewXml extends BaseObjectXml
{

	public static final String XMLTAG = "attribute_value_view";
	private static final String XMLISREQUIREDTAG = "is_required";
	private static final String XMLDATETAG = "date";

	private AttributeXml _attributeXml = new AttributeXml();
	private BaseAttrValueXml _baseAttrValueXml = new BaseAttrValueXml();

	
	public static final String AV_TAG = "av";
	
	public String getInXml(AttributeValueView attributeValueView) 
		throws XmlException, InvalidParameterException
	{
		return getInXml(attributeValueView, null);
	}

	public String getInXml(AttributeValueView attributeValueView, String dateDetailsXML) 
		throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append(Xml.getBeginTag(XMLTAG));
		
		// The nested attribute uses the full-detail form with no category map.
		xmlBuffer.append(_attributeXml.getInXml(attributeValueView.getAttribute()));
		
		xmlBuffer.append(_baseAttrValueXml.getInXml(attributeValueView.getValue()));

		// dateDetailsXML is appended as it is, with no escaping, so it must already be well-formed
		// XML; the one-argument overload passes null, which leaves it out.
		if (dateDetailsXML != null)
			xmlBuffer.append(dateDetailsXML);
		
		xmlBuffer.append(Xml.getFieldXml(XMLISREQUIREDTAG,
			attributeValueView.isRequired()));
		
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		
		return xmlBuffer.toString();
	}
}
