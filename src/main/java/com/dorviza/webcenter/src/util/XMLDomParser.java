/*
 * Turns XML text or a file path into a DOM Document through SecureXmlProcessingFactoryProvider,
 * then reads values out of elements with getters that fall back to defaults. The int, double, long
 * and boolean getters all go through getTextElement, so they share its first-match, empty-string
 * and null rules. Static helpers compile and run XPath expressions on one lazily built XPath
 * object guarded by the class lock, list direct element children, find nodes by tag or attribute
 * name, and turn a node back into text. Instance methods keep no state of their own, so one parser
 * can be reused.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressWarnings("unused")
public class XMLDomParser {

    private static final String SINGLE_QUOTE = "'";
    private static final String SINGLE_QUOTE_ENCODED = "&#39;";

    private static final Logger _logger = LogMgr.getLogger(XMLDomParser.class);

	private static XPathFactory xPathfactory;
	private static XPath xpathObj;



	/**
	 * Delegates with logging on, so every call through this overload writes the whole XML text or
	 * path to the log.
	 */
	public Document getDocument(String xmlString, boolean from_file) throws ParserConfigurationException, SAXException, IOException {
		return getDocument(xmlString, from_file, true);
	}

	/** The XML text as a document. */
	public Document getDocument(String xmlString) throws ParserConfigurationException, SAXException, IOException {
		return getDocument(xmlString, false);
	}

	/** The XML file at filePath as a document. */
	public Document getDocumentFromFile(String filePath) throws ParserConfigurationException, SAXException, IOException {
		return getDocument(filePath, true);
	}

	
	/**
	 *
	 * Turns XML document from String into XML object.
	 *
	 * @param xmlSource
	 * @return
	 *
	 */
	public Document getDocument(String xmlSource, boolean from_file, boolean log) throws ParserConfigurationException, SAXException, IOException {
		// The lambda builds the message only when the logger has info enabled, which matters when
		// the source is a large XML string.
		if (log) {
			_logger.info(() -> "ImportXml : " + xmlSource);
		}

		if (!from_file) {
			// The text is encoded as UTF-8 bytes and the input source below declares UTF-8 too;
			// changing one without the other would garble non-ASCII characters. The stream is
			// closed once parsing returns.
			try (InputStream is = new ByteArrayInputStream(xmlSource.getBytes(StandardCharsets.UTF_8))) {
				return getDocument(is);
			}
		} else {
			return SecureXmlProcessingFactoryProvider.parseXMLDocument(new File(xmlSource));
		}
	}

    public Document getDocument(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		InputSource inSource = new InputSource(is);
		// Declares the encoding up front, so bytes from the string overload are read as UTF-8.
		inSource.setEncoding(StandardCharsets.UTF_8.name());
		return SecureXmlProcessingFactoryProvider.parseXMLDocument(inSource);
    }

	public String getTextElement(Element element, String tag) {
		return getTextElement(element, tag, null);
	}

	
	/**
	 *
	 * Gets first text in xml for element to ensure not duplicate tag names.
	 *
	 * @param element
	 * @param tag
	 * @return
	 *
	 */
	public String getTextElement(Element element, String tag, String p_parentNodeName)	{
		
		// Tags are matched among all descendants in document order, not just direct children. With
		// <a><b><c>x</c></b><c> y </c></a>, tag "c" and parent "A", the first c is skipped because
		// its parent is b, and the second gives "y". An element with no children gives "", no
		// match gives null, and any exception is logged and also gives null.
		try	{
			NodeList firstNameList = element.getElementsByTagName(tag);
			if (firstNameList == null) { return ""; }
            for (int i = 0; i < firstNameList.getLength(); i++)	{
                boolean matchFound = true;

                Element elementTagName = (Element) firstNameList.item(i);
                if (p_parentNodeName != null) {
                    String nodeName = elementTagName.getParentNode().getNodeName();
                    matchFound = nodeName.equalsIgnoreCase(p_parentNodeName);
                }

                if (matchFound) {
                    Node node = elementTagName.getFirstChild();
                    if (node != null) {
                        return node.getNodeValue().trim();
                    } else {
                        return "";
                    }
                }
			}
			return null;
		}
		catch (Exception e)	{
			_logger.info("getTextElement : " + e.toString());
			return null;
		}
	}

	public int getIntElement(Element element, String tag)	throws NumberFormatException	{
		return getIntElement(element, tag, 0);
	}

	
	/**
	 *
	 * Gets first text in xml for element to ensure not duplicate tag names.
	 *
	 * @param element
	 * @param tag
	 * @return
	 * @throws NumberFormatException
	 *
	 */
	public int getIntElement(Element element, String tag, int defaultValue)	throws NumberFormatException	{
		// Text that checkForValue rejects, including a missing tag, yields defaultValue; text such
		// as "12.5" throws NumberFormatException to the caller.
		String value = getTextElement(element, tag);

		if (StringUtils.checkForValue(value)) {
			return Integer.parseInt(value);
		}

		return defaultValue;
	}

	public double getDoubleElement(Element element, String tag)	throws NumberFormatException	{
		return getDoubleElement(element, tag, 0);
	}



	/**
	 *
	 * Gets first text in xml for element to ensure not duplicate tag names.
	 *
	 * @param element
	 * @param tag
	 * @return
	 * @throws NumberFormatException
	 *
	 */
	public double getDoubleElement(Element element, String tag, double defaultValue)	throws NumberFormatException	{
		// Same flow as getIntElement, but the text is parsed as a double.
		String value = getTextElement(element, tag);

		if (StringUtils.checkForValue(value)) {
			return Double.parseDouble(value);
		}

		return defaultValue;
	}

	
	public long getLongElement(Element element, String tag)	throws NumberFormatException	{
		return getLongElement(element, tag, 0);
	}



	/**
	 *
	 * Gets first text in xml for element to ensure not duplicate tag names.
	 *
	 * @param element
	 * @param tag
	 * @return
	 * @throws NumberFormatException
	 *
	 */
	public long getLongElement(Element element, String tag, long defaultValue)	throws NumberFormatException	{
		// Same flow as getIntElement, but the text is parsed as a long.
		String value = getTextElement(element, tag);

		if (StringUtils.checkForValue(value)) {
			return Long.parseLong(value);
		}

		return defaultValue;
	}

	
	public boolean getBooleanElement(Element element, String tag) {
		String value = getTextElement(element, tag);

		// Only the trimmed text "1" counts as true; "true", "yes", an empty element or a missing
		// tag all give false.
		return (value != null && value.equalsIgnoreCase("1"));
	}



    /**
     *
     * Returns an ArrayList of text elements with a certain tag found in an
     * element.
     *
     * @param element
     * @param tag
     * @return
     *
     */
    public ArrayList<String> getTextElements(Element element, String tag)	{
        // Collects the trimmed first-child value of every matching descendant in document order.
        // Empty elements are skipped, so the list can be shorter than the number of matching tags.
        // On an exception the values gathered so far are returned.
        ArrayList<String> values = new ArrayList<>();

        try	{
            NodeList list = element.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++)	{
                Element firstNameElement = (Element)list.item(i);
                if (firstNameElement != null) {
                    NodeList textFNList = firstNameElement.getChildNodes();
                    Node node = textFNList.item(0);
                    if (node != null) {
                        values.add(node.getNodeValue().trim());
                    }
                }
            }
        }
        catch (Exception e)	{
            _logger.info("getTextElements : " + e.toString());
        }
        return values;
    }

    public ArrayList<Node> getNodesByName(Node node, String name)	{
        ArrayList<Node> nodes = new ArrayList<Node>();

        // Direct children only, element nodes with an exact, case-sensitive name. The
        // list is empty when nothing matches.
        NodeList childNodes = node.getChildNodes();
        // Callers must handle null here as well as an empty list; getSingletonElementByName does.
        if (childNodes == null) { return null; }
        for (int j = 0; j < childNodes.getLength(); j++)	{
            Node childNode = childNodes.item(j);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                String key = childNode.getNodeName();

                if (key.equals(name)) { nodes.add(childNode); }
            }
        }
        return nodes;
    }

    public Element getSingletonElementByName(Node node, String name) {
        Element returnNode = null;
        ArrayList<Node> nodesListByName = getNodesByName(node, name);
        // Both no match and two or more matches give null, so a duplicated child is treated the
        // same as a missing one.
        if (nodesListByName != null && nodesListByName.size() == 1) {
            returnNode = (Element)nodesListByName.get(0);
        }
        return returnNode;
    }

    public static String node2String(Node node) throws TransformerFactoryConfigurationError, TransformerException {
        StreamResult xmlOutput = new StreamResult(new StringWriter());
        Properties outputParams = new Properties();
        // The serialized text carries no leading XML declaration, only the node's own markup.
        outputParams.put(OutputKeys.OMIT_XML_DECLARATION, "yes");
        XMLUtils.transformWithSurrogateCharactersWorkaround(new DOMSource(node), xmlOutput, outputParams);
        // Every apostrophe in the output becomes a character reference, so "it's" comes back as
        // "it&#39;s".
        return xmlOutput.getWriter().toString().replaceAll(SINGLE_QUOTE, SINGLE_QUOTE_ENCODED);
    }

    /**
     * The shared XPath object is not safe for concurrent use, so the lock covers both its lazy
     * creation and every compile. A malformed expression is rethrown as WebCenterRemoteException
     * with the illegal-argument tag.
     */
    public static synchronized XPathExpression getXPathExpr(String xpath_expression) {
		if (xpathObj == null) {
			xPathfactory = XPathFactory.newInstance();
			xpathObj = xPathfactory.newXPath();
		}
		try {
			return xpathObj.compile(xpath_expression);
		} catch (XPathExpressionException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
	}

	/**
	 * Keeps only element children, in document order; text, comment and other node types are
	 * dropped.
	 */
	public static List<Element> getElementNodes(Element elem) {

		NodeList elemNodes = elem.getChildNodes();
		List<Element> validElements = new ArrayList<>();

		for (int i = 0; i < elemNodes.getLength(); i++) {
			if(elemNodes.item(i).getNodeType() == Node.ELEMENT_NODE){
				validElements.add((Element) elemNodes.item(i));
			}
		}

		return validElements;
	}

	// Execute given xpath expression to get a nodelist from context
	public static NodeList getNodes(Object context, XPathExpression expr) {
		// The expression must yield a node-set; evaluation errors come back as
		// WebCenterRemoteException with the unknown-exception tag.
		try {
			return ((NodeList)expr.evaluate(context, XPathConstants.NODESET));
		} catch (XPathExpressionException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	// Execute given xpath expression to get a single node from context
	public static Node getNode(Object context, XPathExpression expr) throws WebCenterRemoteException {
		try {
			// Gives the first selected node in document order, or null when nothing matches.
			return (Node) expr.evaluate(context, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * An empty Optional means the list root was not found. A root with no matching items gives a
	 * present but empty NodeList, and items are searched among all of the root's descendants.
	 */
	public static Optional<NodeList> getNodeListFromRootNode(Node parentElement, String listRootTagName, String itemTagName) {
		Optional<Node> listRoot = getNodeByName(parentElement, listRootTagName);
		return listRoot.isPresent() ? Optional.of(((Element) listRoot.get()).getElementsByTagName(itemTagName))
				: Optional.empty();
	}

	public static Optional<Node> getNodeByName(Node parentElement, String nodeTagName) {
		Node result = null;
		// A null parent gives an empty result, and so does any node that is not an element; a
		// whole Document counts as a non-element, so callers pass its root element instead.
		if (parentElement != null && parentElement.getNodeType() == Node.ELEMENT_NODE) {
			NodeList rootNL = ((Element) parentElement).getElementsByTagName(nodeTagName);
			if (rootNL.getLength() > 0 && rootNL.item(0).getNodeType() == Node.ELEMENT_NODE) {
				result = rootNL.item(0);
			}
		}
		return Optional.ofNullable(result);
	}

	/**
	 * Only the attribute name is lowercased before comparing, so nodeName must be lowercase. An
	 * attribute "Id" matches "id" but never "Id". The first match across the list, in list order
	 * and then attribute order, wins; null if none.
	 */
	public static Node findAttributeNode(NodeList nodeList, String nodeName) {
		for (int index = 0; index < nodeList.getLength(); index++) {
			Node node = nodeList.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap nodeMapAttributes = node.getAttributes();
				if (nodeMapAttributes != null) {
					for (int i = 0; i < nodeMapAttributes.getLength(); i++) {
						Node attrNode = nodeMapAttributes.item(i);
						String name = attrNode.getNodeName();
						if (StringUtils.checkForValue(name) && Objects.equals(name.toLowerCase(), nodeName)) {
							return attrNode;
						}
					}
				}
			}
		}
		return null;
	}

}
