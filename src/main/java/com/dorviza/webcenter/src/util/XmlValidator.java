/*
 * Checks XML from a stream, a file or a string against an XSD file. Each public overload parses
 * its input to a DOM with one shared parser, then passes it to the private overload. That overload
 * compiles the schema, serialises the DOM back to text and validates the text. Parser setup,
 * schema, transform and validation failures all surface as XmlValidatorException with the cause's
 * message, while I/O and SAX errors from parsing itself propagate unchanged.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.pcm.rck.PCMFormatter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlValidator {

	public static final String schemaLanguage = "http://www.w3.org/2001/XMLSchema";

	/**
	 * One static instance serves every overload and every caller.
	 */
	private static final XMLDomParser xmlParser = new XMLDomParser();

	public static void validateXMLAgainstSchema(InputStream xmlInputStream, File xsdSchema)
			throws SAXException, IOException, XmlValidatorException {
		try {
			// Only the stream overload passes its input through PCMFormatter.fixInvalidXmlChars
			// first. Its bytes are then parsed from an in-memory copy.
			byte[] binaryData = PCMFormatter.fixInvalidXmlChars(xmlInputStream);
			InputStream is = new ByteArrayInputStream(binaryData);
			validateXMLAgainstSchema(xmlParser.getDocument(is), xsdSchema);
			// This line runs only when validation succeeds. Closing a ByteArrayInputStream has no
			// effect anyway, so nothing is held open on failure.
			is.close();
		} catch (ParserConfigurationException e) {
			throw new XmlValidatorException("Could not process the XML Source. Details: " + e.getMessage());
		}
	}

	public static void validateXMLAgainstSchema(File xmlFile, File xsdSchema)
			throws SAXException, IOException, XmlValidatorException {
		try {
			validateXMLAgainstSchema(xmlParser.getDocumentFromFile(xmlFile.getAbsolutePath()), xsdSchema);
		} catch (ParserConfigurationException e) {
			throw new XmlValidatorException("Could not process the XML Source. Details: " + e.getMessage());
		}
	}

	public static void validateXMLAgainstSchema(String xmlString, File xsdSchema)
			throws SAXException, IOException, XmlValidatorException {
		try {
			validateXMLAgainstSchema(xmlParser.getDocument(xmlString), xsdSchema);
		} catch (ParserConfigurationException e) {
			throw new XmlValidatorException("Could not process the XML Source. Details: " + e.getMessage());
		}
	}

	private static void validateXMLAgainstSchema(Document source, File xsdSchema)
			throws SAXException, IOException, XmlValidatorException {
		try {
			// The schema is compiled again on every call. An error in the XSD itself throws
			// SAXException, which the catch below reports with the same validation message as an
			// invalid document.
			SchemaFactory factory = SchemaFactory.newInstance(schemaLanguage);
			Schema schema = factory.newSchema(xsdSchema);
			Validator validator = schema.newValidator();
			// The parsed document is not namespace aware, which validating a DOM needs: the
			// validator reads it again from its text.
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(source), new StreamResult(xml));
			validator.validate(new StreamSource(new StringReader(xml.toString())));
		} catch (SAXException | TransformerException ex) {
			throw new XmlValidatorException(
					"Error during validation of the source XML file. Please make sure to submit a valid XML file. Details: "
							+ ex.getMessage());
		}
	}

}
