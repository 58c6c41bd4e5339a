/*
 * Produces a user's XML from two public pieces. getInXml wraps the inherited base fields, the name
 * block from getSimpleInfoInXml, and the location and contact fields in a user element.
 * getSimpleInfoInXml can be called on its own to get just the name block.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/** Used to transform User objects to XML format; the password is never written.
 */
public class UserXml extends BaseObjectXml {

	public static final String XMLTAG = "user";
	public static final String XMLFIRSTNAMETAG = "first_name";
	public static final String XMLLASTNAMETAG = "last_name";
	public static final String XMLEMAILTAG = "email";
	public static final String XMLLOCATIONIDTAG = "location_id";
	public static final String XMLPHONENUMBERTAG = "phone_number";
	public static final String XMLMOBILENUMBERTAG = "mobile_number";
	public static final String XMLFUNCTIONTAG = "function";

	/**
	 * The user as a "user" element with its ID attribute, base fields and contact details.
	 */
	public String getInXml(User user) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, user.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(user));
		// Delegating keeps name, first name, last name and email in the same order in both
		// outputs.
		xmlBuffer.append(getSimpleInfoInXml(user));
		xmlBuffer.append(Xml.getFieldXml(XMLLOCATIONIDTAG, user.getLocationID()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHONENUMBERTAG, user.getPhoneNumber()));
		xmlBuffer.append(Xml.getFieldXml(XMLMOBILENUMBERTAG, user.getMobileNumber()));
		xmlBuffer.append(Xml.getFieldXml(XMLFUNCTIONTAG, user.getFunction()));
		// No CRLF follows the end tag here, unlike most writers in this package; UserListXml adds
		// one per user.
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		return xmlBuffer.toString();
	}

	/**
	 * The user's name fields and email, without an enclosing element.
	 */
	public String getSimpleInfoInXml(User user) {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, user.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLFIRSTNAMETAG, user.getFirstName()));
		xmlBuffer.append(Xml.getFieldXml(XMLLASTNAMETAG, user.getLastName()));
		xmlBuffer.append(Xml.getFieldXml(XMLEMAILTAG, user.getEmail()));
		return xmlBuffer.toString();
	}
}
