package com.dorviza.webcenter.src.util;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Builds a DOM tree element by element and writes it out as a string.
 */
public class XmlDomWriter {

	public Document makeEmptyDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot create an XML document", e);
		}
	}

	/**
	 * Creates a new document whose root element has the given tag name.
	 */
	public Element makeNewRootElement(String tagName) {
		Document doc = makeEmptyDocument();
		Element root = doc.createElement(tagName);
		doc.appendChild(root);
		return root;
	}

	public Element appendNewElement(Node parent, String tagName) {
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element element = doc.createElement(tagName);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Appends an element holding the text; a null text leaves the element empty.
	 */
	public Element appendNewElement(Node parent, String tagName, String text) {
		Element element = appendNewElement(parent, tagName);
		if (text != null) {
			element.appendChild(element.getOwnerDocument().createTextNode(text));
		}
		return element;
	}

	public void addAttribute(Node element, String name, String value) {
		((Element) element).setAttribute(name, value);
	}

	/**
	 * Writes the node as UTF-8 XML text. A whole document starts with the XML declaration; an
	 * element is written without it.
	 */
	public String writeToString(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
			if (!(node instanceof Document)) {
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			}
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot write the XML document", e);
		}
	}
}
