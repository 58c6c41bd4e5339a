/*
 * Parses JDF with a parser whose constructor turns off doctype declarations, external entities and
 * external DTD loading before any document is read.
 */
package com.dorviza.webcenter.security;

import org.cip4.jdflib.core.JDFParser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A JDF parser that reads no document type declaration and no external entities.
 */
public class SecureJDFParser extends JDFParser {

	/**
	 * Construction throws if the parser does not recognize or support one of these features.
	 */
	public SecureJDFParser() throws SAXNotRecognizedException, SAXNotSupportedException {
		super();
		// A document that carries a DOCTYPE fails to parse.
		setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		setFeature("http://xml.org/sax/features/external-general-entities", false);
		setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
}
