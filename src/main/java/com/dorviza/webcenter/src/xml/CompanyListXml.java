/*
 * Serializes a list of companies inside a company_list element, either as a returned string or
 * onto a writer. Both paths hand each element to the one shared CompanyXml and produce the same
 * per-company output, each company wrapped in its own company tag.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class CompanyListXml
{
	protected Xml _xml = new Xml();
	protected CompanyXml _companyXml = new CompanyXml();

	public static final String LISTTAG = "company_list";

	public CompanyListXml()
	{
	}

	public String getInXml(Vector list) throws XmlException, InvalidParameterException, IOException
	{
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append(Xml.getBeginTag(LISTTAG)).append("\r\n");

		// Every element must be a Company, because the raw Vector is cast without a check. An
		// empty list still yields the begin and end tags.
		for (int i = 0; i < list.size(); i++)
		{
			xmlBuffer.append(_companyXml.dumpFieldsInXml((Company) list.elementAt(i)));
		}
		xmlBuffer.append(Xml.getEndTag(LISTTAG)).append("\r\n");

		return xmlBuffer.toString();
	}

	public void getInXml(Vector list, Writer xmlWriterStream) throws IOException, XmlException,
		InvalidParameterException
	{
		xmlWriterStream.write(Xml.getBeginTag(LISTTAG) + "\r\n");

		for (int i = 0; i < list.size(); i++)
			_companyXml.getInXml((Company) list.elementAt(i), xmlWriterStream);

		xmlWriterStream.write(Xml.getEndTag(LISTTAG) + "\r\n");
	}

}
