package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Writes the properties of a document reference as a "prlist" of "pr" elements, each with the
 * property's attribute name and its value. Outside the SDK format each "pr" carries the
 * attribute ID as its id attribute.
 */
public class DocumentReferenceAttrPropXml extends BaseObjectXml {

	public String getInXml(List<DocumentRefAttrProperty> props, boolean sdkFormat) throws InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(DocumentReferenceAttributeViewXml.PROPLISTTAG));
		for (DocumentRefAttrProperty prop : props) {
			if (sdkFormat)
				xmlBuffer.append(Xml.getBeginTag(DocumentReferenceAttributeViewXml.PROPTAG));
			else
				xmlBuffer.append(Xml.getBeginTagWithIdAttribute(DocumentReferenceAttributeViewXml.PROPTAG, prop.getAttributeID()));
			String name = prop.getAttribute() != null ? prop.getAttribute().getName() : prop.getAttributeID();
			xmlBuffer.append(Xml.getFieldXml(DocumentReferenceAttributeViewXml.PROPNAMETAG, name));
			xmlBuffer.append(Xml.getFieldXml(DocumentReferenceAttributeViewXml.PROPVALUETAG, prop.getValueAsString()));
			xmlBuffer.append(Xml.getEndTag(DocumentReferenceAttributeViewXml.PROPTAG));
		}
		xmlBuffer.append(Xml.getEndTag(DocumentReferenceAttributeViewXml.PROPLISTTAG));
		return xmlBuffer.toString();
	}
}
