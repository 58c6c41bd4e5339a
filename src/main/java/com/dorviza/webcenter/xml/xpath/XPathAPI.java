package com.dorviza.webcenter.xml.xpath;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses XML text and evaluates XPath expressions on it with the JDK's parser and XPath engine.
 */
public class XPathAPI {

	/**
	 * @throws IllegalArgumentException when the text is not well-formed XML
	 */
	public Document parseDocument(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
		}
	}

	/**
	 * The text content of each node the expression selects; an expression that selects no nodes,
	 * such as count(//a), gives its value as the one result.
	 *
	 * @throws IllegalArgumentException when the expression is not valid XPath
	 */
	public XPathResult evaluate(String expression, Document document) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		List<String> results = new ArrayList<>();
		try {
			NodeList nodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				results.add(nodes.item(i).getTextContent());
			}
		} catch (XPathExpressionException notANodeSet) {
			try {
				results.add(xpath.evaluate(expression, document));
			} catch (XPathExpressionException e) {
				throw new IllegalArgumentException("Invalid XPath expression: " + expression, e);
			}
		}
		return new XPathResult(results);
	}
}
