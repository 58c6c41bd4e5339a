/*
 * Workflow node that pulls dynamic text content out of each input graphic document version, stores
 * each piece as a .wcc document in the current project, and links those documents back to the
 * graphic document through document reference attributes. Execute first runs
 * doValiationAndInitialization, which resets the per-run error sets, the imported list and the
 * language map. It then resolves template names in the import map to version IDs before the
 * per-file loop starts. Each input file either lands in one of three error sets or contributes new
 * or reused text content version IDs. decideErrorAndSuccessPinFiles turns those sets into error
 * and success token data. When reuse is enabled, existing text content documents are merged with
 * the extracted languages instead of always creating new ones.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocReaderBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.ContentUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentWrapper;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.xml.bind.JAXBException;

import org.apache.commons.collections.BidiMap;

public class WFEngineImportDynamicContent extends WFEngineContentAbstractTask {

	protected static final Logger sLogger = LogMgr.getLogger(WFEngineImportDynamicContent.class);

	/**
	 * Menu keys: getMenus lists them and each getParameter* method switches on them, so a key
	 * added here needs a case in all three methods.
	 */
	protected static final String TABCONFIGURATION = "importdc.tab.importmap";
	protected static final String TABLANGMAP = "importdc.tab.langmap";
	private static final String TABEXISTINGTEXTCONTENT = "importdc.tab.existingtextcontentmenu";
	
	/**
	 * These strings are the lookup keys passed to getParameter for the node's configured values.
	 */
	protected static String sTempProjName = "importdc.tempprojname";
	protected static String sUploadFolderName = "importdc.uploadfoldername";

	private static String sAddImportedFilesToOutput = "importdc.addImportedFilesToOutput";
	private static String sAddTranslationLanguages = "importdc.addTranslationLanguages";
	private static String sImportMap = "importdc.importmap";
	protected static String sLangMap = "importdc.langmap";
	
	// Parameters for reusing existing text content documents
	private static String sReuseTextContent = "importdc.reuseTextContents";
	/**
	 * Names of the two radio groups shown under the reuse option; Execute reads the selected
	 * option key under these names and compares it with the option constants below.
	 */
	private static String slanguageFoundNoText = "importdc.languageFoundNoText";
	private static String slanguageFoundTextMatchFail = "importdc.languageFoundTextMatchFail";
	/**
	 * Radio option keys. The Reset/Retain pairs decide whether reuseTextContentDocuments resets a
	 * changed document to draft. sIgnoreLanguage is shared by both groups and makes
	 * matchAndUpdateTextContent skip that kind of change.
	 */
	private static String sTextMismatchResetStatus = "importdc.aTextMismatchResetStatus";
	private static String sTextMismatchRetainStatus = "importdc.bTextMismatchRetainStatus";
	private static String sNoLangResetStatus = "importdc.aNoLangResetStatus";
	private static String sNoLangRetainStatus = "importdc.bNoLangRetainStatus";
	private static String sIgnoreLanguage = "importdc.cIgnoreLang";
	
	/**
	 * Keys inside each per-element-type import config map. sDocTemp holds a template name as
	 * configured and is overwritten with the template's version ID by updateDocumentTemplateVerIDs
	 * before any file is processed.
	 */
	private static String sDocRefAtt = "docrefattr";
	private static String sDocTemp = "doctemp";

	/**
	 * Per-execution state set in Execute; langFound and langNotFound stay null unless reuse is on,
	 * and only the reuse path reads them.
	 */
	private boolean reuseTextContentDoc = false;
	private String langFound = null;
	private String langNotFound = null;
	/**
	 * Set from the profile default in uploadTextContentDocuments and passed to
	 * uploadNewDocumentVersion when a reused document gets a new version.
	 */
	protected boolean raiseRevision = false;

	/**
	 * Set when linking to a reference attribute fails for any file; decideErrorAndSuccessPinFiles
	 * then throws after the error pins have been filled.
	 */
	protected boolean docRefAttNotFound = false;

	/**
	 * Input version IDs that failed, by cause; they are removed from the success output and
	 * reported with codes 99, 100 and 101.
	 */
	protected Set <String> noDynamicContentErrorFiles;
	protected Set <String> failedToExtractTextFiles;
	protected Set <String> otherErrorFiles;

	protected boolean addImportedFilesToOutput;
	/**
	 * Version IDs of text content documents created or reused during the run; they are appended to
	 * the success output only when addImportedFilesToOutput is set.
	 */
	protected List <String> importedFiles;

	protected String uploadFolderID = null;
	protected String templateProjName = null;
	/**
	 * Language code map built from the language-map parameter and passed to the extraction call
	 * for every file.
	 */
	protected BidiMap langCodeMap = null;

	/**
	 * Keys, default values and types are parallel arrays per menu: entry i of getParameterClasses
	 * and getParameterTypes describes key i returned here, and an unknown menu gets empty arrays.
	 */
	@Override
	public String[] getParameterKeys(String menu) {
		switch (menu) {
		case TABCONFIGURATION:
			return new String[] {
				sUploadFolderName,
				sTempProjName,
				sAddImportedFilesToOutput,
				sAddTranslationLanguages,
				sImportMap
			};

		case TABLANGMAP:
			return new String[] {
				sLangMap
			};
		case TABEXISTINGTEXTCONTENT:
			return new String[] {
					 sReuseTextContent
					};

		default:
			return new String[0];
		}
	}

	@Override
	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		case TABCONFIGURATION:
			// Defaults in key order: upload folder "[root]", an empty template project name, both
			// flags false, and an empty import map.
			return new Object[] {
				"[root]",
				"",
				false,
				false,
				""
			};
		case TABLANGMAP:
			return new Object[] {
				""
			};
		case TABEXISTINGTEXTCONTENT:
			// The reuse checkbox's default is a Pair whose left side maps "visible" to the
			// no-language radio group and "enabled" to the text-mismatch radio group; each group
			// offers reset, retain and ignore options with no sub-parameters.
			Hashtable<String,WFEngineParameterWrapper[]> noLanguageSubComponents =  new Hashtable<String,WFEngineParameterWrapper[]>();
			Hashtable<String,WFEngineParameterWrapper[]> langageFoundDiffTextSubComponents =  new Hashtable<String,WFEngineParameterWrapper[]>();
			langageFoundDiffTextSubComponents.put(sTextMismatchResetStatus,new WFEngineParameterWrapper[]{});
			langageFoundDiffTextSubComponents.put(sTextMismatchRetainStatus,new WFEngineParameterWrapper[]{});
			langageFoundDiffTextSubComponents.put(sIgnoreLanguage,new WFEngineParameterWrapper[]{});
			
			noLanguageSubComponents.put(sNoLangResetStatus,new WFEngineParameterWrapper[]{});
			noLanguageSubComponents.put(sNoLangRetainStatus,new WFEngineParameterWrapper[]{});
			noLanguageSubComponents.put(sIgnoreLanguage,new WFEngineParameterWrapper[]{});

			WFEngineParameterWrapper noLanguageWrapper = new  WFEngineParameterWrapper(slanguageFoundNoText, "radio", noLanguageSubComponents);
			WFEngineParameterWrapper langFoundDiffTextWrapper = new WFEngineParameterWrapper(slanguageFoundTextMatchFail, "radio", langageFoundDiffTextSubComponents);

			Hashtable<String,WFEngineParameterWrapper[]> reuseExistingTextContentDoc =  new Hashtable<String,WFEngineParameterWrapper[]>();
			reuseExistingTextContentDoc.put("visible", new WFEngineParameterWrapper[]{noLanguageWrapper});
			reuseExistingTextContentDoc.put("enabled", new WFEngineParameterWrapper[]{langFoundDiffTextWrapper});

			Pair<Hashtable<String,WFEngineParameterWrapper[]>,Boolean> reuseExistingTextContentDocWrapper = new Pair<Hashtable<String,WFEngineParameterWrapper[]>,Boolean>(reuseExistingTextContentDoc,true);
		    return new Object[]{reuseExistingTextContentDocWrapper};
		default:
			return new Object[0];
		}
	}

	@Override
	public String[] getParameterTypes(String menu) {
		switch (menu) {
		case TABCONFIGURATION:
			return new String[] {
				"String",
				"String",
				"Boolean",
				"Boolean",
				"MultiDynamicContentImportMap"
			};
		case TABLANGMAP:
			return new String[] {
				"MultiTextContentLanguageMap"
			};
			
		case TABEXISTINGTEXTCONTENT:
			return new String[] {
					"Boolean"
			};

		default:
			return new String[0];
		}
	}

	@Override
	public String getType() { return "importdynamiccontent"; }

	@Override
	public String getIcon() { return "/workflow/images/AutomaticTask-Import-Dynamic-Text.png"; }

	@Override
	public String[] getMenus() {
		return new String[] {
			TABCONFIGURATION,
			TABLANGMAP,
			TABEXISTINGTEXTCONTENT
		};
	}

	@Override
	public boolean isTransparent() { return false; }

	/**
	 * Errors are recorded per file, except for a disabled doc type, a missing template project or
	 * template, and a failed reference link; those throw and end the node.
	 */
	@Override
	public void Execute(final WF_TTaskExecution task) throws Exception {
		doValiationAndInitialization(task);

		// The upload folder is looked up again here, and its object ID is passed to every upload
		// in the loop.
		String tempProjName = (String)getParameter(task, sTempProjName);
		String uploadFolderName = (String)getParameter(task, sUploadFolderName);
		Object importMapObj = getParameter(task, sImportMap);
		// Boolean parameters arrive as strings; parseBoolean yields false for null or for anything
		// other than "true" ignoring case.
		reuseTextContentDoc = Boolean.parseBoolean((String)getParameter(task, sReuseTextContent));
		langFound = null;
		langNotFound = null;
		if(reuseTextContentDoc) {
			langFound = (String)getParameter(task, slanguageFoundTextMatchFail);
			langNotFound = (String)getParameter(task, slanguageFoundNoText);
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> importMap = new HashMap<String, Object>();
		// A missing or non-map import map leaves an empty map, so every piece is created or reused
		// without template attributes or reference links.
		if (importMapObj != null && importMapObj instanceof Map) {
			importMap = (Map<String, Object>) importMapObj;
		}

		addImportedFilesToOutput = Boolean.parseBoolean((String)getParameter(task, sAddImportedFilesToOutput));
		boolean addTranslationLanguages = Boolean.parseBoolean((String)getParameter(task, sAddTranslationLanguages));

		Vector<String> files = iData.getFiles();

		// Loading the Folder / Creating new Folder
		Folder folder = getUploadFolder(uploadFolderName);

		// Loading Document Template Project ID
		String docTemplProjID = getDocumentTemplateProjectID(tempProjName);

		// Updating Document Template Version IDs
		WFEngineTokenData templateErrordata = new WFEngineTokenData(iData);
		// Rewrites template names in importMap into version IDs in place;
		// uploadTextContentDocuments relies on this and reads sDocTemp as a version ID.
		updateDocumentTemplateVerIDs(importMap, docTemplProjID, templateErrordata);
		if (templateErrordata.getFiles().size() > iData.getFiles().size()) {
			templateErrordata.addError(99, "wferror.importdc.doctempnotfound");
			task.addOutData("wfoutput.error", templateErrordata);
			task.getWFToken().setConsumed();
			return;
		}

		// Processing the Art files one by one
		for (String fileID : files) {

			// Loading the Project Doc from Doc Version ID
			ProjectDocMgrDB db = new ProjectDocMgrDB();
			Vector <ProjectDoc> docs = new Vector<ProjectDoc>();
			// Only the first ProjectDoc found for the version is used; a version with none goes to
			// otherErrorFiles.
			if (db.loadByDocVersionId(this.getWebCenterContext(), fileID, docs)) {
				ProjectDoc projectDoc = docs.get(0);

				// Validating the document type (is Chili doc type enabled)
				DocVersion docVersion = this.getDocumentMgrTMBean().findDocVersionByIdLocal(projectDoc.getVersionID());
				// Throwing here ends the whole run, including files not yet processed, rather than
				// adding this file to an error set.
				if (docVersion.getDocTypeID().equals("00001_0000000018") && !isChiliEnabled()) {
					throw new WFEngineNodeExecutionException("wferror.nodedisabled");
				}

				// Fetching the text content for the artwork file
				try {
					// A WebCenterRemoteException from extraction or upload puts the file in
					// failedToExtractTextFiles and the loop continues; any other exception
					// propagates and ends the run.
					List<TextContent> textContentList = getTextContentFromGraphicFile(fileID, projectDoc.getProjectID(), langCodeMap, addTranslationLanguages);
					if (textContentList == null || textContentList.isEmpty()) {
						sLogger.log(Level.WARNING, "No dynamic content found for document version ID " + fileID);
						// Adding file to error group
						this.noDynamicContentErrorFiles.add(fileID);
					} else {
						// Uploading the text content files to the project and collecting the new document versions
						List<String> newTCDocVers = uploadTextContentDocuments(textContentList, projectDoc, importMap,
								docTemplProjID, ((folder == null) ? null : folder.getObjectID()));
						importedFiles.addAll(newTCDocVers);
					}
				} catch (WebCenterRemoteException ex) {
					sLogger.log(Level.WARNING, "Unable to extract text content from Artwork document for - " + fileID);
					this.failedToExtractTextFiles.add(fileID);
				}

			} else {
				this.otherErrorFiles.add(fileID);
				sLogger.log(Level.WARNING, "DocVersion not found " + fileID);
			}
		}

		decideErrorAndSuccessPinFiles(task);

		// Finally consuming the token
		task.getWFToken().setConsumed();

	}

	/**
	 * Fails fast when the doc type used for the created documents is disabled or there are no
	 * input files. It also resets every per-run field, so a previous execution's error sets,
	 * imported list and reference-link flag do not carry into this one.
	 */
	protected void doValiationAndInitialization(final WF_TTaskExecution task) throws Exception {

		// --- [Validation] Once the task is executed, check whether dynamic content is enabled --- //
		if (!this.isDocTypeEnabled("00001_0000000019")) {
			throw new WFEngineNodeExecutionException("wferror.docTypeDisabled");
		}

		// --- If no file found to process, then exit the execution --- //
		if (iData.getFiles().isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}
		
		docRefAttNotFound =false;
		
		// initialzing the error sets
		this.noDynamicContentErrorFiles = new HashSet <String> ();
		this.failedToExtractTextFiles = new HashSet <String> ();
		this.otherErrorFiles = new HashSet <String> ();
		
		// Initializing the imported files list
		importedFiles = new ArrayList<String>();

		// Loading the Folder / Creating new Folder
		String uploadFolderName = (String)getParameter(task, sUploadFolderName);
		Folder uploadFolder = getUploadFolder(uploadFolderName);
		uploadFolderID = (uploadFolder == null) ? null : uploadFolder.getObjectID();

		// Loading Document Template Project name
		templateProjName	   = (String)getParameter(task, sTempProjName);
		Object langMapObj = getParameter(task, sLangMap);

		@SuppressWarnings("unchecked")
		Map<String, String> langMap = new HashMap<String, String>();
		// A non-map value is ignored and an empty map is passed to getLanguageCodeMap.
		if (langMapObj != null && langMapObj instanceof Map) {
			langMap = (Map<String, String>) langMapObj;
		}
		langCodeMap = getLanguageCodeMap(langMap);
	}

	/**
	 * Fills the three error pins first, then throws if any reference link failed, so the error
	 * pins are already added when the exception is raised.
	 */
	protected void decideErrorAndSuccessPinFiles(final WF_TTaskExecution task) throws Exception {
		
		handleErrorFilesInTask(task, noDynamicContentErrorFiles, 99, "wferror.nodynamiccontentfound");
		handleErrorFilesInTask(task, failedToExtractTextFiles, 100, "wferror.importdc.extractionfailed");
		handleErrorFilesInTask(task, otherErrorFiles, 101, "wferror.docVersionNotFound");

		// The success list is the input list minus every failed ID; for example, inputs A, B and C
		// with B lacking dynamic content give A and C, plus the text content version IDs when
		// configured.
		Set<String> failedDocs = new HashSet<String>();
		failedDocs.addAll(failedToExtractTextFiles);
		failedDocs.addAll(otherErrorFiles);
		failedDocs.addAll(noDynamicContentErrorFiles);
		if(docRefAttNotFound) {
			throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
		}
		
		// creating the successful import file list -- success list
		Vector<String> outputFiles = iData.getFiles();
			
		for (String errorFileID : failedDocs) {
			outputFiles.remove(errorFileID);
		}

		// Add the Token to the Success Output Pin
		if (!outputFiles.isEmpty()) {
			// This block runs only when at least one input file succeeded; if all failed, no
			// success token is produced and imported documents are not output either.
			Vector<DocVersionView> DocVersionViews = new Vector <DocVersionView>();

			// Based on configuration, add the imported text content documents to the output success stream
			if (addImportedFilesToOutput && importedFiles.size() > 0) {
				outputFiles.addAll(importedFiles);
			}

			// Loading the Doc Versions
			DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
			docVersionMgrDB.loadDocVersionViewListByIds(this.getWebCenterContext(), outputFiles, DocVersionViews);

			// Adding the Output Docs to Token data
			WFEngineTokenData successData = new WFEngineTokenData(this.iData, true);
			// Each token entry uses the loaded view's version object ID and document name.
			for (DocVersionView docVersionView : DocVersionViews) {
				successData.addFile(docVersionView.getDocVersion().getObjectID(), docVersionView.getDoc().getName());
			}
			task.addOutData("wfoutput.ok", successData);
		}
	}

	/**
	 * Delegates to the content manager with the language map and the reuse flag; the catch only
	 * rethrows, so callers see the same WebCenterRemoteException.
	 */
	private List<TextContent> getTextContentFromGraphicFile(String docVerID, String projectId, BidiMap langMap, boolean addTranslationLanguages) throws WebCenterRemoteException {
		sLogger.log(Level.INFO, "Extraction of Dynamic Content Started for document version ID " + docVerID);

		try {
			return this.getContentMgrTMBean().extractTextContentFromGraphicDocLocal(docVerID, projectId, langMap, addTranslationLanguages, reuseTextContentDoc);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		}
	}
	/**
	 * For each extracted TextContent, this picks the import config, optionally reuses an existing
	 * document, and otherwise creates a new .wcc document from the wrapper. It also collects
	 * reference-attribute entries grouped by attribute ID. It returns one version ID per
	 * TextContent, in list order.
	 */
	private List<String> uploadTextContentDocuments(List<TextContent> textContentList, ProjectDoc artFile,
			Map<String, Object> importMap, String docTemplProjID, String targetFolderID) throws Exception {
		sLogger.log(Level.INFO, "Uploading of text content documents started... Number of documents " + textContentList.size());
		
		List<String> newTCDocVers = new ArrayList<String>();
		String targetProjectID = getCurrentProjectID();

		Map<String, List<DynElemRefAttribute>> docRefMap = new HashMap<String, List<DynElemRefAttribute>>();
		List<String> removeDocRefs = new ArrayList<String>();

		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
		TextContentMgrTMBean textContentMgrTM = getTextContentMgrTMBean();
		ProfileDefaultTMBean profileDefaultTMBean = getProfileDefaultTMBean();

		// Finding whether raising new revision is configured at global level
		String raiseRevisionValue = profileDefaultTMBean.loadLocal().getPcmRaiseRevision();
		// Only the value "2" turns raising a revision on; the field is shared with
		// reuseTextContentDocuments.
		raiseRevision = raiseRevisionValue.equals("2");

		for (TextContent textContent : textContentList) {
			TextContentWrapper textContentWrapper = new TextContentWrapper();
			textContentWrapper.setTextContent(textContent);

			// Finding the human readable name of element type
			String elementTypeCode = textContent.getElementType();
			String elementTypeHR = textContentMgrTM.getElementTypeHumanReadable(elementTypeCode);
			// Falls back to the raw code when no readable name exists; the name seeds the unique
			// document name.
			elementTypeHR = (elementTypeHR == null) ? elementTypeCode : elementTypeHR;

			// Finding the unique document name in target project for Text content document
			String docName = textContentMgrTM.getUniqueDocName(targetProjectID, elementTypeHR, ".wcc");

			String docVerID = textContent.getDocVersionId();

			// Defining and initializing attributes variable for text content document
			AttrValuesContainer attributes = new AttrValuesContainer();
			String docRefAttrID = null;
			String tplDocVerID = null;

			// Loading the import configuration for current element type
			@SuppressWarnings("unchecked")
			Map<String, Object> importConfigMap = (Map<String, Object>) importMap.get(elementTypeCode);
			// A missing or empty config for the element type falls back to the "ALL_ELEMENT_TYPES"
			// entry; if that is also absent, no template or reference attribute applies.
			if(importConfigMap == null || importConfigMap.isEmpty()) {
				importConfigMap = (Map<String, Object>) importMap.get("ALL_ELEMENT_TYPES");
			}
			if (importConfigMap != null && importConfigMap.size() > 0) {
				docRefAttrID = (String) importConfigMap.get(sDocRefAtt);
				tplDocVerID  = (String) importConfigMap.get(sDocTemp);
			} else {
				sLogger.log(Level.INFO, "No import configuration map defined for " + elementTypeCode);
			}
			// Without reuse, any version ID carried by the extracted content is dropped, so a new
			// document is created.
			if(reuseTextContentDoc && docVerID != null) {
				sLogger.log(Level.INFO,"Dynamic Content XMP has document version ID "+ docVerID + " for element type " + elementTypeCode);
				reuseTextContentDocuments(textContent, textContentWrapper, textContentMgrTM, documentMgrTMBean, docRefAttrID,
						removeDocRefs);
			}
			else {
			     textContent.setDocVersionId(null);
			}
			
			// A version ID that fails IdGenerator.isIDFormat means a new document is created; this
			// includes a null ID set above or by the reuse step. An ID that passes is kept as is.
			if (!IdGenerator.isIDFormat(textContent.getDocVersionId())) {

				// Loading the import attributes from Doc Template
				if (StringUtils.checkForValue(tplDocVerID)) {

					// Loading the Doc Template
					DocVersion tplDocVer = documentMgrTMBean.findDocVersionByIdLocal(tplDocVerID);
					if (tplDocVer != null) {

						// Adding category ID - for attribute codes are assumed optimistically unique
						attributes.putProperty("categoryId", tplDocVer.getAttributeCategoryID());

						// Loading the attribute values
						Vector<DocVerAttrValue> templateAttributes = documentMgrTMBean.loadAttributeValuesLocal(tplDocVer.getDocumentID(), tplDocVer.getObjectID());

						// Template attribute values are stored under their attribute IDs in the
						// attribute container handed to addDocumentToProject.
						if (templateAttributes != null) {
							for (DocVerAttrValue docattr :  templateAttributes) {
								String attId = docattr.getAttributeID();
								attributes.setAttrValue(attId, docattr);
							}
						}

						// Copy the permissions and approval type
						if ("00001_0000000019".equals(tplDocVer.getDocTypeID())) {
							// read the content.
							DocReaderBean docReader = this.getDocReaderBean();
							// Only a template of the same doc type as the created documents is
							// parsed as text content. Its bytes are read in full and used for
							// permissions and approval type, and for the element type when the
							// extracted one has no readable name.
							docReader.openLocal("SYSTEM_000000001", tplDocVerID);
							byte[] textContentBytes = docReader.read(docReader.getFileStreamSize());

							// also; need to copy the permissions from the template.
							TextContentWrapper textContentWrapperTemplate = new TextContentWrapper(new ByteArrayInputStream(textContentBytes));
							TextContent textContentTemplate = textContentWrapperTemplate.getTextContent();

							textContentMgrTM.copyTemplatePermissionsAndApprovalType(textContentTemplate, textContent);
							if (textContentMgrTM.getElementTypeHumanReadable(textContent.getElementType()) == null) {
								textContent.setElementType(textContentTemplate.getElementType());
							}
						}
					}
				}
				sLogger.log(Level.INFO, "Create new text content document");
				// The wrapper may hold the merged latest content set by the reuse step rather than
				// the extracted one, so a document copied from another project carries the merged
				// languages.
				ByteArrayOutputStream baos = textContentWrapper.updateTextContentObj();
                byte[] ba = baos.toByteArray();
				docVerID = addDocumentToProject(ba, docName, ".wcc", targetProjectID, targetFolderID, "00001_0000000019",
						attributes);
				textContent.setDocVersionId(docVerID);
			} 

			// Every piece contributes its final version ID, whether newly created, newly versioned
			// or reused unchanged.
			newTCDocVers.add(textContent.getDocVersionId());
			if (StringUtils.checkForValue(docRefAttrID)) {

				// Entries are grouped per attribute ID so each reference attribute on the graphic
				// document receives all its pieces in one linking call.
				List <DynElemRefAttribute> docRefVersionList = docRefMap.get(docRefAttrID);
				if (docRefVersionList == null) {
					docRefVersionList = new ArrayList <DynElemRefAttribute> ();
					docRefMap.put(docRefAttrID, docRefVersionList);
				}

				// Creating new object
				DynElemRefAttribute refProbObj = new DynElemRefAttribute();
				refProbObj.setDocVersionID(textContent.getDocVersionId());
				refProbObj.setInstanceSequence(BigInteger.valueOf(textContent.getInstanceId().intValue()));
				refProbObj.setLocationListJSON(textContent.getLocationListAsJSON());
				refProbObj.setChiliVariableName(textContent.getChiliVariableName());

				docRefVersionList.add(refProbObj);
			}

		}

		// A failed link only sets docRefAttNotFound, and the remaining files are still processed.
		// removeDocRefs carries the object IDs of documents replaced by copies.
		if (docRefMap != null && !docRefMap.isEmpty()) {
			// Adding linked documents to Document Reference attribute for art file
			boolean docRefUpdatedSuccessfully = linkDocumentsToReferenceAttribute(artFile.getVersionID(), docRefMap, removeDocRefs);
			if(!docRefUpdatedSuccessfully) {
				docRefAttNotFound = true;
			}
		} else {
			sLogger.log(Level.INFO, "Document reference mapping configuration is null or empty");
		}

		return newTCDocVers;
	}

	/**
	 * Called only when reuse is on and the extracted content names a version. If no latest content
	 * exists for it, the ID is cleared so a new document is made. If the latest version is the one
	 * already recorded, nothing changes and that version is reused without comparing text.
	 * Otherwise the extracted languages are merged into the latest content.
	 */
	private void reuseTextContentDocuments(TextContent textContent, TextContentWrapper textContentWrapper,
			TextContentMgrTMBean textContentMgrTM, DocumentMgrTMBean documentMgrTMBean, String docRefAttrID,
			List<String> removeDocRefs) throws JAXBException, Exception {
		TextContent tcLatest = textContentMgrTM.getLatestTextContentLocal(textContent.getDocVersionId());
		if(tcLatest == null) {
			//Copy this doc version from remote/template library.
			textContent.setDocVersionId(null);
		}
		else if(!tcLatest.getDocVersionId().equals(textContent.getDocVersionId())) {
			textContent.setDocVersionId(tcLatest.getDocVersionId());
			Pair<Boolean,Boolean> matchAndUpdateStatus = matchAndUpdateTextContent(tcLatest, textContent);
			// matchAndUpdateTextContent returns (updated, added) as (left, right).
			boolean addedNewLanguageToTCDoc = (boolean)matchAndUpdateStatus.getRight();
			boolean updatedLanguageInTCDoc = (boolean)matchAndUpdateStatus.getLeft();
			// With no change, the ID stays at the latest version, which the caller then reuses as
			// is.
			if(addedNewLanguageToTCDoc || updatedLanguageInTCDoc) {
				textContentWrapper.setTextContent(tcLatest);
				
				// The two reset checks are chained with else-if; either one resets the whole
				// document to draft, while the retain or ignore options leave the states as the
				// merge set them.
				if(langFound.equals(sTextMismatchResetStatus) && updatedLanguageInTCDoc) {
					tcLatest.resetTextContentDocumentStatusToDraft();
				}
				else if(langNotFound.equals(sNoLangResetStatus) && addedNewLanguageToTCDoc) {
					tcLatest.resetTextContentDocumentStatusToDraft();
				}

				DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(textContent.getDocVersionId());
				Document doc = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
				// A document already in the current project gets a new version with the merged
				// content, and the returned version ID replaces the reused one.
				if(textContentMgrTM.isDocExistsCurrentProject(getCurrentProjectID(), doc.getObjectID())) {
					sLogger.log(Level.INFO, "Update the exisiting text content document in the current project");
					ByteArrayOutputStream baos = textContentWrapper.updateTextContentObj();
					String uploadComment = "Content Updated using Import Dynamic Content Node by WF";
					textContent.setDocVersionId(uploadNewDocumentVersion(baos.toByteArray(), doc.getName(), doc.getObjectID(), ".wcc", raiseRevision, uploadComment, null));
				}
				else {
					sLogger.log(Level.INFO, "Copy the text content document from a remote project/template");
					// A document held elsewhere is copied: clearing the ID makes the caller create
					// a new document in this project. The old document's object ID is queued in
					// removeDocRefs, which is passed to linkDocumentsToReferenceAttribute.
					textContent.setDocVersionId(null);
					if (StringUtils.checkForValue(docRefAttrID)) {
						// Marking the existing document link for removal from the reference attribute
						removeDocRefs.add(doc.getObjectID());
					}
				}
			}
		}
	}

	/**
	 * Merges each language element of the extracted content into the latest content and reports
	 * (updated, added). Example: latest has en "Hello" and de, and extracted has en "Hello " and
	 * fr. en simplifies to the same trimmed text, so it is left alone. fr is appended unless the
	 * no-language option is ignore, giving (false, true).
	 */
	private Pair<Boolean, Boolean> matchAndUpdateTextContent(TextContent latestTextContent, TextContent oldTextContent) {
		Boolean addedNewLanguageToTCDoc = false;
		Boolean updatedLanguageInTCDoc = false;
		for (TextContentElement langElem: oldTextContent.getElements()) {
			TextContentElement exisitingElem = latestTextContent.getElementForLanguage(langElem.getLanguage());
			// A language missing from the latest content is appended, and the whole document is
			// marked non-invariant and DRAFT.
			if(exisitingElem == null) {
				if(!langNotFound.equals(sIgnoreLanguage)) {
					latestTextContent.getElements().add(langElem);
					//mark invariant as false
					latestTextContent.setInvariant(false);
					//mark the text content document as 'DRAFT' state as we added a new language
					latestTextContent.setState(ContentState.DRAFT);
					addedNewLanguageToTCDoc = true;
				}
			}
			else {
				// remove empty space converted from rich text to simple text
				String contentData1 = ContentUtils.convertRichToSimpleText(langElem.getTextData().getTextDataString()).trim();
				String contentData2 = ContentUtils.convertRichToSimpleText(exisitingElem.getTextData().getTextDataString()).trim();
				if(!exisitingElem.equals(langElem) && !langFound.equals(sIgnoreLanguage)) {
					//Skip the null/empty text content as we do not want to overwrite an exisitng valued one.
					if (StringUtils.checkForValue(langElem.getTextData().getTextDataString()) && !contentData1.equals(contentData2)) {
						//overwrite the content from the lang element
						exisitingElem.setTextData(langElem.getTextData());
						//mark the text content document in to 'DRAFT' state as we overwritten a content for a langauge
						exisitingElem.setState(ContentState.DRAFT);
						// Changing the master language puts every language element back to DRAFT,
						// not only the changed one.
						if(exisitingElem.isMaster()) {
							for(int i=0;i<latestTextContent.getElements().size();i++)
								latestTextContent.getElements().get(i).setState(ContentState.DRAFT);
						}
						updatedLanguageInTCDoc = true;
					}
				}
			}
		}
		return new Pair<Boolean,Boolean>(updatedLanguageInTCDoc,addedNewLanguageToTCDoc);
	}

	/**
	 * A configured project name must exist or the node fails. With no name, the current project's
	 * template library ID is used; if that has no value, updateDocumentTemplateVerIDs fails only
	 * when some entry names a template.
	 */
	protected String getDocumentTemplateProjectID(String tempProjName) throws Exception {
		String docTemplProjID = null;

		if (StringUtils.checkForValue(tempProjName)) {
			Project docTemplProj = this.getProjectTMBean().findByNameLocal(tempProjName);
			if (docTemplProj == null) {
				throw new WFEngineNodeExecutionException("wferror.importdc.doctempprojnotfound");
			}
			docTemplProjID = docTemplProj.getObjectID();
		} else {
			docTemplProjID = this.getCurrentProject().getDocTemplateLibraryID();
		}

		return docTemplProjID;
	}

	/**
	 * Replaces each configured template name with the ID of the matching version in the template
	 * project, modifying the config maps in place; non-map entries and entries without a template
	 * are skipped. Missing names are collected so that one exception lists all of them, such as
	 * "A, B, " for two missing templates.
	 */
	private void updateDocumentTemplateVerIDs(Map<String, Object> importMap, String docTemplProjID, WFEngineTokenData errorData) throws Exception {
		StringBuilder errorTemplateDocs = new StringBuilder();

		for(Map.Entry<String, Object> entry: importMap.entrySet()) {
			Object importConfigObj = entry.getValue();
			if(importConfigObj != null && importConfigObj instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> importConfigMap = (Map<String, String>) importConfigObj;
				String tplDocVerName = importConfigMap.get(sDocTemp);
				if (StringUtils.checkForValue(tplDocVerName)) {
					if (!StringUtils.checkForValue(docTemplProjID)) {
						throw new WFEngineNodeExecutionException("wferror.importdc.doctempprojnotfound");
					}

					// Loading the Doc Template
					String tplDocVerID = getDocVerIDForName(docTemplProjID, tplDocVerName);
					if (StringUtils.checkForValue(tplDocVerID)) {
						importConfigMap.put(sDocTemp, tplDocVerID);
					} else {
						sLogger.log(Level.SEVERE, "Document Template not found - " + tplDocVerName);
						errorTemplateDocs.append(tplDocVerName + ", ");
					}
				}
			}
		}

		if (errorTemplateDocs.length() > 0) {
			throw new WFEngineNodeExecutionException("Following document template(s) not found : " + errorTemplateDocs.toString());
		}
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_ImportDynamicContent";
	}
	
	/**
	 * The reference attribute parameter is resolved with the "docrefatt." prefix and its value
	 * set; every other parameter goes through the parent check.
	 */
	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value,
			WF_TIteratorLogger logger) {
		if (name.equals(sDocRefAtt))
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
		else
			super.checkParameterStringValue(nodeParameters, name, value, logger);
	}

}
