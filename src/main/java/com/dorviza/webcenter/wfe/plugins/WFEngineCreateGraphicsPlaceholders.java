/*
 * For each input document version, creates or reuses graphic placeholder documents, one per
 * printable part side found in the input's structure document, and links them through a chosen
 * document reference attribute. initializeParameters must run first: it checks the node parameters
 * and stores the input views, template version, target folder and reference attribute in fields
 * that every later per-input step reads. For each input, createGraphicPlaceholder finds the single
 * structure document through CAD_REFERENCE and reads printable parts from the metadata.json inside
 * its perspective file. generateGraphicDocs then copies the template, or reuses matching existing
 * placeholders, for the front side and optionally the back side. Each input ends in one
 * CreateDocStatus, and executeAsync groups input IDs by status into a success output and coded
 * error outputs.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.PerspectiveHelper;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ColladaJsonZipUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Per-run state is kept in instance fields, so each call to initializeParameters overwrites the
 * previous run's values; both the async entry point and the synchronous Execute go through
 * executeAsync.
 */
public class WFEngineCreateGraphicsPlaceholders extends WFEngineAbstractTaskExecuterWithParameter implements IAsyncNodeTrait {
	protected static final Logger sLogger = LogMgr.getLogger(WFEngineCreateGraphicsPlaceholders.class);

	// constants for configuration
	private final static String sTempProjName = "gph.tempprojname";
	private final static String sDocTemp = "gph.doctemplate";
	private final static String sTargetFolderName = "gph.targetfoldername";
	private final static String sDocRefAttribute = "gph.refattribute";
	private final static String sPrintSideOption = "gph.printsideoption";

	/**
	 * Keys read from metadata.json by getPrintAreaName: PrintableParts_Metadata maps each part key
	 * to an object holding UserVisibleName and optional FrontMaterial and BackMaterial strings.
	 */
	private final static String USER_VISIBLE_NAME = "UserVisibleName";
	private final static String BACK_MATERIAL = "BackMaterial";
	private final static String FRONT_MATERIAL = "FrontMaterial";
	private final static String PRINTABLE_PARTS_METADATA = "PrintableParts_Metadata";

	/**
	 * Views loaded from the token's file IDs; executeAsync handles each one independently.
	 */
	private Vector<DocVersionView> inputDocVersionViews = null;
	/**
	 * Template version that new placeholders are copied from; its document must carry a
	 * CAD_REFERENCE attribute whose reference category holds CAD_PRINTABLE_PART and
	 * CAD_PRINTABLE_PART_SIDE.
	 */
	private DocVersion tempDocVersion = null;
	/**
	 * Folder in the current project that receives the template copies, resolved from the target
	 * folder name parameter.
	 */
	private String targetFolderID = null;
	/**
	 * The selected document reference attribute on input documents that receives the placeholder
	 * references; its reference category must hold CAD_PRINTABLE_PART.
	 */
	private Attribute refAttribute = null;
	/**
	 * When false, only front placeholders are made; even when true, a back placeholder is made
	 * only for parts whose metadata has a distinct back material.
	 */
	private Boolean doExtractForBothSide = true;
	/**
	 * Used only to look up attribute IDs by name while building reference properties.
	 */
	private AttributeDB attributeDB = new AttributeDB();

	@Override
	public String[] getMenus() {
		return new String[] {};
	}

	/**
	 * Defaults: empty template project and document names (both are rejected later by
	 * fetchDocTemplateVersion), target folder "[root]", and print side checkbox on.
	 */
	@Override
	protected List<Parameter<?>> parameters(final String menu) {
		return Parameter.toList(
			Parameter.string(sTempProjName, ""),
			Parameter.string(sDocTemp, ""),
			Parameter.string(sTargetFolderName, "[root]"),
			Parameter.defaultDocRefAttribute(sDocRefAttribute, ""),
			Parameter.checkbox(sPrintSideOption, true)
		);
	}

	@Override
	public String getType() {
		return "creategraphicsplaceholders";
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_create_graphics_placeholders";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/Create-Graphics-Placeholders.png";
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	/**
	 * Outcome for one input. executeAsync files the input ID under the matching set and passes
	 * each error set to handleErrorFilesInTask, using codes 111 to 118 in the order the constants
	 * follow SUCCESS.
	 */
	private enum CreateDocStatus {
		SUCCESS, UNKNOWN_ERROR, NO_CAD_REF, NO_STRUCTURE_DOC, MULTI_STRUCTURE_DOC, MISSING_TARGET_DOCREF, NO_PRINT_AREA, PRINT_COPY_FAILED,
		MISSED_PRINT_AREA
	}

	/**
	 * Parameter failures thrown by initializeParameters abort the whole run before any input is
	 * processed. A failure for one input becomes a status inside createGraphicPlaceholder, so it
	 * does not stop the other inputs.
	 */
	@Override
	public WFExecutionOutput executeAsync(final WF_TTaskExecution task, final String asyncTrigger) throws Exception {
		WFExecutionOutput executionOutput = new WFExecutionOutput();
		initializeParameters(task);
		Set<String> successfulFiles = new HashSet<>();
		Set<String> filesForUnknownError = new HashSet<>();
		Set<String> filesForNoCadRefAttr = new HashSet<>();
		Set<String> filesWithoutStructureDoc = new HashSet<>();
		Set<String> filesWithMultiStructureDoc = new HashSet<>();
		Set<String> filesWithoutTargetDocRef = new HashSet<>();
		Set<String> filesForNoPrintArea = new HashSet<>();
		Set<String> filesWithPrintCopyError = new HashSet<>();
		Set<String> filesWithPrintAreaMissed = new HashSet<>();

		for (DocVersionView docVersionView: inputDocVersionViews) {
			CreateDocStatus status = createGraphicPlaceholder(docVersionView);

			switch (status) {
				case SUCCESS: {
					successfulFiles.add(docVersionView.getDocVersion().getObjectID());
					break;
				}
				case UNKNOWN_ERROR: {
					filesForUnknownError.add(docVersionView.getDocVersion().getObjectID());
					break;
				}
				case NO_CAD_REF:{
					filesForNoCadRefAttr.add(docVersionView.getDocVersion().getObjectID());
					break;
				}
				case NO_STRUCTURE_DOC: {
					filesWithoutStructureDoc.add(docVersionView.getDocVersion().getObjectID());
					break;
				}
				case MULTI_STRUCTURE_DOC: {
					filesWithMultiStructureDoc.add(docVersionView.getDocVersion().getObjectID());
					break;
				}
				case MISSING_TARGET_DOCREF: {
					filesWithoutTargetDocRef.add(docVersionView.getDocVersion().getObjectID());
					break;
				}
				case NO_PRINT_AREA: {
					filesForNoPrintArea.add(docVersionView.getDocVersion().getObjectID());
					break;
				}
				case PRINT_COPY_FAILED: {
					filesWithPrintCopyError.add(docVersionView.getDocVersion().getObjectID());
					break;
				}
				case MISSED_PRINT_AREA: {
					filesWithPrintAreaMissed.add(docVersionView.getDocVersion().getObjectID());
				}
			}
		}

		// Each successful ID is added with its file name looked up in iData; no wfoutput.ok data
		// is added when nothing succeeded.
		if (!successfulFiles.isEmpty()) {
			WFEngineTokenData successData = new WFEngineTokenData(iData, true);
			for (String fileID : successfulFiles) {
				successData.addFile(fileID, iData.getFileName(fileID));
			}
			executionOutput.addOutputData("wfoutput.ok", successData);
		}

		// One call per non-success status, each with its own numeric code and message key.
		handleErrorFilesInTask(
			executionOutput,
			filesForUnknownError,
			111,
			"wferror.creategph.nographiccreated"
		);
		handleErrorFilesInTask(
			executionOutput,
			filesForNoCadRefAttr,
			112,
			"wferror.creategph.nocadrefattr"
		);
		handleErrorFilesInTask(
			executionOutput,
			filesWithoutStructureDoc,
			113,
			"wferror.creategph.nocolladadoc"
		);
		handleErrorFilesInTask(
			executionOutput,
			filesWithMultiStructureDoc,
			114,
			"wferror.creategph.multicolladadoc"
		);
		handleErrorFilesInTask(
			executionOutput,
			filesWithoutTargetDocRef,
			115,
			"wferror.creategph.missingtargetdocref"
		);
		handleErrorFilesInTask(
			executionOutput,
			filesForNoPrintArea,
			116,
			"wferror.creategph.noprintarea"
		);
		handleErrorFilesInTask(
			executionOutput,
			filesWithPrintCopyError,
			117,
			"wferror.creategph.printcopyfailed"
		);
		handleErrorFilesInTask(
				executionOutput,
				filesWithPrintAreaMissed,
				118,
				"wferror.creategph.missedprintarea"
			);
		return executionOutput;
	}

	/**
	 * Synchronous path: runs the same logic with no async trigger, then attaches the output to the
	 * task and marks it consumed.
	 */
	@Override
	public void Execute(final WF_TTaskExecution task) throws Exception {
		WFExecutionOutput executionOutput = executeAsync(task, null);
		addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
	}

	/**
	 * Checks the configuration in a fixed order and fills the run fields. The template must be
	 * resolved before its CAD_REFERENCE attribute can be inspected. Any problem throws
	 * WFEngineNodeExecutionException with a message key.
	 */
	private void initializeParameters(final WF_TTaskExecution task) throws Exception {
		Vector<String> inputDocVersionIDs = this.iData.getFiles();
		if (VectorUtils.isEmptyOrNull(inputDocVersionIDs)) {
			sLogger.severe("There is not input document found.");
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}
		inputDocVersionViews = new Vector<DocVersionView>();
		ProjectDocMgrDB db = new ProjectDocMgrDB();
		db.loadProjectDocVersionViewListByIds(getWebCenterContext(), inputDocVersionIDs, inputDocVersionViews);
		// Only an empty or null result counts as an error here.
		if (VectorUtils.isEmptyOrNull(inputDocVersionViews)) {
			sLogger.severe("Couldn't load file for input documents.");
			throw new WFEngineNodeExecutionException("wferror.couldnotloadfiles");
		}

		String tempProjectName = (String) getParameter(task, sTempProjName);
		String tempDocumentName = (String) getParameter(task, sDocTemp);
		tempDocVersion = fetchDocTemplateVersion(tempDocumentName, tempProjectName);

		String targetFolderName = (String) getParameter(task, sTargetFolderName);
		targetFolderID = getUploadFolderId(targetFolderName, getCurrentProject().getObjectID());

		String cadReferenceAttrID = null;
		// The CAD reference attribute ID comes from the template's own values; the first attribute
		// named CAD_REFERENCE is used.
		Vector<DocVerAttrValue> tempDocVerAttrValues = getDocumentMgrTMBean().loadAttributeByCategoryLocal(tempDocVersion.getDocumentID(), tempDocVersion.getObjectID());
		for (DocVerAttrValue tempDocVerAttrValue : tempDocVerAttrValues) {
			if ("CAD_REFERENCE".equals(tempDocVerAttrValue.getAttribute().getName())) {
				cadReferenceAttrID = tempDocVerAttrValue.getAttributeID();
				break;
			}
		}
		if (!StringUtils.checkForValue(cadReferenceAttrID)) {
			sLogger.severe("Template document doesn't have CAD_REFERENCE attribute.");
			throw new WFEngineNodeExecutionException("wferror.creategph.doctempnocadref");
		}
		Attribute cadRefAttribute = AttributeDB.getAttribute(cadReferenceAttrID);
		if (null == cadRefAttribute) {
			sLogger.severe("Attribute with the ID " + cadReferenceAttrID + " cannot be found");
			throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
		}
		if (!cadRefAttribute.isDocReferenceType()) {
			sLogger.severe("Attribute with the ID " + cadReferenceAttrID + " is not a document reference attribute");
			throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
		}
		// Both part and side properties must exist in this category, because
		// createPrintablePartSide writes both onto each placeholder's CAD_REFERENCE.
		List<Attribute> refAttrs = getCategoryBean().loadAttributeListLocal(cadRefAttribute.getReferenceCategoryID());
		boolean hasPrintPartIDProp = false;
		boolean hasPrintPartSideProp = false;
		for (Attribute refProp : refAttrs) {
			if ("CAD_PRINTABLE_PART".equals(refProp.getName())) {
				hasPrintPartIDProp = true;
			}
			if ("CAD_PRINTABLE_PART_SIDE".equals(refProp.getName())) {
				hasPrintPartSideProp = true;
			}
			if (hasPrintPartIDProp && hasPrintPartSideProp) {
				break;
			}
		}
		// The three branches differ only in the message key chosen; each of them stops the run.
		if (!hasPrintPartSideProp && !hasPrintPartIDProp) {
			sLogger.severe("CAD_PRINTABLE_PART & CAD_PRINTABLE_PART_SIDE reference properties are not available in CAD_REFERENCE attribute of document template.");
			throw new WFEngineNodeExecutionException("wferror.creategph.missingreqprops");
		} else if (!hasPrintPartSideProp) {
			sLogger.severe("CAD_PRINTABLE_PART_SIDE reference property is not available in CAD_REFERENCE attribute of document template.");
			throw new WFEngineNodeExecutionException("wferror.creategph.missingsideprop");
		} else if (!hasPrintPartIDProp) {
			sLogger.severe("CAD_PRINTABLE_PART reference property is not available in CAD_REFERENCE attribute of document template.");
			throw new WFEngineNodeExecutionException("wferror.creategph.missingidprop");
		}

		// Boolean.valueOf returns true only for the text "true" in any case; null or any other
		// text gives false.
		doExtractForBothSide = Boolean.valueOf((String) getParameter(task, sPrintSideOption));

		// The selected attribute must have a valid ID format, exist, and be a document reference
		// type; each failure uses the same message key.
		String attributeID = (String) getParameter(task, sDocRefAttribute);
		if (!IdGenerator.isIDFormat(attributeID)) {
			sLogger.severe("Attribute ID is invalid!");
			throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
		}
		refAttribute = AttributeDB.getAttribute(attributeID);
		if (refAttribute == null) {
			sLogger.severe("Attribute with the ID " + attributeID + " cannot be found");
			throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
		}
		if (!refAttribute.isDocReferenceType()) {
			sLogger.severe("Attribute with the ID " + attributeID + " is not a document reference attribute");
			throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
		}

		// Only CAD_PRINTABLE_PART is required here, because references written into this attribute
		// carry just the part's visible name.
		List<Attribute> printAreaRefAttrs = getCategoryBean().loadAttributeListLocal(refAttribute.getReferenceCategoryID());
		boolean hasPrintAreaName = false;
		for (Attribute refProp : printAreaRefAttrs) {
			if ("CAD_PRINTABLE_PART".equals(refProp.getName())) {
				hasPrintAreaName = true;
				break;
			}
		}
		if (!hasPrintAreaName) {
			sLogger.severe("CAD_PRINTABLE_PART reference property is not available in selected document reference.");
			throw new WFEngineNodeExecutionException("wferror.creategph.missingnameprop");
		}
	}

	/**
	 * Runs the per-input steps in order and returns the first non-success status. Any Exception is
	 * logged and mapped to UNKNOWN_ERROR, which keeps the caller's loop going.
	 */
	private CreateDocStatus createGraphicPlaceholder(DocVersionView inputDocVerView) throws WebCenterRemoteException, NamingException, Exception {
		try {
			DocVersion inputDocVersion = inputDocVerView.getDocVersion();
			Vector<DocVerAttrValue> docVerAttrValues = getDocumentMgrTMBean().loadAttributeByCategoryLocal(inputDocVersion.getDocumentID(), inputDocVersion.getObjectID());
			DocVerAttrValue inputCadRefAttrValue = null;
			DocVerAttrValue inputGraphicsAttrValue = null;
			// One pass finds both values and stops once both are set; CAD_REFERENCE is matched by
			// attribute name and the selected attribute by its ID.
			for (DocVerAttrValue attrValue : docVerAttrValues) {
				if ("CAD_REFERENCE".equals(attrValue.getAttribute().getName())) {
					inputCadRefAttrValue = attrValue;
				}
				if (refAttribute.getObjectID().equals(attrValue.getAttributeID())) {
					inputGraphicsAttrValue = attrValue;
				}
				if (null != inputCadRefAttrValue && null != inputGraphicsAttrValue) {
					break;
				}
			}

			// Both values must be document reference typed, or their getDocReferences results
			// would be meaningless for the later steps.
			if (null == inputCadRefAttrValue || !inputCadRefAttrValue.getAttribute().isDocReferenceType()) {
				sLogger.severe("Input document doesn't have CAD_REFERENCE attribute.");
				return CreateDocStatus.NO_CAD_REF;
			}
			if (null == inputGraphicsAttrValue || !inputGraphicsAttrValue.getAttribute().isDocReferenceType()) {
				sLogger.severe("Input document doesn't have selected document reference attribute.");
				return CreateDocStatus.MISSING_TARGET_DOCREF;
			}

			Pair<DocVersionView, CreateDocStatus> colladaDocResult = getColladaDocVerView(inputCadRefAttrValue);
			if (CreateDocStatus.SUCCESS != colladaDocResult.getRight()) {
				return colladaDocResult.getRight();
			}
			DocVersionView colladaDocVersionView = colladaDocResult.getLeft();
			Set<Triplet<String, String, Boolean>> printPartNames = getPrintAreaName(colladaDocVersionView.getDocVersion());
			// The set is empty when metadata.json has no PrintableParts_Metadata key or that
			// object has no entries.
			if (printPartNames.size() <= 0) {
				sLogger.severe("Couldn't find any print area specified in structure document.");
				return CreateDocStatus.NO_PRINT_AREA;
			}

			CreateDocStatus graphicDocStatus = generateGraphicDocs(inputDocVerView, inputGraphicsAttrValue, printPartNames, colladaDocVersionView);
			if (CreateDocStatus.SUCCESS != graphicDocStatus) {
				return graphicDocStatus;
			}

			// An input without a thumbnail borrows the structure document's thumbnail URL and
			// remote ID; an existing thumbnail is left unchanged.
			String thumbnailUrl = inputDocVerView.getDoc().getEncodedThumbnailUrl();
			if (!StringUtils.checkForValue(thumbnailUrl)) {
				String colladaThumbnailUrl = colladaDocVersionView.getDoc().getEncodedThumbnailUrl();
				if (StringUtils.checkForValue(colladaThumbnailUrl)) {
					inputDocVerView.getDoc().setEncodedThumbnailUrl(colladaThumbnailUrl);
					inputDocVerView.getDoc().setDocThumbnailRemoteID(colladaDocVersionView.getDoc().getThumbnailRemoteID());
				}
			}

			// The document row is updated on every successful run, even when the thumbnail was not
			// changed.
			new DocumentDB().update(getWebCenterContext(), inputDocVerView.getDoc());
			
			// inputGraphicsAttrValue is an element of docVerAttrValues, so the references
			// generateGraphicDocs set on it are persisted by this save.
			inputDocVersion.setAttributeList(docVerAttrValues);
			getDocumentMgrTMBean().saveLocal(getWebCenterContext(), inputDocVersion, false, Operator.getWorkflowOperator());
		} catch (Exception e) {
			sLogger.log(Level.SEVERE, "Graphics placeholders couldn't be created.", e);
			return CreateDocStatus.UNKNOWN_ERROR;
		}
		return CreateDocStatus.SUCCESS;
	}

	/**
	 * Loads views for every version referenced by CAD_REFERENCE and needs exactly one of them to
	 * have a structure type. Example: one structure reference plus other documents gives SUCCESS,
	 * a second structure reference gives MULTI_STRUCTURE_DOC, and no structure reference or an
	 * empty list gives NO_STRUCTURE_DOC.
	 */
	private Pair<DocVersionView, CreateDocStatus> getColladaDocVerView(DocVerAttrValue inputCadRefAttrValue) throws SQLException {
		Vector<DocumentReferenceAttributeView> docRefs = inputCadRefAttrValue.getDocReferences();
		if (VectorUtils.isEmptyOrNull(docRefs)) {
			sLogger.severe("CAD_REFERENCE of input document doesn't have any referenced documents.");
			return new Pair<DocVersionView, CreateDocStatus>(null, CreateDocStatus.NO_STRUCTURE_DOC);
		}

		Vector<String> refDocVerIDs = new Vector<String>(docRefs.size());
		for (DocumentReferenceAttributeView docRefAttrView : docRefs) {
			refDocVerIDs.add(docRefAttrView.getDocVersionID());
		}

		Vector<DocVersionView> refDocVersionViews = new Vector<DocVersionView>();
		ProjectDocMgrDB db = new ProjectDocMgrDB();
		db.loadProjectDocVersionViewListByIds(getWebCenterContext(), refDocVerIDs, refDocVersionViews);

		DocVersionView colladaDocVersionView = null;
		for (DocVersionView refDocVersionView : refDocVersionViews) {
			String refTypeID = refDocVersionView.getDocVersion().getDocTypeID();
			// only structure document types count
			if ("00001_0000000017".equals(refTypeID) || "00001_0000000016".equals(refTypeID)) {
				if (null == colladaDocVersionView) {
					colladaDocVersionView = refDocVersionView;
				} else {
					sLogger.severe("Multiple structure documents are found in input document.");
					return new Pair<DocVersionView, CreateDocStatus>(null, CreateDocStatus.MULTI_STRUCTURE_DOC);
				}
			}
		}
		if (null == colladaDocVersionView) {
			sLogger.severe("Structure document is not found in reference of input document.");
			return new Pair<DocVersionView, CreateDocStatus>(null, CreateDocStatus.NO_STRUCTURE_DOC);
		}
		return new Pair<DocVersionView, CreateDocStatus>(colladaDocVersionView, CreateDocStatus.SUCCESS);
	}

	/**
	 * Builds the full new reference list for the selected attribute. Each part gets a front entry,
	 * and a back entry when enabled and the part has a back material. Each entry either reuses an
	 * existing placeholder with the same part key and side or copies the template. References are
	 * replaced in one updateDocReferences call, and after that every collected placeholder version
	 * is saved.
	 */
	private CreateDocStatus generateGraphicDocs(DocVersionView inputDocVerView, DocVerAttrValue inputGraphicsAttrValue, Set<Triplet<String, String, Boolean>> printPartNames, DocVersionView colladaDocVersionView) throws WebCenterRemoteException, NamingException, Exception {
		Vector<DocumentReferenceAttributeView> existingRefs = inputGraphicsAttrValue.getDocReferences();
		Map<String, DocumentReferenceAttributeView> existingFrontPrintAreas = new HashMap<>();
		Map<String, DocumentReferenceAttributeView> existingBackPrintAreas = new HashMap<>();
		retrieveExistingPrintAreas(existingRefs, existingFrontPrintAreas, existingBackPrintAreas);

		List<String> existingPrintRefIDs = new ArrayList<String>();
		List<DocVersion> graphicDocVersions = new ArrayList<DocVersion>();
		List<DocVersion> newGraphicDocVersions = new ArrayList<DocVersion>();
		// Counters start at the number of existing placeholders per side and drop by one for each
		// part that reuses one. Example: existing fronts for keys k1 and k2 with metadata listing
		// only k1 leave the front counter at 1.
		int expectedFrontPrintAreaCounter = existingFrontPrintAreas.size();
		int expectedBackPrintAreaCounter = existingBackPrintAreas.size();
		// New references are numbered after all existing ones; with three existing references, the
		// first new one gets order 4. order advances only when a placeholder is created, because a
		// reused one keeps its own order.
		int order = VectorUtils.isEmptyOrNull(existingRefs)? 1 : existingRefs.size() + 1;

		Vector<DocumentReferenceAttributeView> graphicReferences = new Vector<DocumentReferenceAttributeView>();
		for (Triplet<String, String, Boolean> partName : printPartNames) {
			CreateDocStatus statusForFront = createPrintablePartSide(graphicDocVersions, newGraphicDocVersions, graphicReferences, colladaDocVersionView, inputGraphicsAttrValue,
					existingFrontPrintAreas, partName, true, order);
			if (CreateDocStatus.SUCCESS != statusForFront) {
				return statusForFront;
			}
			// Looked up again to tell whether createPrintablePartSide reused or created a
			// placeholder; neither map is modified after retrieveExistingPrintAreas fills it.
			DocumentReferenceAttributeView existingFrontDocRefAttrView = existingFrontPrintAreas.get(partName.getA());
			if (null == existingFrontDocRefAttrView) {
				order++;
			} else {
				expectedFrontPrintAreaCounter--;
				existingPrintRefIDs.add(existingFrontDocRefAttrView.getObjectID());
			}
			if (doExtractForBothSide && partName.getC()) {
				CreateDocStatus statusForBack = createPrintablePartSide(graphicDocVersions, newGraphicDocVersions, graphicReferences, colladaDocVersionView, inputGraphicsAttrValue,
						existingBackPrintAreas, partName, false, order);
				if (CreateDocStatus.SUCCESS != statusForBack) {
					return statusForBack;
				}
				DocumentReferenceAttributeView existingBackDocRefAttrView = existingBackPrintAreas.get(partName.getA());
				if (null == existingBackDocRefAttrView) {
					order++;
				} else {
					expectedBackPrintAreaCounter--;
					existingPrintRefIDs.add(existingBackDocRefAttrView.getObjectID());
				}
			}
		}

		// Back placeholders are consumed only when back extraction runs, so with the print side
		// option off, any existing back placeholder ends here with MISSED_PRINT_AREA.
		if (expectedFrontPrintAreaCounter > 0 || expectedBackPrintAreaCounter > 0) {
			sLogger.severe("Input document is holding few print areas which is not found in metadata of new structure document.");
			return CreateDocStatus.MISSED_PRINT_AREA;
		}

		// Existing references reused above are skipped because a refreshed clone was already
		// added. References whose target carries no printable part are appended after the new ones
		// as clones.
		if (!VectorUtils.isEmptyOrNull(existingRefs)) {
			for (DocumentReferenceAttributeView docRefAttrView : existingRefs) {
				if (!existingPrintRefIDs.contains(docRefAttrView.getObjectID())) {
					graphicReferences.add(docRefAttrView.clone());
				}
			}
		}
		inputGraphicsAttrValue.updateDocReferences(graphicReferences);

		// This save persists the CAD_REFERENCE changes that createPrintablePartSide placed on each
		// version through setAttributeList, for new and reused placeholders alike.
		for (DocVersion docVersion : graphicDocVersions) {
			getDocumentMgrTMBean().saveLocal(getWebCenterContext(), docVersion, false, new Operator("00001_0000000004"));
		}

		return CreateDocStatus.SUCCESS;
	}

	/**
	 * Classifies each existing reference by reading the referenced version's own CAD_REFERENCE.
	 * The CAD_PRINTABLE_PART value becomes the map key. A CAD_PRINTABLE_PART_SIDE value of exactly
	 * "back" selects the back map; any other value, or no side, selects the front map. A null list
	 * leaves both maps empty.
	 */
	private void retrieveExistingPrintAreas(Vector<DocumentReferenceAttributeView> existingRefs, Map<String, DocumentReferenceAttributeView> existingFrontPrintAreas, Map<String, DocumentReferenceAttributeView> existingBackPrintAreas) throws WebCenterRemoteException, NamingException, Exception {
		if (null == existingRefs) {
			return;
		}

		for (DocumentReferenceAttributeView docRefAttrView : existingRefs) {
			Vector<DocVerAttrValue> docVerAttrValues = getDocumentMgrTMBean().loadAttributeByCategoryLocal(docRefAttrView.getDocumentId(), docRefAttrView.getDocVersionID());
			for (DocVerAttrValue docVerAttrValue : docVerAttrValues) {
				if (!"CAD_REFERENCE".equals(docVerAttrValue.getAttribute().getName())) {
					continue;
				}
				Vector<DocumentReferenceAttributeView> cadRefAttrViews = docVerAttrValue.getDocReferences();
				if (null == cadRefAttrViews) {
					continue;
				}
				for (DocumentReferenceAttributeView cadRefAttrView : cadRefAttrViews) {
					Vector<DocumentRefAttrProperty> refProps = cadRefAttrView.getDocRefProperties();
					if (null == refProps) {
						continue;
					}
					// get properties of reference
					DocumentRefAttrProperty printPartAttr = null;
					DocumentRefAttrProperty printSideAttr = null;
					for (DocumentRefAttrProperty docRefAttrProp :  refProps) {
						if ("CAD_PRINTABLE_PART".equals(docRefAttrProp.getAttribute().getName())) {
							printPartAttr = docRefAttrProp;
						}
						if ("CAD_PRINTABLE_PART_SIDE".equals(docRefAttrProp.getAttribute().getName())) {
							printSideAttr = docRefAttrProp;
						}
						if (null != printPartAttr && null != printSideAttr) {
							break;
						}
					}
					// Two existing references with the same part value and side collapse into one
					// map entry; the later reference wins.
					if (null != printPartAttr && !printPartAttr.isEmptyValue(true)) {
						// has print part attribute
						if (null != printSideAttr && "back".equals(printSideAttr.getValueAsString())) {
							existingBackPrintAreas.put(printPartAttr.getValueAsString(), docRefAttrView);
						} else {
							existingFrontPrintAreas.put(printPartAttr.getValueAsString(), docRefAttrView);
						}
						// Only the first CAD reference that has a part value counts for this
						// existing reference.
						break;
					}
				}
				// Only the first CAD_REFERENCE attribute value of each version is examined,
				// whether or not it yielded a part.
				break;
			}
		}
	}

	/**
	 * Produces one placeholder for one side of one part. Its version goes to graphicDocVersions
	 * for saving later, and a reference to it goes to graphicReferences. The input's reference
	 * carries the part's visible name under CAD_PRINTABLE_PART, while the placeholder's own
	 * CAD_REFERENCE carries the part key and side, which retrieveExistingPrintAreas reads on later
	 * runs.
	 */
	private CreateDocStatus createPrintablePartSide(List<DocVersion> graphicDocVersions, List<DocVersion> newGraphicDocVersions, Vector<DocumentReferenceAttributeView> graphicReferences, DocVersionView colladaDocVersionView, DocVerAttrValue inputGraphicsAttrValue, Map<String, DocumentReferenceAttributeView> existingPrintAreas, Triplet<String, String, Boolean> partName, Boolean isFront, int order) throws WebCenterRemoteException, NamingException, Exception {
		String docNameSuffix = isFront? "_front" : "_back";
		DocumentReferenceAttributeView existingDocRefAttrView = existingPrintAreas.get(partName.getA());

		String printAreaFrontDocVerID = null;
		Vector<DocumentRefAttrProperty> docRefAttrProperties = new Vector<DocumentRefAttrProperty>();
		DocumentRefAttrProperty printAreaNameProp = new DocumentRefAttrProperty();
		printAreaNameProp.setStringValue(partName.getB());
		Attribute printAreaNameAttr = new Attribute();
		attributeDB.loadByName(getWebCenterContext(), "CAD_PRINTABLE_PART", printAreaNameAttr);
		printAreaNameProp.setAttributeID(printAreaNameAttr.getObjectID());
		docRefAttrProperties.add(printAreaNameProp);

		if (null == existingDocRefAttrView) {
			// The template is copied into the target folder of the current project and named from
			// the part key plus the side suffix; for example, key p1 on the back side gives
			// p1_back.
			DocVersionPair newDoc = getDocumentMgrTMBean().copyDocToProjectAsWorkflow(getCurrentProjectID(), targetFolderID, tempDocVersion.getDocumentID(), tempDocVersion.getObjectID(), partName.getA() + docNameSuffix, "Graphic Print Area Create By Node - ", null, true, false, false, false, partName.getA()+docNameSuffix);
			if (null == newDoc) {
				sLogger.severe("Couldn't copy template document to create graphic placeholder.");
				return CreateDocStatus.PRINT_COPY_FAILED;
			}
			printAreaFrontDocVerID = newDoc.getVersionID();
		} else {
			// A reused placeholder keeps its version ID and order, and only its properties are
			// replaced; a changed visible name in the metadata therefore updates the reference.
			printAreaFrontDocVerID = existingDocRefAttrView.getDocVersionID();
			DocumentReferenceAttributeView existingNewDocRefAttrView = existingDocRefAttrView.clone();
			existingNewDocRefAttrView.setProperties(printAreaFrontDocVerID, existingDocRefAttrView.getOrder(), docRefAttrProperties, inputGraphicsAttrValue.getObjectID(), inputGraphicsAttrValue.getAttrValueType());
			graphicReferences.add(existingNewDocRefAttrView);
		}

		DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(printAreaFrontDocVerID);
		graphicDocVersions.add(docVersion);
		// Only newly created placeholders get a fresh reference, using the caller's order and the
		// name, ID, version counter and type of the copied document.
		if (null == existingDocRefAttrView) {
			newGraphicDocVersions.add(docVersion);
			generateDocViewData(printAreaFrontDocVerID, docVersion.getDocTypeID());

			DocumentReferenceAttributeView newDocRefAttrView = new DocumentReferenceAttributeView();
			newDocRefAttrView.setProperties(printAreaFrontDocVerID, order, docRefAttrProperties, inputGraphicsAttrValue.getObjectID(), inputGraphicsAttrValue.getAttrValueType());
			Document doc = getDocumentMgrTMBean().findByIdLocal(docVersion.getDocumentID());
			newDocRefAttrView.setBasicDocProperties(doc.getName(), doc.getObjectID(), docVersion.getVersionCounter(), docVersion.getDocTypeID());
			graphicReferences.add(newDocRefAttrView);
		}

		// The placeholder's CAD_REFERENCE is replaced with a single reference, at order 1, to the
		// current structure document; this also relinks reused placeholders.
		Vector<DocVerAttrValue> docAttrList = getDocumentMgrTMBean().loadAttributeByCategoryLocal(docVersion.getDocumentID(), docVersion.getObjectID());
		for (DocVerAttrValue tempDocVerAttrValue: docAttrList) {
			if ("CAD_REFERENCE".equals(tempDocVerAttrValue.getAttribute().getName())) {
				Vector<DocumentRefAttrProperty> cadRefAttrProperties = new Vector<DocumentRefAttrProperty>();
				DocumentRefAttrProperty printAreaIDProp = new DocumentRefAttrProperty();
				printAreaIDProp.setStringValue(partName.getA());
				Attribute printAreaIDAttr = new Attribute();
				attributeDB.loadByName(getWebCenterContext(), "CAD_PRINTABLE_PART", printAreaIDAttr);
				printAreaIDProp.setAttributeID(printAreaIDAttr.getObjectID());
				cadRefAttrProperties.add(printAreaIDProp);

				DocumentRefAttrProperty printAreaSideProp = new DocumentRefAttrProperty();
				printAreaSideProp.setStringValue(isFront? "front" : "back");
				Attribute printAreaSideAttr = new Attribute();
				attributeDB.loadByName(getWebCenterContext(), "CAD_PRINTABLE_PART_SIDE", printAreaSideAttr);
				printAreaSideProp.setAttributeID(printAreaSideAttr.getObjectID());
				cadRefAttrProperties.add(printAreaSideProp);

				Vector<DocumentReferenceAttributeView> cadReferences = new Vector<DocumentReferenceAttributeView>(1);
				DocumentReferenceAttributeView docRefAttrView = new DocumentReferenceAttributeView();
				cadReferences.add(docRefAttrView);
				docRefAttrView.setProperties(colladaDocVersionView.getDocVersion().getObjectID(), 1, cadRefAttrProperties, tempDocVerAttrValue.getObjectID(), tempDocVerAttrValue.getAttrValueType());
				docRefAttrView.setBasicDocProperties(colladaDocVersionView.getDoc().getName(), colladaDocVersionView.getDoc().getObjectID(), colladaDocVersionView.getDocVersion().getVersionCounter(), colladaDocVersionView.getDocVersion().getDocTypeID());
				tempDocVerAttrValue.updateDocReferences(cadReferences);
				break;
			}
		}
		// The attributes are only set on the object here; they reach storage when
		// generateGraphicDocs saves the version after all parts succeed.
		docVersion.setAttributeList(docAttrList);
		return CreateDocStatus.SUCCESS;
	}

	/**
	 * Fetches the structure version's perspective file, extracts metadata.json from it and turns
	 * each printable part entry into (key, UserVisibleName, has distinct back material). The
	 * extracted temp file is deleted even when reading fails.
	 */
	private Set<Triplet<String, String, Boolean>> getPrintAreaName(DocVersion colladaDocVersion) throws IOException, WebCenterRemoteException, FileDoesNotExistException {
		String perspectiveName = "3DVIEWCOLLADA_CBOR";
		PerspectiveHelper helper = new PerspectiveHelper();
		RemoteFile zippedCollada = null;
		TempFile dataFile = null;

		String metaDataJsonStr = null;
		try {
			AppContext ctx = getWebCenterContext();
			zippedCollada = helper.getPerspectiveFile(ctx, null, colladaDocVersion, perspectiveName, null);
			dataFile = ColladaJsonZipUtils.unzipJSON(zippedCollada, "metadata.json");
			try (InputStream input = dataFile.openInputStream()) {
				metaDataJsonStr = IOUtils.toString(input, "UTF-8");
			}
		} finally {
			if (dataFile != null) {
				dataFile.delete();
			}
		}
		// The JSONObject constructor throws if the text is not a JSON object;
		// createGraphicPlaceholder maps that to UNKNOWN_ERROR.
		JSONObject metaDataJson = new JSONObject(metaDataJsonStr);
		// A HashSet gives no fixed iteration order, so the order numbers that generateGraphicDocs
		// assigns to new parts follow whatever order this set yields.
		Set<Triplet<String, String, Boolean>> printPartsName = new HashSet<Triplet<String, String, Boolean>>();
		if (metaDataJson.has(PRINTABLE_PARTS_METADATA)) {
			JSONObject printPartJson = metaDataJson.getJSONObject(PRINTABLE_PARTS_METADATA);
			for (String key : printPartJson.keySet()) {
				JSONObject pp = printPartJson.getJSONObject(key);
				boolean hasBackMaterial = false;
				// Example: FrontMaterial "m1" with BackMaterial "m2" gives true; equal values, an
				// empty value or a missing key gives false.
				if (pp.has(FRONT_MATERIAL) && pp.has(BACK_MATERIAL)) {
					String front = pp.getString(FRONT_MATERIAL);
					String back = pp.getString(BACK_MATERIAL);
					if (StringUtils.checkForValue(front) && StringUtils.checkForValue(back) && !front.equals(back)) {
						hasBackMaterial = true;
					}
				}
				// getString throws JSONException when UserVisibleName is absent, which ends this
				// input as UNKNOWN_ERROR.
				Triplet<String, String, Boolean> printPart = new Triplet<String, String, Boolean>(key, pp.getString(USER_VISIBLE_NAME), hasBackMaterial);
				printPartsName.add(printPart);
			}
		}
		return printPartsName;
	}

	/**
	 * Both names must be set. The project name may match several projects, and the first project
	 * in the returned order that holds a document with the template name supplies the version.
	 */
	private DocVersion fetchDocTemplateVersion(String tempDocumentName, String tempProjectName) throws Exception {
		if (!StringUtils.checkForValue(tempProjectName)) {
			sLogger.severe("Template project name is not configured.");
			throw new WFEngineNodeExecutionException("wferror.creategph.tempprojnotconf");
		}
		if (!StringUtils.checkForValue(tempDocumentName)) {
			sLogger.severe("Template document name is not configured");
			throw new WFEngineNodeExecutionException("wferror.creategph.tempdocnotconf");
		}

		String tempDocVersionID = null;
		// look for the template document in each project with the configured name
		List<String> tempProjectIDs = getProjectIDsForNames(tempProjectName);
		for (String tempProjectID : tempProjectIDs) {
			tempDocVersionID = getTemplateDocVersionID(tempProjectID, tempDocumentName);
			if (StringUtils.checkForValue(tempDocVersionID)) {
				break;
			}
		}
		if (!StringUtils.checkForValue(tempDocVersionID)) {
			sLogger.severe("Couldn't get document version id of the template document.");
			throw new WFEngineNodeExecutionException("wferror.creategph.doctempnotfound");
		}

		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
		DocVersion tempDocVersion = documentMgrTMBean.findDocVersionByIdLocal(tempDocVersionID);
		if (null == tempDocVersion) {
			sLogger.severe("Failed to load template document version.");
			throw new WFEngineNodeExecutionException("wferror.creategph.doctempnotfound");
		}
		return tempDocVersion;
	}

	// returns the version ID of the document with the given name in the project, or null
	private String getTemplateDocVersionID(String projectID, String documentName) throws Exception {
		String docVerID = null;
		ProjectDocMgrDB docDB = new ProjectDocMgrDB();
		ProjectDoc projdoc = new ProjectDoc();
		if (docDB.loadByProjectIdAndName(getWebCenterContext(), projectID, documentName, projdoc)) {
			docVerID = projdoc.getVersionID();
		}
		return docVerID;
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
		// resolve the document reference attribute parameter
		if (name.equals(sDocRefAttribute)) {
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
		} else {
			// Every parameter except the document reference attribute goes through the inherited
			// check.
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}

	/**
	 * Only the print side checkbox gets custom data: one keepLeftAligned element with text 1,
	 * created from the owner document of root.
	 */
	@Override
	public Map<String, Collection<Element>> getParameterCustomData(Element root) {
		Map<String, Collection<Element>> customData = new HashMap<>();

		Collection<Element> elements = new HashSet<Element>();
		Element keepLeftAligned = root.getOwnerDocument().createElement("keepLeftAligned");
		keepLeftAligned.setTextContent("1");
		elements.add(keepLeftAligned);
		customData.put(sPrintSideOption, elements);

		return customData;
	}
}
