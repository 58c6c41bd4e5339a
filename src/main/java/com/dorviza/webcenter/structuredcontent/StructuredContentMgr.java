package com.dorviza.webcenter.structuredcontent;

import static com.dorviza.util.StringUtils.checkForValue;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.exceptions.StructuredContentMissingRequiredAssetException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StructuredContentMgr {
	
	private static Logger logger = LogMgr.getLogger(StructuredContentMgr.class);
	
	public interface HRefVisitor {
		public void visit(Element element, int index);
	}

	/** Visits an element with a keyref and its key name. */
	public interface KeyRefVisitor {
		public void visit(Element element, String keyref);
	}

	/** Visits an element that holds reusable text content (a PCM statement or a segment) and its reference. */
	public interface ReusableTextContentVisitor {
		public void visit(Element element, InDITAReference inDITAReference, int index);
	}

	public enum DocumentTypeEnum {
		DITA,
		DITAMAP,
		GRAPHIC,
		KEYMAP;
	}
	public enum TopicTypeEnum {
		TASK,
		TOPIC;
	}

	/**
	 * What a local copy of structured content documents is made for: a translation, a variant, or
	 * a translated variant.
	 */
	public static class CopyLocalIntent implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final boolean translation;
		private final boolean variant;

		public CopyLocalIntent(boolean translation, boolean variant) {
			this.translation = translation;
			this.variant = variant;
		}

		public boolean isTranslation() {
			return translation;
		}

		public boolean isVariant() {
			return variant;
		}
	}

	public static String getTypeText(TopicTypeEnum type) {
		if (type == TopicTypeEnum.TASK) {
			return TOPIC_TYPE_TASK;
		}
		return TOPIC_TYPE_TOPIC;
	}
	
	public class ResolvedResult {
		Map<String, String> resolvedContent = new HashMap<String, String>();
		Set<String> unresolvedContent = new HashSet<String>();
		
		public void addUnresolvedEntry(String key) {
			this.unresolvedContent.add(key);
		}
		
		public void addResolvedEntry(String key, String id) {
			this.resolvedContent.put(key, id);
			
		}
		public Set<String> getUnresolvedKeys() {
			return this.unresolvedContent;
		}
		public Map<String, String> getResolvedKeys() {
			return this.resolvedContent;
		}
		
	}
	
	
	private final static String DITAMAP_EXT = "ditamap";
	private final static String TOPIC_EXT = "dita";

	private final static String DITAMAP_CATEGORY = "SC_DITAMAP";
	private final static String TOPIC_CATEGORY = "SC_TOPIC";
	private final static String GRAPHIC_CATEGORY = "SC_GRAPHIC"; 
	private final static String KEYMAP_CATEGORY = "SC_KEYMAP";
	
	public final static String REFERENCE_ID = "SC_ID";
	public final static String REFERENCE_FILENAME = "SC_FILENAME";
	public final static String REFERENCE_ATTRIBUTE = "SC_REFERENCE";
	public final static String REFERENCE_MASTER = "SC_MASTER_ID";
	public final static String REFERENCE_SEQUENCE_INDEX_ATTRIBUTE = "SC_REFERENCE_INDEX";
	public final static String REFERENCE_TOPIC_TYPE_ATTRIBUTE = "SC_TOPIC_TYPE";
	public final static String REFERENCE_MAP_HREF = "SC_MAP_HREF";
	public final static String REFERENCE_MAP_MISSING_HREF = "SC_MAP_MISSING_HREF";
	public final static String REFERENCE_TYPE = "SC_TYPE";
	public final static String REFERENCE_LANGUAGE = "SC_LANGUAGE";
	public final static String REFERENCE_PRODUCT = "SC_PRODUCT";
	public final static String REFERENCE_PLATFORM = "SC_PLATFORM";  
	public final static String REFERENCE_AUDIENCE = "SC_AUDIENCE";
	public final static String TOPIC_TYPE_TASK = "TASK";
	public final static String TOPIC_TYPE_TOPIC = "TOPIC";
	/** A "_keys" suffix of a keymap document name, in any letter case. */
	public final static Pattern KEYS_AT_END_PATTERN = Pattern.compile("_keys$", Pattern.CASE_INSENSITIVE);
		
	private static boolean isGraphicFileExtension(AppContext ctx, String docName) throws SQLException, Exception {
		boolean fileTypeIsGraphic = false;
		ConfigData config = ConfigMgrUtil.getConfiguration();
		
        DocTypeDB docTypeDB = new DocTypeDB();
        String docType = docTypeDB.getDocTypeIdFromDocName(ctx, docName, config.getSupportedDesktopGraphicsList());
        fileTypeIsGraphic = GraphicFileAssets.isGraphicFileType(docType);
		return fileTypeIsGraphic;	
	}
	/**
	 * The map or topic type of a file name by its extension; null for anything else (graphics
	 * need the context, see below).
	 */
	public static DocumentTypeEnum getTypeFromExtension(String docName) {
		String extension = FilenameUtils.getExtension(docName);
		if (DITAMAP_EXT.equalsIgnoreCase(extension)) {
			return DocumentTypeEnum.DITAMAP;
		}
		if (TOPIC_EXT.equalsIgnoreCase(extension)) {
			return DocumentTypeEnum.DITA;
		}
		return null;
	}

	/** Graphics (dotted, lower-case extension) that DITA output shows through a View Server rendering. */
	private final static Set<String> VIEWABLE_IN_DITA_EXTS = Set.of(".pdf", ".ai", ".psd", ".tif", ".tiff");

	public static boolean isSupportedViewableInDITA(String fileExt) {
		return fileExt != null && VIEWABLE_IN_DITA_EXTS.contains(fileExt.toLowerCase());
	}

	public static DocumentTypeEnum getTypeFromExtension(AppContext ctx ,String docName) throws SQLException, Exception {

		String extension = FilenameUtils.getExtension(docName);
		if (!checkForValue(extension)) {

			return null;
		}
		if (Objects.equals(extension.toLowerCase(), DITAMAP_EXT)) {
			return DocumentTypeEnum.DITAMAP;
		}
		if (Objects.equals(extension.toLowerCase(), TOPIC_EXT)) {
			return DocumentTypeEnum.DITA;
		}
		if (isGraphicFileExtension(ctx, docName)) {
			return DocumentTypeEnum.GRAPHIC;
		}

		return null;
	}
	
	
	public static DocumentTypeEnum getTypeFromString(String type) throws SQLException, Exception {

		if (!checkForValue(type)) {

			return null;
		}
		if (DocumentTypeEnum.DITAMAP.name().equalsIgnoreCase(type)) {
			return DocumentTypeEnum.DITAMAP;
		}
		if (DocumentTypeEnum.DITA.name().equalsIgnoreCase(type)) {
			return DocumentTypeEnum.DITA;
		}
		if (DocumentTypeEnum.GRAPHIC.name().equalsIgnoreCase(type)) {
			return DocumentTypeEnum.GRAPHIC;
		}

		return null;
	}
		
	public static String getCategoryID(AppContext ctx ,String docName) throws SQLException, Exception {
		return getCategoryID(ctx, getTypeFromExtension(ctx, docName));
	}

	/**
	 * The ID of the attribute category that holds documents of this type, or null.
	 */
	public static String getCategoryID(AppContext ctx, DocumentTypeEnum type) throws SQLException {
		CategoryDB categoryDB = new CategoryDB();
		Category category = new Category();
		
		if (type == DocumentTypeEnum.DITAMAP) {
			categoryDB.findByName(ctx ,DITAMAP_CATEGORY, category);
		} else 	if (type == DocumentTypeEnum.DITA) {
			categoryDB.findByName(ctx ,TOPIC_CATEGORY, category);
		} else 	if (type == DocumentTypeEnum.GRAPHIC) {
			categoryDB.findByName(ctx ,GRAPHIC_CATEGORY, category);
		} else 	if (type == DocumentTypeEnum.KEYMAP) {
			categoryDB.findByName(ctx ,KEYMAP_CATEGORY, category);
		}
		if (category.isLoaded()) {
			return category.getObjectID();
		}
		return null;
	}
	
	public static String getExistingAsset(AppContext ctx ,List<String> projectIDs, String masterLanguage, StructuredContent structuredContent) throws SQLException, ParserConfigurationException, SAXException, IOException {

		
		if (structuredContent == null || structuredContent.getID() == null) {
			throw new WFEngineNodeExecutionException("wferror.scinvalidtopic");
		}
		String docVersionCurrentLanguage = null;
		Attribute assetIDAttribute = AttributeDB.findAttributeByName(REFERENCE_ID);
		if (assetIDAttribute == null) {
			throw new WFEngineNodeExecutionException("wferror.scnosctopic");
		}

		Attribute languageIDAttribute = AttributeDB.findAttributeByName(REFERENCE_LANGUAGE);
		if (languageIDAttribute == null) {
			throw new WFEngineNodeExecutionException("wferror.scnosctopic");
		}

		DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();

		Vector<DocVerAttrValue> docAttributes = docVerAttrValueDB.loadDocsWithAttValue(ctx ,assetIDAttribute.getObjectID(), structuredContent.getID(), projectIDs);

		// Is a version in the current language already present ? yes then it is a
		// revision

		Optional<DocVerAttrValue> attrCurrentLanguageOptional = docAttributes.stream().filter(
						docAtt -> {
									try {
										DocVerAttrValue languageAttr = docVerAttrValueDB.findDocAttributeValue(ctx 
												,docAtt.getDocumentID(), docAtt.getDocumentVersionID(), languageIDAttribute.getObjectID(), true);
										
										return languageAttr != null && languageAttr.getValueAsString().equalsIgnoreCase(structuredContent.getLanguage());
									} catch (SQLException e) {
										logger.log(Level.SEVERE, "getExistingAsset", e);
									}
									return false;
								}
						).findFirst();

		if (attrCurrentLanguageOptional.isPresent()) {
			DocVerAttrValue attrCurrentLanguage = attrCurrentLanguageOptional.get();
			docVersionCurrentLanguage = attrCurrentLanguage.getDocumentVersionID();
		}

		if ( checkForValue(masterLanguage) && !Objects.equals(masterLanguage, structuredContent.getLanguage())) {
			// Content is not in the master language:
			// look up the version in the master language
			Optional<DocVerAttrValue> attrMasterLanguageOptional = docAttributes.stream().filter(
					docAtt -> {
						try {
							DocVerAttrValue languageAttr = docVerAttrValueDB.findDocAttributeValue(ctx
									,docAtt.getDocumentID(), docAtt.getDocumentVersionID(), languageIDAttribute.getObjectID(), true);
							
							return languageAttr != null && languageAttr.getValueAsString().equalsIgnoreCase(masterLanguage);
						} catch (SQLException e) {
							logger.log(Level.SEVERE, "getExistingAsset", e);
						}
						return false;
					}
			).findFirst();

			if (attrMasterLanguageOptional.isPresent()) {
				DocVerAttrValue attrMasterLanguage = attrMasterLanguageOptional.get();
				String docVersionMasterLanguage = attrMasterLanguage.getDocumentVersionID();
				structuredContent.setMasterID(docVersionMasterLanguage);
			}
		}

		return docVersionCurrentLanguage;
	}

	
	private static String getDocumentName(String key, String language) {
		String filename = "";
		int index = key.lastIndexOf("/");
		if (index > -1) {
			filename = key.substring(index+1);
		}
		else {
			filename = key;
		}
		if (!checkForValue(language)) {
			//No language no need to extend with language information;
			return filename;
		}
		index = filename.lastIndexOf(".");
		if (index > -1) {
			return filename.substring(0,index)+"_"+language+filename.substring(index);
		}
		return filename;
	}
	

	public ResolvedResult resolveContent(AppContext ctx, Set<String> hRefs, Map<String, DocVersionView> docVersionMap, List<String> projectIDs, String language) {
		
		DocumentDB documentDB = new DocumentDB();
		ResolvedResult resolvedResult = new ResolvedResult();
		Attribute nameAttribute = AttributeDB.findAttributeByName(REFERENCE_FILENAME);
		Attribute languageAttribute = AttributeDB.findAttributeByName(REFERENCE_LANGUAGE);
		hRefs.forEach(
				key -> {
					String fileName = getDocumentName(key, "");

					if (!checkForValue(fileName)) {
						logger.log(Level.SEVERE, "resolveContent key resolved in empty file, key " + key);
					} else {
						Document existingDocument = new Document();
						try {
							
							DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
							Vector<DocVerAttrValue> docAttributes =
									docVerAttrValueDB.loadDocsWithAttValue(ctx ,nameAttribute.getObjectID(), fileName, projectIDs);
							
							DocVerAttrValue docAttr = null;
							// Check the language
							// No translations for images
							boolean isGraphic = isGraphicFileExtension(ctx, fileName);
							
							if (isGraphic) {
								if (!docAttributes.isEmpty()) {
									docAttr = docAttributes.firstElement();
								}
							}
							else {
								Optional<DocVerAttrValue> docAttrValueOptional = docAttributes.stream().filter(
										docAtt -> {
											try {
												DocVerAttrValue languageAttr = docVerAttrValueDB.findDocAttributeValue(ctx,docAtt.getDocumentID(), docAtt.getDocumentVersionID(), languageAttribute.getObjectID(), true);
												
												return languageAttr != null && languageAttr.getValueAsString().equalsIgnoreCase(language);
											} catch (SQLException e) {
												logger.log(Level.SEVERE, "getExistingTopic ", e);
											}
											return false;
										}
								).findFirst();

								if (docAttrValueOptional.isPresent()) {
									docAttr = docAttrValueOptional.get();
								}
							}
							
							if (docAttr != null) {
								resolvedResult.addResolvedEntry(key, docAttr.getDocumentID());
								DocVersion latestVersion = new DocVersion();
								documentDB.load(ctx, docAttr.getDocumentID(), existingDocument);
								documentDB.loadLatestVersion(ctx, docAttr.getDocumentID(), latestVersion);
								
								DocVersionView dvv = new DocVersionView();
								dvv.setDoc(existingDocument);
								dvv.setDocVersion(latestVersion);
								docVersionMap.put(latestVersion.getObjectID(), dvv);
							} else {
								resolvedResult.addUnresolvedEntry(key);
								
							}
						} catch (Exception e) {
							logger.log(Level.SEVERE, "resolveContent " + fileName + " " + e.getMessage(), e);
							
						}
					}
				});
		
		return resolvedResult;
		
		
	}
	
	
	public static Pair<File, List<String>> updateContent(
			AppContext ctx, 
			DocVersion docVersion,
			Map<String, String> contentMap
			) throws 
		SQLException, 
		Exception
		{
		List<String> documentList = new ArrayList<>();
		File tempFile = null;
		
		
		try (FileInputStream in = new FileInputStream(ctx.getDocVersionFile(docVersion));) {

			org.w3c.dom.Document mapDoc = StructureContentFactory.convertToDOMDocument(in);
			visitXMLHRefs(mapDoc, (element, index) -> {
				String href = element.getAttribute("href");
				if (contentMap.containsKey(href)) {
					element.setAttribute("href", contentMap.get(href)+"_"+index);
					documentList.add(contentMap.get(href));
				}
			});
			String documentId = docVersion.getDocumentID();
			DocumentDB documentDB = new DocumentDB();
			Document document = new Document();
			documentDB.load(ctx, documentId, document);
			String docName = document.getName();
			DocumentTypeEnum docType = getTypeFromExtension(ctx, docName);
			if (docType == DocumentTypeEnum.DITAMAP) {
				tempFile = File.createTempFile("Import_"+docVersion.getObjectID(), "."+DITAMAP_EXT, new File(ctx.getTempDir()));
				Result output = new StreamResult(tempFile.getPath());
				writeDITAMap(mapDoc, output);
			} else if (docType == DocumentTypeEnum.DITA) {
				tempFile = File.createTempFile("Import_"+docVersion.getObjectID(), "."+TOPIC_EXT, new File(ctx.getTempDir()));
				Result output = new StreamResult(tempFile.getPath());
				writeDITATopic(mapDoc, output);
			}
		} 
			
		
		return new Pair<File, List<String>>(tempFile, documentList);
					
		}
		
		
	private static void writeDITAMap(org.w3c.dom.Document mapDoc, Result output)
			throws TransformerException {
		// write the content into xml file
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		transformer = tf.newTransformer();

		transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//OASIS//DTD DITA Map//EN");
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "map.dtd");
		DOMSource source = new DOMSource(mapDoc);
		transformer.transform(source, output);

	}
	private static void writeDITATopic(org.w3c.dom.Document mapDoc, Result output)
			throws TransformerException {
		writeDITATopic(mapDoc, output, TopicTypeEnum.TOPIC);
	}

	/**
	 * A task is written with the DITA task doctype, any other topic with the topic doctype.
	 */
	private static void writeDITATopic(org.w3c.dom.Document mapDoc, Result output, TopicTypeEnum topicType)
			throws TransformerException {
		// write the content into xml file
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		transformer = tf.newTransformer();

		if (topicType == TopicTypeEnum.TASK) {
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//OASIS//DTD DITA Task//EN");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "task.dtd");
		} else {
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//OASIS//DTD DITA Topic//EN");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "topic.dtd");
		}
		DOMSource source = new DOMSource(mapDoc);
		transformer.transform(source, output);

	}
	
	/**
	 * Same visit, for visitors that need no index.
	 */
	public static void visitXMLHRefs(org.w3c.dom.Document mapDoc, Consumer<Element> visitor) {
		visitXMLHRefs(mapDoc, (element, index) -> visitor.accept(element));
	}

	public static void visitXMLHRefs(org.w3c.dom.Document mapDoc, HRefVisitor visitor) {
		int index = 0;
		NodeList topicrefList = mapDoc.getElementsByTagName("topicref");
		NodeList maprefList = mapDoc.getElementsByTagName("mapref");
		NodeList keydefList = mapDoc.getElementsByTagName("keydef");
		NodeList imageList = mapDoc.getElementsByTagName("image");
		ArrayList<NodeList> nodelists = new ArrayList<NodeList>();
		nodelists.add(topicrefList);
		nodelists.add(maprefList);
		nodelists.add(keydefList);
		nodelists.add(imageList);
		for (NodeList nodelist : nodelists) {
			
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					visitor.visit(element, index);
					index++;
					
				}

			}
		}
		
	}
	
	private static void checkRequiredAttribute( String attributeName) throws WebCenterRemoteException { 
		Attribute requiredAttribute = AttributeDB.findAttributeByName(attributeName);
		if (requiredAttribute == null) {
			throw new StructuredContentMissingRequiredAssetException("Attribute \""+attributeName+"\" not installed on the system.");
		}
	}
	
	public static org.w3c.dom.Document convertToDOMDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
		DocumentBuilder parser = factory.newDocumentBuilder();
		InputSource inSource = new InputSource();
		inSource.setEncoding("UTF-8");
		inSource.setCharacterStream(new StringReader(xml));
		org.w3c.dom.Document doc = parser.parse(inSource);
		doc.getDocumentElement().normalize();
		return doc;
	}
	
	public static String convertXMLToString(
			org.w3c.dom.Document domDocument, 
			DocumentTypeEnum type
			) throws ParserConfigurationException, TransformerException {
		return convertXMLToString(domDocument, type, TopicTypeEnum.TOPIC);
	}

	/**
	 * As above; a DITA topic is written with the doctype of its topic type.
	 */
	public static String convertXMLToString(
			org.w3c.dom.Document domDocument,
			DocumentTypeEnum type,
			TopicTypeEnum topicType
			) throws ParserConfigurationException, TransformerException {
		

		DocumentBuilderFactory factory = SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
		StringWriter writer = new StringWriter();
		StreamResult output = new StreamResult(writer);
		
		if (type == DocumentTypeEnum.DITAMAP) {

			writeDITAMap(domDocument, output);
		} else if (type == DocumentTypeEnum.DITA) {
			writeDITATopic(domDocument, output, topicType);
		}
		
		return writer.toString();
		
	}

	
	private static void checkRequiredCategory(AppContext ctx ,String categoryName) throws WebCenterRemoteException  {
		CategoryDB categoryDB = new CategoryDB();
		Category category = new Category();
		try {
			categoryDB.findByName(ctx ,categoryName, category);
			if (!category.isLoaded()) {
				throw new StructuredContentMissingRequiredAssetException("Category \""+categoryName+"\" not installed on the system.");
			}
			
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Exception occured when loading category \""+categoryName+"\"", e);
		}
		
		
	}		
	
	
	public static void checkRequiredAssets(AppContext ctx) throws WebCenterRemoteException {
		
		
		checkRequiredCategory(ctx ,DITAMAP_CATEGORY);
		checkRequiredCategory(ctx ,TOPIC_CATEGORY);
		checkRequiredCategory(ctx ,GRAPHIC_CATEGORY);
		checkRequiredAttribute(REFERENCE_ID);
		checkRequiredAttribute(REFERENCE_MASTER);
		checkRequiredAttribute(REFERENCE_FILENAME);
		checkRequiredAttribute(REFERENCE_ATTRIBUTE);
		checkRequiredAttribute(REFERENCE_SEQUENCE_INDEX_ATTRIBUTE);
		checkRequiredAttribute(REFERENCE_TOPIC_TYPE_ATTRIBUTE);
		checkRequiredAttribute(REFERENCE_MAP_HREF);
		checkRequiredAttribute(REFERENCE_MAP_MISSING_HREF);
		checkRequiredAttribute(REFERENCE_TYPE);
		
	}
	
	
	/**
	 * A structured content reference id is a 16-character object id followed by '_' and the reference index.
	 */
	/**
	 * The topic type stored in the version's SC_TOPIC_TYPE attribute: TASK for "TASK", TOPIC
	 * otherwise.
	 */
	public static TopicTypeEnum getTopicType(AppContext ctx, DocVersion docVersion) throws SQLException {
		String topicType = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, REFERENCE_TOPIC_TYPE_ATTRIBUTE);
		return TOPIC_TYPE_TASK.equals(topicType) ? TopicTypeEnum.TASK : TopicTypeEnum.TOPIC;
	}

	/**
	 * The version's SC_SOURCE_ID, or its SC_ID when it has none, as the import sets the source ID
	 * from the ID when none is given.
	 */
	public static String getSourceIdWithFallback(AppContext ctx, DocVersion docVersion) {
		try {
			String sourceId = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, "SC_SOURCE_ID");
			if (checkForValue(sourceId)) {
				return sourceId;
			}
			return DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, REFERENCE_ID);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
					"Exception occured when loading the source ID of " + docVersion.getObjectID(), e);
		}
	}

	public static boolean isXref(Element element) {
		return "xref".equals(element.getTagName());
	}

	public static boolean isSCReferenceId(String id) {
		return checkForValue(id) && id.length() > 16 && id.charAt(16) == '_' && IdGenerator.isIDFormat(id.substring(0, 16));
	}

	public static String getDocVersionIdFromFontoId(String fontoDocumentId) {
		String docVersionId = "";
		if (checkForValue(fontoDocumentId)) {
			int index = fontoDocumentId.indexOf("-");
			if (index > -1) {
				docVersionId = fontoDocumentId.substring(0,index);
			}
			else {
				docVersionId = fontoDocumentId;
			}
		}
		return docVersionId;
	}
		
	public static String getDocVersionIdParentFromFontoId(String fontoDocumentId) {
		String docVersionIdParent = "";
		if (checkForValue(fontoDocumentId)) {
			int index = fontoDocumentId.indexOf("-");
			if (index > -1) {
				docVersionIdParent = fontoDocumentId.substring(index+1);
			}
		}
		return docVersionIdParent;
	}


	

	/**
	 * Visits every element with a non-empty keyref attribute, in document order.
	 */
	public static void visitXMLKeyRefs(org.w3c.dom.Document xmlDoc, KeyRefVisitor visitor) {
		for (Element element : elementsWithAttribute(xmlDoc, "keyref")) {
			visitor.visit(element, element.getAttribute("keyref"));
		}
	}

	/**
	 * Visits every element whose otherprops mark it as reusable text content: a PCM statement
	 * ("PCM:") or a segment ("SEGMENT:"). The index counts the visited elements.
	 */
	public static void visitReusableTextContent(org.w3c.dom.Document xmlDoc, ReusableTextContentVisitor visitor) {
		int index = 0;
		for (Element element : elementsWithAttribute(xmlDoc, "otherprops")) {
			String otherprops = element.getAttribute("otherprops");
			InDITAReference reference = PCMInDITAReference.isMyOtherprops(otherprops) ? new PCMInDITAReference(otherprops)
					: SegmentInDITAReference.isMyOtherprops(otherprops) ? new SegmentInDITAReference(otherprops) : null;
			if (reference != null) {
				visitor.visit(element, reference, index++);
			}
		}
	}

	/**
	 * Same visit for a file of an import; the file name is logged with the number of references.
	 */
	public static void visitReusableTextContent(org.w3c.dom.Document xmlDoc, String fileName, ReusableTextContentVisitor visitor) {
		int[] count = { 0 };
		visitReusableTextContent(xmlDoc, (element, inDITAReference, index) -> {
			count[0]++;
			visitor.visit(element, inDITAReference, index);
		});
		logger.log(Level.FINE, () -> count[0] + " reusable text content references in " + fileName);
	}

	/** The elements that carry a non-empty attributeName, collected first so visitors may change the tree. */
	private static List<Element> elementsWithAttribute(org.w3c.dom.Document xmlDoc, String attributeName) {
		List<Element> elements = new ArrayList<>();
		NodeList all = xmlDoc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (checkForValue(element.getAttribute(attributeName))) {
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * The structured content ID of a document version: the document ID, "_" and the version
	 * counter, which isSCReferenceId accepts.
	 */
	public static String generateID(String documentID, int versionCounter) {
		return documentID + "_" + versionCounter;
	}

	/** Sets the id of the root element (topic, task or map) of the file docName. */
	public static void updateID(AppContext ctx, String docName, String structuredContentID, org.w3c.dom.Document xmlDoc) {
		Element root = xmlDoc.getDocumentElement();
		if (root != null && checkForValue(structuredContentID)) {
			root.setAttribute(StructureContentFactory.XML_ID, structuredContentID);
		} else {
			logger.log(Level.FINE, () -> "No id set in " + docName);
		}
	}

	/** Sets xml:lang of the root element of the file fileName; nothing without a language. */
	public static void updateLanguage(AppContext ctx, String fileName, String language, org.w3c.dom.Document xmlDoc) {
		Element root = xmlDoc.getDocumentElement();
		if (root != null && checkForValue(language)) {
			root.setAttribute(StructureContentFactory.XML_LANGUAGE, language);
		} else {
			logger.log(Level.FINE, () -> "No language set in " + fileName);
		}
	}

	/**
	 * Writes the version's source ID (SC_SOURCE_ID, else SC_ID) as othermeta SC_SOURCE_ID, which
	 * the import reads back into the attribute.
	 */
	public static void updateOtherMetaSourceId(AppContext ctx, DocVersion docVersion, org.w3c.dom.Document xmlDoc) {
		String sourceId = getSourceIdWithFallback(ctx, docVersion);
		if (checkForValue(sourceId)) {
			setOtherMeta(xmlDoc, "SC_SOURCE_ID", sourceId);
		}
	}

	/**
	 * Writes the product name (SC_PRODUCT_NAME) as prodinfo/prodname and the product, platform and
	 * audience attributes as othermeta, the way the import reads them.
	 */
	public static void updateOtherMetaAndProdInfo(AppContext ctx, DocVersion docVersion, org.w3c.dom.Document xmlDoc) throws SQLException {
		for (String attName : new String[] { REFERENCE_PRODUCT, REFERENCE_PLATFORM, REFERENCE_AUDIENCE }) {
			String value = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, attName);
			if (checkForValue(value)) {
				setOtherMeta(xmlDoc, attName, value);
			}
		}
		String productName = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, "SC_PRODUCT_NAME");
		Element metadata = checkForValue(productName) ? metadataElement(xmlDoc) : null;
		if (metadata != null) {
			NodeList prodNames = metadata.getElementsByTagName(StructureContentFactory.XML_PRODUCTNAME);
			Element prodName;
			if (prodNames.getLength() > 0) {
				prodName = (Element) prodNames.item(0);
			} else {
				Element prodInfo = xmlDoc.createElement(StructureContentFactory.XML_PRODUCTINFO);
				prodName = xmlDoc.createElement(StructureContentFactory.XML_PRODUCTNAME);
				prodInfo.appendChild(prodName);
				metadata.insertBefore(prodInfo, firstChildElement(metadata, StructureContentFactory.XML_OTHERMETA));
			}
			prodName.setTextContent(productName);
		}
	}

	/** Sets the content of othermeta name, adding it when there is none. */
	private static void setOtherMeta(org.w3c.dom.Document xmlDoc, String name, String content) {
		Element metadata = metadataElement(xmlDoc);
		if (metadata == null) {
			return;
		}
		NodeList otherMetas = metadata.getElementsByTagName(StructureContentFactory.XML_OTHERMETA);
		for (int i = 0; i < otherMetas.getLength(); i++) {
			Element otherMeta = (Element) otherMetas.item(i);
			if (name.equals(otherMeta.getAttribute(StructureContentFactory.XML_NAME))) {
				otherMeta.setAttribute(StructureContentFactory.XML_CONTENT, content);
				return;
			}
		}
		Element otherMeta = xmlDoc.createElement(StructureContentFactory.XML_OTHERMETA);
		otherMeta.setAttribute(StructureContentFactory.XML_NAME, name);
		otherMeta.setAttribute(StructureContentFactory.XML_CONTENT, content);
		metadata.appendChild(otherMeta);
	}

	/**
	 * The element that holds othermeta: topicmeta of a map, prolog/metadata of a topic. It is added
	 * after the title elements when missing; null for other roots.
	 */
	private static Element metadataElement(org.w3c.dom.Document xmlDoc) {
		Element root = xmlDoc.getDocumentElement();
		if (root == null) {
			return null;
		}
		boolean isMap = StructureContentFactory.XML_MAP.equals(root.getTagName());
		boolean isTopic = StructureContentFactory.XML_TOPIC.equals(root.getTagName()) || StructureContentFactory.XML_TASK.equals(root.getTagName());
		if (!isMap && !isTopic) {
			return null;
		}
		String tag = isMap ? StructureContentFactory.XML_TOPICMETA : StructureContentFactory.XML_PROLOG;
		Element holder = firstChildElement(root, tag);
		if (holder == null) {
			holder = xmlDoc.createElement(tag);
			Node before = root.getFirstChild();
			while (before != null && (before.getNodeType() != Node.ELEMENT_NODE
					|| List.of("title", "titlealts", "shortdesc", "abstract").contains(before.getNodeName()))) {
				before = before.getNextSibling();
			}
			root.insertBefore(holder, before);
		}
		if (isMap) {
			return holder;
		}
		Element metadata = firstChildElement(holder, StructureContentFactory.XML_METADATA);
		if (metadata == null) {
			metadata = xmlDoc.createElement(StructureContentFactory.XML_METADATA);
			holder.appendChild(metadata);
		}
		return metadata;
	}

	private static Element firstChildElement(Element parent, String tag) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * After a copy: gives the copied version's file (a map or topic; other files stay as they are)
	 * its language and its own structured content ID, and points the references (href, conref,
	 * SCID of reusable content) to source versions that were copied along at their copies.
	 */
	public static void updateDocumentAfterCopy(AppContext ctx, DocVersion copiedDocVersion, String language,
			Map<String, DocVersion> copiedDocuments) throws SQLException, Exception {
		String fileName = copiedDocVersion.getOrigFileName();
		DocumentTypeEnum type = getTypeFromExtension(ctx, fileName);
		if (type != DocumentTypeEnum.DITA && type != DocumentTypeEnum.DITAMAP) {
			return;
		}
		File file = ctx.getDocVersionFile(copiedDocVersion);
		org.w3c.dom.Document xmlDoc;
		try (FileInputStream in = new FileInputStream(file)) {
			xmlDoc = StructureContentFactory.convertToDOMDocument(in);
		}
		updateLanguage(ctx, fileName, language, xmlDoc);
		updateID(ctx, fileName, generateID(copiedDocVersion.getDocumentID(), copiedDocVersion.getVersionCounter()), xmlDoc);
		visitXMLHRefs(xmlDoc, element -> {
			for (String attName : new String[] { "href", "conref" }) {
				String newValue = replaceCopiedReference(element.getAttribute(attName), copiedDocuments);
				if (newValue != null) {
					element.setAttribute(attName, newValue);
				}
			}
		});
		visitReusableTextContent(xmlDoc, (element, inDITAReference, index) -> {
			String newValue = replaceCopiedReference(inDITAReference.getScReferenceId(), copiedDocuments);
			if (newValue != null) {
				inDITAReference.setScReferenceId(newValue);
				element.setAttribute("otherprops", inDITAReference.getOtherpropsForStoringInWebCenter(checkForValue(inDITAReference.getLanguage())));
			}
		});
		String xml = convertXMLToString(xmlDoc, type, type == DocumentTypeEnum.DITA ? getTopicType(ctx, copiedDocVersion) : TopicTypeEnum.TOPIC);
		if (checkForValue(xml)) {
			java.nio.file.Files.writeString(file.toPath(), xml, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** An SC reference ID ("docVersionId_...") to a copied version, moved to the copy; null otherwise. */
	private static String replaceCopiedReference(String value, Map<String, DocVersion> copiedDocuments) {
		if (!isSCReferenceId(value)) {
			return null;
		}
		DocVersion copy = copiedDocuments.get(value.substring(0, 16));
		return copy == null ? null : copy.getObjectID() + value.substring(16);
	}

	/** Sets attribute attributeName of the container to a reference to docVersion of document. */
	public static AttrValuesContainer setDocrefByAttributeName(AttrValuesContainer attContainer, String attributeName, DocVersion docVersion,
			Document document) {
		Attribute attribute = AttributeDB.findAttributeByName(attributeName);
		if (attribute == null) {
			return attContainer;
		}
		DocumentReferenceAttributeView docRef = new DocumentReferenceAttributeView();
		docRef.setBasicDocProperties(document.getName(), document.getObjectID(), docVersion.getVersionCounter(), docVersion.getDocTypeID());
		docRef.setDocVersionID(docVersion.getObjectID());
		docRef.setOrder(1);
		Vector<DocumentReferenceAttributeView> docRefs = new Vector<>();
		docRefs.add(docRef);
		BaseAttrValue value = new BaseAttrValue();
		value.setAttribute(attribute);
		value.setDocReferences(docRefs);
		attContainer.setAttrValue(attribute.getObjectID(), value);
		return attContainer;
	}

	/**
	 * Fills the attributes a keymap document is uploaded with, as loadKeymapDataFromSystem reads
	 * them back: the keymap category, SC_ID and SC_LANGUAGE (language code) of the structured
	 * content, SC_FILENAME (the keymap's file name) and its keys as SC_REFERENCE_STATEMENT
	 * references. masterLanguageDescriptor, the master language of the keys' segments, is not stored.
	 */
	public static AttrValuesContainer addKeymapDataToAttrValuesContainer(StructuredContent structuredContent,
			Vector<DocumentReferenceAttributeView> keysDocReferences, String keymapCategoryID, String masterLanguageDescriptor,
			String keymapName, AttrValuesContainer attContainer) {
		attContainer.putProperty("categoryId", keymapCategoryID);
		attContainer.putProperty("upload_doc_type", "doc_source_new");
		setStringByAttributeName(attContainer, REFERENCE_ID, structuredContent.getID());
		setStringByAttributeName(attContainer, REFERENCE_LANGUAGE, structuredContent.getLanguage());
		setStringByAttributeName(attContainer, REFERENCE_FILENAME, keymapName);
		Attribute keysAttribute = AttributeDB.findAttributeByName("SC_REFERENCE_STATEMENT");
		if (keysAttribute != null && !keysDocReferences.isEmpty()) {
			BaseAttrValue value = new BaseAttrValue();
			value.setAttribute(keysAttribute);
			value.setDocReferences(keysDocReferences);
			attContainer.setAttrValue(keysAttribute.getObjectID(), value);
		}
		return attContainer;
	}

	private static void setStringByAttributeName(AttrValuesContainer attContainer, String attributeName, String text) {
		Attribute attribute = AttributeDB.findAttributeByName(attributeName);
		if (attribute != null && checkForValue(text)) {
			BaseAttrValue value = new BaseAttrValue();
			value.setStringValue(text);
			value.setAttribute(attribute);
			attContainer.setAttrValue(attribute.getObjectID(), value);
		}
	}

	/** Empties the document references of attribute attributeName in the container, if it has a value there. */
	public static AttrValuesContainer removeDocrefByAttributeName(AttrValuesContainer attContainer, String attributeName) {
		Attribute attribute = AttributeDB.findAttributeByName(attributeName);
		BaseAttrValue value = attribute == null ? null : attContainer.getAttrValue(attribute.getObjectID());
		if (value != null) {
			value.setDocReferences(new Vector<>());
		}
		return attContainer;
	}


	/** Visits a key definition of a key map: its element, key name, value and type. */
	public interface KeyDefVisitor {
		public void visit(Element element, String keyName, String keyValue, StructuredContentKey.KeyType keyType);
	}

	/**
	 * A file name without the WebCenter ID that the export appends to it: "name_ID.ext" and
	 * "name_ID_keys.ext" give "name.ext" and "name_keys.ext"; other names are returned as they are.
	 */
	public static String removeWCRID(String fileName) {
		if (!checkForValue(fileName)) {
			return fileName;
		}
		int dot = fileName.lastIndexOf('.');
		String base = dot > -1 ? fileName.substring(0, dot) : fileName;
		String extension = dot > -1 ? fileName.substring(dot) : "";
		String keysSuffix = "";
		if (KEYS_AT_END_PATTERN.matcher(base).find()) {
			keysSuffix = base.substring(base.length() - 5);
			base = base.substring(0, base.length() - 5);
		}
		int idStart = base.length() - 16;
		if (idStart > 0 && base.charAt(idStart - 1) == '_' && IdGenerator.isIDFormat(base.substring(idStart))) {
			return base.substring(0, idStart - 1) + keysSuffix + extension;
		}
		return fileName;
	}

	/** A DITA URI (path, file name, #fragment) with the WebCenter ID removed from its file name. */
	public static String removeWCRIDFromDitaURI(String ditaURI) {
		if (!checkForValue(ditaURI)) {
			return ditaURI;
		}
		DitaURI uri = new DitaURI(ditaURI);
		uri.setDocument(removeWCRID(uri.getDocument()));
		return uri.toString();
	}

	/** True for a key map: a ditamap whose name (without fragment) ends in "_keys", in any letter case. */
	public static boolean isDitaKeyMap(String fileName) {
		if (!checkForValue(fileName)) {
			return false;
		}
		int hash = fileName.indexOf('#');
		String name = hash > -1 ? fileName.substring(0, hash) : fileName;
		return DITAMAP_EXT.equalsIgnoreCase(FilenameUtils.getExtension(name))
				&& KEYS_AT_END_PATTERN.matcher(FilenameUtils.getBaseName(name)).find();
	}

	/**
	 * Visits the keydef elements of a key map that define keys: one with an href is an image key
	 * valued by the href; one without gives a statement key valued by the markup inside its
	 * keyword (topicmeta/keywords/keyword), e.g. "Name&lt;tm tmtype="reg"/&gt;".
	 */
	public static void visitKeyDefs(org.w3c.dom.Document mapDoc, KeyDefVisitor visitor) {
		NodeList keydefs = mapDoc.getElementsByTagName(StructureContentFactory.XML_KEYDEF);
		for (int i = 0; i < keydefs.getLength(); i++) {
			Element keydef = (Element) keydefs.item(i);
			String keyName = keydef.getAttribute(StructureContentFactory.XML_KEYNAME);
			if (!checkForValue(keyName)) {
				continue;
			}
			String href = keydef.getAttribute(StructureContentFactory.XML_HREF);
			if (checkForValue(href)) {
				visitor.visit(keydef, keyName, href, StructuredContentKey.KeyType.IMAGE);
			} else {
				NodeList keywords = keydef.getElementsByTagName("keyword");
				if (keywords.getLength() > 0) {
					visitor.visit(keydef, keyName, innerXml((Element) keywords.item(0)), StructuredContentKey.KeyType.SEGMENT);
				}
			}
		}
	}

	/** The markup inside element, without the element itself and without an XML declaration. */
	private static String innerXml(Element element) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				transformer.transform(new DOMSource(child), new StreamResult(writer));
			}
			return writer.toString();
		} catch (TransformerException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to read the key definition", e);
		}
	}


	/** A document version found in the library, with its document, that an import reuses. */
	public static class ExistingDocumentInLibrary {
		private final DocVersion existingDocVersion;
		private final Document existingDocument;

		public ExistingDocumentInLibrary(DocVersion existingDocVersion, Document existingDocument) {
			this.existingDocVersion = existingDocVersion;
			this.existingDocument = existingDocument;
		}

		public DocVersion getExistingDocVersion() {
			return existingDocVersion;
		}

		public Document getExistingDocument() {
			return existingDocument;
		}
	}

	/** Visits an href element; true when it removed the element from the document. */
	public interface MutableHRefVisitor {
		public boolean visit(Element element);
	}

	/**
	 * The version of the library projects with the structured content's SC_ID in its language (see
	 * getExistingAsset), with its document; null when there is none.
	 */
	public static ExistingDocumentInLibrary getExistingDocumentOfLanguage(AppContext ctx, List<String> projectIDs,
			StructuredContent structuredContent) throws SQLException, ParserConfigurationException, SAXException, IOException {
		String docVersionId = getExistingAsset(ctx, projectIDs, null, structuredContent);
		if (!IdGenerator.isIDFormat(docVersionId)) {
			return null;
		}
		DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionId);
		Document document = new Document();
		if (docVersion == null || !new DocumentDB().load(ctx, docVersion.getDocumentID(), document)) {
			return null;
		}
		return new ExistingDocumentInLibrary(docVersion, document);
	}

	/** The file name of a reference: without path and without #fragment. */
	public static String getDocumentName(String xmlRef) {
		int hash = xmlRef.indexOf('#');
		return getDocumentName(hash > -1 ? xmlRef.substring(0, hash) : xmlRef, "");
	}

	/** True for an element that pulls in a map: a mapref, or a reference with format "ditamap". */
	public static boolean isKeyMapHref(Element element) {
		return "mapref".equals(element.getTagName()) || DITAMAP_EXT.equals(element.getAttribute(StructureContentFactory.XML_FORMAT));
	}

	/**
	 * Same visit as visitXMLHRefs over the elements found before the first visit, so the visitor
	 * may remove the element it gets.
	 */
	public static void mutableVisitXMLHRefs(org.w3c.dom.Document mapDoc, MutableHRefVisitor visitor) {
		List<Element> elements = new ArrayList<>();
		visitXMLHRefs(mapDoc, (Consumer<Element>) elements::add);
		int removed = 0;
		for (Element element : elements) {
			if (visitor.visit(element)) {
				removed++;
			}
		}
		final int removedCount = removed;
		logger.log(Level.FINE, () -> removedCount + " href elements removed");
	}

	/** Writes a map or topic (of the topic type) with its DITA doctype to out. */
	public static void writeDITA(org.w3c.dom.Document xmlDoc, java.io.OutputStream out, DocumentTypeEnum type, TopicTypeEnum topicType)
			throws TransformerException {
		if (type == DocumentTypeEnum.DITAMAP || type == DocumentTypeEnum.KEYMAP) {
			writeDITAMap(xmlDoc, new StreamResult(out));
		} else if (type == DocumentTypeEnum.DITA) {
			writeDITATopic(xmlDoc, new StreamResult(out), topicType);
		}
	}

	/**
	 * Same as writeDITA without the whitespace-only text between elements of element-only content
	 * (mixed content keeps its spaces).
	 */
	public static void writeMinifiedDITA(org.w3c.dom.Document xmlDoc, java.io.OutputStream out, DocumentTypeEnum type, TopicTypeEnum topicType)
			throws TransformerException {
		removeIgnorableWhitespace(xmlDoc.getDocumentElement());
		writeDITA(xmlDoc, out, type, topicType);
	}

	private static void removeIgnorableWhitespace(Element element) {
		boolean mixed = false;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().trim().isEmpty()) {
				mixed = true;
			}
		}
		Node child = element.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeIgnorableWhitespace((Element) child);
			} else if (!mixed && child.getNodeType() == Node.TEXT_NODE) {
				element.removeChild(child);
			}
			child = next;
		}
	}

}
