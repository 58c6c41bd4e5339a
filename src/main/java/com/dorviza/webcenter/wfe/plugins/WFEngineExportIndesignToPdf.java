/*
 * Sends the single input InDesign document version to InDesign for PDF export, optionally applying
 * structured content first, and uploads the returned PDF into a configured project folder. Execute
 * registers a unique trigger and starts the request, and handleBootTrigger restarts it with the
 * task's first active trigger. The result comes back through handleTrigger, which names the PDF,
 * stores it as a new document or a new version, routes the token to ok or error, cleans the shared
 * folder and consumes the token. Both paths call initializeParameters first, because they share
 * the targetProjectID and targetFolderID fields.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.StructuredContentTM;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.dorviza.webcenter.wfe.WFEngineMgrDB;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomBootNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class WFEngineExportIndesignToPdf extends WFEngineStructuredContentAbstractTask implements ICustomBootNodeTrait, IAsyncNodeTrait {

	/**
	 * Parameter keys under which the node's settings are stored and read back with getParameter or
	 * getRawParameter.
	 */
	private static final String sTargetProject = "exportIndesignToPdf.targetProject";
	private static final String sTargetFolder = "exportIndesignToPdf.targetDFolder";
	private static final String sTargetDocName = "exportIndesignToPdf.targetDocName";

	private static final String sPDFPresetSettings = "exportIndesignToPdf.PDFPresetSetting";
	private static final String sNewVersionIfExists = "chili.newVersion";
	
	private static final String sApplyContent = "exportIndesignToPdf.applyContent";
	private static final String sApplyRule = "exportIndesignToPdf.applyRule";

	private static final String sIndcIncludeEmptyElement = "exportIndesignToPdf.includeemptyelements";
	private static final String sIndcTargetLanguageMap = "indc.targetlanguages";

	public static final String PDF_FILE_EXTENSION = ".pdf";

	/**
	 * Set by initializeParameters from the task's parameters. Every path that uses these fields
	 * calls it first, so they never carry values over from an earlier task.
	 */
	private String targetProjectID = null;
	private String targetFolderID = null;

	@Override
	public String getType() {
		return "exportIndesignToPdf";
	}

	@Override
	public String getIcon() {
		return "./workflow/images/AutomaticTask-InDesign-to-PDF.png";
		}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_Export_InDesigntoPDF";
	}

	@Override
	public String[] getParameterKeys() {
		// Entries line up by index with getParameterClasses and getParameterTypes (eight each), so
		// a key added or moved here must be added or moved at the same position in both.
		return new String[] { WFEngineExportIndesignToPdf.sTargetProject, WFEngineExportIndesignToPdf.sTargetFolder,
				WFEngineExportIndesignToPdf.sTargetDocName, WFEngineExportIndesignToPdf.sPDFPresetSettings,
				"scAbstractTaskInDesign.debugFolder",
				"scAbstractTaskInDesign.debugAlwaysOn",
				WFEngineExportIndesignToPdf.sNewVersionIfExists, WFEngineExportIndesignToPdf.sApplyContent };
	}

	@Override
	public Object[] getParameterClasses() {

		// Parameters shown when apply content is enabled
		Hashtable<String, WFEngineParameterWrapper[]> applyContent = new Hashtable<>();

		// Defaults for the dependent parameters: empty elements included, rule not applied, and
		// the language map parameter.
		WFEngineParameterWrapper indcIncludeEmptyElement = new WFEngineParameterWrapper(
				WFEngineExportIndesignToPdf.sIndcIncludeEmptyElement, "Boolean", Boolean.TRUE);

		WFEngineParameterWrapper indcApplyRule = new WFEngineParameterWrapper(
				WFEngineExportIndesignToPdf.sApplyRule, "Boolean", Boolean.FALSE);

		WFEngineParameterWrapper indcTargetLanguageMap = new WFEngineParameterWrapper(
				WFEngineExportIndesignToPdf.sIndcTargetLanguageMap, "MultiTextContentLanguageMap", Boolean.TRUE);

		applyContent.put("visible", new WFEngineParameterWrapper[] { indcIncludeEmptyElement, indcApplyRule, indcTargetLanguageMap });

		// Defaults in key order: "<projname/>" for the project, "[root]" for the folder, empty
		// strings for name, preset and debug folder, then false for debug, new version and apply
		// content. The Pair attaches the dependent parameters to the apply content entry.
		return new Object[] { "<projname/>", "[root]", "", "", "", Boolean.FALSE,
				Boolean.FALSE,
				new Pair<>(applyContent, false) };
	}

	@Override
	public String[] getParameterTypes() {
		return new String[] { "String", "String", "String", "String", "String", "Boolean", "Boolean", "Boolean" };
	}

	@Override
	public Map<String, Collection<Element>> getParameterCustomData(Element root) {
		Map<String, Collection<Element>> customData = new HashMap<>();

		// Each of five keys gets its own single-element set holding a "keepLeftAligned" element
		// with text "1". The elements are created from the owner document of root so they belong
		// to the same DOM.
		Element alwaysWriteDebug = root.getOwnerDocument().createElement("keepLeftAligned");
		alwaysWriteDebug.setTextContent("1");
		Collection<Element> alwaysWriteDebugElements = new HashSet<>();
		alwaysWriteDebugElements.add(alwaysWriteDebug);
		customData.put("scAbstractTaskInDesign.debugAlwaysOn", alwaysWriteDebugElements);

		Element newVersion = root.getOwnerDocument().createElement("keepLeftAligned");
		newVersion.setTextContent("1");
		Collection<Element> newVersionElements = new HashSet<>();
		newVersionElements.add(newVersion);
		customData.put(WFEngineExportIndesignToPdf.sNewVersionIfExists, newVersionElements);
		
		Element applyContent = root.getOwnerDocument().createElement("keepLeftAligned");
		applyContent.setTextContent("1");
		Collection<Element> applyContentElements = new HashSet<>();
		applyContentElements.add(applyContent);
		customData.put(WFEngineExportIndesignToPdf.sApplyContent, applyContentElements);
		
		Element applyRule = root.getOwnerDocument().createElement("keepLeftAligned");
		applyRule.setTextContent("1");
		Collection<Element> applyRuleElements = new HashSet<>();
		applyRuleElements.add(applyRule);
		customData.put(WFEngineExportIndesignToPdf.sApplyRule, applyRuleElements);
		
		Element includeEmptyContent = root.getOwnerDocument().createElement("keepLeftAligned");
		includeEmptyContent.setTextContent("1");
		Collection<Element> includeEmptyContentElements = new HashSet<>();
		includeEmptyContentElements.add(includeEmptyContent);
		customData.put(WFEngineExportIndesignToPdf.sIndcIncludeEmptyElement, includeEmptyContentElements);

		return customData;
	}

	/**
	 * Execute the InDesign Export to PDF
	 * 
	 * @param task
	 *            - WF_TTaskExecution
	 */
	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		// The trigger is registered before the export starts, and the same ID is passed to the
		// InDesign request.
		String trigger = getUniqueTriggerID(task);
		addTrigger(trigger, task);
		exportInDesignToPDF(task, trigger);
	}

	/**
	 * Initialize the target project and folder IDs
	 * @param task
	 * @throws Exception
	 */
	private void initializeParameters(WF_TTaskExecution task) throws Exception {

		String targetProject = (String) getParameter(task, sTargetProject);
		// The project is looked up by name. An unknown name fails the node with
		// "wferror.projectnotfound" before any folder lookup.
		Project project = getProjectTMBean().findByNameLocal(targetProject);
		if (project == null) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		}
		targetProjectID = project.getObjectID();

		String targetFolder = (String) getParameter(task, sTargetFolder);
		// The folder parameter is resolved inside the target project, so the same folder path can
		// give different IDs in different projects.
		targetFolderID = getUploadFolderId( targetFolder, targetProjectID );
	}

	/**
	 * Export InDesign file to PDF
	 *
	 * @param task
	 * @param trigger
	 * @throws Exception
	 */
	private void exportInDesignToPDF(WF_TTaskExecution task, String trigger) throws Exception {

		initializeParameters(task);

		List<String> files = iData.getFiles();
		// Exactly one input document is accepted. Zero and two or more fail with different error
		// keys.
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		} else if (files.size() > 1) {
			throw new WFEngineNodeExecutionException("wferror.morePOA");
		}

		String docVersionID = files.get(0);

		String pdfPresetSettings = (String) getParameter(task, sPDFPresetSettings);

		boolean applyContent = false;
		boolean applyRule = false;
		
		Object applyContentObj = getParameter(task, sApplyContent);
		if (applyContentObj != null) {
			// The flags are stored as strings, and parseBoolean gives true only for "true" in any
			// case. For example, "1" or "yes" both give false.
			applyContent = Boolean.parseBoolean((String) applyContentObj);
			if (applyContent) {
				// The rule flag is only read when apply content is on. Otherwise it stays false
				// whatever is stored.
				Object applyRuleObj = getParameter(task, sApplyRule);
				if (applyRuleObj != null) {
					applyRule = Boolean.parseBoolean((String) applyRuleObj);
				}
			}
			
		}
		
		// Defaults to true when the parameter is absent. It is read even when apply content is
		// off.
		Boolean includeEmptyElement = true;
		Object includeEmptyElementObj = getParameter(task, sIndcIncludeEmptyElement);
		if (includeEmptyElementObj != null) {
			includeEmptyElement = Boolean.parseBoolean((String)includeEmptyElementObj);
		}

		MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = null;
		Object langMapObj = getParameter(task, sIndcTargetLanguageMap);
		Map<String, String> tempLanguageMap = new HashMap<>();
		// Any value that is not a Map, including null, leaves the empty map, so a language code
		// map is always built.
		if (langMapObj instanceof Map) {
			tempLanguageMap = (Map<String, String>) langMapObj;
		}
		langCodeMap = getStructuredContentTMBean().getLanguageCodeMap(tempLanguageMap);
	
	// Apply content "true" selects APPLY_CONTENT_EXPORT_PDF. A missing or false value selects
	// plain EXPORT_PDF.
	StructuredContentTM.InDesignOperation operation = applyContent ? StructuredContentTM.InDesignOperation.APPLY_CONTENT_EXPORT_PDF : StructuredContentTM.InDesignOperation.EXPORT_PDF;
		inDesignTemplateServiceImpl(getWebCenterContext(), docVersionID, langCodeMap, includeEmptyElement, operation, pdfPresetSettings,
				trigger, alwaysWriteDebugInfo(task), applyRule);
	}

	@Override
	public void handleTrigger(WF_TTaskExecution task, String trigger, Object triggerData) throws Exception {
		// Set only on paths where a result arrived and must be removed. When the result file is
		// missing, the flag stays false, so the finally block does not clean up.
		boolean cleanupSharedFolder = false;
		StructuredContentTMBean.InDesignUpdateResult response = null;
		try {
			if (triggerData instanceof StructuredContentTMBean.InDesignUpdateResult) {

				response = (StructuredContentTMBean.InDesignUpdateResult) triggerData;
				handleInDesignScriptDebug(task, response);

				// When the script reports an error, the node fails with that message. The shared folder is
				// still cleaned and the token is consumed in the finally block.
				if (StringUtils.checkForValue(response.getErrorMessage())) {
					cleanupSharedFolder = true;
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, response.getErrorMessage());
				} else {

					TempFile pdfOutput = response.getResultFile();

					if (!pdfOutput.exists()) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not find output file in expected location");
					}

					// Re-resolves project and folder from the task, because the result is handled
					// in a separate call from the one that started the export.
					initializeParameters(task);

					// Begin File upload

					String docVersionID = iData.getFiles().get(0);
					DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID);

					// The raw value is taken because smart names in it are resolved on the next
					// line against the input file name and version.
					String pdfName = getRawParameter(task, sTargetDocName);
					String fileName = iData.getFileNames().get(0);

					String docName = pdfName;
					docName = resolveFileSmartNamesAndOtherSmartnames(docName, fileName, docVersionID);

					// If the resolved name is empty, the input document's name is used, passed
					// through getFileShortName and ending in ".pdf". The endsWith check is
					// case-sensitive: "Report" becomes "Report.pdf", "Report.pdf" is kept, and
					// "Report.PDF" becomes "Report.PDF.pdf".
					if (!StringUtils.checkForValue(docName)) {
						// if there is no target document name specified, take the PDF name of the input
						// file
						docName = getDocumentMgrTMBean().findByIdLocal(docVersion.getDocumentID()).getName();
						docName = FileUtils.getFileShortName(docName) + PDF_FILE_EXTENSION;
					} else if (!docName.endsWith(PDF_FILE_EXTENSION)) {
						// if it does't end with .pdf then add it
						docName = docName + PDF_FILE_EXTENSION;
					}

					WFEngineTokenData outData = new WFEngineTokenData(iData, Boolean.TRUE);

					// find an existing doc with the same name
					ProjectDocDB pddb = new ProjectDocDB();
					ProjectDoc projdoc = new ProjectDoc();
					AppContext ctx = getWebCenterContext();
					String docId = null;

					// Searches the whole target project by name, not just the target folder. A
					// match in another folder fails the node instead of creating a second document
					// with that name.
					boolean docNameExists = pddb.findProjectIdAndDocName(ctx, targetProjectID, docName, projdoc, true);
					if (docNameExists && projdoc.isLoaded()) {
						// if the targetFolder is not the same as where the existing doc is, then error out.
						if (projdoc.getFolderID().compareTo(targetFolderID) != 0) {
							throw new DocAlreadyExistsInProjectException(
									"A document with this name already exists in the project, but in a different folder.");
						}
						docId = projdoc.getDocumentID();
					}

					String newDocVersionID = null;

					// A missing parameter parses as false, so an existing document is then left
					// untouched.
					boolean createNewVersion = Boolean.parseBoolean((String)getParameter(task, sNewVersionIfExists));
					if (docId != null) {
						if ( createNewVersion ) {
							DocVersion targetVersion = new DocVersion();
							// The new version is uploaded on top of the latest version of the
							// existing document.
							new DocumentDB().loadLatestVersion(ctx, docId, targetVersion);
							DocVersion newDocVersion = uploadVersion(docName, pdfOutput, targetVersion );
							newDocVersionID = newDocVersion.getObjectID();
						} else {
							// reference the existing doc
							newDocVersionID = null;
						}
					} else { // doc doesn't exist
						// No same-named document exists, so a new document is created in the
						// target folder.
						DocVersion newDoc = uploadDoc(docName, pdfOutput, targetFolderID, null, null);
						newDocVersionID = newDoc.getObjectID();
					}

					// A null ID means a same-named document exists and new versions are off.
					// Nothing is uploaded, the token takes the error route with the input
					// document, and the shared folder is cleaned.
					if (newDocVersionID != null) {
						// The token takes the name read back from the stored document rather than
						// the computed docName.
						DocVersion newDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(newDocVersionID);
						docName = getDocumentMgrTMBean().findByIdLocal(newDocVersion.getDocumentID()).getName();

						outData.addFile(newDocVersionID, docName);
						task.addOutData("wfoutput.ok", outData);
					} else {
						// Error code 100 goes with the input document, so the next node receives
						// the original file on the error route.
						outData.addError(100, "Failed to upload PDF");

						outData.addFile(docVersionID, docName);
						task.addOutData("wfoutput.error", outData);
					}
					cleanupSharedFolder = true;
				}
			} else if (triggerData instanceof InDesignError) {
				InDesignError error = (InDesignError) triggerData;
				throw new WebCenterRemoteException(error.tag(), error.message());
			} else {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to generate the PDF");
			}
		} finally {
			if (cleanupSharedFolder) {
			cleanupSharedFolder( response );
			}

			// The token is consumed in every case, including when an exception above fails the
			// node.
			task.getWFToken().setConsumed();
		}
	}

	/**
	 * Component is activated by retrigger
	 */
	@Override
	public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
		// Assumes the task has at least one active trigger. Its first one is reused so the
		// restarted request keeps the same ID.
		exportInDesignToPDF(task, task.getActTriggers()[0]);
	}

	@Override
	public List<String> loadWFsToReconsider(AppContext ctx) throws Exception {
		// Returns the third element of each asynchronous operation recorded for this node type.
		return new WFEngineMgrDB().getAsyncOperationToReconsider(ctx, getType()).stream().map(Triplet::getC).toList();
	}

	@Override
	public int getDefaultMaxConcurrentExecutions() {
		return 1; // Limit the default number of concurrent InDesign tasks to 1.
	}
}
