/*
 * Turns each input document version of one fixed document type into preview report files, checks
 * them into a project folder and reports which inputs were skipped or failed. Execute runs
 * executeAsync directly and attaches its output to the task. executeAsync first builds an optional
 * index-to-language-code map from the task parameters. It then walks the input versions, putting
 * each problem input into one of four instance sets that become error entries after the loop.
 * getParameterKeys, getParameterTypes and getParameterClasses line up by position to describe the
 * task's parameters and defaults.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineNFTPreviewReport extends WFEngineContentAbstractTask implements IAsyncNodeTrait {
	private final static Logger sLogger = LogMgr.getLogger(WFEngineNFTPreviewReport.class);

	/**
	 * Parameter key for the target folder path; an empty or missing value falls back to "[root]".
	 */
	private final static String wfNFTFolder = "nft.folder";
	protected static String sLangMap = "nft.langmap";
	private final static String multiReport = "nft.ismultireport";
	private final static String sCustomLocaleMapping = "nft.bcustomlocalemapping";
	private final static String sDefaultLocaleMapping = "nft.adefaultlocalemapping";
	/**
	 * Radio parameter whose value is expected to be one of the two keys above, choosing the
	 * default or the custom language mapping.
	 */
	private final static String sDefaultOrCustomLocaleMapping = "nft.localemappingradio";
	
	// collections are re-created on every execution in executeAsync()
	protected Set<String> nonNFTFiles;
	/**
	 * Inputs whose download reported a missing preview template, a missing master language or an
	 * empty table; these count as having no preview rather than as failures.
	 */
	protected Set<String> noPreviewFiles;
	/**
	 * Inputs whose download returned any other error message, or that threw an exception other
	 * than WebCenterRemoteException.
	 */
	protected Set<String> failedToGenerateReportFiles;
	/**
	 * Inputs where a generated report's name already belongs to a document in another folder of
	 * the project; that report is not stored, but the input's other reports still are.
	 */
	protected Set<String> otherFolderReportFiles;

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		// asyncTrigger is never read in executeAsync, so passing null gives the same result as an
		// asynchronous run.
		WFExecutionOutput executionOutput = this.executeAsync(task, null);
		addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
	}

	@Override
	public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
		WFExecutionOutput executionOutput = new WFExecutionOutput();
		// The sets live on the instance, so resetting them here keeps outcomes of an earlier run
		// out of this run's error entries.
		nonNFTFiles = new HashSet<String>();
		noPreviewFiles = new HashSet<String>();
		failedToGenerateReportFiles = new HashSet<String>();
		otherFolderReportFiles = new HashSet<String>();
		// get Current Project ID
		String projectID = getCurrentProjectID();
		// get nft folder - it can be root folder
		String nftFolder = (String) getParameter(task, wfNFTFolder);
		// get if multilanguage file is required
		Boolean isMultiReport = Boolean.parseBoolean((String) this.getParameter(task, multiReport));
		// store new report here
		String folderID = null;

		if (!StringUtils.checkForValue(nftFolder)) {
			nftFolder = "[root]";
		}
		
		folderID = this.getUploadFolderId(nftFolder, getCurrentProjectID());

		String localeMapping = (String)getParameter(task, sDefaultOrCustomLocaleMapping);
		HashMap<Integer, String> langMap = new HashMap<Integer, String>();
		// Only the custom choice builds a map; any other value, null included, sets langMap to
		// null, and null is what gets passed to downloadTablePreviewLocal.
		if (sCustomLocaleMapping.equals(localeMapping)) {
			// Get locale mapping stored in WFEngineNFTPreviewReport
			Object langMapObj = this.getParameter(task, sLangMap);
			// If the parameter is missing or not a Map, parsing is skipped and the empty langMap
			// fails the check below.
			if (langMapObj != null && langMapObj instanceof Map<?, ?>) {

				TextContentLanguageSet allLanguages = getContentlanguagesTMBean().getAllLanguages();

				Map<String, String> parsedLangMap = (Map<String, String>) langMapObj;

				// separate locale for each excel file as multiple languages can be set to one index, 1 excel can be
				// generated initially
				// for each language
				int i = 1;
				// Keys must be numeric strings, or Integer.parseInt throws out of executeAsync. In
				// multi report mode numbering follows the map's iteration order. Example: if
				// {"1":"en|de","2":"fr"} is visited in that order and all names are found, en→1
				// and de→2 (i is then 3), and the next entry's numKey becomes 3, giving fr→3.
				for (Map.Entry<String, String> entry : parsedLangMap.entrySet()) {
					String value = entry.getValue();
					Integer numKey = Integer.parseInt(entry.getKey());
					// If multi report, values for custom excel report will be generated according to the order of
					// language
					if (isMultiReport) {
						numKey = i;
					}
					if (StringUtils.checkForValue(value)) {
						// The pipe is escaped because split takes a regular expression.
						String[] values = value.split("\\|");
						// Multiple value per index should throw workflow task node execution exception
						if (values.length > 1) {
							// for multi report
							if (isMultiReport) {
								// In a multi-value entry, names that findLanguage cannot resolve
								// are skipped without error. An unresolved single value fails the
								// task.
								for (String val : values) {
									TextContentLanguage lang = allLanguages.findLanguage(val);
									if (lang != null) {
										langMap.put(i, lang.getLanguageCode());
										i++;
									}
								}
							}
							else {
								// Not allowed in single report
								sLogger.log(Level.SEVERE, "Failed - ", "Language index contains multiple languages");
								throw new WFEngineNodeExecutionException("wferror.multiValuePerIndex");
							}
						}
						else {
							TextContentLanguage lang = allLanguages.findLanguage(value);
							if (lang != null) {
								// Single report example: {"1":"en","2":"fr"} maps 1→en and 2→fr
								// using the keys as given.
								langMap.put(numKey, lang.getLanguageCode());
								i++;
							}
							else {// Incorrect locale mapping should throw workflow task node execution
								// exception
								sLogger.log(Level.SEVERE, "Failed - ", "Incorrect locale mapping");
								throw new WFEngineNodeExecutionException("wferror.incorrectMapping");
							}
						}
					}
					else {
						// An empty value is tolerated in multi report mode or when it is the only
						// entry; in the latter case langMap stays empty and the check below fails
						// the task.
						if (!isMultiReport && parsedLangMap.size() > 1) {
							// Incorrect locale mapping should throw workflow task node execution exception
							sLogger.log(Level.SEVERE, "Failed - ", "Incorrect locale mapping");
							throw new WFEngineNodeExecutionException("wferror.incorrectMapping");
						}
					}
				}
			}
			if (langMap.isEmpty()) {
				// locale mapping is must for NFT report generation, task will be failed
				sLogger.log(Level.SEVERE, "Failed - ", "Incorrect locale mapping");
				throw new WFEngineNodeExecutionException("wferror.incorrectMapping");
			}
		}
		else {
			langMap = null;
		}
		
		// store generated Files
		WFEngineTokenData outdata = new WFEngineTokenData(iData, true);
		Vector<String> inputDocVersionIds = iData.getFiles();
		// An empty input list fails the whole task rather than producing empty output.
		if (inputDocVersionIds.isEmpty()) {
			sLogger.log(Level.SEVERE, "Failed - ", "No input Document(s)");
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}
		// Start with execution
		for (String inputDocVersionId : inputDocVersionIds) {
			DocVersion docVersion;
			List<TempFile> generatedReports = null;
			try {
				docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(inputDocVersionId);
				// Only one fixed document type ID is processed. A null docVersion would throw here
				// and be caught by the generic handler, landing the input in
				// failedToGenerateReportFiles.
				if (!docVersion.getDocTypeID().equals("00001_0000000019")) {
					nonNFTFiles.add(inputDocVersionId); // Won't be processed
					continue;
				}
				// Retrieve relevant data from the file
				ContentRequest contentRequest = new ContentRequest(inputDocVersionId);
				Content content = getContentMgrTMBean().getContentLocal("00001_0000000004", contentRequest);
				// Inputs without content, or whose content is not TableContent, are treated like
				// the wrong document type.
				if (content == null || !(content instanceof TableContent)) {
					nonNFTFiles.add(inputDocVersionId); // Won't be processed
					continue;
				}
				String reportName = "_report";
				// The left side holds the generated temp files and the right side an error
				// message; a non-null message is taken to mean no files.
				Pair<List<TempFile>, String> reports = getContentMgrTMBean().downloadTablePreviewLocal(
						inputDocVersionId, langMap, null, null, reportName, isMultiReport, null);
				// A failed input with an unrecognised message falls through to the end of the try
				// block. generatedReports is still null, so finally has nothing to delete.
				if (reports.getRight() != null) {
					if (reports.getRight().equals(ContentErrorTags.PREVIEW_TEMPLATE_NOT_FOUND.getDefaultMessage())
							|| reports.getRight().equals(
									ContentErrorTags.MASTER_LANGUAGE_NOT_FOUND.getDefaultMessage())
							|| reports.getRight().equals(
									ContentErrorTags.TABLE_CONTENT_NO_ELEMENTS.getDefaultMessage())) {
						noPreviewFiles.add(inputDocVersionId);
						continue;
					}
					failedToGenerateReportFiles.add(inputDocVersionId);
				}
				else {
					generatedReports = reports.getLeft();
					for (TempFile report : generatedReports) {
						String docName = report.getFileName();
						// If same file exists in same project and folder, a new version of it is checked in
						ProjectDocDB pddb = new ProjectDocDB();
						ProjectDoc projdoc = new ProjectDoc();
						AppContext ctx = getWebCenterContext();
						String docId = null;
						// Fills projdoc when a document with this name exists anywhere in the
						// project. Whether it may be overwritten is decided by folder next.
						boolean docNameExists = pddb.findProjectIdAndDocName(ctx, projectID, docName, projdoc,
								true);
						if ((docNameExists == true) && (projdoc.isLoaded())) {
							// A folder match makes the report a new version of the existing
							// document. A mismatch skips only this report via continue.
							if (projdoc.getFolderID().compareTo(folderID) != 0) {
								// Do not overwrite files from other folders
								otherFolderReportFiles.add(inputDocVersionId);
								continue;
							}
							docId = projdoc.getDocumentID();
						}

						// Check in file to WC
						String newDocVersionID = null;
						if (docId != null) {
							// Document already exists in folder, create a new version
							DocVersion oldDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(
									projdoc.getVersionID());
							String uploadComment = "Uploaded File Through Workflow - NFT Preview Report";
							BackendDocArchive docArchive = generateDocArchive(docName, docName,
									oldDocVersion.getDocTypeID(), report);
							newDocVersionID = checkInArchiveToProject(docArchive, docId, false, uploadComment,
									projectID, oldDocVersion);
						}
						else {
							// Add new document to project since did not exist in target folder
							BackendDocArchive docArchive = generateDocArchive(docName, docName,
									"00001_0000000004", report);
							newDocVersionID = addArchiveToProject(docArchive, projectID, folderID,
									"00001_0000000004", null);
						}

						// A null version ID from check-in leaves the report unrecorded, with no
						// error entry.
						if (newDocVersionID != null) {
							DocVersion newDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(
									newDocVersionID);
							docName = getDocumentMgrTMBean()
									.findByIdLocal(newDocVersion.getDocumentID()).getName();// Could
																							// have
																							// changed
																							// name
							outdata.addFile(newDocVersionID, docName);

							// View data is generated for each stored version right after it is
							// added to the output.
							generateDocViewData(newDocVersionID, newDocVersion.getDocTypeID());
						}
					}
				}
			} catch (WebCenterRemoteException ex) {
				// Remote exceptions become an error entry at once, with code 154 and the exception
				// message, apart from the four sets reported after the loop.
				Set<String> errorFiles = new HashSet<String>();
				errorFiles.add(inputDocVersionId);
				handleErrorFilesInTask(executionOutput, errorFiles, 154,
						ex.getMessage());
			}
			catch (Exception ex) {
				sLogger.log(Level.SEVERE, "Failed - ", ex);
				failedToGenerateReportFiles.add(inputDocVersionId);
			} finally {
				// Ensure temporal files are removed
				if (null != generatedReports) {
					for (TempFile temp : generatedReports) {
						if (null != temp && temp.exists()) {
							temp.delete();
						}
					}
				}
			}
		}

		// Returns errors
		handleErrorFilesInTask(executionOutput, failedToGenerateReportFiles,
				150, "wferror.nft.failedReport");
		handleErrorFilesInTask(executionOutput, nonNFTFiles, 151,
				"wferror.nft.notNFT");
		handleErrorFilesInTask(executionOutput, noPreviewFiles, 152,
				"wferror.nft.noPreview");
		handleErrorFilesInTask(executionOutput, otherFolderReportFiles,
				153, "wferror.nft.otherFolderReport");

		// Handle generated reports
		if (!outdata.getFiles().isEmpty()) {
			executionOutput.addOutputData("wfoutput.ok", outdata);
		}
		return executionOutput;
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_tablecontent_preview_node";
	}

	@Override
	public String getType() {
		return "nftpreviewreport";
	}

	@Override
	public Object[] getParameterClasses() {
		// The radio options map the default key to no sub-parameters and the custom key to one
		// map-type sub-parameter stored under sLangMap.
		Hashtable<String, WFEngineParameterWrapper[]> defaultOrCustomLocaleMapping = new Hashtable<String, WFEngineParameterWrapper[]>();
		WFEngineParameterWrapper customLocaleMapping = new WFEngineParameterWrapper(sLangMap,
				"MultiTablePreviewLanguageMap", "");
		defaultOrCustomLocaleMapping.put(sDefaultLocaleMapping, new WFEngineParameterWrapper[]{});
		defaultOrCustomLocaleMapping.put(sCustomLocaleMapping, new WFEngineParameterWrapper[]{customLocaleMapping});

		// Defaults line up with getParameterKeys by index: folder "[root]", multi report false,
		// and the radio options with the default mapping preselected.
		return new Object[]{"[root]", Boolean.FALSE, new Pair(defaultOrCustomLocaleMapping, sDefaultLocaleMapping)};
	}

	@Override
	public String[] getParameterKeys() {
		return new String[]{wfNFTFolder, multiReport, sDefaultOrCustomLocaleMapping};
	}

	@Override
	public String[] getParameterTypes() {
		// Types line up by index with getParameterKeys and getParameterClasses, so the three
		// arrays must change together.
		return new String[]{"String", "Boolean", "radio"};
	}

	@Override
	public String getIcon() {
		return "/workflow/images/Create-NFT-Report.png";
	}

	@Override
	public boolean isTransparent() {
		return false;
	}
}
