/*
 * Reads and edits per-attribute settings kept in an XML DOM in which each attribute is a "cell"
 * element identified by the text of an "id" element inside it. The two setters find the matching
 * cell, overwrite or append a named child element holding the value, and return the whole document
 * serialized without an XML declaration; they change the passed Document in place. The reader
 * walks the cells that carry an id and builds one restricted-attribute record per cell that names
 * a restricting parent attribute, keyed by attribute id.
 */
package com.dorviza.webcenter.attributecategory;

import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.util.XMLUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class AttributeCategoryUtils {
    public final static String ID = "id";
    public final static String RESTRICTINGREFPROPBYPARENTATTRID = "restrictRefPropByParentAttrId";
    public final static String RESTRICTINGREFPROPBYPARENTATTRNAME = "restrictRefPropByParentAttrName";
    public final static String ALLOWMULTIVALUE = "allowMultipleValues";
    public final static String CORRECTRESTRICTEDATTRIBUTE = "correctRestrictedAttributes";

    /**
     * Writes value as the text of the first element named key inside the cell whose id equals
     * attributeId; for example, with key "restrictRefPropByParentAttrName" an existing element
     * just has its text replaced, otherwise a new element is added as the cell's last child.
     */
    public static String addAttributeStringValueToXML(Document doc, String attributeId, String key, String value) throws ParserConfigurationException, TransformerException {
        Node cell = getRestrictingAttributeCell(doc, attributeId);
        Node restrictingAttrNode = getFirstNode(cell, key);
        if (restrictingAttrNode != null) {
            // setTextContent drops any existing children of the element and leaves a single text
            // node.
            restrictingAttrNode.setTextContent(value);
        } else {
            Element newEle = doc.createElement(key);
            Text newText = doc.createTextNode(value);
            newEle.appendChild(newText);
            cell.appendChild(newEle);
        }

        // The whole document is serialized, not only the changed cell.
        return toXMLString(doc);
    }

    /**
     * Same update as addAttributeStringValueToXML, but the text is Boolean.toString, so "true" or
     * "false", which the reader below accepts for both flags.
     */
    public static String setBooleanPropertyToXML(Document doc, String attributeId, Boolean propertyValue, String nodeName) throws TransformerFactoryConfigurationError, TransformerException {
        Node cell = getRestrictingAttributeCell(doc, attributeId);
        Node restrictingAttrNode = getFirstNode(cell, nodeName);
        if (restrictingAttrNode != null) {
            restrictingAttrNode.setTextContent(propertyValue.toString());
        } else {
            Element newEle = doc.createElement(nodeName);
            Text newText = doc.createTextNode(propertyValue.toString());
            newEle.appendChild(newText);
            cell.appendChild(newEle);
        }
        return toXMLString(doc);
    }

    /**
     * A later cell with the same id text replaces the earlier entry, since HashMap.put overwrites.
     */
    public static Map<String, AttributeCategoryRestrictedAttribute> readRestrictedAttributesFromXML(Document doc) throws ParserConfigurationException, IOException, SAXException {
        Map<String, AttributeCategoryRestrictedAttribute> result = new HashMap<>();
        List<Node> cells = getRestrictingAttributeCells(doc);
        for (Node cell : cells) {
            Node restrictingAttributeNode = getFirstNode(cell, RESTRICTINGREFPROPBYPARENTATTRID);
            Node idNode = getFirstNode(cell, ID);
            Node multiValueNode = getFirstNode(cell, ALLOWMULTIVALUE);
            Node correctRestrictingAttributeNode = getFirstNode(cell, CORRECTRESTRICTEDATTRIBUTE);
            // Cells without a restricting parent attribute id element are skipped entirely.
            if (restrictingAttributeNode != null) {
            	AttributeCategoryRestrictedAttribute attribute = new AttributeCategoryRestrictedAttribute();
                // A cell with no id element gets the empty string as its key.
                String attributeId = idNode != null ? idNode.getTextContent() : "";
                if (attributeId != null) {
                    attribute.restrictingAttributeId = restrictingAttributeNode.getTextContent();
                    attribute.attributeId = attributeId;
                    // Accepts "1" or "true" in any case: "TRUE" gives true, while "yes" or "0"
                    // gives false.
                    attribute.allowMultiValue = multiValueNode == null ? false : ("1".equals(multiValueNode.getTextContent()) || "true".equalsIgnoreCase(multiValueNode.getTextContent()));
                    // Unlike allowMultiValue, this flag accepts only "true" in any case, so "1"
                    // gives false.
                    attribute.correctRestrictedAttribute = correctRestrictingAttributeNode != null && "true".equalsIgnoreCase(correctRestrictingAttributeNode.getTextContent());
                    result.put(attributeId, attribute);
                }
            }
        }
        return result;
    }
    
    private static List<Node> getRestrictingAttributeCells(Document doc) {
    	NodeList cells = doc.getElementsByTagName("cell");
    	List<Node> result = XMLUtils.elements(cells)
    			.filter(cellElement -> XMLUtils.child(cellElement, ID).isPresent())
    			.collect(Collectors.toList());
    	return result;
    }

    private static Node getRestrictingAttributeCell(Document doc, String attributeId) {
        NodeList cells = doc.getElementsByTagName("cell");
        for (int i = 0; i < cells.getLength(); i++) {
            Node cell = cells.item(i);
            Element cellElement = (Element) cell;
            if (cellElement != null) {
                // getElementsByTagName searches all descendants, so an id nested below a direct
                // child also matches; the first one in document order decides.
                Node attrIdElement = cellElement.getElementsByTagName(ID).item(0);
                if (attrIdElement != null && attributeId.equals(attrIdElement.getTextContent())) {
                    return cell;
                }
            }
        }
        // Returns null when no cell has the given id.
        return null;
    }

    private static Node getFirstNode(Node cell, String name) {
        Element cellElement = (Element) cell;
        if (cellElement != null) {
            // Searches descendants at any depth, not only direct children, and returns the first
            // in document order, or null when there is none or cell is null.
            NodeList nodeList = cellElement.getElementsByTagName(name);
            if (nodeList.getLength() > 0) {
                return nodeList.item(0);
            }
        }
        return null;
    }

    private static String toXMLString(Document doc) throws TransformerFactoryConfigurationError, TransformerException {
        StringWriter writer = new StringWriter();
        Properties outputParams = new Properties();
        // The output string starts at the root element with no XML declaration header.
        outputParams.put("omit-xml-declaration", "yes");
        SecureXmlProcessingFactoryProvider.transformXMLSource(new DOMSource(doc), new StreamResult(writer), outputParams);
        return writer.toString();
    }
}
