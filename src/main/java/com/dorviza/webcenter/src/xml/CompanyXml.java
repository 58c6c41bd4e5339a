/*
 * Turns a Company into XML: base object fields, name, legal name, type ID and menu ID, followed by
 * its locations and its menu through helper serializers created in the constructor. All output is
 * built as one string by dumpFieldsInXml(Company, boolean), and the Writer methods just write that
 * string. The boolean chooses whether the fields are wrapped in a company element carrying the
 * object ID.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;

public class CompanyXml extends BaseObjectXml
{
	public static final String XMLTAG			= "company";
	public static final String XMLNAMETAG		= "name";
	public static final String XMLLEGALNAMETAG	= "legal_name";
	public static final String XMLTYPETAG		= "type";
	public static final String XMLMENUTAG		= "menu";

	/**
	 * Both helpers are created once per instance and reused for every company this instance
	 * serializes.
	 */
	LocationListXml				_locationListXml;
	MenuXml						_MenuXml;

	public CompanyXml()
	{
		_locationListXml = new LocationListXml();
		_MenuXml = new MenuXml();
	}

	public String dumpFieldsInXml(Company company) throws IOException, XmlException,
			InvalidParameterException
	{
		return dumpFieldsInXml(company, true);
	}

	public String dumpFieldsInXml(Company company, boolean addBeginTag) throws IOException, XmlException,
			InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();

		if (addBeginTag)
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, company.getObjectID()));

		xmlBuffer.append(super.getFieldsInXml(company));

		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, company.getName()));

		xmlBuffer.append(Xml.getFieldXml(XMLLEGALNAMETAG, company.getLegalName()));

		// Type and menu are written as IDs. The menu object itself, when present, is written after
		// the locations.
		xmlBuffer.append(Xml.getFieldXml(XMLTYPETAG, company.getTypeId()));

		xmlBuffer.append(Xml.getFieldXml(XMLMENUTAG, company.getMenuId()));

		// getLocationList must not return null here. An empty list writes no location section at
		// all.
		if (company.getLocationList().size() > 0)
			xmlBuffer.append(_locationListXml.getInXml(company.getLocationList()));

		if (company.getMenu() != null)
			xmlBuffer.append(_MenuXml.getInXml(company.getMenu(), false));

		// The closing tag and CRLF come only with the opening tag. With false, the caller must
		// write both tags to get a well-formed element.
		if (addBeginTag)
		{
			xmlBuffer.append(Xml.getEndTag(XMLTAG) + "\r\n");
		}
		return xmlBuffer.toString();
	}

	protected void dumpFieldsInXml(Company company, Writer xmlWriterStream) throws IOException,
			XmlException, InvalidParameterException
	{
		dumpFieldsInXml(company, xmlWriterStream, true);
	}

	protected void dumpFieldsInXml(Company company, Writer xmlWriterStream, boolean addBeginTag)
			throws IOException, XmlException, InvalidParameterException
	{
		String xmlCompany = dumpFieldsInXml(company, addBeginTag);
		xmlWriterStream.write(xmlCompany);
	}

	public void getInXml(Company company, Writer xmlWriterStream) throws IOException, XmlException,
			InvalidParameterException
	{
		// Always wraps the company in its tag, the same as CompanyListXml's string path.
		dumpFieldsInXml(company, xmlWriterStream);
	}
}
