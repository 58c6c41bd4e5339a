/*
 * Reads an XML file from the file store, parses it into a DOM and converts it to an org.json
 * object by walking elements recursively. The static factory xml wraps the file, and convert
 * opens, parses and hands the root element to processElement. Each element's attributes, child
 * elements and trimmed text all go into one object, keyed by name.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InDesignXMLToJSONConverter {
	
	private static final Logger log = LogMgr.getLogger(InDesignXMLToJSONConverter.class);

	public static final String TEXT_CONTENT_KEY = "content";
	
	private final RemoteFile input;
	
	private InDesignXMLToJSONConverter(RemoteFile input) {
		this.input = input;
	}
	
	public static InDesignXMLToJSONConverter xml(RemoteFile input) {
		return new InDesignXMLToJSONConverter(input);
	}

	public JSONObject convert() throws FileDoesNotExistException, SAXException, IOException, ParserConfigurationException {
		try (InputStream inputStream = input.openInputStream()) {
			final InputSource inputSource = new InputSource(inputStream);
			Document document = SecureXmlProcessingFactoryProvider.parseXMLDocument(inputSource);
			// Passing null makes processElement create the outer object, so the result has one
			// key: the root element's name.
			return processElement(document.getDocumentElement(), null);
		}
	}
	
	/**
	 * Adds this element's object to context under the element's name and returns context, so each
	 * recursive call writes a child into its parent's local object. Attribute names, child element
	 * names and the content key share one object. When a name repeats, org.json accumulate turns
	 * that key into an array. Example: <a x="1"><b>hi</b><b/></a> gives
	 * {"a":{"x":"1","b":[{"content":"hi"},""]}}.
	 */
	private static JSONObject processElement(Element element, JSONObject context) {
		JSONObject json = (context == null) ? new JSONObject() : context;
		JSONObject localContext = new JSONObject();
		// Attributes first
		NamedNodeMap attributes = element.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++) {
			Node attributeNode = attributes.item(i);
			localContext.put(attributeNode.getNodeName(), attributeNode.getNodeValue());
		}
		// Children
		NodeList childNodes = element.getChildNodes();
		for(int i= 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			switch(child.getNodeType()) {
				case Node.ELEMENT_NODE: 
					processElement((Element)child, localContext);
					break;
				case Node.TEXT_NODE:
					StringUtils.trimValue(child.getNodeValue())
						.ifPresent(s -> localContext.accumulate(TEXT_CONTENT_KEY, s));
					break;
				// Other node types, such as comments, add nothing to the result and are only
				// logged.
				default: 
					log.warning(() -> "Unknown node type " + child.getNodeType() + " " + child);
					break;
			}
		}
		
		// An element with no attributes, no children and no kept text becomes an empty string
		// rather than {}.
		json.accumulate(element.getNodeName(), localContext.length() == 0 ? "" : localContext);
		
		return json;
	}
}
