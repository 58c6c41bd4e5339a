/*
 * Serializes a Vector of attributes as an attribute_list element and hands each entry to one
 * shared AttributeXml instance. The string-returning overloads build the whole list in memory. The
 * Writer overloads write each attribute as soon as it is rendered.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AttributeListXml
{

	protected AttributeXml _attributeXml = new AttributeXml();
	
	public static final String LISTTAG = "attribute_list";
	
	public String getInXml(Vector list)
		throws XmlException, InvalidParameterException
	{
		// Uses full attribute detail and no category map, so reference category names are never
		// emitted.
		return getInXml(list, (Hashtable)null);
	}
	
	public String getInXml(Vector list, Hashtable<String, Category> categories)
		throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();
		boolean limitedInfo = false;
		return getInXml(list, limitedInfo, categories);
	}
	
	public String getInXml(Vector list, boolean limitedInfo, Map<String, Category> categories) 
	   throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append(Xml.getBeginTag(LISTTAG)).append("\r\n");
		
		// Every element must be an Attribute or the cast throws ClassCastException; an empty list
		// still produces the begin and end tags.
		for (int i=0; i<list.size(); i++)
			xmlBuffer.append(_attributeXml.getInXml(
				(Attribute)list.elementAt(i), limitedInfo, categories));
		
		xmlBuffer.append(Xml.getEndTag(LISTTAG)).append("\r\n");
		
		return xmlBuffer.toString();
	}
	
	public void getInXml(Vector list, Writer xmlWriterStream)
		throws IOException, XmlException, InvalidParameterException
	{
		getInXml(list, xmlWriterStream, false, null);
	}
	
	public void getInXml(Vector list, Writer xmlWriterStream,
		boolean limitedInfo, Hashtable<String, Category> categories)
		throws IOException, XmlException, InvalidParameterException
	{
		xmlWriterStream.write(Xml.getBeginTag(LISTTAG) + "\r\n");
		
		// Each attribute is written as soon as it is built, so an exception part way through
		// leaves the earlier entries already in the writer.
		for (int i=0; i<list.size(); i++)
			xmlWriterStream.write(_attributeXml.getInXml(
				(Attribute)list.elementAt(i), limitedInfo, categories));
		
		xmlWriterStream.write(Xml.getEndTag(LISTTAG) + "\r\n");
	}
}
