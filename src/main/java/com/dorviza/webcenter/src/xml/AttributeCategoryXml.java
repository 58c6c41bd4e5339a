/*
 * Builds one attribute_category element from an AttributeCategory. The element holds the id
 * attribute, optionally the inherited base fields, the attribute and category ids, a category name
 * looked up in a caller-supplied map, the display order and an optional restricted attribute id.
 * The element is followed by a CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.AttributeCategory;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Map;

/**
 * Writes the link of an attribute to a category. limitedInfo drops the base object fields, as in
 * AttributeXml; the category name is added when the categories map holds the category.
 */
public class AttributeCategoryXml extends BaseObjectXml {

	public static final String XMLTAG = "attribute_category";
	public static final String XMLATTRIBUTEIDTAG = "attribute_id";
	public static final String XMLCATEGORYIDTAG = "category_id";
	public static final String XMLCATEGORYNAMETAG = "category_name";
	public static final String XMLDISPLAYORDERTAG = "display_order";
	public static final String XMLREFPROPRESTRICTEDATTRIDTAG = "ref_prop_restricted_attr_id";

	public String getInXml(AttributeCategory attributeCategory, boolean limitedInfo,
		Map<String, Category> categories) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, attributeCategory.getObjectID()));
		// When limitedInfo is true the inherited base fields are left out. Here that is just the
		// deleted flag written by BaseObjectXml.getFieldsInXml.
		if (!limitedInfo)
			xmlBuffer.append(super.getFieldsInXml(attributeCategory));
		xmlBuffer.append(Xml.getFieldXml(XMLATTRIBUTEIDTAG, attributeCategory.getAttributeID()));
		xmlBuffer.append(Xml.getFieldXml(XMLCATEGORYIDTAG, attributeCategory.getCategoryID()));
		// The map is keyed by category id. A null map, or one without this category, omits
		// category_name instead of failing.
		if (categories != null && categories.get(attributeCategory.getCategoryID()) != null)
			xmlBuffer.append(Xml.getFieldXml(XMLCATEGORYNAMETAG, categories.get(attributeCategory.getCategoryID()).getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLDISPLAYORDERTAG, attributeCategory.getDisplayOrder()));
		// Written only when the value passes IdGenerator.isIDFormat, so a value that is not in ID
		// format produces no ref_prop_restricted_attr_id element.
		if (IdGenerator.isIDFormat(attributeCategory.getReferencePropRestrictedAttrId()))
			xmlBuffer.append(Xml.getFieldXml(XMLREFPROPRESTRICTEDATTRIDTAG, attributeCategory.getReferencePropRestrictedAttrId()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
