/*
 * Writes the fields of a document reference as XML, and defines the dr and drs tag names that the
 * view serializer also uses. getInXml wraps the output of the one-argument getFieldsInXml in dr
 * tags, so it always produces non-SDK format. The two-argument getFieldsInXml picks the fields:
 * non-SDK output writes id, count, dv in that order, and SDK output writes only dv.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * DocumentReferenceAttributeXml - Used to transform DocumentReferenceAttribute objects to XML.
 */
public class DocumentReferenceAttributeXml extends BaseObjectXml {

	/**
	 * Element name for one reference and for the list wrapper, used by
	 * DocumentReferenceAttributeViewXml as well.
	 */
	public static final String XMLTAG = "dr";
	public static final String XMLLISTTAG = "drs";

	public static final String DOCREFIDTAG = "id";
	public static final String DOCVERSIONIDTAG = "dv";
	public static final String DOCIDTAG = "document_id";

	public static final String COUNTTAG = "count";
	
	/** Transform a DocumentReferenceAttribute object to XML.
	 * @param docReference A DocumentReferenceAttribute object.
	 */
	public String getInXml(DocumentReferenceAttribute docReference) throws XmlException, InvalidParameterException {
		// Goes through the one-argument getFieldsInXml, so this output always includes id and
		// count.
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(XMLTAG));
		xmlBuffer.append(getFieldsInXml(docReference));
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * Transform a DocumentReferenceAttribute object to XML.
	 * @param baseObject A DocumentReferenceAttribute object.
	 */
	@Override
	public String getFieldsInXml(BaseObject baseObject) throws InvalidParameterException, XmlException
	{
		// Overrides BaseObjectXml and defaults to non-SDK format.
		boolean sdkFormat = false;
		return getFieldsInXml(baseObject, sdkFormat);
	}
	
	public String getFieldsInXml(BaseObject baseObject, boolean sdkFormat) throws InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
	
		// The cast fails with ClassCastException for any object that is not a
		// DocumentReferenceAttribute.
		DocumentReferenceAttribute docReference = (DocumentReferenceAttribute) baseObject;

		// Non-SDK only
		if (!sdkFormat) {
			// The object ID and BOM count are left out of SDK format; dv below is written in both
			// formats.
			xmlBuffer.append(Xml.getFieldXml(DOCREFIDTAG, docReference.getObjectID()));
			xmlBuffer.append(Xml.getFieldXml(COUNTTAG, docReference.getBomCount()));
		}

		//common
		xmlBuffer.append(Xml.getFieldXml(DOCVERSIONIDTAG, docReference.getDocVersionID()));	
	
		return xmlBuffer.toString();
	}
}
