/*
 * Builds an Indc XML document from text content references: meta data, a locale mapping, and one
 * copy element per reference. Each copy element's text is turned into rich text when simple,
 * parsed by XhtmlHandler and rendered with toIddXmlContent. The tree is marshalled to UTF-8 bytes
 * with an escape handler that writes element text unescaped, so the rendered content lands in the
 * output as markup. One SAX parser, created when the class loads, is shared, and parses are
 * serialized on the class lock.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlHandler;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.textcontent.indc.ICXMLType;
import com.dorviza.webcenter.textcontent.indc.Indc;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import org.glassfish.jaxb.core.marshaller.CharacterEscapeHandler;
import org.glassfish.jaxb.core.marshaller.MinimumEscapeHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Element;

public class InDesignContentGenerator {
	
	private static final Logger _logger = LogMgr.getLogger(InDesignContentGenerator.class);
	
	/**
	 * SAXParser instances are not thread-safe, so each parse with this shared one holds the class
	 * lock.
	 */
	private static SAXParser saxParser;
	 
	static {
		try {
			SAXParserFactory factory = SecureXmlProcessingFactoryProvider.getSAXParserFactoryInstance();
			saxParser = factory.newSAXParser();
		} catch(Exception e) {
			// Creation errors are logged at info level and not rethrown.
			_logger.info("saxParser error");
		}
	}
	
	 public class TextType {
		public static final String SIMPLE = "simple";
		public static final String RICHTEXT = "richtext";
	}
	
	/**
	 * languageMap keys and each reference's locale id and instance sequence must be numeric
	 * strings; otherwise Integer.parseInt throws NumberFormatException, which ends the call.
	 */
	public byte[] generateInDesignXMLContent( List<DynElemRefAttribute> textContentRefAttributeList,
			 String fileName, String docVersionID, Map<String, TextContentLanguage> languageMap, String siteHostUrl) throws Exception {
		
		
		Indc indc = new Indc();
		
		// Set Meta value
		Indc.Meta meta = new Indc.Meta();
		indc.setMeta(meta);
		meta.setDocverid(docVersionID);
		meta.setName(fileName);
		
		// Set Locale mapping values
		Indc.Localemapping localemapping = new Indc.Localemapping();
		indc.setLocalemapping(localemapping);
		
		// Locales appear in the map's iteration order.
		for (Map.Entry<String, TextContentLanguage> language : languageMap.entrySet()) {
			
			Indc.Localemapping.Locale locale =  new Indc.Localemapping.Locale();
			localemapping.getLocale().add(locale);
			locale.setLangcode(language.getValue().getLanguageCode());
			// The parsed map key is the locale number that copy elements refer to through
			// setLocale.
			locale.setNumber(Integer.parseInt(language.getKey()));
		}

	
		Indc.ArtworkContentCopyElements copyElements = new Indc.ArtworkContentCopyElements();
		indc.setArtworkContentCopyElements(copyElements);
		
		for (DynElemRefAttribute textContentRefAttribute: textContentRefAttributeList) {
			
			Indc.ArtworkContentCopyElements.ArtworkContentCopyElement copyElement = new Indc.ArtworkContentCopyElements.ArtworkContentCopyElement();
			copyElements.getArtworkContentCopyElement().add(copyElement);

			String elementType = textContentRefAttribute.getElementType();
			copyElement.setElementType(elementType);
			int instanceID = Integer.parseInt(textContentRefAttribute.getInstanceSequence().toString());
			copyElement.setInstanceSequence(instanceID);
			int localeID = Integer.parseInt(textContentRefAttribute.getLocaleId());
			copyElement.setLocale(localeID);
			// The tag combines type, instance and locale, e.g. type "TITLE", instance 2 and locale
			// 1 give "TITLE_I2_L1".
			copyElement.setTag(elementType+"_I"+instanceID+"_L"+localeID);
			
			Indc.ArtworkContentCopyElements.ArtworkContentCopyElement.TextContent indcTC = new Indc.ArtworkContentCopyElements.ArtworkContentCopyElement.TextContent();
			copyElement.setTextContent(indcTC);
			
			String content = textContentRefAttribute.getContent();
			// Only SIMPLE text is converted; other types are parsed as they are.
			if (textContentRefAttribute.getTextType() == ContentTextType.SIMPLE) {
				content = ContentUtil.convertSimpleToRichText(content);
			}
			
			InputStream stream = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
			XhtmlHandler handler = new XhtmlHandler();
			// The lock covers only the parse; a fresh handler per reference keeps the results
			// apart.
			synchronized (InDesignContentGenerator.class) {
				saxParser.parse(stream, handler);
			}
			// This string becomes the element's text and is written unescaped by the marshaller
			// below.
			final String icxmlContent = handler.getBody().toIddXmlContent();
			
			createICXMLType(icxmlContent);
			indcTC.setIndTextContent(icxmlContent);
		}
	
		// A new JAXBContext is created on each call.
		JAXBContext jaxbContext = JAXBContext.newInstance(Indc.class);
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        // Write text content as is, without escaping
        marshaller.setProperty(CharacterEscapeHandler.class.getName(),
                new CharacterEscapeHandler() {
            // Text is written unescaped so icxmlContent stays markup, not escaped text. Attribute
            // values (fileName, docVersionID, element types, language codes) are escaped.
            @Override
            public void escape(char[] ch, int start, int length, boolean isAttVal,
            Writer out) throws IOException {
                if (isAttVal) {
                    // Attribute values get the JAXB runtime's minimum escaping.
                    MinimumEscapeHandler.theInstance.escape(ch, start, length, isAttVal, out);
                } else {
                    out.write(ch, start, length);
                }
            }
        });
 
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    marshaller.marshal(indc, baos);
	    return baos.toByteArray();
	}
	
	/**
	 * Parses content with dom4j, converts it to a W3C DOM, normalizes the root element and wraps
	 * it in an ICXMLType; content must be a well-formed document with one root.
	 */
	private ICXMLType createICXMLType (String content) {
		ICXMLType xht = new ICXMLType();
		StringBuilder xhtml = new StringBuilder();
		xhtml.append(content);
		Element w3cElement = null;
		try {
			Document dom4jDoc = new SAXReader().read(new StringReader(xhtml.toString()));
			org.w3c.dom.Document w3cDoc = new DOMWriter().write(dom4jDoc);
			w3cElement = w3cDoc.getDocumentElement();
			w3cElement.normalize();
		} catch (DocumentException e) {
			// A parse error is logged as a warning, without the cause, and is not thrown.
			_logger.log(Level.WARNING, "Unable to generate dom4j Document object from icxml string");
		}
		xht.getAny().add(w3cElement);
		
		return xht;
	}
}
