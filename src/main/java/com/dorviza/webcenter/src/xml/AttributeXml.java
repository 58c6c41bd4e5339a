/*
 * Serializes an attribute definition into an attribute element. Switches can drop the base object
 * fields and type details, or drop the wrapping element so the fields can be embedded in a
 * caller's element. Optional sections are emitted only when they carry data. The restricted set
 * appears only when its ID is well formed. The document reference block appears only for document
 * reference attributes, where a category map supplies the referenced category's name.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Map;

public class AttributeXml extends BaseObjectXml
{
	public static final String XMLTAG = "attribute";
	public static final String XMLNAMETAG = "name";
	public static final String XMLDESCRIPTIONTTAG = "description";
	public static final String XMLUNITTYPETTAG = "attribute_unit_id";
	public static final String XMLRESTRICTEDIDTAG = "restricted_set_id";
	public static final String XMLRESTRICTEDNAMETAG = "restricted_set_name";
	public static final String XMLDEFEXPRESSIONTAG = "default_expression";
	public static final String XMLTYPETAG = "type";
	public static final String XMLDOCREFMODETAG = "doc_ref_mode";
	public static final String XMLREFCATEGORYIDTAG = "ref_category_id";
	public static final String XMLREFCATEGORYNAMETAG = "ref_category_name";
	public static final String XMLINCLUDEINBOMTAG = "include_in_bom";
	public static final String XMLINCLUDEINBOMEDITTAG = "include_in_bom_editable";
	public static final String XMLSHOWCOUNTTAG =	"show_count";
	
	private static final String XMLISTASKTAG = "istask";
	private static final String XMLISDOCTAG = "isdoc";
	private static final String XMLISPROJECTTAG = "isproject";
	private static final String XMLLANGUAGETAG = "language_tag";
	private static final String XMLTRANSLATED = "translated";
	private static final String XMLRTLTAG = "isrighttoleft";
	
	public String getInXml(Attribute attribute)
		throws XmlException, InvalidParameterException
	{
		boolean limitedInfo = false;
		// Full detail with no category map, so ref_category_name is never written through this
		// overload.
		return getInXml(attribute, limitedInfo, null);
	}
	
	/**
	 * Returns the category name only when the ID is well formed, a map is given and the map holds
	 * that ID; any other case yields null, which the caller treats as no name to write.
	 */
	private String getReferenceCategoryName(String catID,
		Map<String, Category> categories)
	{
		if (IdGenerator.isIDFormat(catID))	
			if (categories != null)
				if (categories.get(catID) != null)
					return categories.get(catID).getName();
		return null;
	}
	
	public String getInXml(Attribute attribute, boolean limitedInfo,
		Map<String, Category> categories)
		throws XmlException, InvalidParameterException
	{
		boolean includeOuterElements = true;
		return getInXml(attribute, limitedInfo, categories, includeOuterElements);
	}
	
	public String getInXml(Attribute attribute, boolean limitedInfo,
		Map<String, Category> categories, boolean includeOuterElements)
		throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();
		
		// With includeOuterElements false, no begin tag, end tag or trailing CRLF is written,
		// leaving only the field elements.
		if (includeOuterElements)	
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, attribute.getObjectID()));
		
		// limitedInfo drops the base object fields here and, at the end, the default expression,
		// the type and the task, document and project flags; name, description, unit, the
		// conditional restricted set and doc reference sections, and the language fields are kept
		// either way.
		if (!limitedInfo)
			xmlBuffer.append(super.getFieldsInXml(attribute));
		
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, attribute.getName()));
		
		xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTTAG, attribute.getDescription()));
		
		xmlBuffer.append(Xml.getFieldXml(XMLUNITTYPETTAG, attribute.getUnitTypeID()));
		
		// The restricted set name is written only beneath a valid set ID, and only when it has a
		// value, so a name without a valid ID is dropped.
		if (IdGenerator.isIDFormat(attribute.getRestrictedSetID()))
		{
			xmlBuffer.append(Xml.getFieldXml(XMLRESTRICTEDIDTAG, attribute.getRestrictedSetID()));
		
			if (StringUtils.checkForValue(attribute.getRestrictedSetName()))
				xmlBuffer.append(Xml.getFieldXml(XMLRESTRICTEDNAMETAG, attribute.getRestrictedSetName()));
		}
		
		// Example: a non-reference attribute with limitedInfo true and outer elements on yields
		// the begin tag, name, description, unit, any restricted set, language_tag, translated,
		// isrighttoleft and the end tag.
		if (attribute.isDocReferenceType())
		{
			xmlBuffer.append(Xml.getFieldXml(XMLDOCREFMODETAG, attribute.getDocReferenceMode()));
			if (IdGenerator.isIDFormat(attribute.getReferenceCategoryID()))
			{
				xmlBuffer.append(Xml.getFieldXml(XMLREFCATEGORYIDTAG, attribute.getReferenceCategoryID()));
				if (categories != null)
				{
					String refCatName = getReferenceCategoryName(attribute.getReferenceCategoryID(),
						categories);
					if (refCatName != null)
					{
						xmlBuffer.append(Xml.getFieldXml(XMLREFCATEGORYNAMETAG, refCatName));
					}
				}
			}			
			xmlBuffer.append(Xml.getFieldXml(XMLINCLUDEINBOMTAG, attribute.getIncludeInBom()));
			xmlBuffer.append(Xml.getFieldXml(XMLINCLUDEINBOMEDITTAG, attribute.getIncludeInBomEditable()));
			xmlBuffer.append(Xml.getFieldXml(XMLSHOWCOUNTTAG, attribute.getShowCount()));
		}
		
		xmlBuffer.append(Xml.getFieldXml(XMLLANGUAGETAG, attribute.getLanguageTag()));
		xmlBuffer.append(Xml.getFieldXml(XMLTRANSLATED, attribute.getTranslatedTag()));
		xmlBuffer.append(Xml.getFieldXml(XMLRTLTAG, attribute.isRightToLeft()));
		
		if (!limitedInfo)
		{
			xmlBuffer.append(Xml.getFieldXml(XMLDEFEXPRESSIONTAG, attribute.getDefaultExpression()));
			
			xmlBuffer.append(Xml.getFieldXml(XMLTYPETAG, attribute.getType()));

			xmlBuffer.append(Xml.getFieldXml(XMLISTASKTAG, attribute.isTaskAttribute()));
			xmlBuffer.append(Xml.getFieldXml(XMLISDOCTAG, attribute.isDocAttribute()));
			xmlBuffer.append(Xml.getFieldXml(XMLISPROJECTTAG, attribute.isProjectAttribute()));
		}
			
		if (includeOuterElements)
		{
			xmlBuffer.append(Xml.getEndTag(XMLTAG));
			xmlBuffer.append("\r\n");
		}
		
		return xmlBuffer.toString();
	}
	
}
