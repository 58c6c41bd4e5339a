package com.dorviza.webcenter.src.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Streams an XML document through a SAX content handler. Runtime exceptions thrown by the
 * handler reach the caller unchanged; read and parse failures come as XMLParserException.
 */
public class XMLParser {

	public void parse(InputStream in, ContentHandler handler, boolean validate) throws XMLParserException {
		parse(new InputSource(in), handler, validate);
	}

	/**
	 * @param validate whether the document is validated against the DTD it names
	 */
	public void parse(InputSource source, ContentHandler handler, boolean validate) throws XMLParserException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(validate);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			if (!validate) {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(source);
		} catch (SAXException e) {
			// A handler's own runtime exception may come wrapped; it is handed on as it was thrown.
			if (e.getException() instanceof RuntimeException) {
				throw (RuntimeException) e.getException();
			}
			throw new XMLParserException(e.getMessage(), e);
		} catch (IOException | ParserConfigurationException e) {
			throw new XMLParserException(e.getMessage(), e);
		}
	}
}
