package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.indesign.InDesignMgrTMBean;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Stateless (name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

    // Group 1 holds the digits after "_L"; "Barcode_I2_L3" yields "3".
    private static final Pattern LOCALE_ID_PATTERN = Pattern.compile("_L(\\d+)", Pattern.CASE_INSENSITIVE);

    @EJB
    ContentMgrTMBean contentMgrTMBean;

    @EJB
    DocumentMgrTMBean documentMgrTMBean;

    @EJB
    EventBusBean eventBusBean;

    @EJB
    protected ProfileDefaultTMBean _profileTMBean = null;

    @EJB
    InDesignMgrTMBean inDesignMgrTMBean;

    // Targets starting with '#' point into the same file. SC_ID is looked up only when at least
    // one such element exists.
    private void replaceTopicWithSCIDForSelfReferences(AppContext ctx, DocVersion docVersion, org.w3c.dom.Document xmlDoc) {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "//*[starts-with(@href, '#')]|//*[starts-with(@conref, '#')]";
            NodeList nodes = (NodeList) xpath.compile(expression).evaluate(xmlDoc, XPathConstants.NODESET);
            if (nodes.getLength() > 0) {
                String scId = getAttributeForDownload(ctx, docVersion, "SC_ID");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element element = (Element) nodes.item(i);
                    replaceTopicWithSCID(element, scId);
                }
            }
        } catch (XPathExpressionException xpe) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Uable to replace self references with SC_ID", xpe);
        }
    }

    // The conref attribute wins over href; href is used only when conref is empty, and only on
    // that path is a ditamap target skipped. Values without "#" and topics already set to "." are
    // left unchanged.
    protected void replaceTopicWithSCID(Element element, String scIDValue) {
        /* Fetch the appropriate attribute value from the given element */
        String attributeToUpdate = "conref";
        String ditaURI = element.getAttribute(attributeToUpdate);
        if (!StringUtils.checkForValue(ditaURI)) {
            attributeToUpdate = "href";
            ditaURI = element.getAttribute(attributeToUpdate);
            /* References to ditamaps are left unchanged */
            if (StringUtils.compare("ditamap", element.getAttribute("format")))
                return;
        }
        if (ditaURI.contains("#")) {
            DitaURI parsedURI = new DitaURI(ditaURI);
            if (!StringUtils.compare(".", parsedURI.getTopic())) { /* If topic is not currently set to ".", update it to SC_ID value */
                parsedURI.setTopic(scIDValue);
                element.setAttribute(attributeToUpdate, parsedURI.toString());
            }
        }
    }

    // Throws rather than returning null, so callers can use the result directly.
    private Attribute findAttributeByName(String attributeName) {
        Attribute attribute = AttributeDB.findAttributeByName(attributeName);
        if (attribute == null)
            throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, attributeName + " cannot be found");
        return attribute;
    }

    private String attributeIdFor(String attributeName) {
        return findAttributeByName(attributeName).getObjectID();
    }

    // Returns the version ID of the first document reference only. Returns null when the version,
    // the attribute value or its references are missing. An unknown attribute name throws instead.
    @WCRUser
    public String getUniqueDocRefAttribute(String userIdentity, String docVersionId, String attributeName) {

        return EjbSetup.withContext((ctx, setup) -> {
            DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);

            if (docVersion != null) {
                DocVerAttrValue attributeValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersionId, docVersion.getDocumentID(), attributeIdFor(attributeName), false);

                if (attributeValue != null) {
                    Vector<DocumentReferenceAttributeView> docRefValues = attributeValue.getDocReferences();
                    if (docRefValues != null && !docRefValues.isEmpty()) {
                        return docRefValues.get(0).getDocVersionID();
                    }
                }
            }

            return null;
        });
    }

    // An empty new master ID is a no-op. Only the first document reference of the attribute is
    // repointed.
    private void updateMasterDocRef(AppContext ctx, String userIdentity, Operator operator, DocVersion docVersion, String newMasterDocVerId, String masterAttrName) {

        if (!StringUtils.checkForValue(newMasterDocVerId))
            return;

        try {
            // Find the master attribute, update to new DocVerID, should be only one doc reference
            DocVerAttrValue docVerAttrVal = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersion.getObjectID(), docVersion.getDocumentID(), attributeIdFor(masterAttrName), true);

            if (docVerAttrVal == null || !docVerAttrVal.hasDocReferences()) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Document reference " + masterAttrName + " could not be found for " + docVersion.getObjectID());
            }

            // Keep copy of old docVerAttrVal.
            DocVerAttrValue originalDocVerAttrVal = new DocVerAttrValue();
            // Snapshot taken before the reference is changed below, because setDocVersionID and
            // setBasicDocProperties modify the reference held inside docVerAttrVal; the snapshot
            // feeds the old-attributes list of the change event.
            originalDocVerAttrVal.copy(docVerAttrVal);

            DocVersion newMasterDocVer = DocVersionMgrDB.getDocVersionByID(ctx, newMasterDocVerId);

            if (!newMasterDocVer.isLoaded())
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document master version with id " + newMasterDocVerId + " not found");

            DocumentReferenceAttributeView docRefAttrView = (DocumentReferenceAttributeView) docVerAttrVal.getDocReferences().get(0);

            docRefAttrView.setDocVersionID(newMasterDocVerId);
            // The document name already shown on the reference is kept. Document ID, version
            // counter and doc type come from the new master version.
            docRefAttrView.setBasicDocProperties(docRefAttrView.getDocumentName(), newMasterDocVer.getDocumentID(), newMasterDocVer.getVersionCounter(), newMasterDocVer.getDocTypeID());

            new DocVerAttrMgrDB().update(ctx, docVerAttrVal);
            List<String> projectIds = getProjectsIDs(userIdentity, docVersion.getObjectID());
            List<DocVerAttrValue> oldAttributes = Collections.singletonList(originalDocVerAttrVal);
            List<DocVerAttrValue> newAttributes = Collections.singletonList(docVerAttrVal);
            Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            if (document == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with id " + docVersion.getDocumentID() + " not found");
            }
            // One change event is sent for each project that contains this document version.
            projectIds.forEach(projectId -> eventBusBean.submitEvent(new DocumentAttributesChangedEvent(ctx, operator, projectId, document, docVersion.getObjectID(), oldAttributes, newAttributes)));
        }
        catch (Exception ex) {
            // Every failure above, including the WebCenterRemoteExceptions thrown here, reaches
            // the caller as UNKNOWN_EXCEPTION with the original exception as cause.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unexpected exception when updating "+masterAttrName+" for " + docVersion.getObjectID(), ex);
        }
    }

    /**
     * Adds the doctype matching the document version's file type and topic type to the given XML.
     *
     * @param xml          the XML content; returned unchanged when empty
     * @param docVersionId Document Version ID
     * @return the XML serialized with its doctype
     */
    public String addDocTypeToXML(String xml, String docVersionId) {

        return EjbSetup.withContext(ctx -> {

            try {

                // Empty input is returned as is, before any parsing or version lookup.
                if (!StringUtils.checkForValue(xml))
                    return xml;

                org.w3c.dom.Document domDoc = StructuredContentMgr.convertToDOMDocument(xml);
                DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
                StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, docVersion.getOrigFileName());
                StructuredContentMgr.TopicTypeEnum topicType = StructuredContentMgr.getTopicType(ctx, docVersion);
                return StructuredContentMgr.convertXMLToString(domDoc, type, topicType);

            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        });
    }

    /**
     * Points the master document reference attribute of a document version to a new master version.
     *
     * @param docVersionId          : documentVersionID
     * @param newMasterDocVersionId : documentVersionID of the new master; nothing is updated when empty
     * @param masterAttrName: Attribute that references the master
     */
    @WCRUser
    public void updateMasterSource(String userIdentity, String docVersionId, String newMasterDocVersionId, String masterAttrName) {

        EjbSetup.withContextNoReturn(ctx -> {

            DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
            if (docVersion == null)
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Can't find Document with given Id : " + docVersionId);

            // Authentication happens after the version lookup, so an unknown version ID is
            // reported before a missing login.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null)
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");

            Operator operator = AccessControlMgr.getInstance().getOperator(aco);

            updateMasterDocRef(ctx, userIdentity, operator, docVersion, newMasterDocVersionId, masterAttrName);
        });
    }

    /**
     * Builds the InDesign content XML package of an InDesign document or content sheet and returns it zipped.
     *
     * @param docVersionId     The Document version
     * @param bs               XML holding the barcode elements, may be empty
     * @param localeMapping    locale mapping to use; the document's own mapping is used when empty
     * @param failedBarcodeDoc receives the barcodes that failed
     * @param inddJSON         InDesign content to compare against, may be empty
     * @throws Exception Exception
     */
    public byte[] getICXML(String userIdentity, String docVersionId, byte[] bs, Map<String, String> localeMapping, List<String> failedBarcodeDoc,
                           String inddJSON) throws Exception {

        return EjbSetup.withContext(ctx -> {
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
            Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            String docName = document.getName();
            // The suffix check is case-sensitive; a name ending in ".INDD" is rejected.
            if (docName.endsWith(".indd") || docName.endsWith(".wpc") || docName.endsWith(".idml")) {
                /* Flag to enable/Disable cloud barcode generation */
                boolean isCloudServiceAllowed = _profileTMBean.loadOptionalLocal("WC_CLOUD_BARCODE_GENERATION", 0) == 1;
                List<Map<String, JSONObject>> barcodeElements = null;
                // barcodeElements stays null when no barcode XML is passed.
                if (bs != null && bs.length > 0)
                    barcodeElements = getBarcodeParams(bs);
                Vector<Project> projects = documentMgrTMBean.getDocumentProjectList(userIdentity, docVersion.getDocumentID());
                Vector<Project> templates = documentMgrTMBean.getDocumentTemplateList(userIdentity, docVersion.getDocumentID());
                // Templates are appended after projects, so a project is preferred when the
                // document is in both. The first entry supplies the projectID used for the locale
                // lookup.
                projects.addAll(templates);
                String projectID;
                if (projects.size() == 0)
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The passed text content object is not contained in any project!");
                else
                    projectID = projects.elementAt(0).getObjectID();
                Map<String, String> docLocaleMap = null;
                MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = null;
                // A mapping supplied by the caller takes precedence over the locale mapping stored
                // for the document.
                if (localeMapping != null && !localeMapping.isEmpty()) {
                    langCodeMap = getLanguageCodeMap(localeMapping);
                } else {
                    docLocaleMap = contentMgrTMBean.getLocaleMapping(userIdentity, projectID,
                            docVersion.getDocumentID(), docVersionId, true);
                    langCodeMap = getLanguageCodeMap(docLocaleMap);
                }
                RemoteFile inputFile = ctx.fileAPI().getDocVersionFile(docVersion);
                TempFile inputLogFile = inputFile.createTempFile("log", ".log");
                // This temp directory is the work folder: everything written into it is zipped
                // below, and line 311 refers to the same directory.
                File parentDir = inputLogFile.getTempDir();
                Map<String, List<BarcodeItem>> resultMap = new HashMap<>();
                // resultMap is filled by this call; the "barcode" and "failedBarcodes" entries are
                // read below.
                TempFile icxmlFile = createInDesignContentXMLForPOA(ctx, docVersion, parentDir, langCodeMap, barcodeElements, true, isCloudServiceAllowed, resultMap, false);
                if (inddJSON != null && inddJSON.length() > 0)
                    inDesignMgrTMBean.compareContent(ctx, inddJSON, icxmlFile.getAbsolutePath(), parentDir);

                copyLinkedAssetsToShare(userIdentity, docVersion, parentDir, ctx, resultMap.get("barcode"), false);
                if (resultMap.containsKey("failedBarcodes")) {
                    // Each failed barcode is reported to the caller as "name status".
                    for (BarcodeItem item : resultMap.get("failedBarcodes"))
                        failedBarcodeDoc.add(item.getName() + " " + item.getStatus());

                }
                File workFolder = inputLogFile.getTempDir();
                File tempZipFile = File.createTempFile(docVersionId, ".zip");
                try (FileOutputStream fos = new FileOutputStream(tempZipFile);
                     ZipOutputStream zos = new ZipOutputStream(fos, StandardCharsets.UTF_8)) {
                    for (File workItem : workFolder.listFiles()) {
                        // Entries are named after the top-level items of the work folder, so the
                        // work folder's own name is not part of the paths.
                        addFolderOrFileToZip(workItem, workItem.getName(), zos);
                    }


                }

                // Read only after the try-with-resources block has closed the zip stream, since
                // the archive is not complete until the stream is closed.
                return Files.readAllBytes(tempZipFile.toPath());


            } else
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Incoming document is not an InDesign document/Content Sheet");
        });
    }


    // Collects, in document order, one map per barcode element. "info" is always present;
    // "barcodeProps" is present only when the element has a barcode-props attribute.
    public List<Map<String, JSONObject>> getBarcodeParams(byte[] bs) {
        List<Map<String, JSONObject>> barcodeElements = new ArrayList<>();
        try {
            org.w3c.dom.Document document = SecureXmlProcessingFactoryProvider.parseXMLDocument(new ByteArrayInputStream(bs));
            String nodeNamePattern = "(?i)Barcode_I\\d+(?:_L\\d+)?";
            Map<String, Integer> orderIds = new HashMap<>();
            NodeList elements = document.getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                Map<String, JSONObject> elementData = new HashMap<>();
                JSONObject elementInfoMap = new JSONObject();

                // matches() needs the whole name to fit, in any case, so "barcode_i3_l2" is taken
                // and "Barcode_I1x" is skipped.
                if (element.getNodeName().matches(nodeNamePattern)) {
                    for (int j = 0; j < element.getAttributes().getLength(); j++) {

                        String barcodeKey = element.getAttributes().item(j).getNodeName();

                        if (barcodeKey.equals("barcode-props")) {
                            String barcodePropsXML = element.getAttributes().item(j).getNodeValue();
                            elementData.put("barcodeProps", convertXMLtoJson(barcodePropsXML));
                        }
                    }

                    String barcodePattern = element.getNodeName();
                    // orderID counts elements with the exact same node name, starting at 1.
                    // Counting is case-sensitive because the raw name is the key. Two Barcode_I1
                    // elements and one Barcode_I2 give orderIDs 1, 2 and 1.
                    int orderId = orderIds.getOrDefault(barcodePattern, 0) + 1;
                    orderIds.put(barcodePattern, orderId);
                    elementInfoMap.put("orderID", Integer.toString(orderId));
                    elementInfoMap.put("nodeName", element.getNodeName());
                    Pattern pattern = Pattern.compile("Barcode_I(\\d+)", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(barcodePattern);
                    if (matcher.find()) {
                        String instanceNumber = matcher.group(1);
                        elementInfoMap.put("instanceSequence", instanceNumber);
                    } else {
                        elementInfoMap.put("instanceSequence", "0");
                    }
                    // localeId is only added when the name carries an _L suffix, so consumers must
                    // treat the key as optional.
                    Matcher localeMatcher = LOCALE_ID_PATTERN.matcher(barcodePattern);
                    if (localeMatcher.find()) {
                        String localeNumber = localeMatcher.group(1);
                        elementInfoMap.put("localeId", localeNumber);
                    }
                    elementData.put("info", elementInfoMap);
                    barcodeElements.add(elementData);
                }
            }
        } catch (SAXException | IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        return barcodeElements;
    }

    // The root element's name does not appear in the result; its children become the top-level
    // keys.
    public static JSONObject convertXMLtoJson(String xmlString) throws ParserConfigurationException, SAXException, IOException {

        // Parse the XML string securely
        ByteArrayInputStream input = new ByteArrayInputStream(xmlString.getBytes());
        org.w3c.dom.Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(input);
        Element root = doc.getDocumentElement();

        // Recursively parse the root element and return the resulting JSONObject
        return parseElement(root);
    }

    // Only element children that have child nodes are read; empty elements and text placed
    // directly under this element are ignored. A child with exactly one text node is a leaf, typed
    // by its "type" attribute. Any other child becomes a nested object. A later child with the
    // same name replaces an earlier one.
    private static JSONObject parseElement(Element element) {
        JSONObject jsonObject = new JSONObject();

        // Loop through child nodes of the element
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);

            // If the child node is an element with children
            if (node instanceof Element childElement && childElement.hasChildNodes()) {

                // If the child element has only one text node, parse it as a leaf node
                if (childElement.getChildNodes().getLength() == 1 && childElement.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                    // A missing type attribute yields an empty string, which falls through to the
                    // default branch and stores the text as a string.
                    String type = childElement.getAttribute("type").toLowerCase();
                    String content = childElement.getTextContent().trim();

                    try {
                        switch (type) {
                            case "number":
                                // "number" is parsed as a long, so content such as "1.5" fails and
                                // is reported as an illegal argument.
                                jsonObject.put(childElement.getNodeName(), Long.parseLong(content));
                                break;
                            case "float":
                                jsonObject.put(childElement.getNodeName(), Double.parseDouble(content));
                                break;
                            case "string":
                                jsonObject.put(childElement.getNodeName(), content);
                                break;
                            case "array":
                                // "1, 2,3" with arrayType number gives [1,2,3]. An unknown
                                // arrayType keeps the trimmed strings. Whitespace-only content
                                // gives one empty item, which fails for number or float.
                                String[] arrayValues = content.split(",");
                                JSONArray jsonArray = new JSONArray();
                                String arrayType = childElement.getAttribute("arrayType").toLowerCase();

                                for (String value : arrayValues) {
                                    value = value.trim();
                                    if ("number".equals(arrayType)) {
                                        jsonArray.put(Long.parseLong(value));
                                    } else if ("float".equals(arrayType)) {
                                        jsonArray.put(Double.parseDouble(value));
                                    } else
                                        jsonArray.put(value);
                                }
                                jsonObject.put(childElement.getNodeName(), jsonArray);

                                break;
                            case "boolean":
                                // Any text other than "true", ignoring case, becomes false.
                                jsonObject.put(childElement.getNodeName(), Boolean.valueOf(content));
                                break;
                            default:
                                jsonObject.put(childElement.getNodeName(), content);
                        }
                    } catch (Exception e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
                    }

                } else {
                    // If the child element has multiple child nodes or is not a text node, parse it recursively
                    jsonObject.put(childElement.getNodeName(), parseElement(childElement));
                }
            }
        }
        return jsonObject;
    }
}
