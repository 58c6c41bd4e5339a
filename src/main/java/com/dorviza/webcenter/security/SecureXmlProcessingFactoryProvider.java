package com.dorviza.webcenter.security;

import com.dorviza.webcenter.log.LogMgr;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Creates the XML parsers, transformers and unmarshallers of the application with external
 * entities, external DTDs and XInclude switched off (XXE protection), and runs the common parse,
 * transform and unmarshal calls through them.
 */
public final class SecureXmlProcessingFactoryProvider {

	private static final Logger log = LogMgr.getLogger(SecureXmlProcessingFactoryProvider.class);

	private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
	private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
	private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

	private SecureXmlProcessingFactoryProvider() {
	}

	public static DocumentBuilderFactory getDocumentBuilderFactoryInstance() {
		return getDocumentBuilderFactoryInstance(true);
	}

	/**
	 * A new DocumentBuilderFactory that loads no external DTD (a document may name one, such as a
	 * DITA topic's topic.dtd, that is not at hand); when secure, it also resolves no external
	 * entity.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactoryInstance(boolean secure) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		setFeature(factory, LOAD_EXTERNAL_DTD, false);
		if (secure) {
			setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
			setFeature(factory, EXTERNAL_GENERAL_ENTITIES, false);
			setFeature(factory, EXTERNAL_PARAMETER_ENTITIES, false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
		}
		return factory;
	}

	private static void setFeature(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			log.log(Level.WARNING, "XML feature not supported: " + feature, e);
		}
	}

	/**
	 * A new SAXParserFactory that resolves no external entity or DTD.
	 */
	public static SAXParserFactory getSAXParserFactoryInstance() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
			factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
			factory.setFeature(LOAD_EXTERNAL_DTD, false);
		} catch (ParserConfigurationException | SAXException e) {
			log.log(Level.WARNING, "XML feature not supported", e);
		}
		factory.setXIncludeAware(false);
		return factory;
	}

	/**
	 * Switches external entities and DTD loading off on a reader that the caller created.
	 */
	public static void configureParserSecurity(XMLReader reader) throws SAXException {
		reader.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
		reader.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
		try {
			reader.setFeature(LOAD_EXTERNAL_DTD, false);
		} catch (SAXException e) {
			log.log(Level.FINE, "XML feature not supported: " + LOAD_EXTERNAL_DTD, e);
		}
	}

	/**
	 * A new StAX input factory that supports no DTD and no external entity.
	 */
	public static XMLInputFactory createStaxInputFactoryInstance() {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return factory;
	}

	public static TransformerFactory getTransformerFactoryInstance() {
		return getTransformerFactoryInstance(true);
	}

	/**
	 * A new TransformerFactory; when secure, stylesheets and sources can reach no external DTD or
	 * stylesheet.
	 */
	public static TransformerFactory getTransformerFactoryInstance(boolean secure) {
		TransformerFactory factory = TransformerFactory.newInstance();
		if (secure) {
			try {
				factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			} catch (javax.xml.transform.TransformerConfigurationException e) {
				log.log(Level.WARNING, "XML feature not supported", e);
			}
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		}
		return factory;
	}

	public static Document parseXMLDocument(InputSource source) throws ParserConfigurationException, SAXException, IOException {
		return getDocumentBuilderFactoryInstance().newDocumentBuilder().parse(source);
	}

	public static Document parseXMLDocument(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		return getDocumentBuilderFactoryInstance().newDocumentBuilder().parse(stream);
	}

	public static Document parseXMLDocument(File file) throws ParserConfigurationException, SAXException, IOException {
		return getDocumentBuilderFactoryInstance().newDocumentBuilder().parse(file);
	}

	public static void parseDocumentSAX(InputStream stream, DefaultHandler handler) throws ParserConfigurationException, SAXException, IOException {
		parseDocumentSAX(new InputSource(stream), handler, null);
	}

	/**
	 * Parses source with handler; resolver, when not null, resolves the entities the parser still
	 * asks for.
	 */
	public static void parseDocumentSAX(InputSource source, DefaultHandler handler, EntityResolver resolver)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParser parser = getSAXParserFactoryInstance().newSAXParser();
		XMLReader reader = parser.getXMLReader();
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);
		reader.setDTDHandler(handler);
		reader.setEntityResolver(null != resolver ? resolver : handler);
		reader.parse(source);
	}

	/**
	 * Writes source to result through a secure identity transformer with the given output
	 * properties (none when null).
	 */
	public static void transformXMLSource(Source source, Result result, Properties outputProperties) throws TransformerException {
		Transformer transformer = getTransformerFactoryInstance().newTransformer();
		if (null != outputProperties)
			transformer.setOutputProperties(outputProperties);
		transformer.transform(source, result);
	}

	/**
	 * Unmarshals an object of type cls from reader without resolving external entities.
	 */
	public static <T> T unmarshallSource(Class<T> cls, Reader reader) throws JAXBException {
		Object result = unmarshallSource(JAXBContext.newInstance(cls).createUnmarshaller(), reader);
		return cls.cast(result instanceof jakarta.xml.bind.JAXBElement<?> element ? element.getValue() : result);
	}

	/**
	 * Unmarshals reader with unmarshaller, reading it through a reader that resolves no external
	 * entity.
	 */
	public static Object unmarshallSource(Unmarshaller unmarshaller, Reader reader) throws JAXBException {
		SAXParserFactory factory = getSAXParserFactoryInstance();
		factory.setNamespaceAware(true);
		XMLReader xmlReader;
		try {
			xmlReader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException | SAXException e) {
			throw new JAXBException(e);
		}
		return unmarshaller.unmarshal(new SAXSource(xmlReader, new InputSource(reader)));
	}
}
