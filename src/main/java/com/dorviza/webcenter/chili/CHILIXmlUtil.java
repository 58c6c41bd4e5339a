package com.dorviza.webcenter.chili;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides miscellaneous functions dealing with XML data.
 * <br>
 */
public class CHILIXmlUtil
{
    private static final Logger _logger = LogMgr.getLogger(CHILIXmlUtil.class);

    public static final String TAG_ITEM = "item";
    public static final String TAG_ASSET = "assets";
    public static final String TAG_TASK = "task";
    public static final String TAG_RESULT = "result";
    public static final String TAG_APIKEY = "apiKey";
    public static final String TAG_URLINFO = "urlInfo";
    public static final String TAG_ERROR = "errorMessage";

	public static final String ATTRIBUTE_FINISHED = "finished";
	public static final String ATTRIBUTE_RESULT = "result";
	public static final String ATTRIBUTE_SUCCEEDED = "succeeded";
	public static final String ATTRIBUTE_URL = "url";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_KEY = "key";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_DATATYPE = "dataType";
    public static final String ATTRIBUTE_DISPLAYVALUE = "displayValue";
    public static final String ATTRIBUTE_VALUE = "value";
    public static final String ATTRIBUTE_RELATIVEURL = "relativeURL";

    public static final String ATTRIBUTE_ASSET_ID = "assetID";
    public static final String ATTRIBUTE_ASSET_NAME = "assetName";
    public static final String ATTRIBUTE_ASSET_PATH = "assetPath";
    public static final String ATTRIBUTE_HEIGHT = "height";
    public static final String ATTRIBUTE_IMGHEIGHT = "imgHeight";
    public static final String ATTRIBUTE_IMGROTATION = "imgRotation";
    public static final String ATTRIBUTE_IMGWIDTH = "imgWidth";
    public static final String ATTRIBUTE_IMGX = "imgX";
    public static final String ATTRIBUTE_IMGY = "imgY";
    public static final String ATTRIBUTE_MISSING = "missing";
    public static final String ATTRIBUTE_PAGENAME = "pageName";
    public static final String ATTRIBUTE_PAGENUM = "pageNum";
    public static final String ATTRIBUTE_ROTATION = "rotation";
    public static final String ATTRIBUTE_WIDTH = "width";
    public static final String ATTRIBUTE_X = "x";
    public static final String ATTRIBUTE_Y = "y";


    public static final String ATTRIBUTE_PROJECTATTRIBUTE = "projectAttr";

    /**
     * This method extracts a specific attribute from the first instance
     * of a specified XML tag in the string of XML data.
     * @param xmlString  string containing the XML data
     * @param tagName  name of the XML tag to be found in the data
     * @param attributeName  name of attribute to be returned
     * @return returns the value of the attribute specified
     */
	public static String getAttributeFromXMLString(String xmlString, String tagName, String attributeName) {
		Document domDoc = getDomDocument(xmlString);
		return getFirstEntryAttributeFromDOMDocument(domDoc, tagName, attributeName);
	}

    /**
     * This method extracts a specific attribute from the first instance
     * of a specified XML tag in the DOM Document of XML data.
     * @param domDoc  DOM Document containing the XML data
     * @param tagName  name of the XML tag to be found in the data
     * @param attributeName  name of attribute to be returned
     * @return returns the value of the attribute specified
     */
	public static String getFirstEntryAttributeFromDOMDocument(Document domDoc, String tagName, String attributeName) {
		NodeList nodeList = null;
		if (domDoc != null) {
			nodeList = domDoc.getElementsByTagName(tagName);
		}
		if (nodeList != null && nodeList.getLength() > 0) {
			// Only the first element with the tag is examined; if it lacks the attribute, the
			// result is null even when later elements have it.
			Node firstNode = nodeList.item(0).getAttributes().getNamedItem(attributeName);
			if (firstNode != null)
				return firstNode.getNodeValue();
		}
		return null;
	}

    /**
     * This method extracts a specific attribute from each instance
     * of a specified XML tag in the DOM Document of XML data.
     * @param domDoc  DOM Document containing the XML data
     * @param tagName  name of the XML tag to be found in the data
     * @param attributeName  name of attribute to be returned
     * @return returns an ArrayList consisting of values of the attribute specified, one for each XML tag found
     */
	public static List<String> getAllEntriesAttributeFromDOMDocument(Document domDoc, String tagName, String attributeName) {
		NodeList nodeList = null;
		if (domDoc != null) {
			nodeList = domDoc.getElementsByTagName(tagName);
		}
		// A null result means the document was null or the tag was absent; an empty list means the
		// tag exists but no element has the attribute.
		if (nodeList != null && nodeList.getLength() > 0) {
			List<String> attributes = new ArrayList<String>();
			for (int i=0; i<nodeList.getLength(); i++) {
				Node node = nodeList.item(i).getAttributes().getNamedItem(attributeName);
				if (node != null)
					attributes.add(node.getNodeValue());
			}
			return attributes;
		}
		return null;
	}

    /**
     * This method returns the value of an attribute from the first instance of a specified
     * XML tag whose matching attribute has the given value.
     * @param domDoc  DOM Document containing the XML data
     * @param tagName  name of the XML tag to be found in the data
     * @param valueAttributeName  name of attribute to be returned
     * @param matchingAttributeName  name of attribute to be compared
     * @param matchingAttributeValue  value the compared attribute must have
     * @return returns the value of the attribute specified, or null if none was found
     */
	public static String getMatchingAttributeFromDOMDocument(Document domDoc, String tagName, String valueAttributeName, String matchingAttributeName, String matchingAttributeValue) {
		NodeList nodeList = null;
		if (domDoc != null) {
			nodeList = domDoc.getElementsByTagName(tagName);
		}
		if (nodeList != null) {
			// Returns the first element whose matching attribute equals the given value exactly
			// (case-sensitive) and which also has the value attribute; a match lacking the value
			// attribute is skipped, not returned as null.
			for (int i=0; i<nodeList.getLength(); i++) {
				Node matchingNode = nodeList.item(i).getAttributes().getNamedItem(matchingAttributeName);
				if (matchingNode != null && matchingNode.getNodeValue().equals(matchingAttributeValue)) {
					Node valueNode = nodeList.item(i).getAttributes().getNamedItem(valueAttributeName);
					if (valueNode != null)
						return valueNode.getNodeValue();
				}
			}
		}
		return null;
	}

    /**
     * This method converts the XML data in a string to a DOM Document.
     * @param xmlString the XML data
     * @return returns DOM Document containing the input XML
     */
    public static Document getDomDocument(String xmlString)
	{
		Document domDocument = null;
		try {
			// A null input returns null without creating a parser.
			if (xmlString != null) {
				DOMParser parser = new DOMParser();
				// Turning off external entities and external DTD loading keeps parsing limited to
				// the given string, so no outside resources are fetched.
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser.parse(new InputSource(new StringReader(xmlString)));
				domDocument = parser.getDocument();
			}
		} catch (SAXException e) {
            // Malformed XML is logged at FINE and yields a null document, which every caller here
            // treats as "nothing found".
            _logger.log(Level.FINE, e.getMessage());
		} catch (IOException e) {
            _logger.log(Level.FINE, e.getMessage());
		}
		return domDocument;
	}
	
    /**
     * This method converts the XML data in a DOM Document to a String.
     * @param domDocument the DOM Document containing the XML data
     * @return returns String containing the input XML
     */
    public static String writeDomDocument(Document domDocument) {
        String retXml = null;
		try {
			if (domDocument != null) {
				DOMSource domSource = new DOMSource(domDocument);
                TransformerFactory tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
				Transformer transformer = tf.newTransformer();
                // The output has no XML declaration, so it can be inserted straight into another
                // document or request.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                // The bytes are encoded as UTF-8 here and decoded with the same charset below; the
                // two settings must match.
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				StreamResult streamResult = new StreamResult(outputStream);
				transformer.transform(domSource, streamResult);
                try {
                    retXml = outputStream.toString("UTF-8");
                } catch (Exception ex) {
                    // If decoding fails, the method returns null rather than partial text.
                    _logger.log(Level.FINE, ex.getMessage());
                }
            }
		} catch (TransformerException e) {
            _logger.log(Level.FINE, e.getMessage());
		}
        return retXml;
    }
	
    /**
     * This method converts an XML string containing item elements into
     * a HashMap of CHILIVariables keyed by the lowercased variable name.  The element
     * must contain a 'name' attribute for the variable name, as well as a 'displayValue'
     * attribute for the variable value.
     * @param xmlString String containing XML with attribute name-value pairs for each variable
     * @return returns HashMap with CHILIVariables
     */
    public static HashMap<String, CHILIAPIUtil.CHILIVariable> readVariablesFromXml(String xmlString)
	{
        // Keys are lowercased names, so items whose names differ only in case collapse into one
        // entry and the last item in document order wins. An empty map, never null, is returned
        // for null or unparseable input.
        HashMap<String, CHILIAPIUtil.CHILIVariable> map = new HashMap<String, CHILIAPIUtil.CHILIVariable>();

		Document variablesDoc = getDomDocument(xmlString);
		NodeList variableNodes = null;
		if (variablesDoc != null) {
			variableNodes = variablesDoc.getElementsByTagName(TAG_ITEM);
		}
		if (variableNodes != null) {
			for (int i=0; i<variableNodes.getLength(); i++) {
   				Node nameNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_NAME);
   				Node valueNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_DISPLAYVALUE);
   				Node dataTypeNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_DATATYPE);

				String name = (nameNode == null ? null : nameNode.getNodeValue());
                String value = (valueNode == null ? null : valueNode.getNodeValue());
				// Items whose name fails StringUtils.checkForValue are skipped; a missing
				// displayValue still creates a variable with a null value.
				if (StringUtils.checkForValue(name)) {
                    String dataType = (dataTypeNode == null ? null : dataTypeNode.getNodeValue());
                    HashMap<String, String> extraInfo = new HashMap<String, String>();
                    // Concatenation settings are collected only for the exact dataType "list"; for
                    // other types extraInfo stays empty but non-null.
                    if (dataType != null && dataType.equals("list")) {
                        addExtraInfo(extraInfo, "concatenationPrefix", variableNodes.item(i));
                        addExtraInfo(extraInfo, "concatenationSuffix", variableNodes.item(i));
                    }
                    map.put(name.toLowerCase(), new CHILIAPIUtil.CHILIVariable(name, value, dataType, extraInfo));
				}
   			}
   		}

		return(map);
 	}

	/**
	 * This method converts an XML string containing asset item elements into
	 * a HashMap of CHILIAssets keyed by the lowercased asset id.  The element must
	 * contain an 'assetID' attribute; the remaining asset attributes are optional.
	 * @param xmlString String containing XML with the attributes of each asset
	 * @return returns HashMap with CHILIAssets
	 */
	public static HashMap<String, CHILIAPIUtil.CHILIAssets> readAssetsFromXml(String xmlString)
	{
		// Keyed by the lowercased assetID, so duplicate ids differing only in case keep the last
		// item. All other attributes are passed through as raw strings, null when absent, with no
		// numeric parsing.
		HashMap<String, CHILIAPIUtil.CHILIAssets> map = new HashMap<String, CHILIAPIUtil.CHILIAssets>();

		Document variablesDoc = getDomDocument(xmlString);
		NodeList variableNodes = null;
		if (variablesDoc != null) {
			variableNodes = variablesDoc.getElementsByTagName(TAG_ITEM);
		}
		if (variableNodes != null) {
			for (int i=0; i<variableNodes.getLength(); i++) {
				Node assetIdNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_ASSET_ID);

				Node assetNameNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_ASSET_NAME);
				Node assetPathNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_ASSET_PATH);
				Node heightNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_HEIGHT);
				Node imgHeightNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_IMGHEIGHT);
				Node imgRotationNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_IMGROTATION);
				Node imgWidthNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_IMGWIDTH);
				Node imgXNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_IMGX);
				Node imgYNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_IMGY);
				Node missingNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_MISSING);
				Node pageNameNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_PAGENAME);
				Node pageNumNode = variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_PAGENUM);
				Node rotationNode= variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_ROTATION);
				Node widthNode= variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_WIDTH);
				Node xNode= variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_X);
				Node yNode= variableNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_Y);


				String assetId = (assetIdNode == null ? null : assetIdNode.getNodeValue());
				// Items without a usable assetID are skipped entirely, even if they carry other
				// attributes.
				if (StringUtils.checkForValue(assetId)) {
					String assetName = (assetNameNode == null ? null : assetNameNode.getNodeValue());
					String assetPath = (assetPathNode == null ? null : assetPathNode.getNodeValue());

					String height = (heightNode == null ? null : heightNode.getNodeValue());
					String imgHeight = (imgHeightNode == null ? null : imgHeightNode.getNodeValue());
					String imgRotation = (imgRotationNode == null ? null : imgRotationNode.getNodeValue());
					String imgWidth = (imgWidthNode == null ? null : imgWidthNode.getNodeValue());
					String imgX = (imgXNode == null ? null : imgXNode.getNodeValue());
					String imgY = (imgYNode == null ? null : imgYNode.getNodeValue());
					String missing = (missingNode == null ? null : missingNode.getNodeValue());
					String pageName = (pageNameNode == null ? null : pageNameNode.getNodeValue());
					String pageNum = (pageNumNode == null ? null : pageNumNode.getNodeValue());
					String rotation = (rotationNode == null ? null : rotationNode.getNodeValue());
					String width = (widthNode == null ? null : widthNode.getNodeValue());
					String x = (xNode == null ? null : xNode.getNodeValue());
					String y = (yNode == null ? null : yNode.getNodeValue());

					map.put(assetId.toLowerCase(), new CHILIAPIUtil.CHILIAssets(assetId, assetName, assetPath,
							height, imgHeight, imgRotation, imgWidth, imgX, imgY, missing, pageName, pageNum, rotation, width, x, y));
				}
			}
		}

		return(map);
	}

    /**
     * This method adds an extra information line to a HashMap containing assorted
     * type-specific additional data that cannot be stored using standard name-value data.
     * Currently, this is only valid for list-type variables.
     * @param extraInfo HashMap to which the data is to be added
     * @param xmlAttribute  name of the attribute to be added to the HashMap
     * @param node  DOM Node containing the actual attribute value to be added
     */
    private static void addExtraInfo(HashMap<String, String> extraInfo, String xmlAttribute, Node node) {
        // The node is expected to be an element, so getAttributes is non-null.
        Node infoNode = node.getAttributes().getNamedItem(xmlAttribute);
        String infoValue = (infoNode == null ? null : infoNode.getNodeValue());
        // Absent attributes add no key, so callers can use containsKey instead of checking for
        // null values.
        if (infoValue != null)
            extraInfo.put(xmlAttribute, infoValue);
    }

    /**
     * This method updates variable values in the XML of a CHILI project/template
     * with the variable value matches that were passed in, i.e. valid matches where
     * the variable name matched one in the XML and a valid attribute value was passed in.
     * The XML contains <item> elements of name-value pairs for each CHILI variable.
     * The XML is returned with the value attribute of an <item> element replaced
     * with a new value based on the attribute value passed in.
     * When several matches share a variable name, a later one replaces an earlier one
     * unless the earlier one has a value and the later one is a project attribute or has no value.
     * @param xmlString  XML containing item elements from CHILI API
     * @param matches  List of CHILIVariableMatch objects containing the variable match information
     * @return returns either null or an XML string short-cut meaning that no changes were made,
     * 	or returns the modified XML string
     */
    public static String modifyXmlWithMatches(String xmlString, List<CHILIAPIUtil.CHILIVariableMatch> matches) {
		Document vDoc = getDomDocument(xmlString);
		boolean wasModified = false;
		NodeList itemNodes = null;
		if (vDoc != null) {
			itemNodes = vDoc.getElementsByTagName(TAG_ITEM);
		}
		// With no item elements, or unparseable XML, this returns null even when matches is
		// non-empty; matches itself must not be null once items exist.
		if (itemNodes != null && itemNodes.getLength() > 0) {
            HashMap<String, CHILIAPIUtil.CHILIVariableMatch> matchMap = new HashMap<String, CHILIAPIUtil.CHILIVariableMatch>();
            for (CHILIAPIUtil.CHILIVariableMatch matchObj : matches) {
                // Decides which match wins when several share a variable name; keys are
                // lowercased, so "Color" and "color" collide. A later match replaces an earlier
                // one when there is no entry yet, when the earlier one has no value, or when the
                // later one is not a project attribute and has a value. For example, an earlier
                // project attribute "Red" followed by a project attribute "Blue" keeps "Red"; a
                // later non-project "Blue" replaces it.
                if (!matchMap.containsKey(matchObj.getChiliVar().getVariableName().toLowerCase()) ||
                            !StringUtils.checkForValue(matchMap.get(matchObj.getChiliVar().getVariableName().toLowerCase()).getAttributeValue()) ||
                            (!matchObj.isProjectAttribute() && StringUtils.checkForValue(matchObj.getAttributeValue()))) {
                    matchMap.put(matchObj.getChiliVar().getVariableName().toLowerCase(), matchObj);
                }
            }
            for (int i=0; i<itemNodes.getLength(); i++) {
   				Node nameNode = itemNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_NAME);
   				String variableName = (nameNode == null ? null : nameNode.getNodeValue());
   				// Names are compared case-insensitively because both sides are lowercased.
   				if (variableName != null && matchMap.containsKey(variableName.toLowerCase())) {
					CHILIAPIUtil.CHILIVariableMatch matchObj = matchMap.get(variableName.toLowerCase());
					// A match with no value never overwrites an item.
					if (StringUtils.checkForValue(matchObj.getAttributeValue())) {
                        // Items for which variableValueMatchesAttribute returns true are left as
                        // they are and do not count as a modification.
                        if (!CHILIAPIUtil.variableValueMatchesAttribute(matchObj)) {
                            // Every matched item is expected to carry a 'value' attribute, since
                            // the result is dereferenced without a null check.
                            Node valueNode = itemNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_VALUE);
                            Node valNode = itemNodes.item(i).getAttributes().getNamedItem(ATTRIBUTE_VALUE);
                            valueNode.setNodeValue(matchObj.getAttributeValue());
                            valNode.setNodeValue(matchObj.getAttributeValue());

                            ((Element)itemNodes.item(i)).setAttribute(ATTRIBUTE_PROJECTATTRIBUTE, (matchObj.isProjectAttribute() ? "1" : "0"));
                            // The projectAttr flag is written only alongside a value change: "1"
                            // for a project attribute, otherwise "0".
                            wasModified = true;
                        }
                    }
                }
            }
            // Three outcomes: the rewritten XML if any item changed, "<nochanges/>" if matches
            // were given but none changed an item, and null if the match list is empty.
            return wasModified ? writeDomDocument(vDoc) : (matches.size() > 0 ? "<nochanges/>" : null);
        }
        return null;
    }
}
