/*
 * Base for workflow engine tasks that work on text content documents. It packs byte payloads into
 * temporary archives and checks them into projects as new documents or new versions, and it maps
 * workflow language keys to text content languages. It also resolves smart names in text data,
 * builds document reference attribute values and creates documents from templates. The text
 * content, content language and XLIFF manager beans are reached through lazy getters that cache
 * each bean on first use. Every upload goes through createTempArhcivePath, and a null archive path
 * makes the upload methods return null instead of a version ID.
 */
package com.dorviza.webcenter.wfe.plugins;

import appx.util.GUID;
import appx.util.io.FileUtil;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.XLIFFMgrTMBean;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.smartnames.ContentSmartNameProvider;
import com.dorviza.webcenter.smartnames.MultiValueStringUtil;
import com.dorviza.webcenter.smartnames.OtherSmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.util.Collection;
import com.dorviza.webcenter.src.util.ArchiveGenerator;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.ImportDynamicArtParameter;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.src.root.DocVersionContentHash;
import com.dorviza.webcenter.src.root.DocVersionContentHashDB;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.json.JSONException;

public abstract class WFEngineContentAbstractTask extends WFEngineAbstractTaskExecuter {
    public static final String XLIFF_FILE_EXTENSION = ".xlf";
    public static final String TEXTDOC_EXT = ".wcc";
    public static final String TEXTDOC_TABLE_EXT = ".wtc";
    /*lazily looked up local beans*/
    private TextContentMgrTMBean textContentMgrTMBean;
    private com.dorviza.webcenter.src.root.ContentLanguagesTMBean contentLanguagesTMBean;
    private XLIFFMgrTMBean xliffMgrTMBean;
    /**
     * Written only by isRaiseRevisionForPCM; the upload methods take their own raiseRevision
     * argument instead of reading this field.
     */
    private boolean raiseRevision = false;
    
    protected static final Logger sLogger = LogMgr.getLogger(WFEngineContentAbstractTask.class);

    /** Set by the content nodes when they start, from getDocumentMgrTMBean(). */
    protected DocumentMgrTMBean _documentMgrTMBean;
    /**
     * Looks the bean up on the first call and reuses it afterwards; the two getters below follow
     * the same pattern.
     */
    protected TextContentMgrTMBean getTextContentMgrTMBean() {
        if (textContentMgrTMBean == null) {
            textContentMgrTMBean = LocalBeanFinder.find(TextContentMgrTMBean.class);
        }
        return textContentMgrTMBean;
    }

    protected ContentLanguagesTMBean getContentlanguagesTMBean() {
    	if(contentLanguagesTMBean == null){
    		contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);
    	}    	
    	return contentLanguagesTMBean;
    }
    
    protected XLIFFMgrTMBean getXLIFFMgrTMBean() {
        if (xliffMgrTMBean == null) {
            xliffMgrTMBean = LocalBeanFinder.find(XLIFFMgrTMBean.class);
        }
        return xliffMgrTMBean;
    }

    @Override
    public boolean isEnabled() {
        // The task is enabled exactly when isPCMEnabled reports true.
        return isPCMEnabled();
    }
    
    /**
     * Workflow generates the language codes based on the target languages we provided with the kicked off project
     * We need to convert this to the corresponding TextContentLanguage object in WCC using the code
     * @param langMap - Map containing code - language description
     * @return map of the language keys to the matching TextContentLanguage
     * @throws NamingException
     * @throws Exception
     */       	        
    
    
    protected BidiMap getLanguageCodeMap(Map <String, String> langMap) throws NamingException, Exception {
    	// Keys stay the workflow's language keys and values are the matched languages. A
    	// bidirectional map also keeps values unique: if keys "1" and "2" both resolve to the same
    	// language, putting "2" removes "1", so only "2" remains.
    	BidiMap map = new DualHashBidiMap();
    	
    	// Both lookup maps are built once before the loop, so each entry costs two map lookups
    	// rather than bean calls.
    	Map <String,TextContentLanguage> allLangsDescKey = getTextContentMgrTMBean().getLanguagesAsKeyMap(false, true,true); //Languages as key is language description
    	Map <String,TextContentLanguage> allLangsCodeKey = getTextContentMgrTMBean().getLanguagesAsKeyMap(true, true,true); //Languages as key is language code
    	
    	for (Map.Entry <String, String> entry : langMap.entrySet()) {
    		String description = entry.getValue();
    		String index = entry.getKey(); 
    		TextContentLanguage lang = allLangsDescKey.get(description); //Search by description first
    		if (lang != null) {
    			map.put(index, lang);
    		} else {
    			// A value that matches no description is tried as a code. A value that
    			// checkForValue rejects is skipped with no entry and no error. A value that passes
    			// checkForValue but matches neither fails the whole mapping.
    			if (StringUtils.checkForValue(description)) {
	    			lang = allLangsCodeKey.get(description); //Then search by code
	    			if (lang == null ) {
	    				sLogger.log(Level.SEVERE, "getLanguageCodeMap", "Invalid configuration in Language Mapping");
	    				throw new WFEngineNodeExecutionException("wferror.invalidLangConfiguration");
	    			} else {
	    				map.put(index, lang);
	    			}
    			}
    		}
    	}
    	return map;
    }
    
    /**
     * Returns the new document version ID, or null when the temporary archive could not be built;
     * addArchiveToProject does the upload with the given folder, doc type and attributes.
     */
    protected String addDocumentToProject(byte [] baos, String docName, String docExt, String projectID, String folderID, 
    		String docTypeID, AttrValuesContainer attributes ) throws Exception {
    	String newDocVersionID = null;
		String tmpArchivePath = createTempArhcivePath(baos, docName, docExt);
		if (tmpArchivePath != null){
			newDocVersionID =  addArchiveToProject(tmpArchivePath, projectID, folderID, docTypeID, attributes);
		}
		return newDocVersionID;
    }
    
    /**
     * Writes the bytes to a temporary file and wraps them in an archive for upload, returning the
     * archive path, or null when generation fails or yields no path.
     */
    private String createTempArhcivePath(byte [] baos, String docName, String docExt) throws Exception {
    	// For example, "label" with ".wcc" becomes "label.wcc", while a name already ending with
    	// docExt is kept, and a null docExt leaves the name unchanged.
    	if ((docExt != null) && !docName.endsWith(docExt)) {
    		docName += docExt;
    	}
    	
    	String tmpDirPath = getWebCenterContext().getTempDir();
    	
    	// The temp file name is a fresh GUID plus the document's extension, so two uploads of the
    	// same document name get distinct files in the shared temp directory.
    	String guid = GUID.getGUID( new Object() );
    	String ext = FileUtil.getNameBaseAndExtension(docName, true)[1];
    	String tempFileName= FileUtils.safeExtensionConCat( guid, ext );  	
    	
    	File inFile = new File(tmpDirPath +"\\"+tempFileName);
    	FileOutputStream fos = new FileOutputStream(inFile);
    	// The stream is closed in finally, so the file handle is released even when the write
    	// fails; the exception still propagates.
    	try {
    		fos.write(baos);
    	} finally {
    		fos.close();
    	}
    	
    	// The same file serves as both the data document and the romd document, while the original
    	// disk name keeps the readable document name rather than the GUID.
    	DocArchive docArchive = new DocArchive();
    	docArchive.setDataDoc(inFile.getAbsolutePath(), docName);
    	docArchive.setRomdDoc(inFile.getAbsolutePath());
    	docArchive.setOriginalDiskName(docName);

    	String tmpArchivePath = null;

    	ArchiveGenerator archiveGenerator = new ArchiveGenerator();
    	archiveGenerator.setArchiveDir(tmpDirPath);

    	// Generation errors are logged and turned into a null result rather than thrown, so
    	// callers skip the upload and return null.
    	try {
    		tmpArchivePath = archiveGenerator.generate(docArchive);

    	} catch (Exception ex) {
    		String errorMsg = "Error: ArchiveGenerator.generate Details: " + ex.toString();
    		sLogger.log(Level.SEVERE, errorMsg, ex);
    		return null;
    	}

    	if (tmpArchivePath == null) {
    		sLogger.log(Level.SEVERE, "ArchiveGenerator.generate() - returned null");
    		return null;
    	}        
    	
    	return tmpArchivePath;
    }
    
    /**
     * Finds the document that owns docVerID, so the check-in targets the document and not the
     * version. The new version keeps that document's name and always carries the .wcc extension.
     */
    protected String uploadNewTextContentDocumentVersion(ByteArrayOutputStream baos, String docVerID, boolean raiseRevision, String uploadComment, String projectId) throws Exception {
    	DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
    	DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVerID);
    	Document doc = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
    	
    	String newDocVersionID = uploadNewDocumentVersion(baos.toByteArray(),doc.getName(),doc.getObjectID(),TEXTDOC_EXT,raiseRevision,uploadComment,projectId);
    	return newDocVersionID;
    }
    
    /**
     * Checks the bytes in as a new version of the document of docVerID, under that document's name
     * with docExt appended when missing. When docTypeID is given, the new version's view data is
     * generated for that doc type.
     */
    protected String uploadNewDocumentVersion(ByteArrayOutputStream baos, String docVerID, boolean raiseRevision, String uploadComment,
    		String projectId, String docExt, String docTypeID) throws Exception {
    	DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
    	DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVerID);
    	Document doc = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
    	String newDocVersionID = uploadNewDocumentVersion(baos.toByteArray(), doc.getName(), doc.getObjectID(), docExt, raiseRevision, uploadComment, projectId);
    	// View data is generated only when a doc type is given and the returned value has ID
    	// format, which excludes the null result of a failed archive.
    	if (docTypeID != null && IdGenerator.isIDFormat(newDocVersionID)) {
    		generateDocViewData(newDocVersionID, docTypeID);
    	}
    	return newDocVersionID;
    }

    /**
     * Resolves the smart name string of the text data for one language of the content of
     * docVersionId in projectId. A content reference without a language gets "CURRLANG_" plus the
     * language, as on a save. The resolved text is stored with status RESOLVED; a smart name that
     * cannot be resolved sets FAILED_RESOLVE and throws.
     */
    protected void resolveSmartContent(TextDataSmartName textDataSmartName, String language, String docVersionId, String projectId)
    		throws WFEngineNodeExecutionException {
    	List<SmartNameStringPart> parts = SmartNameEncoding.STANDARD.decodeSmartNameString(textDataSmartName.getSmartName());
    	for (SmartNameStringPart part : parts) {
    		if (part.isSmartNamePart()) {
    			SmartName smartName = part.getAsSmartName();
    			// Only content reference smart names with exactly two arguments get a language
    			// argument; for language "de" the third argument becomes "CURRLANG_de". A name
    			// that already has three arguments is left as it is.
    			if ((smartName.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())
    					|| smartName.getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName()))
    					&& smartName.getArguments().size() == 2) {
    				smartName.getArguments().add("CURRLANG_" + language);
    			}
    		}
    	}
    	// The parts are encoded back into one string and resolved with two providers, the first
    	// bound to docVersionId.
    	SmartNameResolver resolver = new SmartNameResolver(SmartNameEncoding.STANDARD, new SmartNameProvider[] {
    			new ContentSmartNameProvider(docVersionId, 0), new OtherSmartNameProvider() });
    	resolver.setMultivalueHandlingMode(SmartNameResolver.MultiValueHandling.SIMPLEPIPEDCONCATENATE);
    	try {
    		Collection<String> resolved = resolver.resolveContainingSmartNames(getWebCenterContext(),
    				SmartNameEncoding.STANDARD.encodeSmartNameString(parts));
    		// merge turns the resolved collection into the single text string stored on the
    		// object.
    		textDataSmartName.setTextDataString(MultiValueStringUtil.merge(resolved));
    		textDataSmartName.setStatus(TextDataResolvedStatus.RESOLVED);
    	} catch (WebCenterRemoteException ex) {
    		sLogger.log(Level.WARNING, "Smart content of " + docVersionId + " in project " + projectId + " not resolved for " + language, ex);
    		// The text is cleared before the status is set to FAILED_RESOLVE, so no earlier
    		// resolved text stays on the object, and the workflow error is thrown after that.
    		textDataSmartName.setTextDataString("");
    		textDataSmartName.setStatus(TextDataResolvedStatus.FAILED_RESOLVE);
    		throw new WFEngineNodeExecutionException("wferror.docRefResolveFailed");
    	}
    }

    /**
     * Unlike addDocumentToProject, this checks the archive in against an existing document ID, so
     * a successful call adds a version rather than a document. Returns null when the archive could
     * not be built.
     */
    protected String uploadNewDocumentVersion(byte[] ba, String docName, String docID, String docExt, boolean raiseRevision, String uploadComment, String projectId) throws Exception {
    	String newDocVersionID = null;
		String tmpArchivePath = createTempArhcivePath(ba, docName, docExt);
		if (tmpArchivePath != null){
			newDocVersionID =  checkInArchiveToProject(tmpArchivePath, docID, raiseRevision, uploadComment, projectId);
		}
		return newDocVersionID;   	
    }
    
    /**
     * Returns null to mean the project root, both for a blank name and for "[root]" in any letter
     * case. Any other name must exist in the current project, or the node fails.
     */
    protected Folder getUploadFolder(String targetFolder) throws Exception{
    	Folder folder = null;
    	FolderDB folderDB = new FolderDB();
    	if(StringUtils.checkForValue(targetFolder) && !targetFolder.equalsIgnoreCase("[root]")){
    		folder = folderDB.loadByFolderNameAndProject(
    				getWebCenterContext(), targetFolder, getCurrentProject().getObjectID()).orElse(null);
    		if(folder==null){
    			throw new WFEngineNodeExecutionException("wferror.uploadfoldernotfound");
    		}
    	}
    	
    	return folder;
    }
    
	/**
	 * Splits the input version IDs into text content ones and others, returned as first and second
	 * of the pair. Both are hash sets, so duplicate IDs collapse and input order is lost. No files
	 * at all, or files with no text content among them, fail the node.
	 */
	protected Pair<Set<String>, Set<String>> validateInputWCCFiles() throws NamingException, Exception {
		Vector<String> files = iData.getFiles();
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}
		
		
		Set<String> wccList = new HashSet<String>();
		Set<String> nonWCCList = new HashSet<String>();
		
		for (String docVersionID : files) {
			if (isTextContentFile(docVersionID)) {
				wccList.add(docVersionID);
			} else {
				nonWCCList.add(docVersionID);
			}
		}
		if (wccList.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputWCCDocuments");
		}
		return new Pair<Set<String>, Set<String>>(wccList,nonWCCList);
	}
	
	/**
	 * Returns the ID of the first project loaded for the version; any further projects are
	 * ignored.
	 */
	protected String getDocumentProject(String docVerID) throws SQLException, Exception {
		ProjectMgrDB pdm = new ProjectMgrDB();
		Vector<Project> projectList = new Vector<Project>();
		pdm.loadProjectsUsingDocVersion(getWebCenterContext(), docVerID, projectList, true);
		// We assume the document is in one project only - at least the first one
		String projectID = projectList.firstElement().getObjectID();
		return projectID;  
	}
	
	/**
	 * Reads the profile default on each call; only the value "2" turns raising on, and the result
	 * is also kept in the raiseRevision field.
	 */
	protected boolean isRaiseRevisionForPCM() {
		ProfileDefaultTMBean profileDefaultTMBean = getProfileDefaultTMBean();
		String raiseRevisionValue = profileDefaultTMBean.loadLocal().getPcmRaiseRevision();
		raiseRevision = (raiseRevisionValue.equals("2")) ? true : false;
		return raiseRevision;
	}
	

	/**
	 * Returns null when the project holds no document of that name; otherwise returns the version
	 * ID recorded on the project document.
	 */
	protected String getDocVerIDForName(String projID, String docName) throws Exception {
		String docVerID = null;
		ProjectDocMgrDB docDB = new ProjectDocMgrDB();
		ProjectDoc projdoc = new ProjectDoc();
		if (docDB.loadByProjectIdAndName(getWebCenterContext(), projID, docName, projdoc)){
			docVerID = projdoc.getVersionID();
		}
		return docVerID;
	}
	/**
	 * Builds one property per map entry, tied to the attribute found under the entry's name. A
	 * blank value still yields a property, just without a string value. An unknown attribute name
	 * fails the whole call, so a vector is returned only when every name resolves. Property order
	 * follows the map's key order.
	 */
	protected Vector<DocumentRefAttrProperty> createDocumentReferenceProperties(Map <String, String> referenceValueMap) throws SQLException, JSONException {
		Vector<DocumentRefAttrProperty> docRefAttrPropertyVector = new Vector<DocumentRefAttrProperty>();
		AttributeDB attributeDB = new AttributeDB();
		for (String attributeName : referenceValueMap.keySet()) {
			Attribute attribute = new Attribute();
			attributeDB.loadByName(getWebCenterContext(), attributeName, attribute);
			if (attribute.isLoaded()) {
				DocumentRefAttrProperty docRefAttrProperty = new DocumentRefAttrProperty();
				String referenceValue = referenceValueMap.get(attributeName);
				if (StringUtils.checkForValue(referenceValue)) {
					docRefAttrProperty.setStringValue(referenceValue);
				}
				docRefAttrProperty.setAttributeID(attribute.getObjectID());
				docRefAttrPropertyVector.add(docRefAttrProperty);
			} else {
				sLogger.log(Level.WARNING, "Document reference property not found " +  attributeName);
				throw new WFEngineNodeExecutionException("Attribute for reference property not found:" +  attributeName);
			}
		}
		return docRefAttrPropertyVector;
	}

	/**
	 * Adds the given referenced documents to the parent version's document reference attributes
	 * and flags references listed in removeDocRefs as deleted. The version is saved when at least
	 * one reference was added. Returns false without saving when the map is empty, the version
	 * does not load or a listed attribute is missing.
	 */
	protected boolean linkDocumentsToReferenceAttribute(String parentDocVersionID, Map<String, List<DynElemRefAttribute>> docRefMap, List<String> removeDocRefs) throws Exception {
		boolean isDocRefUpdated = false;
		if (docRefMap == null || docRefMap.isEmpty() ) {
			sLogger.log(Level.INFO, "Document reference mapping configuration is null or empty");
			return false;
		}
		
		DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
		DocVersion docVersion = new DocVersion();
		DocVersionDB docVersionDB = new DocVersionDB();		
		docVersionDB.load(getWebCenterContext(), parentDocVersionID, docVersion);
		if (!docVersion.isLoaded()) {
			sLogger.log(Level.SEVERE, "DocVersion is not loaded "+parentDocVersionID);
			return false;
		}
		
		Vector<DocVerAttrValue> attList =  atDB.loadAttributesByCategory(getWebCenterContext(),
				  docVersion.getDocumentID(),parentDocVersionID, docVersion.getAttributeCategoryID());
		if (attList != null) {				  
			
			DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
	        Set<String> docRefAttrSet  = docRefMap.keySet();
			for (String docRefAttrID : docRefAttrSet) {
				//find the specific attribute in the attribute list
				DocVerAttrValue attr = null;
				// The attribute must both be of document reference type and match the ID; an
				// attribute with that ID but of another type is not used.
				for (DocVerAttrValue attValue : attList) {
					if (attValue.getAttribute().isDocReferenceType() && attValue.getAttributeID().equals(docRefAttrID)) {
						attr =attValue;
						break;
					}
				}
				
				// Returning here ends the whole call, and changes to attributes handled earlier in
				// it are not saved, because the save happens only after the loop.
				if (attr == null) {
					sLogger.log(Level.WARNING, "Document reference attribute not found "+docRefAttrID);
					return false;
				}
	
				//mark the document references listed for removal as deleted
				Vector<DocumentReferenceAttributeView> attdocRefs = attr.getDocReferences();
				// Deletion is only a flag on the view. Flagged views are also skipped below when
				// looking for a view to reuse, so re-adding a removed document creates a fresh
				// view.
				if((attdocRefs != null) && (removeDocRefs != null)){
					for(DocumentReferenceAttributeView drView : attdocRefs){
						if(removeDocRefs.contains(drView.getDocumentId())){
							drView.setDeleted(true);
						}
					}
				}
				
				// Sequence numbers restart at 0 for each attribute and count only references that
				// were found: of three references whose second version is missing, the other two
				// get 0 and 1.
				int docRefCount = 0;
				List<DynElemRefAttribute> graphiDocRefList = docRefMap.get(docRefAttrID);
				for (DynElemRefAttribute refProbObj : graphiDocRefList) {
					String docVerID = refProbObj.getDocVersionID();
					Document doc = null;
					sLogger.log(Level.INFO, "Document reference DocVersion ID - "+docVerID);
					DocVersion newDocVer = documentMgrTMBean.findDocVersionByIdLocal(docVerID);
					if (newDocVer == null) {
						sLogger.log(Level.WARNING, "Document reference DocVersion ID is not found - "+docVerID);
						continue;
					} else {
						doc = documentMgrTMBean.findByIdLocal(newDocVer.getDocumentID());
					}
		
					// An existing, non-deleted view for the same document is reused; otherwise a
					// new view is created. Matching is by document ID, so a newer version of a
					// document that is already referenced reuses that document's view.
					DocumentReferenceAttributeView docRefAttrView = null;
					if (attdocRefs != null) {
						for (Iterator iterator = attdocRefs.iterator(); iterator.hasNext();) {
							DocumentReferenceAttributeView drView = (DocumentReferenceAttributeView) iterator.next();
							if((drView.isDeleted()) !=  true ){
								if (drView.getDocumentId().equals(newDocVer.getDocumentID())) {
									docRefAttrView = drView;
									break;
								}
							}
						}
					}
					if (docRefAttrView == null) {
						docRefAttrView = new DocumentReferenceAttributeView();
					}

					// Each reference carries its instance sequence and location list as
					// properties; attributes with these names must exist, or
					// createDocumentReferenceProperties throws.
					Map<String, String> referenceValueMap = new HashMap<String, String>();
					referenceValueMap.put("INSTANCE_SEQUENCE", refProbObj.getInstanceSequence().toString());
					referenceValueMap.put("LOCATION_LIST", refProbObj.getLocationListJSON());
					// CHILI specific
					if(docVersion.getDocTypeID().equals("00001_0000000018")) {
						referenceValueMap.put("ARTWORK_VARIABLE", refProbObj.getChiliVariableName());
					}					
					Vector<DocumentRefAttrProperty> docRefAttrPropertyVector = createDocumentReferenceProperties(referenceValueMap);

					// A failure while filling the view is only logged, together with the property
					// values; the view is still added and counted as an update below.
					try {
						docRefAttrView.setProperties(newDocVer.getObjectID(), 0.0, docRefCount++,
								docRefAttrPropertyVector, attr.getObjectID(),
								attr.getAttrValueType());
	
						docRefAttrView.setBasicDocProperties(doc.getName(),
								newDocVer.getDocumentID(), newDocVer.getVersionCounter());
					} catch (Exception e) {
						sLogger.log(Level.INFO, "Exception while setting doc. ref. proerties for DocVersion ID - "+docVerID, e);
						for (DocumentRefAttrProperty pro : docRefAttrPropertyVector) {
							sLogger.log(Level.INFO, "values " + pro.getValueAsString());
						}
					}
					attr.addDocReference(docRefAttrView);
					isDocRefUpdated = true;
				}
			}
			// The version is saved once, after all attributes, with the whole modified attribute
			// list set on it.
			if (isDocRefUpdated && docVersion.isLoaded()) {
				docVersion.setAttributeList(attList);
				documentMgrTMBean.saveLocal(getWebCenterContext(), docVersion, false, new Operator("00001_0000000001"));
			}
		} else {
			sLogger.log(Level.WARNING, "Document attribute category is not loaded for document version id "+parentDocVersionID);
		}
		return isDocRefUpdated;
	}

	/**
	 * Builds import parameters from a template project, a document template in it, an upload
	 * folder and a reference attribute name. The project is checked first, so a missing template
	 * project gives null even when other inputs are bad. A blank attribute name, a missing upload
	 * folder, a blank or unknown template name and missing required attributes each throw.
	 */
	protected ImportDynamicArtParameter constructImportParameterObject(String projectName, String docTemplateName,String docUploadFolder, String docRefAttribute, boolean reuse, List<String> requiredAttrNameList) throws Exception {
		ImportDynamicArtParameter tabParam = new ImportDynamicArtParameter();

		Project templateProject = this.getProjectTMBean().findByNameLocal(projectName);
		if (templateProject == null) {
			sLogger.log(Level.WARNING, "Document Template Project not found " + projectName);
			return null;
		}

		String templateProjectID = templateProject.getObjectID();
		if (!StringUtils.checkForValue(docRefAttribute)) {
			throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
		}
		Folder uploadFolder = getUploadFolder(docUploadFolder);
		// A null folder ID stands for the project root, as returned by getUploadFolder.
		String uploadFolderID = (uploadFolder == null) ? null : uploadFolder.getObjectID();
		
		tabParam.setDocRefAttribute(docRefAttribute);
		tabParam.setReuse(reuse);
		tabParam.setTemplateProjectID(templateProjectID);
		tabParam.setUploadFolderID(uploadFolderID);
		
		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
		// a document template name is required
		if (StringUtils.checkForValue(docTemplateName)) {		
			//retrieve the document version id for the Document Template or Sample Document
			String templateDocVerID = getDocVerIDForName(templateProjectID, docTemplateName);
			if (!StringUtils.checkForValue(templateDocVerID)) {
				sLogger.log(Level.SEVERE, "Document Template not found "+ docTemplateName);
				throw new WFEngineNodeExecutionException("wferror.importdc.doctempnotfound");
			}
			DocVersion placeHolderDocVersion = documentMgrTMBean.findDocVersionByIdLocal(templateDocVerID);
			Document placeHolderDoc = documentMgrTMBean.findByIdLocal(placeHolderDocVersion.getDocumentID());
			
			// need to check for required attributes..
			List<String> notFoundAttrList = new ArrayList<String>();
			// load all attribute values from the template doc
			DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
			Vector<DocVerAttrValue> docAttrList = atDB.loadAttributesByCategory(getWebCenterContext(),
					placeHolderDocVersion.getDocumentID(), placeHolderDocVersion.getObjectID(), placeHolderDocVersion.getAttributeCategoryID());
			// Required names are matched case-insensitively against the template's attribute
			// names, and every missing name is collected before failing: for required [Brand,
			// Size] where only Brand exists, the message ends with "[Size]".
			if (requiredAttrNameList != null && !requiredAttrNameList.isEmpty()) {
				for (String attrName : requiredAttrNameList) {
					boolean attrFound = false;
					for (DocVerAttrValue attrValue : docAttrList) {
						if (attrValue.getAttribute().getName().equalsIgnoreCase(attrName)) {
							attrFound = true;
							break;
						}
					}
					if (!attrFound) { notFoundAttrList.add(attrName); }
				}
			}
			if (notFoundAttrList.size() > 0) {
				throw new WFEngineNodeExecutionException("Required Attributes not found in Document Template "+notFoundAttrList);
			}
			
			tabParam.setTemplateDocument(placeHolderDoc);
			tabParam.setTemplateDocVersion(placeHolderDocVersion);
		} else {
			throw new WFEngineNodeExecutionException("wferror.importdc.doctempnotfound");
		}

		return tabParam;
		
}

	/**
	 * Copies the template version into the current project under a unique name, then applies
	 * attribute values by name. Returns the new version ID, or null when the copy gives no pair or
	 * the new version cannot be found.
	 */
	protected String createDocumentFromTemplate(Document templateDoc, DocVersion templateDocVersion, String sourceProjectID, String targetFolderID, Map <String, String> newAttributeValueMap, String newDocName) throws Exception {
		
		String templateFileName = templateDocVersion.getOrigFileName();
		String fileExt = FileUtils.getFileExtension(templateFileName);
		TextContentMgrTMBean textContentMgrTM = getTextContentMgrTMBean();
		// A blank name falls back to the template's name. The template's file extension is passed
		// so that getUniqueDocName can derive a name not yet used in the current project.
		if (!StringUtils.checkForValue(newDocName)) {
			newDocName = templateDoc.getName();
		}
		String docName = textContentMgrTM.getUniqueDocName(getCurrentProjectID(), newDocName, fileExt);
		AttrValuesContainer attributes = new AttrValuesContainer();
		String comment = "New version uploaded by the Workflow Engine";
		DocVersionPair docVersionPair = copyOrMoveDocumentToProject(
				  true, false, sourceProjectID, getCurrentProjectID(), templateDoc.getObjectID(), templateDocVersion.getObjectID(), targetFolderID, docName, templateDoc.getDescription(), 
				  attributes, false, false, true, comment);
		if (docVersionPair == null) { return null; }
		String newDocVerID = docVersionPair.getVersionID();
		
		// apply the given attribute values to the newly created document version
		boolean docAttrSet = false;			
		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
		DocVersion newDocVersion = documentMgrTMBean.findDocVersionByIdLocal(newDocVerID);
		if (newDocVersion == null) { return null; }

		DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
		Vector<DocVerAttrValue> docAttrList = atDB.loadAttributesByCategory(getWebCenterContext(),
				newDocVersion.getDocumentID(), newDocVersion.getObjectID(), newDocVersion.getAttributeCategoryID());
		// Names match case-insensitively and only the first matching attribute gets the value;
		// names with no attribute on the new version are ignored without error.
		for (Map.Entry <String, String> entry : newAttributeValueMap.entrySet()) {
			String attrName = entry.getKey();
			String attrValue = entry.getValue();
			for (DocVerAttrValue docVerAttr : docAttrList) {
				if (docVerAttr.getAttribute().getName().equalsIgnoreCase(attrName)) {
					docVerAttr.setStringValue(attrValue);
					docAttrSet = true;
					break;
				}
			}
		}
		// The version is saved only when at least one value was applied, so an empty map or a map
		// with no matching names writes nothing.
		if (docAttrSet) {
			newDocVersion.setAttributeList(docAttrList);
			documentMgrTMBean.saveLocal(getWebCenterContext(), newDocVersion, false, new Operator("00001_0000000001"));
		}
		return newDocVerID;
	}
	
	/**
	 * True when the version's loaded attributes include attrID, compared case-insensitively; also
	 * false when the version is not found.
	 */
	protected boolean validateDocumentAttribute(String docVersionID, String attrID) throws Exception {
		boolean attFound = false;		
		DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID);
		if (docVersion != null) {
			DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
			Vector<DocVerAttrValue> docAttrList = atDB.loadAttributesByCategory(getWebCenterContext(),
					docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
			for (DocVerAttrValue attrValue : docAttrList) {
				if (attrValue.getAttributeID().equalsIgnoreCase(attrID)) {
					attFound = true;
				}
			}
		}
		return attFound;
	}

	/**
	 * The text contents of the given (library) projects whose master text hashes like the master
	 * text of textContent, in its master language; none when it has no master.
	 */
	protected Vector<DocVersionContentHash> searchContentInLibrary(TextContent textContent, List<String> projectIds) throws Exception {
		// The first key of the hash map is taken as the master language. Its hash, together with
		// the type formed from TEXT_CONTENT_PREFIX plus that language, selects the matching
		// entries within the given projects.
		Map<String, Integer> masterHashCodes = textContent.getCustomhashCode();
		if (masterHashCodes.isEmpty()) {
			return new Vector<>();
		}
		String masterLanguage = masterHashCodes.keySet().iterator().next();
		return new DocVersionContentHashDB().findByTypeHashCodeProjIds(getWebCenterContext(), masterHashCodes.get(masterLanguage),
				TextContentConstants.TEXT_CONTENT_PREFIX + masterLanguage, projectIds);
	}

	/**
	 * Puts a copy of the text of source into target; false when source has no text.
	 */
	protected boolean setTextData(TextContentElement target, TextContentElement source) {
		if (source.getTextData() == null) {
			return false;
		}
		// A clone is stored rather than the source's own text object.
		target.setTextData(source.getTextData().clone());
		return true;
	}
}
