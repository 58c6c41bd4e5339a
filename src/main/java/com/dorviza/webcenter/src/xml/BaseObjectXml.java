package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.sql.Timestamp;

/**
 * Base of the *Xml writers: the fields every BaseObject element carries. The object id goes into
 * the element's id attribute, which the subclass writes.
 */
public class BaseObjectXml
{
	public static final String XMLDELETEDTAG = "deleted";
	public static final String XMLNAMETAG = "name";
	public static final String XMLMODTIMESTAMPTAG = "mod_time_stamp";
	public static final String XMLLAYOUTEMPTYTAG = "layout_empty";

	/**
	 * The base fields of object as elements.
	 */
	public String getFieldsInXml(BaseObject object) throws InvalidParameterException, XmlException
	{
		return Xml.getFieldXml(XMLDELETEDTAG, object.isDeleted());
	}

	/**
	 * The element that tells a page which layout object it shows and when that was last changed:
	 * tag with the id attribute, the name, the modification time in milliseconds (empty when
	 * unknown) and whether the layout is empty.
	 */
	public static String writeLayoutInfo(String tag, String id, String name, Timestamp modTime, boolean layoutIsEmpty)
	{
		StringBuilder xml = new StringBuilder();
		xml.append(Xml.getBeginTagWithIdAttribute(tag, id));
		xml.append(Xml.getFieldXml(XMLNAMETAG, name));
		xml.append(Xml.getFieldXml(XMLMODTIMESTAMPTAG, null == modTime ? null : modTime.getTime()));
		xml.append(Xml.getFieldXml(XMLLAYOUTEMPTYTAG, layoutIsEmpty));
		xml.append(Xml.getEndTag(tag));
		return xml.toString();
	}
}
