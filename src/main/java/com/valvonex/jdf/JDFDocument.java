package com.valvonex.jdf;

import appx.util.xml.XmlDocument;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Wrapper for a JDF conform document. Constructor passes the document to
 * {@link #validate(Document)}, which may throw a {@link MalformedJDFException}
 * if it is not a JDF document or invalid.
 * 
 */
public class JDFDocument extends XmlDocument {

    /**
     * Creates an empty document whose root is JDF in the ValvoNex schema namespace; no
     * validation runs here.
     */
    public JDFDocument() throws ParserConfigurationException {
	super("JDF", null, null,
		"http://www.esko-graphics.com/EGschema1_0");
    }

    /**
     * validate runs inside this constructor, so an override runs before the subclass's own field
     * initializers.
     */
    public JDFDocument(Document jdf) throws MalformedJDFException {

	super(jdf);

	// validate XML document
	validate(jdf);
    }

    /**
     * Hook to validate if the given document is a JDF document. Does nothing
     * by default.
     * 
     * @param jdf
     *            the JDF document
     * @throws MalformedJDFException
     */
    protected void validate(Document jdf) throws MalformedJDFException {
    }

}
