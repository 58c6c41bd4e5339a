package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * This factory class contains the static methods for parsing DITA topics
 * and maps into a StructuredContent object.
 * 
 */
public class StructureContentFactory {

    // message logger for this class
    private static final Logger log = LogMgr.getLogger(StructureContentFactory.class);

    // #################
    // ### constants ###
    // #################

    // Constants for attributes in DITA XML
    public static final String XML_ID = "id";

    public static final String XML_MAP = "map";
    public static final String XML_TASK = "task";
    public static final String XML_TOPIC = "topic";
    public static final String XML_LANGUAGE = "xml:lang";
    static final String XML_TOPICMETA = "topicmeta";
    static final String XML_PROLOG = "prolog";
    static final String XML_OTHERMETA = "othermeta";
    static final String XML_PRODUCTINFO = "prodinfo";
    static final String XML_PRODUCTNAME = "prodname";
    static final String XML_NAME = "name";
    static final String XML_CONTENT = "content";
    static final String XML_METADATA = "metadata";

    public static final String XML_HREF = "href";
    public static final String XML_TOPICREF = "topicref";
    public static final String XML_MAPREF = "mapref";
    public static final String XML_KEYDEF = "keydef";

    public static final String XML_IMAGE = "image";
    public static final String XML_FIG = "fig";

    public static final String XML_XREF = "xref";
    public static final String XML_CONREF = "conref";
    public static final String XML_KEYREF = "keyref";
    public static final String XML_KEYNAME = "keys";

    static final String XML_P = "p";
    static final String XML_PH = "ph";
    static final String XML_DIV = "div";
    static final String XML_TABLE = "table";
    static final String XML_SECTION = "section";
    static final String XML_SECTIONDIV = "sectiondiv";
    static final String XML_NOTE = "note";
    static final String XML_UL = "ul";
    static final String XML_OL = "ol";
    static final String XML_SL = "sl";
    static final String XML_TITLE = "title";
    static final String XML_NAVTITLE = "navtitle";

    // Constants for managed object properties
    public static final String XML_OUTPUTCLASS = "outputclass";
    public static final String XML_OTHERPROPS = "otherprops";
    public static final String XML_FORMAT = "format";
    public static final String XML_SEGMENT_PREFIX = "SEGMENT:";
    public static final String XML_PCM_PREFIX = "PCM:";
    public static final String XML_OTHERMETA_TITLE_NAME = "wcr-doc-title-for-fonto";
    public static final String XML_OTHERMETA_TITLE_PLACEHOLDER = "...";

    static final String DOCTYPE_FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
    static final String DOCTYPE_MAP_PUBLICID = "-//OASIS//DTD DITA Map//EN";
    static final String DOCTYPE_MAP_SYSTEMID = "map.dtd";
    static final String DOCTYPE_TOPIC_PUBLICID = "-//OASIS//DTD DITA Topic//EN";
    static final String DOCTYPE_TOPIC_SYSTEMID = "topic.dtd";
    static final String DOCTYPE_TASK_PUBLICID = "-//OASIS//DTD DITA General Task//EN";
    static final String DOCTYPE_TASK_SYSTEMID = "generalTask.dtd";

    /**
     * DocumentBuilderFactory is not guaranteed to be thread-safe, so each thread gets its own
     * instance from the provider. It is created lazily on that thread's first parse.
     */
    private static final ThreadLocal<DocumentBuilderFactory> localDocBuilderFactory = ThreadLocal
            .withInitial(() -> SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance(false));

    /**
     * Get the document from the DOM.
     * 
     * @param doc
     *            the DOM in which you want to get the values
     * @param type
     *            the type of document that needs to be inserted.
     * @param filenameFromZIP
     *            : the filename of the document you are parsing
     * @param defaultLanguageFromZIP
     *            : optional, can be null and the default language of the
     *            document (default LNG)
     * @param masterLanguageFromZIP
     *            : optional, can be null and the masterlanguage of the map
     *            (where you come from).
     * @return StructuredContent, or null when the type is not known
     * @throws SQLException
     *             this parsing need to interact with Struc Cont Managed objects
     * @throws ParserConfigurationException
     *             this parsing need to interact with Struc Cont Managed objects
     * @throws SAXException
     *             this parsing need to interact with Struc Cont Managed objects
     * @throws IOException
     *             this parsing need to interact with Struc Cont Managed objects
     */
    public static StructuredContent parseDocument(Document doc, StructuredContentMgr.DocumentTypeEnum type,
            String filenameFromZIP, String defaultLanguageFromZIP, String masterLanguageFromZIP)
            throws SQLException, ParserConfigurationException, SAXException, IOException {

        // get and parse depending on the type
        if (type == StructuredContentMgr.DocumentTypeEnum.DITA) {
            // Any type other than DITA or DITAMAP falls through to the null return below, so
            // callers must handle a null result.
            return StructureContentFactory.parseTopicDocument(doc, filenameFromZIP, defaultLanguageFromZIP,
                    masterLanguageFromZIP);
        } else if (type == StructuredContentMgr.DocumentTypeEnum.DITAMAP) {
            return StructureContentFactory.parseMapDocument(doc, filenameFromZIP, defaultLanguageFromZIP,
                    masterLanguageFromZIP);
        }

        // return null when the DocumentTypeEnum is not known.
        return null;
    }

    // ################################
    // ### fill the object by XML   ###
    // ###         DITA TOPIC       ###
    // ################################

    /**
     * Retrieve the properties of the topic.
     * 
     * @param topicDoc
     *            : the DOC object that we want to parse.
     * @param filenameFromZIP
     *            : filenameFromZIP this will comeback with problems so don't
     *            forget to provide the correct filename
     * @param defaultLanguageFromZIP
     *            : optional, can be null and the default language of the
     *            document (default LANG)
     * @param masterLanguageFromZIP
     *            : optional, can be null and the masterlanguage of the map
     *            (where you come from).
     * 
     * @return : a loaded topic
     */
    public static StructuredContent parseTopicDocument(Document topicDoc, String filenameFromZIP,
            String defaultLanguageFromZIP, String masterLanguageFromZIP) {

        // ##########################
        // ### create structureContent ###
        // ##########################
        StructuredContent structuredContent = new StructuredContent(defaultLanguageFromZIP, masterLanguageFromZIP);

        // ########################
        // ### setting the type ###
        // ########################
        // topic and task elements each set their own topic type
        NodeList topicRoot = topicDoc.getElementsByTagName(XML_TOPIC);
        // Topic elements are processed before task elements. If a document holds both, the task
        // type and the id of the last element with an id win.
        getNodeListProperties(topicRoot, structuredContent, StructuredContentMgr.TopicTypeEnum.TOPIC);
        // getElementsByTagName matches at any depth, in document order, so nested topics or tasks
        // are visited as well and can overwrite the type and id.
        NodeList taskRoot = topicDoc.getElementsByTagName(XML_TASK);
        getNodeListProperties(taskRoot, structuredContent, StructuredContentMgr.TopicTypeEnum.TASK);

        // #############################################################
        // ### getting the product name and other metadata for this content ###
        // #############################################################
        StructureContentFactory.getOtherMetadata(topicDoc, XML_PROLOG, structuredContent);

        // ############################################
        // ### finding all the connections (xml Ref ###
        // ############################################
        StructuredContentMgr.visitXMLHRefs(topicDoc, node -> {

            // add the XML from the href
            String href = StructuredContentMgr.removeWCRIDFromDitaURI(node.getAttribute(XML_HREF));
            // Only hrefs that pass checkForValue are recorded. This applies after the WCR id has
            // been stripped from the URI.
            if (StringUtils.checkForValue(href)) {
                structuredContent.addXMLRef(href);
            }

            // if we have a reference through a conref
            String conrefid = StructuredContentMgr.removeWCRIDFromDitaURI(node.getAttribute(XML_CONREF));
            if (StringUtils.checkForValue(conrefid)) {
                structuredContent.addXMLRef(conrefid);
            }
        });

        // 2. use the special reusable textcontent visitor. Here the inserted
        // content is included.
        StructuredContentMgr.visitReusableTextContent(topicDoc, filenameFromZIP, (node, inDITAReference, index) -> {

            // get all the hrefs , this is likely to be a conref, or pcm.
            structuredContent.addXMLRef(inDITAReference.getOtherprops());
        });

        // ###############################################
        // ### check we have something meaningful like ###
        // ### a valid ID to for the document content ###
        // ###############################################
        if (!StringUtils.checkForValue(structuredContent.getID())) {
            // This check runs after references are collected. A topic without a usable id still
            // fails, and none of the collected references are kept.
            log.log(Level.SEVERE, () -> "There is no id in the XML of file " + filenameFromZIP);
            throw new WFEngineNodeExecutionException("wferror.scnoidxml");
        }

        // #######################################################
        // ### set several properties that we need for storing ###
        // #######################################################
        structuredContent.setKeyValue("SC_TOPIC_TYPE",
                StructuredContentMgr.getTypeText(structuredContent.getTopicType()));
        // The fixed keys are set after getOtherMetadata, so they override any othermeta entry that
        // has the same name.
        structuredContent.setKeyValue("SC_TYPE", StructuredContentMgr.DocumentTypeEnum.DITA.name());
        structuredContent.setKeyValue("SC_FILENAME", filenameFromZIP);
        structuredContent.setType(StructuredContentMgr.DocumentTypeEnum.DITA);

        // if the source id is not used, we need to fill it!
        if (!StringUtils.checkForValue(structuredContent.getValue("SC_SOURCE_ID"))) {
            // An SC_SOURCE_ID supplied through othermeta is kept. Only a missing or empty one
            // falls back to the document id.
            structuredContent.setKeyValue("SC_SOURCE_ID", structuredContent.getID());
        }

        return structuredContent;
    }

    /**
     * Get all the properties of the topic type.
     * 
     * @param nodeList
     *            : the list of nodes that we wish to process
     * @param structuredContent
     *            : what we are going to fill
     * @param type
     *            : the type of structuredContent this is.
     */
    private static void getNodeListProperties(NodeList nodeList, StructuredContent structuredContent,
            StructuredContentMgr.TopicTypeEnum type) {
        // Every matching element sets the topic type and id again. The values from the last
        // element in the list remain.
        for (int index = 0; index < nodeList.getLength(); index++) {
            Node node = nodeList.item(index);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                structuredContent.setTopicType(type);
                Element eElement = (Element) node;
                getIdNameInMap(eElement, structuredContent);

            }
        }
    }

    // ################################
    // ### fill the object by XML   ###
    // ###         DITA MAP         ###
    // ################################

    /**
     * Retrieve the properties of the map.
     * 
     * @param mapDoc
     *            : the DOC object that we want to parse.
     * @param filenameFromZIP
     *            : filenameFromZIP this will comeback with problems so don't
     *            forget to provide the correct filename
     * @param defaultLanguageFromZIP
     *            : optional, can be null and the default language of the
     *            document (default LANG)
     * @param masterLanguageFromZIP
     *            : optional, can be null and the masterlanguage of the map
     *            (where you come from).
     * 
     * @return : a loaded map
     * @throws ParserConfigurationException
     *             when environment cannot be created.
     * 
     */
    public static StructuredContent parseMapDocument(Document mapDoc, String filenameFromZIP,
            String defaultLanguageFromZIP, String masterLanguageFromZIP) throws ParserConfigurationException {

        // ##########################
        // ### create structureContent ###
        // ##########################
        // Set the content properties

        StructuredContent structuredContent = new StructuredContent(defaultLanguageFromZIP, masterLanguageFromZIP);
        // Map elements are matched at any depth. Each one with attributes may set the id and
        // language, and the last one wins.
        NodeList mapRoot = mapDoc.getElementsByTagName(XML_MAP);
        for (int index = 0; index < mapRoot.getLength(); index++) {
            Node node = mapRoot.item(index);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) node;
                NamedNodeMap nodeMapAttributes = node.getAttributes();
                if (nodeMapAttributes != null) {
                    getIdNameInMap(eElement, structuredContent);
                }
            }
        }
        // Map metadata is read from topicmeta, while topic metadata is read from prolog.
        StructureContentFactory.getOtherMetadata(mapDoc, XML_TOPICMETA, structuredContent);

        // ###############################################
        // ### check we have something meaningful like ###
        // ### a valid ID to for the document content ###
        // ###############################################
        if (structuredContent.getID() == null) {
            // A map's id is checked before any references are collected, so a map without an id
            // fails before the visitors run.
            log.log(Level.SEVERE, () -> "There is no id in the XML of file " + filenameFromZIP);
            throw new WFEngineNodeExecutionException("wferror.scnoidxml");
        }

        // find all the XML href connections
        StructuredContentMgr.visitXMLHRefs(mapDoc, node -> {
            String href = StructuredContentMgr.removeWCRIDFromDitaURI(node.getAttribute(XML_HREF));
            if (StringUtils.checkForValue(href)) {
                structuredContent.addXMLRef(href);
            }

            // if we have a reference through a conref
            String conrefid = StructuredContentMgr.removeWCRIDFromDitaURI(node.getAttribute(XML_CONREF));
            if (StringUtils.checkForValue(conrefid)) {
                structuredContent.addXMLRef(conrefid);
            }
        });

        // 2. use the special reusable textcontent visitor. Here the inserted
        // content is included.
        // In maps only segments are added.
        StructuredContentMgr.visitReusableTextContent(mapDoc, filenameFromZIP, (node, inDITAReference, index) -> {
            // Only add segments
            if (inDITAReference.isSegment())
                structuredContent.addXMLRef(inDITAReference.getOtherprops());
        });

        // for key maps, collect the key definitions
        if (StructuredContentMgr.isDitaKeyMap(filenameFromZIP)) {
            // Key definitions are collected only for files that isDitaKeyMap accepts by file name.
            StructuredContentMgr.visitKeyDefs(mapDoc, (node, keyName, keyValue, keyType) -> {

                // Replace the trade mark tags by their symbols
                keyValue = keyValue.replaceAll("<tm tmtype=\"reg\"/>", "\u00ae");
                keyValue = keyValue.replaceAll("<tm tmtype=\"trade\"/>", "\u2122");
                // Both "trade" and "tm" map to the same trade mark sign.
                keyValue = keyValue.replaceAll("<tm tmtype=\"tm\"/>", "\u2122");
                // The service type maps to the service mark sign U+2120.
                keyValue = keyValue.replaceAll("<tm tmtype=\"service\"/>", "\u2120");

                // finally add the key
                structuredContent.addKeyDef(new StructuredContentKey(keyName, keyValue, keyType));
            });
        }

        // ###########################
        // ### set default entries ###
        // ###########################
        structuredContent.setKeyValue("SC_ID", structuredContent.getID());
        // SC_ID is set again here, after the metadata, so the element id wins over any othermeta
        // entry named SC_ID.
        structuredContent.setKeyValue("SC_TYPE", StructuredContentMgr.DocumentTypeEnum.DITAMAP.name());
        // This runs after both visitors, so it covers hrefs, conrefs and segment references. The
        // join order follows the iteration order of the set.
        structuredContent.setKeyValue("SC_MAP_HREF",
                StructureContentFactory.getMultiValueAttribute(structuredContent.getXMLRefs()));
        structuredContent.setKeyValue("SC_FILENAME", filenameFromZIP);
        structuredContent.setType(StructuredContentMgr.DocumentTypeEnum.DITAMAP);

        // if the source id is not used, we need to fill it!
        if (!StringUtils.checkForValue(structuredContent.getValue("SC_SOURCE_ID"))) {
            structuredContent.setKeyValue("SC_SOURCE_ID", structuredContent.getID());
        }

        return structuredContent;
    }

    /**
     * Get the ID and language of the information object, this is the same for
     * both topic and map and can be called for all tags that have the ID and
     * language properties in them.
     * 
     * @param eElement
     *            : element from which you want to process it
     * @param structuredContent
     *            : DocContent that you want to fill with this properties
     */
    public static void getIdNameInMap(Element eElement, StructuredContent structuredContent) {
        // ## load the attributes of the element
        NamedNodeMap nodeAttributes = eElement.getAttributes();
        // Elements without attributes leave the id and language unchanged.
        if (nodeAttributes == null) {
            return;
        }
        for (int i = 0; i < nodeAttributes.getLength(); i++) {
            Node node = nodeAttributes.item(i);
            String name = node.getNodeName();
            // The parser has already resolved entities, so this removes a second level of
            // escaping. For example, an attribute written as &amp;amp; parses to &amp; and ends up
            // as &.
            String value = StringEscapeUtils.unescapeXml(node.getNodeValue());
            if (StringUtils.checkForValue(name) && StringUtils.checkForValue(value)) {
                // Names are compared in lower case, so ID or XML:LANG also match.
                if (Objects.equals(name.toLowerCase(), XML_ID)) {
                    // SC_ID is kept in step with the id every time an id attribute is seen.
                    structuredContent.setID(value);
                    structuredContent.setKeyValue("SC_ID", structuredContent.getID());
                } else if (Objects.equals(name.toLowerCase(), XML_LANGUAGE)) {
                    structuredContent.setPackageLanguage(value);
                    structuredContent.setKeyValue("SC_LANGUAGE", value);
                }
            }

        }

    }

    // ########################
    // ### general methods ###
    // ########################

    /**
     * Get the product name and the other metadata below the given tag.
     * 
     * @param document
     * @param tag
     * @param structuredContent
     **/
    private static void getOtherMetadata(Document document, String tag, StructuredContent structuredContent) {
        // Both this lookup and the ones below descend into nested elements, so metadata of nested
        // topics or maps is included.
        NodeList topicMetaRoot = document.getElementsByTagName(tag);
        for (int index = 0; index < topicMetaRoot.getLength(); index++) {
            Node node = topicMetaRoot.item(index);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) node;

                // first get all the prod info tags
                NodeList prodInfo = eElement.getElementsByTagName(XML_PRODUCTINFO);
                for (int product_index = 0; product_index < prodInfo.getLength(); product_index++) {
                    Node productNode = prodInfo.item(product_index);
                    if (productNode.getNodeType() == Node.ELEMENT_NODE) {
                        NodeList prodName = ((Element) productNode).getElementsByTagName(XML_PRODUCTNAME);
                        for (int prodName_index = 0; prodName_index < prodName.getLength(); prodName_index++) {
                            Node productName = prodName.item(prodName_index);
                            String productNameText = productName.getTextContent();
                            if (StringUtils.checkForValue(productNameText)) {
                                // Each non-empty prodname overwrites the previous one, so the last
                                // in document order is kept.
                                structuredContent.setKeyValue("SC_PRODUCT_NAME", productNameText);
                            }
                        }
                    }
                }

                // ## now get also all the name/content pairs of the othermeta tags
                NodeList otherMetaList = eElement.getElementsByTagName(XML_OTHERMETA);
                for (int meta_index = 0; meta_index < otherMetaList.getLength(); meta_index++) {
                    Node metaNode = otherMetaList.item(meta_index);
                    // An othermeta name becomes a key as it stands. Entries missing a name or
                    // content are skipped, and the last duplicate name wins.
                    NamedNodeMap nodeMap = metaNode.getAttributes();
                    String name = nodeMap.getNamedItem(XML_NAME) != null
                            ? nodeMap.getNamedItem(XML_NAME).getNodeValue() : null;
                    String content = nodeMap.getNamedItem(XML_CONTENT) != null
                            ? nodeMap.getNamedItem(XML_CONTENT).getNodeValue() : null;
                    if (StringUtils.checkForValue(name) && StringUtils.checkForValue(content)) {
                        structuredContent.setKeyValue(name, content);
                    }
                }
            }
        }
    }

    /**
     * Get a multi value attribute from a set of HREF references.
     * 
     * @param unresolvedHrefs
     *            : the set of unresolvedHrefs merged into a single attribute,
     *            separated by " | ".
     * @return : a string consisting of all unresolvedHrefs
     */
    public static String getMultiValueAttribute(Set<String> unresolvedHrefs) {

        // ## normalize the unresolvedHrefs
        final StringBuilder multivalueHRef = new StringBuilder("");

        // The separator goes only between entries: {a.dita, b.dita} gives "a.dita | b.dita", one
        // entry gives just that entry, and an empty set gives "".
        unresolvedHrefs.forEach(href -> {

            // add divider
            if (multivalueHRef.length() > 0) {
                multivalueHRef.append(" | ");
            }

            // append the entry
            multivalueHRef.append(href);

        });

        // convert to string for mass insertion.
        return multivalueHRef.toString();
    }

    /**
     * convert an inputstream of an xml file to a DOM Document
     * 
     * @param inStream
     * @return the normalized DOM Document
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public static Document convertToDOMDocument(InputStream inStream) throws ParserConfigurationException, SAXException, IOException {

        // create an input source with UTF-8 encoding
        InputSource inSource = new InputSource(inStream);
        // The bytes are decoded as UTF-8 instead of the encoding being left to auto-detection.
        inSource.setEncoding(StandardCharsets.UTF_8.name());

        // create the document from the builder
        Document doc = localDocBuilderFactory.get().newDocumentBuilder().parse(inSource);
        // Adjacent text nodes are merged and empty ones removed, so later text reads and node
        // walks see one text node per run.
        doc.getDocumentElement().normalize();
        return doc;
    }

}
