package com.dorviza.webcenter.mail;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Turns the notification XML into message text with the XSLT templates of the e-mail directory.
 * A template file name is the event's XSL file name followed by "_body" or "_subject", "_html"
 * or "_text" and ".xsl".
 */
public class MailTransformer
{
	public static final String BODYPOSTFIX = "_body";
	public static final String SUBJECTPOSTFIX = "_subject";
	public static final String HTMLPOSTFIX = "_html";
	public static final String TEXTPOSTFIX = "_text";
	public static final String XSLEXTENSION = ".xsl";

	public static void appendPostfixes(StringBuffer buf, boolean isHTML, boolean isBody)
	{
		buf.append(isBody ? BODYPOSTFIX : SUBJECTPOSTFIX);
		buf.append(isHTML ? HTMLPOSTFIX : TEXTPOSTFIX);
		buf.append(XSLEXTENSION);
	}

	/**
	 * Applies the XSLT file to the XML source and returns the result text.
	 */
	public static String transformSource(String xslFilePath, Source xmlSource) throws TransformerException
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xslFilePath)));
		StringWriter out = new StringWriter();
		transformer.transform(xmlSource, new StreamResult(out));
		return out.toString();
	}
}
