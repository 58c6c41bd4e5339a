package appx.util.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing a file and reading the text of a node.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /**
     * Parses the XML file into a namespace-aware DOM document.
     */
    public static Document getDocument(File file)
	    throws ParserConfigurationException, SAXException, IOException {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setNamespaceAware(true);
	return factory.newDocumentBuilder().parse(file);
    }

    /**
     * Returns the text and CDATA children of node joined, untrimmed; an empty element gives "".
     */
    public static String getText(Node node) {
	StringBuilder text = new StringBuilder();
	for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
	    short type = child.getNodeType();
	    if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
		text.append(child.getNodeValue());
	}
	return text.toString();
    }
}
