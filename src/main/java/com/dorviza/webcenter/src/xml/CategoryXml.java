/*
 * Turns a Category into XML text, either as the inner fields alone or wrapped in a category
 * element that carries the object ID. Each field-dumping overload funnels into the five-argument
 * StringBuffer version, which writes base fields, timestamp, name, description, the embedded
 * category XML, the attribute category list and the attribute list. Two flags shape the output:
 * limitInformation drops the attribute category list and is passed on to AttributeListXml, and
 * addMigrated adds a marker inside the embedded XML. An optional category map is passed down to
 * the attribute serializers.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategory;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class CategoryXml extends BaseObjectXml
{
	/**
	 * Root element name: the getInXml variants write it with the object ID as an id attribute,
	 * while the dumpFieldsInXml methods write only the inner fields.
	 */
	public static final String XMLTAG						= "category";
	public static final String XMLNAMETAG					= "name";
	public static final String XMLDESCTAG					= "description";
	public static final String XMLCATXMLTAG					= "category_XML";
	public static final String XMLATTR_CATEGORY_LIST_TAG	= "attribute_category_list";

	public CategoryXml()
	{
	}

	public void dumpFieldsInXml(Category category, Writer xmlWriterStream) throws IOException,
		XmlException, InvalidParameterException
	{
		// Full output: attribute categories are included and no category map is passed down.
		dumpFieldsInXml(category, xmlWriterStream, false, null);
	}

	public void dumpFieldsInXml(Category category, Writer xmlWriterStream, boolean limitInformation, Hashtable<String, Category> categories) throws IOException,
		XmlException, InvalidParameterException
	{
		// The whole fragment is built in memory first, so nothing reaches the writer if building
		// it throws partway through.
		String xmlString = dumpFieldsInXml(category, limitInformation, categories);
		xmlWriterStream.write(xmlString);
	}

	private String dumpFieldsInXml(Category category) throws XmlException, InvalidParameterException, UnsupportedEncodingException
	{
		return dumpFieldsInXml(category, false, null);
	}

	private String dumpFieldsInXml(Category category, boolean limitInformation, Map<String, Category> categories) throws XmlException, InvalidParameterException, UnsupportedEncodingException
	{
		return dumpFieldsInXml(category, limitInformation, false, categories);
	}
	
	private String dumpFieldsInXml(Category category, boolean limitInformation, boolean addMigrated, Map<String, Category> categories) throws XmlException, InvalidParameterException, UnsupportedEncodingException
	{
		StringBuffer XMLString = new StringBuffer();

		dumpFieldsInXml(category, XMLString, limitInformation, addMigrated, categories);

		return XMLString.toString();
	}

	public void dumpFieldsInXml(Category category, StringBuffer buf) throws XmlException,
		InvalidParameterException, UnsupportedEncodingException
	{
		dumpFieldsInXml(category, buf, false, false, null);
	}

	/**
	 * Inserts a migrated marker right after the first attributeCategory start tag, if any.
	 */
	public String addMigratedFlag(String categoryXML)
	{
		String attCategoryTag = "<attributeCategory>";

		// Only the first exact match counts, and a tag carrying attributes does not match.
		// Example: in "<a><attributeCategory><x/>" the index is 3 and the tag is 19 characters
		// long, so the marker goes in at offset 22, giving
		// "<a><attributeCategory><migrated>1</migrated><x/>".
		int indexAttCat = categoryXML.indexOf(attCategoryTag);
		if (indexAttCat >= 0)
		{
			return categoryXML.substring(0, indexAttCat + attCategoryTag.length()) + "<migrated>1</migrated>" + categoryXML.substring(indexAttCat + attCategoryTag.length());
		}

		// Without that start tag the input comes back unchanged.
		return categoryXML;
	}

	public void dumpFieldsInXml(Category category, StringBuffer buf, boolean limitInformation, boolean addMigrated, Map<String, Category> categories) throws XmlException, InvalidParameterException, UnsupportedEncodingException
	{
		// Base object fields come first, so the element order is: base fields, mod_time_stamp,
		// name, description, category_XML, attribute category list, attribute list.
		buf.append(super.getFieldsInXml(category));

		buf.append(Xml.getFieldXml("mod_time_stamp", category.getModTimeStamp().getTime()));

		buf.append(Xml.getFieldXml(XMLNAMETAG, category.getName()));

		buf.append(Xml.getFieldXml(XMLDESCTAG, category.getDescription()));

		if (category.getCategoryXML() != null)
		{
			// The stored category XML is raw bytes. Decoding them as UTF-8 is why this chain
			// declares UnsupportedEncodingException, and the marker is added to the decoded text
			// before it is embedded.
			String categoryXML = new String(category.getCategoryXML(), "UTF-8");

			if (addMigrated)
			{
				categoryXML = addMigratedFlag(categoryXML);
			}

			// Embedded through getXMLFieldXml, unlike the plain-text fields above, which use
			// getFieldXml.
			buf.append(Xml.getXMLFieldXml(XMLCATXMLTAG, categoryXML));
		}

		////
		//// AttributeCategoryList
		////
		if (!limitInformation)
		{
			Vector<AttributeCategory> attributeCategoryList = category.getAttributeCategoryList();

			if (attributeCategoryList != null)
			{
				AttributeCategory attributeCategory;
			
				// One AttributeCategoryXml serves every entry, and each entry is rendered with
				// false and the caller's category map.
				AttributeCategoryXml attrCategoryXml = new AttributeCategoryXml();
				
				buf.append(Xml.getBeginTag(XMLATTR_CATEGORY_LIST_TAG));
				buf.append("\r\n");
	
				for (int i = 0; i < attributeCategoryList.size(); i++)
				{
					attributeCategory = attributeCategoryList.get(i);
					buf.append(attrCategoryXml.getInXml(attributeCategory, false, categories));
				}
	
				buf.append(Xml.getEndTag(XMLATTR_CATEGORY_LIST_TAG));
				buf.append("\r\n");
			}
		}

		// Attributes are written even when limitInformation is set, and limitInformation is passed
		// down to trim them. A null list writes nothing.
		Vector<Attribute> attributeList = category.getAttributeList();
		
		if (attributeList != null)
		{
			AttributeListXml attListXml = new AttributeListXml();
			buf.append(attListXml.getInXml(attributeList, limitInformation, categories));
		}

	}

	public void getInXml(Category category, Writer xmlWriterStream) throws IOException,
		XmlException, InvalidParameterException
	{
		// Writes the opening tag to the stream, then always the full field set, with no category
		// map and no migrated marker.
		xmlWriterStream.write(Xml.getBeginTagWithIdAttribute(XMLTAG, category.getObjectID()));

		dumpFieldsInXml(category, xmlWriterStream);

		xmlWriterStream.write(Xml.getEndTag(XMLTAG));

		xmlWriterStream.write("\r\n");
	}

	public String getInXml(Category category) throws XmlException, InvalidParameterException, UnsupportedEncodingException
	{
		return getInXml(category, false, null);
	}

	public String getInXml(Category category, boolean addMigratedFlag, HashMap<String, Category> categories) throws XmlException, InvalidParameterException, UnsupportedEncodingException
	{
		StringBuffer buf = new StringBuffer();

		buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, category.getObjectID()));

		// Same layout as the Writer version, but it can add the migrated marker and pass a
		// category map. limitInformation is fixed to false here.
		buf.append(dumpFieldsInXml(category, false, addMigratedFlag, categories));

		buf.append(Xml.getEndTag(XMLTAG));

		buf.append("\r\n");

		return buf.toString();
	}

	public String getInXml4SDK(Category category) throws XmlException, InvalidParameterException, UnsupportedEncodingException
	{
		StringBuffer buf = new StringBuffer();
		// Reduced form with only the id, name and description: no base fields, timestamp or
		// attribute data.
		buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, category.getObjectID()));
		buf.append(Xml.getFieldXml(XMLNAMETAG, category.getName()));
		buf.append(Xml.getFieldXml(XMLDESCTAG, category.getDescription()));
		buf.append(Xml.getEndTag(XMLTAG) + "\r\n");
		return buf.toString();
	}
}
