/*
 * Serializes a list of locations into a "location_list" element in which each entry is a
 * "location" element with the location's object ID as an attribute. The fields inside each entry
 * come from dumpFieldsInXml, which is public so LocationViewXml can reuse the same field layout
 * inside its own location elements that also carry member users. The list begin and end tags, and
 * each location's end tag, are followed by CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Writes the locations of a company, each as a "location" element with its ID attribute and its
 * address fields.
 */
public class LocationListXml extends BaseObjectXml {

	public static final String LISTTAG = "location_list";
	public static final String XMLTAG = "location";
	public static final String XMLSHORTNAMETAG = "short_name";
	public static final String XMLCOMPANYIDTAG = "company_id";
	public static final String XMLADDRESS1TAG = "address1";
	public static final String XMLADDRESS2TAG = "address2";
	public static final String XMLCITYTAG = "city";
	public static final String XMLSTATETAG = "state";
	public static final String XMLPOSTALCODETAG = "postal_code";
	public static final String XMLCOUNTRYTAG = "country";
	public static final String XMLPHONETAG = "phone";
	public static final String XMLFAXTAG = "fax";

	public String getInXml(List<Location> list) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(LISTTAG)).append("\r\n");
		// Entries follow the list's order. An empty list gives only the list tags, and a null list
		// throws NullPointerException.
		for (Location location : list) {
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, location.getObjectID()));
			xmlBuffer.append(dumpFieldsInXml(location));
			xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		}
		xmlBuffer.append(Xml.getEndTag(LISTTAG)).append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * The fields of one location, without the enclosing element.
	 */
	public String dumpFieldsInXml(Location location) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		// The base object fields from BaseObjectXml come first, then the name and address fields
		// in a fixed order. No begin or end tag is added, so every caller must wrap the result in
		// its own element, as getInXml does.
		xmlBuffer.append(super.getFieldsInXml(location));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, location.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLSHORTNAMETAG, location.getShortName()));
		xmlBuffer.append(Xml.getFieldXml(XMLCOMPANYIDTAG, location.getCompanyId()));
		xmlBuffer.append(Xml.getFieldXml(XMLADDRESS1TAG, location.getAddress1()));
		xmlBuffer.append(Xml.getFieldXml(XMLADDRESS2TAG, location.getAddress2()));
		xmlBuffer.append(Xml.getFieldXml(XMLCITYTAG, location.getCity()));
		xmlBuffer.append(Xml.getFieldXml(XMLSTATETAG, location.getState()));
		xmlBuffer.append(Xml.getFieldXml(XMLPOSTALCODETAG, location.getPostalCode()));
		xmlBuffer.append(Xml.getFieldXml(XMLCOUNTRYTAG, location.getCountry()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHONETAG, location.getPhone()));
		xmlBuffer.append(Xml.getFieldXml(XMLFAXTAG, location.getFax()));
		return xmlBuffer.toString();
	}
}
