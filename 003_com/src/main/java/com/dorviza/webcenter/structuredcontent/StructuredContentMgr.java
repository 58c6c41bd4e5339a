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
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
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

	public enum DocumentTypeEnum {
		DITA,
		DITAMAP,
		GRAPHIC;
	}
	public enum TopicTypeEnum {
		TASK,
		TOPIC;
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
		
	private static boolean isGraphicFileExtension(AppContext ctx, String docName) throws SQLException, Exception {
		boolean fileTypeIsGraphic = false;
		ConfigData config = ConfigMgrUtil.getConfiguration();
		
        DocTypeDB docTypeDB = new DocTypeDB();
        String docType = docTypeDB.getDocTypeIdFromDocName(ctx, docName, config.getSupportedDesktopGraphicsList());
        fileTypeIsGraphic = GraphicFileAssets.isGraphicFileType(docType);
		return fileTypeIsGraphic;	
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
		CategoryDB categoryDB = new CategoryDB();
		Category category = new Category();
		DocumentTypeEnum type = getTypeFromExtension(ctx, docName);
		
		if (type == DocumentTypeEnum.DITAMAP) {
			categoryDB.findByName(ctx ,DITAMAP_CATEGORY, category);
		} else 	if (type == DocumentTypeEnum.DITA) {
			categoryDB.findByName(ctx ,TOPIC_CATEGORY, category);
		} else 	if (type == DocumentTypeEnum.GRAPHIC) {
			categoryDB.findByName(ctx ,GRAPHIC_CATEGORY, category);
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
											return true;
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
					documentList.add(index, contentMap.get(href));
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
		// write the content into xml file
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		transformer = tf.newTransformer();

		transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//OASIS//DTD DITA Topic//EN");
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "topic.dtd");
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
		

		DocumentBuilderFactory factory = SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
		StringWriter writer = new StringWriter();
		StreamResult output = new StreamResult(writer);
		
		if (type == DocumentTypeEnum.DITAMAP) {

			writeDITAMap(domDocument, output);
		} else if (type == DocumentTypeEnum.DITA) {
			writeDITATopic(domDocument, output);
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


	
}
