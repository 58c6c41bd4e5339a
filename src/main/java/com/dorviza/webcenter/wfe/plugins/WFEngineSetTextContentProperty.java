/*
 * Updates text content documents in a workflow task. For each input content file, it loads the
 * text content, applies the configured edits and uploads a new document version when anything
 * changed. There are up to four kinds of edit: content-level settings, role/language permissions,
 * per-language element values and per-language approval states. Execute reads and validates every
 * tab parameter before any document is touched, throwing node-configuration errors on bad input.
 * processTextContentDocuments keeps one ContentUpdateResult per file and stops editing that file
 * at its first failure. decideErrorAndSuccessPinFiles then routes files to numbered error outputs
 * or the ok output, and value edits spread to elements that inherit from the edited language.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentElementUpdateObj;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.ContentUpdateError;
import com.dorviza.webcenter.textcontent.ContentUpdateResult;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.NamingException;

import org.w3c.dom.Node;

public class WFEngineSetTextContentProperty extends WFEngineContentAbstractTask {

	/**
	 * Menu keys for the four configuration tabs; getMenus, getParameterKeys, getParameterClasses
	 * and getParameterTypes all switch on these same constants.
	 */
	private static final String TABTEXTCONTENT = "settcfield.tab.textcontent";
	private static final String TABROLEMAPPING = "settcfield.tab.rolemapping";
	private static final String TABLANGUAGES = "settcfield.tab.languages";
	private static final String TABAPPROVAL = "settcfield.tab.approval";
	/**
	 * Parameter names read from the task in Execute; the trailing comments give the tab each one
	 * belongs to.
	 */
	private static String sSetTCMultiRow = "settcfield.fieldmultirow"; // text
																		// content
																		// settings
																		// tab
	private static String sSetPermission = "settcfield.setpermission"; // role
																		// mapping
																		// tab
	private static String sSetTCRoleMultiRow = "settcfield.rolemultirow"; // role
																			// mapping
																			// tab
	private static String sSetTCLangStatusMultiRow = "settcfield.langstatusmultirow"; // approval
																						// tab
	private static String sSetTCValuesMultiRow = "settcfield.valuesmultirow"; // languages
																				// tab
	protected TextContentLanguageSet textContentLanguageSet;
	/**
	 * Every group known to the server, filled by initializeRequiredFields and scanned by
	 * validateRoleNames to check role names typed in the permission rows.
	 */
	protected Vector<Group> allRoles;
	/**
	 * Filled lazily by addTextElement and inheritElementValue and always refetched by
	 * createLangElement, so it may still be null before the first element is created.
	 */
	protected TextContentMgrTMBean tcMgrTMBean;

	/**
	 * Runs the whole task: parse and validate every tab, fail the node if nothing at all is
	 * configured, process each WCC file, then publish outputs. Configuration errors thrown here
	 * stop the task before any document is changed.
	 */
	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {

		// Text Content task init steps
		Pair<Set<String>, Set<String>> wccFilesPair = validateInputWCCFiles();
		// Must come before the parse calls below, because validateLanguageValues reads
		// textContentLanguageSet and validateRoleNames reads allRoles.
		initializeRequiredFields();

		// Only the left set is processed; the right set is handed to decideErrorAndSuccessPinFiles
		// as the non-WCC files for error output 99.
		Set<String> wccFiles = wccFilesPair.getLeft();
		/********* Retrieve data from settings tab [START]********/

		Object tcObj = getParameter(task, sSetTCMultiRow);
		// Starts as an empty map so the emptiness test below still works when the settings tab
		// holds nothing or a non-map value.
		Map<String, String> tcFieldMap = new LinkedHashMap<String, String>();
		if (null != tcObj && tcObj instanceof Map) {
			tcFieldMap = (Map<String, String>) tcObj;
			validateSettingsParam(tcFieldMap);
		}

		// parseBoolean yields false for a null or non-"true" value, so permissions are only
		// touched when the checkbox is set. permList stays null otherwise, which is how
		// processTextContentDocuments tells "not configured" from "configured with no rows"; a
		// ticked box with no rows replaces the permissions with an empty list.
		boolean isPermUpdate = Boolean.parseBoolean((String) getParameter(task, sSetPermission));
		List<TextContentPermission> permList = null;
		if (isPermUpdate) {
			Object permParam = getParameter(task, sSetTCRoleMultiRow);
			permList = parsePermissionParam(permParam);
		}

		Object valueMapObj = getParameter(task, sSetTCValuesMultiRow);
		List<ContentElementUpdateObj> valueList = parseValuesTabParam(valueMapObj);

		Object langStatusMapObj = getParameter(task, sSetTCLangStatusMultiRow);
		List<ContentElementUpdateObj> approvalList = parseApprovalTabParam(langStatusMapObj);
		// The node is rejected only when all four tabs are empty; any single configured tab is
		// enough to run.
		if (tcFieldMap.isEmpty() && permList == null && valueList.isEmpty() && approvalList.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
		}
		/********* Retrieve data from settings tab [END] ********/

		Set<ContentUpdateResult> updateResults = processTextContentDocuments(wccFiles, tcFieldMap, permList, valueList,
				approvalList);

		decideErrorAndSuccessPinFiles(task, wccFilesPair.getRight(), updateResults);
		// The token is consumed on every path that reaches here, even when all files went to error
		// outputs.
		task.getWFToken().setConsumed(); // task always has result
	}

	/**
	 * Loads every content language (not just one project's) and every group; both are needed by
	 * the parameter validators that Execute runs next.
	 */
	protected void initializeRequiredFields() throws Exception {
		textContentLanguageSet = getContentlanguagesTMBean().getAllLanguages();
		GroupMgrDB groupMgrDB = new GroupMgrDB();
		allRoles = new Vector<Group>();
		groupMgrDB.loadList(getWebCenterContext(), allRoles, null, true);
	}

	/**
	 * Sorts failed results into one set per ContentUpdateError and sends each set to its own
	 * numbered error output with a message key; successful results go to "wfoutput.ok". A success
	 * that produced no upload (nothing changed) keeps its original version ID on the ok output.
	 */
	protected void decideErrorAndSuccessPinFiles(WF_TTaskExecution task, Set<String> nonWCCFiles,
			Set<ContentUpdateResult> updateResults) {
		Set<ContentUpdateResult> successfullUpdates = new HashSet<ContentUpdateResult>();
		Set<String> nonTextContentErrorFiles = new HashSet<String>();
		Set<String> nonTableContentErrorFiles = new HashSet<String>();
		Set<String> removeMasterErrorFiles = new HashSet<String>();
		Set<String> transStatusErrorFiles = new HashSet<String>();
		Set<String> elementStatusErrorFiles = new HashSet<String>();
		Set<String> docNotLatestErrorFiles = new HashSet<String>();
		// Two similarly named sets: invariantErrorFiles collects INVARIANT_CONTENT (output 104,
		// adding a non-master language to invariant content) and invariantError collects
		// CONTENT_INVARIANT_ERROR (output 108, a failure while changing the invariant setting).
		Set<String> invariantError = new HashSet<String>();
		Set<String> invariantErrorFiles = new HashSet<String>();
		Set<String> noMasterLangErrorFiles = new HashSet<String>();
		Set<String> inheritContentSettingsErrorFiles = new HashSet<String>();

		Set<String> inheritContentErrorFiles = new HashSet<String>();

		for (ContentUpdateResult contentUpdateResult : updateResults) {
			if (contentUpdateResult.isFailure()) {
				ContentUpdateError error = contentUpdateResult.getErrorType();
				switch (error) {
				case NON_TEXTCONTENT_FILE:
					nonTextContentErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case NON_TABLECONTENT_FILE:
					nonTableContentErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case CANNOT_UPDATE_TRANSLATION_STATUS:
					transStatusErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case CANNOT_REMOVE_MASTER:
					removeMasterErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case INVARIANT_CONTENT:
					invariantErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case NO_PROJECT_MASTER_LANG:
					noMasterLangErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case CANNOT_UPDATE_UNRESOLVED_ELEMENT:
					elementStatusErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case NOT_LATEST_VERSION:
					docNotLatestErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case CONTENT_INVARIANT_ERROR:
					invariantError.add(contentUpdateResult.getDocVersionID());
					break;
				case CANNOT_INHERIT_CONTENT:
					inheritContentErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				case INVALID_INHERIT_CONTENT_FRM_SETTINGS:
					inheritContentSettingsErrorFiles.add(contentUpdateResult.getDocVersionID());
					break;
				// A failure type without a case here is only logged, so that file reaches neither
				// an error output nor the ok output.
				default:
					sLogger.log(Level.WARNING,
							"Unknown error type for document version ID=" + contentUpdateResult.getDocVersionID());
				}
			} else {
				successfullUpdates.add(contentUpdateResult);
			}
		}
		// Non-WCC files rejected before processing share this routine with the content errors,
		// under code 99.
		handleErrorFilesInTask(task, nonWCCFiles, 99, "wferror.noInputWCCDocuments");
		handleErrorFilesInTask(task, nonTextContentErrorFiles, 100, "wferror.noInputTextDocuments");
		handleErrorFilesInTask(task, nonTableContentErrorFiles, 101, "wferror.noInputTableDocuments");
		handleErrorFilesInTask(task, removeMasterErrorFiles, 102, "wferror.cannotDeleteMastertext");
		handleErrorFilesInTask(task, transStatusErrorFiles, 103, "wferror.cannotUpdateTranslationStatus");
		handleErrorFilesInTask(task, invariantErrorFiles, 104, "wferror.addTranslationNotAllowedForInvariant");
		handleErrorFilesInTask(task, noMasterLangErrorFiles, 105, "wferror.masterNotAvailable");
		handleErrorFilesInTask(task, elementStatusErrorFiles, 106, "wferror.cannotUpdateUnresolvedElementStatus");
		handleErrorFilesInTask(task, docNotLatestErrorFiles, 107, "wferror.docNotLatest");
		handleErrorFilesInTask(task, invariantError, 108, "wferror.invariantdocmultiplelanguage");
		handleErrorFilesInTask(task, inheritContentErrorFiles, 109, "wferror.inheritFailed");
		handleErrorFilesInTask(task, inheritContentSettingsErrorFiles, 110,
				"wferror.invalidinheritcontentfromlanguage");

		// The ok output is added only when at least one file succeeded.
		if (!successfullUpdates.isEmpty()) {
			WFEngineTokenData successData = new WFEngineTokenData(iData, true);
			for (ContentUpdateResult resultObj : successfullUpdates) {
				String fileID = resultObj.getDocVersionID();
				// A new version ID exists only when an upload happened; the file name is still
				// looked up by the original ID, because that is the key the incoming token data
				// was built with.
				String newDocVerID = (resultObj.getNewDocVersionID() != null) ? resultObj.getNewDocVersionID()
						: fileID;
				successData.addFile(newDocVerID, iData.getFileName(fileID));
			}
			task.addOutData("wfoutput.ok", successData);
		}
	}

	/**
	 * Processes each file independently and returns one result per file. Checks run in a fixed
	 * order: latest version, text content type, settings, permissions, element values, approval
	 * states. The first failing step records its error and skips the rest, including the upload,
	 * so in-memory edits made by earlier steps on that file are never saved.
	 */
	private Set<ContentUpdateResult> processTextContentDocuments(Set<String> files, Map<String, String> tcFieldMap,
			List<TextContentPermission> permList, List<ContentElementUpdateObj> valueList,
			List<ContentElementUpdateObj> approvalList) throws Exception {
		sLogger.log(Level.INFO, "Update text content fields started...");
		Set<ContentUpdateResult> updateResults = new HashSet<ContentUpdateResult>();
		ContentMgrTMBean contentMgrTMBean = getContentMgrTMBean();
		ContentLanguagesTMBean contentLanguagesTMBean = getContentlanguagesTMBean();

		for (String fileID : files) {
			ContentUpdateResult updateResultObj = new ContentUpdateResult();
			updateResultObj.setDocVersionID(fileID);
			// The result is added before any check, so every input file ends up with exactly one
			// result whatever happens below.
			updateResults.add(updateResultObj);

			// Only the latest version of a document may be edited; older versions fail with
			// NOT_LATEST_VERSION (output 107).
			if (!getDocumentMgrTMBean().isDocVersionIDLatestLocal(fileID)) {
				updateResultObj.setFailure(true);
				updateResultObj.setErrorType(ContentUpdateError.NOT_LATEST_VERSION);
				continue;
			}

			ContentRequest contentRequest = new ContentRequest(fileID, getDocumentProject(fileID));
			// Loads the content under a fixed system identifier rather than the workflow user.
			Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);

			// Covers table content and any other content kind, as well as a null result, since
			// instanceof is false for null.
			if (!(content instanceof TextContent)) {
				updateResultObj.setFailure(true);
				updateResultObj.setErrorType(ContentUpdateError.NON_TEXTCONTENT_FILE);
				continue;
			}

			TextContent textContent = (TextContent) content;
			textContent.setDocVersionId(fileID); // keep the old document version
													// ID

			TextContentLanguageSet textContentLangSet = contentLanguagesTMBean
					.getProjectLanguages(textContent.getProjectId());
			// The project's master languages decide whether an element created by an add or
			// inherit action becomes a master element.
			List<TextContentLanguage> masterLangList = textContentLangSet.getMasterLanguages();

			// Captured before any edit so that, after upload, smart references the edits dropped
			// can be cleared from the new version's attribute categories.
			Set<SmartName> smartReferenceBeforeSave = textContent.getSmartReferences();
			// Each successful section appends its name, so the version comment lists exactly what
			// changed, e.g. "... Property. Permission, Approval Status, ".
			String uploadComment = "Updated Text Content Document Through Workflow - Set Text Content Property. ";

			// Update content settings
			if (tcFieldMap.size() > 0) {
				sLogger.log(Level.INFO, "Update text content fields for document version ID=" + fileID);
				// Uses the project language set, so an inherit-from language that passed the
				// global check in validateSettingsParam can still fail here if the project lacks
				// it.
				updateContentSettings(textContent, tcFieldMap, updateResultObj, textContentLangSet);
				if (updateResultObj.isFailure()) {
					sLogger.log(Level.WARNING, "Updating metadata values FAILED for document version ID=" + fileID);
					continue;
				}
				uploadComment += "Text Content Fields, ";
			}

			// Update TextContent Permissions
			if (permList != null) {
				sLogger.log(Level.INFO, "Update text content permission for document version ID=" + fileID);
				// The same parsed permission list replaces the permissions of every file; a
				// "[LANGUAGE]" placeholder from parsePermissionParam is passed through unchanged.
				textContent.setPermission(permList);
				updateResultObj.setUpdated(true);
				uploadComment += "Permission, ";
			}

			// Update Text Element Values
			if (!valueList.isEmpty()) {
				sLogger.log(Level.INFO, "Add / Remove / Update element values for document version ID=" + fileID);
				addRemoveUpdateElementValues(textContent, valueList, updateResultObj, masterLangList);
				if (updateResultObj.isFailure()) {
					sLogger.log(Level.WARNING,
							"Add / Remove / Update element values FAILED for document version ID=" + fileID);
					continue;
				}
				uploadComment += "Add / Remove / Update element values, ";
			}
			// Update Text Element Approval Status
			if (approvalList.size() > 0) {
				sLogger.log(Level.INFO, "Update element approval status for document version ID=" + fileID);
				updateApprovalStatus(textContent, approvalList, updateResultObj);
				if (updateResultObj.isFailure()) {
					sLogger.log(Level.WARNING,
							"Update element approval status FAILED for document version ID=" + fileID);
					continue;
				}
				uploadComment += "Approval Status, ";
			}

			// A file passes with no upload when every step ran but none set the updated flag, e.g.
			// a value row whose condition was not met.
			if (!updateResultObj.isFailure()) {
				if (updateResultObj.isUpdated()) {
					textContent.updateDocumentState();
					textContent.setUpdated(new Date());
					ContentWrapper tcWrapper = new ContentWrapper(textContent);
					ByteArrayOutputStream baos = tcWrapper.marshallContentObj();
					// raiseRevision is set only when a master element changed and
					// isRaiseRevisionForPCM is on; the extension and a fixed identifier string are
					// passed through to the upload helper.
					String newDocVerID = uploadNewDocumentVersion(baos, fileID, updateResultObj.isRaiseRevision(),
							uploadComment, textContent.getProjectId(), ".wcc", "00001_0000000019");
					updateResultObj.setNewDocVersionID(newDocVerID);

					// The thumbnail is rebuilt only when the element type setting changed, the
					// only step that sets this flag.
					if (updateResultObj.isThumbnailupdate()) {
						recreatThumbnail(fileID, textContent.getProjectId(), newDocVerID);
					}
					if (!smartReferenceBeforeSave.isEmpty()) {
						contentMgrTMBean.removeDeadSmartReferencesFromAttributeCategoryLocal(newDocVerID,
								smartReferenceBeforeSave, textContent);
					}
				}
			}
		}
		return updateResults;
	}

	/**
	 * @param elemParamObj
	 *            (Map<String, String> : key=language (separated by space chars
	 *            |
	 *            ), value=status)
	 * @return List of ContentElementUpdateObj objects
	 */
	protected List<ContentElementUpdateObj> parseApprovalTabParam(Object elemParamObj) {
		// Builds one update object per language per row. For example, key "en | fr" with value
		// "approved" becomes two objects, one for en and one for fr, both with state "approved".
		// The separator must be a pipe with one whitespace on each side. Unknown languages or a
		// state outside the four allowed ones throw at configuration time. A language named in
		// several rows yields several objects, applied later in map order.
		List<ContentElementUpdateObj> approvalElemList = new ArrayList<ContentElementUpdateObj>();
		if (null != elemParamObj && elemParamObj instanceof Map) {

			// Parse approval status settings
			Map<String, String> elemMap = (Map<String, String>) elemParamObj;
			for (Entry<String, String> keyValue : elemMap.entrySet()) {
				String[] langKeys = keyValue.getKey().split("\\s\\|\\s");
				String approvalStatus = keyValue.getValue();
				// Validation also converts each entry to its language code, so later lookups by
				// code work whatever form the row used.
				List<String> langCodes = validateLanguageValues(langKeys);
				validateElementStatusValues(ContentState.getEnumFor(approvalStatus));
				for (String language : langCodes) {
					ContentElementUpdateObj elemObj = new ContentElementUpdateObj();
					elemObj.setLanguage(language);
					elemObj.setState(approvalStatus);
					approvalElemList.add(elemObj);
				}
			}
			sLogger.log(Level.INFO, "content approval element list:" + approvalElemList);
		}
		return approvalElemList;
	}

	/**
	 * @param elemParamObj
	 * @return List of ContentElementUpdateObj objects
	 */
	private List<ContentElementUpdateObj> parseValuesTabParam(Object elemParamObj) {
		// Each value of the outer map is one row, and the row keys are ignored. Rows with no
		// language are skipped silently. Every other row is expanded into one update object per
		// listed language, all sharing that row's text, action and condition. A missing condition
		// becomes "", which the element handlers treat like "always".
		List<ContentElementUpdateObj> valueList = new ArrayList<ContentElementUpdateObj>();
		if (null != elemParamObj && elemParamObj instanceof Map) {

			// Parse element values settings
			Map<String, Map<String, String>> elemMap = (Map<String, Map<String, String>>) elemParamObj;
			for (Map<String, String> param : elemMap.values()) {
				String langs = param.get("wfui.settc.language");
				if (StringUtils.checkForValue(langs)) {
					String value = param.get("wfui.settc.value");
					String action = param.get("wfui.settc.action");
					String condition = param.get("wfui.settcfield.condition");
					condition = (condition == null) ? "" : condition;

					// The action is checked case-insensitively here, but
					// addRemoveUpdateElementValues dispatches on exact lowercase strings.
					validateLanguageActionValues(action);
					String[] langKeys = langs.split("\\s\\|\\s");
					List<String> langCodes = validateLanguageValues(langKeys);
					for (String language : langCodes) {
						ContentElementUpdateObj elemObj = new ContentElementUpdateObj();
						elemObj.setLanguage(language);
						elemObj.setContentText(value);
						elemObj.setElementAction(action);
						elemObj.setActionCondition(condition);
						valueList.add(elemObj);
					}
				}
			}
			sLogger.log(Level.INFO, "text element values list:" + valueList);
		}
		return valueList;
	}

	@SuppressWarnings("unchecked")
	protected List<TextContentPermission> parsePermissionParam(Object permParam) throws Exception {
		List<TextContentPermission> permList = new ArrayList<TextContentPermission>();

		// Parsing logic starts here
		if (null != permParam && permParam instanceof Map) {
			Map<String, Object> permRows = (Map<String, Object>) permParam;
			for (Entry<String, Object> tcPermEntry : permRows.entrySet()) {

				Object tcPermObj = tcPermEntry.getValue();
				if (null != tcPermObj && tcPermObj instanceof Map) {
					Map<String, String> tcPermMap = (Map<String, String>) tcPermObj;
					String tcpParam = tcPermMap.get("tcp");
					String langParam = tcPermMap.get("lang");
					String roleParam = tcPermMap.get("role");

					// A language is mandatory for every permission type except "CONTENT MANAGER".
					if (!StringUtils.checkForValue(langParam) && !tcpParam.equalsIgnoreCase("CONTENT MANAGER")) {
						throw new WFEngineNodeExecutionException("wferror.invalidtextcontentlanguage");
					}

					String[] roleValues = roleParam.split("\\s\\|\\s");
					String[] langValues = (langParam == null) ? new String[0] : langParam.split("\\s\\|\\s");
					List<String> langCodes = new ArrayList<String>();
					// Role names are checked against allRoles before any permission is built, so
					// one unknown role rejects the whole configuration.
					validateRoleNames(roleValues);

					if (!tcpParam.equalsIgnoreCase("CONTENT MANAGER")) {
						if (langParam.equals("[LANGUAGE]")) {
							langCodes.add("[LANGUAGE]");
						} else {
							langCodes = validateLanguageValues(langValues);
						}
					}

					for (String role : roleValues) {
						if (tcpParam.equalsIgnoreCase("CONTENT MANAGER")) {
							TextContentPermission textContentPermission = new TextContentPermission();
							textContentPermission.setTcp(tcpParam);
							textContentPermission.setRole(role);
							permList.add(textContentPermission);
						} else {
							for (String lang : langCodes) {
								TextContentPermission textContentPermission = new TextContentPermission();
								textContentPermission.setTcp(tcpParam);
								textContentPermission.setRole(role);
								textContentPermission.setLang(lang);
								// Role/language permissions already in the list, per contains, are
								// not added again; "CONTENT MANAGER" entries are appended without
								// this check.
								if (!permList.contains(textContentPermission))
									permList.add(textContentPermission);
							}
						}
					}
				}
			}
			sLogger.log(Level.INFO, "TextContentPermission list:" + permList);
		}
		return permList;
	}

	/**
	 * Resolves each entry with findLanguage on the full language set and returns the matching
	 * language codes in input order. The first entry that cannot be resolved throws a
	 * configuration error. An empty array gives an empty list.
	 */
	protected List<String> validateLanguageValues(String[] langValues) {
		List<String> langCodes = new ArrayList<String>();
		for (String lang : langValues) {
			boolean isLangFound = false;
			TextContentLanguage textContentLang = textContentLanguageSet.findLanguage(lang);
			if (textContentLang != null) {
				langCodes.add(textContentLang.getLanguageCode());
				isLangFound = true;
			}
			if (!(isLangFound))
				throw new WFEngineNodeExecutionException("wferror.invalidtextcontentlanguage");
		}
		return langCodes;
	}

	/**
	 * Accepts the four actions in any letter case; anything else is a configuration error.
	 */
	protected void validateLanguageActionValues(String actionValue) {
		if (!(actionValue.equalsIgnoreCase("add") || actionValue.equalsIgnoreCase("remove")
				|| actionValue.equalsIgnoreCase("update") || actionValue.equalsIgnoreCase("inherit")))
			throw new WFEngineNodeExecutionException("wferror.textcontentinvalidlanguageaction");
	}

	/**
	 * Only these four states may be set by the approval tab; any other ContentState is rejected.
	 */
	protected void validateElementStatusValues(ContentState status) {

		switch (status) {
		case DRAFT:
		case READY_FOR_APPROVAL:
		case APPROVED:
		case REJECTED:
			return;
		default:
			throw new WFEngineNodeExecutionException("wferror.textcontentinvalidlanguagestatus");
		}
	}

	/**
	 * Each non-blank name must match some group name, ignoring case, or the configuration is
	 * rejected; blank names are skipped instead of rejected. This is a linear scan of allRoles per
	 * name.
	 */
	private void validateRoleNames(String[] roleNames) {
		for (String roleName : roleNames) {
			if (StringUtils.checkForValue(roleName)) {
				boolean isRoleFound = false;
				for (Group roleObj : allRoles) {

					roleObj.getName();

					if (roleName.equalsIgnoreCase(roleObj.getName())) {
						isRoleFound = true;
						break;
					}
				}
				if (!(isRoleFound))
					throw new WFEngineNodeExecutionException("wferror.invalidtcprole");
			}
		}
	}

	/**
	 * Checks every settings key against a fixed set and validates its value, rejecting unknown
	 * keys. For "elementtype" it rewrites the map entry in place to the element type code, so
	 * updateContentSettings later receives the code even if the row named the human-readable form.
	 */
	protected void validateSettingsParam(Map<String, String> tcFieldMap) throws Exception {
		Set<Entry<String, String>> tcFieldkeys = tcFieldMap.entrySet();
		for (Entry<String, String> tcField : tcFieldkeys) {
			String tcFieldKey = tcField.getKey();
			String tcFieldValue = tcField.getValue();
			switch (tcFieldKey) {
			case "invariant":
				if (!(tcFieldValue.equalsIgnoreCase("true") || tcFieldValue.equalsIgnoreCase("false")))
					throw new WFEngineNodeExecutionException("wferror.invalidtextcontentinvariant");
				break;
			case "elementtype":
				Vector<Properties> elemTypes = getContentElementTypesMgrTMBean().getElementTypesListLocal();
				for (Properties props : elemTypes) {
					String elemTypeCode = props.getProperty("ELEMENT_TYPES");
					String elemTypeDesc = props.getProperty("HUMAN_READABLE_FORM");
					// A value that matches neither the code nor the description of any type is
					// left unchanged and raises no error here.
					if (elemTypeCode.equalsIgnoreCase(tcFieldValue) || elemTypeDesc.equalsIgnoreCase(tcFieldValue)) {
						tcField.setValue(elemTypeCode);
					}
				}
				break;
			case "approvaltype":
				ContentApprovalType approvalType = ContentApprovalType.getEnumFor(tcFieldValue);
				if (!(approvalType == ContentApprovalType.DEFAULT || approvalType == ContentApprovalType.ONE_OF_ROLE
						|| approvalType == ContentApprovalType.ALL_OF_ROLE_ONE_PER_GROUP)) {
					throw new WFEngineNodeExecutionException("wferror.invalidtextcontentapprovaltype");
				}
				break;
			case "type":
				ContentTextType contentType = ContentTextType.getEnumFor(tcFieldValue);
				if (!(contentType == ContentTextType.RICHTEXT || contentType == ContentTextType.SIMPLE
						|| contentType == ContentTextType.SMARTNAME)) {
					throw new WFEngineNodeExecutionException("wferror.invalidtextcontenttexttype");
				}
				break;
			// Exactly one value is allowed: "en | fr" splits into two and is rejected. "Default",
			// "None" and "false" pass as literals; anything else must be a known language. This
			// check uses all languages, while updateContentSettings later checks the project's
			// languages.
			case "inheritContentFrom": // inheriting content from others
				TextContentLanguageSet textContentLanguageSet = getContentlanguagesTMBean().getAllLanguages();
				List<String> selectedLanguagesList = Arrays.asList(tcFieldValue.split("\\s\\|\\s"));
				if (selectedLanguagesList.size() > 1) {
					throw new WFEngineNodeExecutionException("wferror.invalidinheritcontentfromlanguage");
				} else {
					if (!selectedLanguagesList.get(0).equals("Default") && !selectedLanguagesList.get(0).equals("None")
							&& !selectedLanguagesList.get(0).equals("false")) {
						TextContentLanguage languageObj = textContentLanguageSet
								.findLanguage(selectedLanguagesList.get(0));
						if (languageObj == null) {
							throw new WFEngineNodeExecutionException("wferror.invalidinheritcontentfromlanguage");
						}
					}
				}
				break;
			case "autosuggestion":
				if (!(tcFieldValue.equalsIgnoreCase("true") || tcFieldValue.equalsIgnoreCase("false"))) {
					throw new WFEngineNodeExecutionException("wferror.invalidtextcontentautosuggestion");
				}
				break;
			// Any value is accepted for this key.
			case "smarttextsearch":
				break;
			default:
				throw new WFEngineNodeExecutionException("wferror.invalidtextcontentfield");
			}
		}
	}

	/**
	 * Applies each settings entry to the content in map order and marks the result updated after
	 * each key. It returns at the first key that records a failure, so later keys are not applied.
	 * Unknown keys throw, although validateSettingsParam has already rejected them.
	 */
	protected void updateContentSettings(Content content, Map<String, String> settingsMap,
			ContentUpdateResult updateResultObj, TextContentLanguageSet textContentLangSet) throws Exception {
		for (String key : settingsMap.keySet()) {

			switch (key) {
			case "elementtype":
				content.setElementType(settingsMap.get(key));
				updateResultObj.setThumbnailupdate(true);
				break;
			case "invariant":
				try {
					// When the content has more than one master language, switching invariance
					// first removes master elements whose code getLanguageByCode(code, true)
					// cannot resolve in the project set. For table content, this is done for the
					// matching element in every cell text.
					List<String> contentMasterLanguages = content.getMasterAndTransLangsAdded().getLeft();
					if (contentMasterLanguages.size() > 1) {
						for (String langCode : contentMasterLanguages) {
							TextContentLanguage language = textContentLangSet.getLanguageByCode(langCode, true);
							if (language == null) {
								if (content instanceof TextContent) {
									TextContent textContent = (TextContent) content;
									TextContentElement element = textContent.getElementForLanguage(langCode);
									textContent.removeElement(element);
								} else if (content instanceof TableContent) {
									TableContent tableContent = (TableContent) content;
									for (TableTextContent textContent : tableContent.getTextContents()) {
										TextContentElement element = textContent.getElementForLanguage(langCode);
										textContent.removeElement(element);
									}
								}
							}
						}
					}

					// new Boolean(String) is true only for "true", ignoring case, so any other
					// value clears invariance.
					content.setInvariant(new Boolean(settingsMap.get(key)));
				} catch (WebCenterRemoteException ex) {
					updateResultObj.setFailure(true);
					updateResultObj.setErrorType(ContentUpdateError.CONTENT_INVARIANT_ERROR);
				}
				break;
			case "approvaltype":
				content.setApprovalType(ContentApprovalType.getEnumFor(settingsMap.get(key)));
				break;
			case "type":
				ContentTextType newTextDataType = ContentTextType.getEnumFor(settingsMap.get(key));
				content.updateType(newTextDataType);
				break;
			case "inheritContentFrom":
				// Only the exact "false" disables inheritance; other values enable it and store
				// the value as the inherit source.
				if (settingsMap.get(key).equals("false")) {
					content.setAllowInheritContent(false);
					break;
				}
				TextContentLanguage textContLangMaster = textContentLangSet
						.getLanguageByCode(settingsMap.get(key), true);
				// "Default" and "None" are kept as literals; any other value must be a language
				// code the project set resolves, or the file fails with
				// INVALID_INHERIT_CONTENT_FRM_SETTINGS, output 110.
				if (textContLangMaster == null && !(settingsMap.get(key).equals("Default"))
						&& !(settingsMap.get(key).equals("None"))) {
					updateResultObj.setFailure(true);
					updateResultObj.setErrorType(ContentUpdateError.INVALID_INHERIT_CONTENT_FRM_SETTINGS);
					break;
				}
				// selecting Default/ language
				content.setAllowInheritContent(true);
				content.setInheritContentFrom(settingsMap.get(key));
				break;
			case "autosuggestion":
				// Only exact "false" turns auto-suggestion off; every other value turns it on.
				if ("false".equals(settingsMap.get(key))) {
					content.setAutoSuggest(false);
				} else {
					content.setAutoSuggest(true);
				}
				break;
			case "smarttextsearch":
				content.setSearchSource(settingsMap.get(key));

				break;
			default:
				throw new WFEngineNodeExecutionException("wferror.invalidtextcontentfield");
			}
			updateResultObj.setUpdated(true);
			if (updateResultObj.isFailure()) {
				return;
			}

		}

	}

	/**
	 * Applies value rows to one document in list order. The element is looked up just before each
	 * row, so an element added or removed by an earlier row is seen by a later one. Processing
	 * stops at the first row that records a failure, without the master check. After all rows
	 * succeed, the content must still have a master element.
	 */
	private void addRemoveUpdateElementValues(TextContent textContent, List<ContentElementUpdateObj> valueElemList,
			ContentUpdateResult updateResultObj, List<TextContentLanguage> masterLangList)
			throws NamingException, Exception {
		ContentLanguagesTMBean contentLanguagesTMBean = getContentlanguagesTMBean();
		for (ContentElementUpdateObj updateObj : valueElemList) {
			String action = updateObj.getElementAction();
			String actionCondition = updateObj.getActionCondition();
			String langCode = updateObj.getLanguage();

			TextContentLanguage textContentLanguage = contentLanguagesTMBean.getAllLanguages()
					.getLanguageByCode(langCode);
			TextContentElement langElem = null;
			if (textContent != null) {
				langElem = textContent.getElementForLanguage(langCode);
			}
			// Actions are matched exactly, so a case variant that passed
			// validateLanguageActionValues lands in the default branch and throws.
			switch (action) {
			case "add":
				addTextElement(updateObj, updateResultObj, textContent, langElem, masterLangList, textContentLanguage,
						actionCondition);
				break;
			case "remove":
				removeTextElement(updateObj, updateResultObj, textContent, langElem, actionCondition);
				break;
			case "update":
				updateElementValue(updateObj, updateResultObj, textContent, langElem, actionCondition,
						textContentLanguage);
				break;
			case "inherit":
				inheritElementValue(updateObj, updateResultObj, textContent, langElem, masterLangList,
						textContentLanguage, actionCondition);
				break;
			default:
				throw new WFEngineNodeExecutionException("wferror.textcontentinvalidlanguageaction");
			}
			if (updateResultObj.isFailure()) {
				return;
			}
		}
		// Fail if no master element is left.
		validateTextContentForMaster(textContent, updateResultObj);
	}

	/**
	 * Fails with CANNOT_REMOVE_MASTER when no element is marked master. This catches a remove row
	 * that deleted the last master, and also content that had no master element at all.
	 */
	private void validateTextContentForMaster(TextContent textContent, ContentUpdateResult updateResultObj) {
		boolean masterFound = false;
		for (TextContentElement element : textContent.getElements()) {
			if (element.isMaster()) {
				masterFound = true;
				break;
			}
		}
		if (!masterFound) {
			updateResultObj.setFailure(true);
			updateResultObj.setErrorType(ContentUpdateError.CANNOT_REMOVE_MASTER);
		}
	}

	/**
	 * Ensures an element exists for the language, then writes the new value if the condition
	 * holds. A missing element is created empty in DRAFT, as a master if the project lists the
	 * language as a master. Invariant content refuses a non-master language with
	 * INVARIANT_CONTENT. An element created here is removed again when its condition rejects the
	 * value, so "add" never leaves an empty new element behind. Returns the element, or null when
	 * it was refused or removed.
	 */
	protected TextContentElement addTextElement(ContentElementUpdateObj updateObj, ContentUpdateResult updateResultObj,
			TextContent textContent, TextContentElement langElem, List<TextContentLanguage> masterLangList,
			TextContentLanguage textContentLanguage, String actionCondition) throws Exception {
		if (tcMgrTMBean == null) {
			tcMgrTMBean = getTextContentMgrTMBean();
		}
		boolean newLangElementCreated = false;
		if (null == langElem) {
			boolean isMaster = false;
			if (masterLangList.contains(textContentLanguage)) {
				isMaster = true;
			}

			if (textContent.isInvariant() && !isMaster) {
				updateResultObj.setFailure(true);
				updateResultObj.setErrorType(ContentUpdateError.INVARIANT_CONTENT);
				return null;
			}
			tcMgrTMBean.createNewEmptyContent(textContent, textContentLanguage.getLanguageCode(), isMaster,
					ContentState.DRAFT);
			langElem = textContent.getElementForLanguage(textContentLanguage.getLanguageCode());
			newLangElementCreated = true;
		}

		String value = updateObj.getContentText();
		// Emptiness of the new value is judged on the raw input, before the rich-text cleanup
		// below.
		boolean newValNotEmpty = StringUtils.checkForValue(value);
		String currValue = langElem.getTextData().getTextDataString();
		// For rich text and smart names, the current value is reduced to simple text before the
		// emptiness test and the new value is cleaned into the stored rich-text form.
		if (textContent.getType() == ContentTextType.RICHTEXT || textContent.getType() == ContentTextType.SMARTNAME) {
			currValue = ContentUtil.convertRichToSimpleText(currValue);
			value = PCMRichTextFormatter.cleanTextDataString(value, false, true);
		}
		boolean currValEmpty = !StringUtils.checkForValue(currValue);

		switch (actionCondition) {
		case "if_new_value_is_not_empty":
			if (newValNotEmpty) {
				setElementAndUpdateResult(langElem, value, updateResultObj, false);
			} else {
				if (newLangElementCreated) {
					textContent.removeElement(langElem);
					langElem = null;
				}
			}
			break;
		// A newly created element is always empty, so this condition always writes into it; for an
		// existing element it writes only if its current text is empty.
		case "if_current_value_is_empty_or_not_available":
			if (currValEmpty) {
				setElementAndUpdateResult(langElem, value, updateResultObj, false);
			}
			break;
		case "current_value_is_empty_and_new_value_is_not_empty":
			if (currValEmpty && newValNotEmpty) {
				setElementAndUpdateResult(langElem, value, updateResultObj, false);
			} else {
				if (newLangElementCreated) {
					textContent.removeElement(langElem);
					langElem = null;
				}
			}
			break;
		case "always":
		default:
			setElementAndUpdateResult(langElem, value, updateResultObj, false);
			break;
		}
		// Runs even when langElem became null; the follow-up checks then do nothing.
		validateDocumentAfterProcessing(langElem, textContent, updateResultObj);
		return langElem;
	}

	/**
	 * Makes the element take its text from another language, as chosen by the content's inherit
	 * setting and the condition. Content with inheritance disabled fails with
	 * CANNOT_INHERIT_CONTENT. Conditions mentioning "not available" create a missing element,
	 * following the same master and invariant rules as addTextElement. "if_current_value_is_empty"
	 * never creates one and returns early, skipping the master follow-up checks, when the element
	 * is missing or not empty.
	 */
	protected void inheritElementValue(ContentElementUpdateObj updateObj, ContentUpdateResult updateResultObj,
			TextContent textContent, TextContentElement langElem, List<TextContentLanguage> masterLangList,
			TextContentLanguage textContentLanguage, String actionCondition) throws Exception {
		if (tcMgrTMBean == null) {
			tcMgrTMBean = getTextContentMgrTMBean();
		}
		if (!textContent.isAllowInheritContentEnabled()) {
			updateResultObj.setFailure(true);
			updateResultObj.setErrorType(ContentUpdateError.CANNOT_INHERIT_CONTENT);
			return;
		}
		String currValue = null;
		if (langElem != null) {
			if (textContent.getType() == ContentTextType.RICHTEXT || textContent.getType() == ContentTextType.SMARTNAME)
				currValue = ContentUtil.convertRichToSimpleText(langElem.getTextData().getTextDataString());
			else
				currValue = langElem.getTextData().getTextDataString();
		}
		switch (actionCondition) {
		case "if_current_value_is_empty":
			if (langElem != null && !StringUtils.checkForValue(currValue)) {
				handleInheritUpdate(textContent, textContentLanguage, langElem, updateResultObj);
			} else
				return;
			break;
		case "if_current_value_is_empty_or_not_available":
			if (langElem == null) {

				langElem = createLangElement(textContent, updateResultObj, masterLangList, textContentLanguage);
				// A null element means createLangElement refused it for invariant content and
				// already recorded the failure.
				if (langElem == null) {
					return;
				}
				handleInheritUpdate(textContent, textContentLanguage, langElem, updateResultObj);

			} else {
				if (!StringUtils.checkForValue(currValue)) {
					handleInheritUpdate(textContent, textContentLanguage, langElem, updateResultObj);
				}
			}
			break;
		case "if_current_value_is_not_available":
			if (langElem == null) {

				langElem = createLangElement(textContent, updateResultObj, masterLangList, textContentLanguage);
				if (langElem == null) {
					return;
				}
				handleInheritUpdate(textContent, textContentLanguage, langElem, updateResultObj);
			}
			break;
		case "always":
		default:
			if (langElem == null) {
				langElem = createLangElement(textContent, updateResultObj, masterLangList, textContentLanguage);
				if (langElem == null) {
					return;
				}
			}
			handleInheritUpdate(textContent, textContentLanguage, langElem, updateResultObj);
			break;
		}
		validateDocumentAfterProcessing(langElem, textContent, updateResultObj);

	}

	/**
	 * Follow-up after a master element changed. If the content now has more than one master
	 * language, invariance is cleared. If the master is not approved, translations go back to
	 * draft. The result is flagged for a revision raise when the task is configured for it.
	 * Non-master or null elements are left alone.
	 */
	private void validateDocumentAfterProcessing(TextContentElement langElem, TextContent textContent,
			ContentUpdateResult updateResultObj) {
		if (langElem != null && langElem.isMaster() && langElem.getParentContent().getMasterAndTransLangsAdded() != null
				&& (langElem.getParentContent().getMasterAndTransLangsAdded().getLeft()).size() > 1) {
			langElem.getParentContent().setInvariant(false);
		}
		if (langElem != null && langElem.isMaster() && !textContent.isMasterApprovedFor(langElem)) {
			textContent.resetTranslationStatusToDraft();
		}
		if (langElem != null && langElem.isMaster() && this.isRaiseRevisionForPCM()) {
			updateResultObj.setRaiseRevision(true);
		}
	}

	/**
	 * Resolves the content's inherit source into a concrete language and writes it into the
	 * element. "Default" means the language's follow language, or "None" when it has none. For
	 * example, with the content set to "Default" and fr following "en", the fr element is marked
	 * as inheriting from en and gets en's current text. "None" only marks the result updated. If
	 * the source language has no value, the element keeps its text but still gets the marker.
	 */
	protected void handleInheritUpdate(TextContent textContent, TextContentLanguage textContentLanguage,
			TextContentElement langElem, ContentUpdateResult updateResultObj) {
		// Set to NONE, if not text content is changed to inherit something
		// to persist the "inherit" behavior
		String inheritContentFrm = textContent.getInheritContentFrom();
		if (inheritContentFrm.equals("Default")) {
			String inheritLangCode = textContentLanguage.getFollowLanguage();
			if (!StringUtils.checkForValue(inheritLangCode)) {
				inheritContentFrm = "None";
			} else {
				inheritContentFrm = inheritLangCode;
			}
		}
		langElem.setInheritContentFrom(inheritContentFrm);
		if (inheritContentFrm.equals("None")) {
			updateResultObj.setUpdated(true);
		} else {
			String value = textContent.getTextValueForLanguage(inheritContentFrm);
			// Other language? - use that
			if (value != null) {
				setElementAndUpdateResult(langElem, value, updateResultObj, true);
			}
			updateResultObj.setUpdated(true);
		}
	}

	/**
	 * Creates an empty DRAFT element for the language, as master if the project lists it as
	 * master. It returns null and records INVARIANT_CONTENT when invariant content would get a
	 * non-master element.
	 */
	protected TextContentElement createLangElement(TextContent textContent, ContentUpdateResult updateResultObj,
			List<TextContentLanguage> masterLangList, TextContentLanguage textContentLanguage) {
		tcMgrTMBean = getTextContentMgrTMBean();
		boolean isMaster = false;
		if (masterLangList.contains(textContentLanguage)) {
			isMaster = true;
		}

		if (textContent.isInvariant() && !isMaster) {
			updateResultObj.setFailure(true);
			updateResultObj.setErrorType(ContentUpdateError.INVARIANT_CONTENT);
			return null;
		}
		tcMgrTMBean.createNewEmptyContent(textContent, textContentLanguage.getLanguageCode(), isMaster,
				ContentState.DRAFT);
		return textContent.getElementForLanguage(textContentLanguage.getLanguageCode());
	}

	/**
	 * Removes an existing element, always or only when its text is empty. Elements that inherited
	 * from it keep its last text and stop inheriting. A missing element is silently ignored. The
	 * master check at the end runs even when the condition kept the element, and it uses
	 * content-wide isMasterApproved rather than the per-element check used elsewhere.
	 */
	private void removeTextElement(ContentElementUpdateObj updateObj, ContentUpdateResult updateResultObj,
			TextContent textContent, TextContentElement langElem, String actionCondition) {
		if (langElem == null) {
			return;
		}
		switch (actionCondition) {
		case "if_current_value_is_empty_or_not_available":
			String currValue = null;
			if (textContent.getType() != ContentTextType.RICHTEXT
					&& textContent.getType() != ContentTextType.SMARTNAME) {
				currValue = langElem.getTextData().getTextDataString();
			} else {
				currValue = ContentUtil.convertRichToSimpleText(langElem.getTextData().getTextDataString());
			}

			if (!StringUtils.checkForValue(currValue)) {
				textContent.removeElement(langElem);
				updateInheritedContentNone(langElem);
				updateResultObj.setUpdated(true);
			}
			break;
		case "always":
		default:
			textContent.removeElement(langElem);
			updateInheritedContentNone(langElem);
			updateResultObj.setUpdated(true);
			break;
		}
		if (langElem.isMaster()) {
			if (!textContent.isMasterApproved()) {
				textContent.resetTranslationStatusToDraft();
			}
		}
	}

	/**
	 * Pushes an element's text data to every other element of the same content that inherits from
	 * its language, then recurses from each updated element so chains propagate, e.g. en to fr to
	 * fr-CA. processedElements marks elements already handled, so a cycle such as fr inheriting
	 * from de and de from fr ends. Elements set to "None" are only marked handled. Nothing happens
	 * when the content has inheritance disabled.
	 */
	private void updateInheritedContent(List<TextContentElement> processedElements,
			TextContentElement inheritedElement) {
		if (inheritedElement == null) {
			return;
		}
		if (!inheritedElement.getParentContent().isAllowInheritContentEnabled()) {
			return;
		}
		List<TextContentElement> allElements = inheritedElement.getParentContent().getElements();
		if ((allElements).equals(processedElements)) {
			return;
		}

		for (TextContentElement element : allElements) {
			if (!(element.equals(inheritedElement)) && !(processedElements.contains(element))) {
				if (("None").equalsIgnoreCase(element.getInheritContentFrom())) {
					processedElements.add(element);
				} else if (inheritedElement.getLanguage().equalsIgnoreCase(element.getInheritContentFrom())) {
					processedElements.add(element);
					TextData textData = inheritedElement.getTextData();
					// Smart-name targets keep their own TextDataSmartName: only the smart name is
					// copied and then resolved for the target's language; other kinds take the
					// source's TextData object.
					if (textData instanceof TextDataSmartName) {
						TextDataSmartName textDataSmartName = (TextDataSmartName) element.getTextData();
						textDataSmartName.setSmartName(((TextDataSmartName) inheritedElement.getTextData()).getSmartName());
						element.setTextData(textDataSmartName);
						resolveSmartContent(textDataSmartName, element.getLanguage(),
								element.getParentContent().getDocVersionId(), element.getParentContent().getProjectId());
					} else {
						element.setTextData(inheritedElement.getTextData());
					}
					updateInheritedContent(processedElements, element);
				}
			}
		}
	}

	/**
	 * Used after a removal: each element that inherited from the removed element gets its last
	 * text data and is switched to "None". That element's own dependents are then updated through
	 * updateInheritedContent, with a fresh processed list for each.
	 */
	private void updateInheritedContentNone(TextContentElement inheritedElement) {
		if (inheritedElement == null) {
			return;
		}
		List<TextContentElement> allElements = inheritedElement.getParentContent().getElements();
		for (TextContentElement element : allElements) {
			if (!(element.equals(inheritedElement))
					&& inheritedElement.getLanguage().equalsIgnoreCase(element.getInheritContentFrom())) {
				element.setTextData(inheritedElement.getTextData());
				element.setInheritContentFrom("None");
				List<TextContentElement> processedElements = new ArrayList<>();
				updateInheritedContent(processedElements, element);
			}
		}
	}

	/**
	 * Overwrites an existing element only, per the condition; a missing element or content is
	 * silently skipped. New-value emptiness uses ContentUtil.isEmpty for the content type, while
	 * current-value emptiness uses the rich-to-simple conversion. A master element then triggers
	 * the draft reset and optional revision raise, but unlike add and inherit, the invariant flag
	 * is not touched.
	 */
	protected void updateElementValue(ContentElementUpdateObj updateObj, ContentUpdateResult updateResultObj,
			TextContent textContent, TextContentElement langElem, String actionCondition,
			TextContentLanguage textContentLanguage) {

		if (textContent == null || langElem == null) {
			return;
		}

		String value = updateObj.getContentText();
		String currValue = null;

		if (textContent.getType() != ContentTextType.RICHTEXT && textContent.getType() != ContentTextType.SMARTNAME) {
			currValue = langElem.getTextData().getTextDataString();
		} else {
			currValue = ContentUtil.convertRichToSimpleText(langElem.getTextData().getTextDataString());
			value = PCMRichTextFormatter.cleanTextDataString(value, false, true);// pcm
		}

		switch (actionCondition) {
		case "if_new_value_is_not_empty":
			if (!(ContentUtil.isEmpty(value, textContent.getType().getValue()))) {
				setElementAndUpdateResult(langElem, value, updateResultObj, false);
			}
			break;
		case "if_current_value_is_empty_or_not_available":
			if (!StringUtils.checkForValue(currValue)) {
				setElementAndUpdateResult(langElem, value, updateResultObj, false);
			}
			break;
		case "current_value_is_empty_and_new_value_is_not_empty":
			if (!StringUtils.checkForValue(currValue)) {
				if (!(ContentUtil.isEmpty(value, textContent.getType().getValue()))) {
					setElementAndUpdateResult(langElem, value, updateResultObj, false);
				}
			}
			break;
		case "always":
		default:
			setElementAndUpdateResult(langElem, value, updateResultObj, false);
			break;
		}
		if (langElem.isMaster()) {
			if (!textContent.isMasterApprovedFor(langElem)) {
				textContent.resetTranslationStatusToDraft();
			}
		}
		if (langElem.isMaster()) {
			if (this.isRaiseRevisionForPCM()) {
				updateResultObj.setRaiseRevision(true);
			}
		}
	}

	/**
	 * Every value write goes through here so that the result is always marked updated together
	 * with the element change.
	 */
	private void setElementAndUpdateResult(TextContentElement langElem, String value,
			ContentUpdateResult updateResultObj, boolean isContentInherited) {
		setElementValue(langElem, value, isContentInherited);
		updateResultObj.setUpdated(true);
	}

	/**
	 * Writes a value into an element and marks it DRAFT, so any edited language needs approval
	 * again. A direct (non-inherited) write on the latest version detaches the element from
	 * inheritance. Smart-name text is stored encoded, with old resolved objects cleared. Inherited
	 * smart-name text copies the source's smart name and resolves it for this language. The change
	 * is then pushed to elements that inherit from this one.
	 */
	protected void setElementValue(TextContentElement langElem, String elementValue, boolean isContentInherited) {

		TextData textData = langElem.getTextData();
		if (langElem.getParentContent().isLatestDocVersion() && !isContentInherited) {// IS
																					// LATEST
																					// VERSION
																					// CHECK
			langElem.setInheritContentFrom("None"); // Set to none to persist the
													// inheritance
		}

		if (textData instanceof TextDataSmartName) {
			if (isContentInherited) {
				TextContentElement inheritContentFromElement = langElem.getParentContent()
						.getElementForLanguage(langElem.getInheritContentFrom());
				if (inheritContentFromElement != null) {
					TextDataSmartName textDataSmartName = (TextDataSmartName) textData;
					String srcSmartName = ((TextDataSmartName) inheritContentFromElement.getTextData())
							.getSmartName();
					// Copies and re-resolves the source's smart name only when it still carries
					// smart-name markup; otherwise the given value is stored as both smart name
					// and text. If the source element is missing, nothing is written.
					if (SmartNameEncoding.STANDARD.containsSmartName(srcSmartName)) {
						textDataSmartName.setSmartName(srcSmartName);
						resolveSmartContent(textDataSmartName, langElem.getLanguage(),
								langElem.getParentContent().getDocVersionId(),
								langElem.getParentContent().getProjectId());
					} else {
						// if it does not already have a smartname string in the
						// source language we can
						// assume that is has been correctly overwritten so just
						// copy everything
						textDataSmartName.setSmartName(elementValue);
						textDataSmartName.setTextDataString(elementValue);
					}
					textDataSmartName.setStatus(TextDataResolvedStatus.RESOLVED);
				}
			} else {
				TextDataSmartName textDataSmartName = (TextDataSmartName) textData;
				String smartNameValue = SmartNameEncoding.STANDARD.encodePlainText(elementValue);
				textDataSmartName.setSmartName(smartNameValue);
				textDataSmartName.setTextDataString(smartNameValue);
				textDataSmartName.setStatus(TextDataResolvedStatus.RESOLVED);
				textDataSmartName.getResolvedSmartObjects().clear(); // clear
																		// old
																		// smart
																		// objects.
			}
		} else {
			textData.setTextDataString(elementValue);
		}
		textData.setUser("SYSTEM");
		textData.setUpdated(new Date());
		List<TextContentElement> processedElements = new ArrayList<>();
		// Propagation runs after the text is set and before the state change, so dependents
		// receive the new text data.
		updateInheritedContent(processedElements, langElem);
		langElem.setState(ContentState.DRAFT);
		langElem.setUpdated(new Date());
	}

	/**
	 * Applies each approval row whose language exists in the document, skipping others silently.
	 * Afterwards the whole document is checked: while the master is unapproved, no translation may
	 * be approved, ready for approval or rejected. For example, setting fr to "approved" while the
	 * master stays in draft fails with CANNOT_UPDATE_TRANSLATION_STATUS, output 103, and nothing
	 * is uploaded. Row order matters, since setting an unapproved master after fr resets fr to
	 * draft.
	 */
	private void updateApprovalStatus(TextContent textContent, List<ContentElementUpdateObj> elemApprovalList,
			ContentUpdateResult updateResultObject) throws WebCenterRemoteException {
		for (ContentElementUpdateObj updateObj : elemApprovalList) {
			String langCode = updateObj.getLanguage();
			TextContentElement langElem = textContent.getElementForLanguage(langCode);
			if (null == langElem) {
				continue;
			}
			updateSingleElementStatus(updateObj, updateResultObject, textContent, langElem);
		}
		// validate if update of translation status is not allowed in current
		// situation.
		if (!validateTranslationStatus(textContent)) {
			updateResultObject.setFailure(true);
			updateResultObject.setErrorType(ContentUpdateError.CANNOT_UPDATE_TRANSLATION_STATUS);
		}
	}

	/**
	 * Returns true when the master is approved, or when every non-master element is still in a
	 * state other than approved, ready for approval or rejected.
	 */
	protected boolean validateTranslationStatus(TextContent textContent) {
		boolean masterApproved = textContent.isMasterApproved();
		if (!masterApproved) {
			boolean isTranslationInDraft = true;
			for (TextContentElement element : textContent.getElements()) {
				ContentState contentState = element.getState();
				if (!element.isMaster()
						&& (contentState.equals(ContentState.APPROVED)
								|| contentState.equals(ContentState.READY_FOR_APPROVAL)
								|| contentState.equals(ContentState.REJECTED))) {
					isTranslationInDraft = false;
					break;
				}
			}
			if (isTranslationInDraft) {
				return true;
			} else {
				return false;
			}
		} else {
			// If master is approved don't need to worry about translation
			// approval.
			return true;
		}

	}

	/**
	 * Does nothing when the element already has the requested state. Otherwise it sets the state,
	 * records an approval entry for "SYSTEM" and marks the result updated. An unapproved master
	 * sends all translations back to draft. A state change refused because the text is unresolved
	 * maps to CANNOT_UPDATE_UNRESOLVED_ELEMENT; any other remote error propagates and aborts the
	 * task.
	 */
	protected void updateSingleElementStatus(ContentElementUpdateObj updateObj, ContentUpdateResult updateResultObject,
			TextContent textContent, TextContentElement langElem) {
		String approvalStatus = updateObj.getState();
		ContentState state = ContentState.getEnumFor(approvalStatus);
		if (state != langElem.getState()) {
			try {
				langElem.setState(state);
			} catch (WebCenterRemoteException e) {
				if (e.getTag() == ContentErrorTags.CONTENT_PERM_UNRESOLVED_TEXT) {
					updateResultObject.setFailure(true);
					updateResultObject.setErrorType(ContentUpdateError.CANNOT_UPDATE_UNRESOLVED_ELEMENT);
				} else {
					throw e;
				}
			}
			langElem.addApproval(state, "SYSTEM", "SYSTEM");
			updateResultObject.setUpdated(true);
			if (langElem.isMaster()) {
				if (!textContent.isMasterApprovedFor(langElem)) {
					textContent.resetTranslationStatusToDraft();
				}
			}
		}
	}

	/**
	 * The document ID is taken from the old version, which stays available after upload, and the
	 * thumbnail is rebuilt for the new version.
	 */
	protected void recreatThumbnail(String docVersionid, String projectId, String newDocVersionId)
			throws NamingException, Exception {
		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
		DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionid);
		documentMgrTMBean.recreateThumbnailLocal(projectId, docVersion.getDocumentID(),
				newDocVersionId);
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_set_text_content_property";
	}

	@Override
	public String[] getParameterKeys(String menu) {
		switch (menu) {
		case TABTEXTCONTENT:
			return new String[] { sSetTCMultiRow };

		case TABROLEMAPPING:
			return new String[] { sSetPermission };

		case TABLANGUAGES:
			return new String[] { sSetTCValuesMultiRow };

		case TABAPPROVAL:
			return new String[] { sSetTCLangStatusMultiRow };
		}

		return new String[0];
	}

	/**
	 * Tabs other than role mapping take a plain string class. The role-mapping checkbox carries
	 * the role multi-row parameter as its "visible" subcomponent, paired with Boolean.FALSE. That
	 * is why sSetTCRoleMultiRow appears in no getParameterKeys result although Execute reads it.
	 */
	@Override
	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		case TABTEXTCONTENT:
			return new Object[] { "" };

		case TABROLEMAPPING:
			Hashtable<String, WFEngineParameterWrapper[]> roleMappingSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();
			WFEngineParameterWrapper roleMapping = new WFEngineParameterWrapper(sSetTCRoleMultiRow,
					"MultiTextContentPermission", "");
			roleMappingSubComponents.put("visible",
					new WFEngineParameterWrapper[] { roleMapping });
			Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> updatePermCheckbox = new Pair(
					roleMappingSubComponents, Boolean.FALSE);
			return new Object[] { updatePermCheckbox };

		case TABLANGUAGES:
			return new Object[] { "" };

		case TABAPPROVAL:
			return new Object[] { "" };
		}

		return new Object[0];
	}

	@Override
	public String[] getParameterTypes(String menu) {
		switch (menu) {

		case TABTEXTCONTENT:
			return new String[] { "MultiTextContentField" };

		case TABROLEMAPPING:
			return new String[] { "Boolean" };

		case TABLANGUAGES:
			return new String[] { "MultiTextContentValues" };

		case TABAPPROVAL:
			return new String[] { "MultiTextContentLanguageStatus" };
		}

		return new String[0];
	}

	@Override
	public String getType() {
		return "settcfield";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-SetTextContent.png";
	}

	@Override
	public String[] getMenus() {
		return new String[] { TABTEXTCONTENT, TABROLEMAPPING, TABLANGUAGES, TABAPPROVAL };
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	/**
	 * The parameter name itself is passed through resolveString before the superclass stores it,
	 * so names may be given as resolvable references.
	 */
	@Override
	protected void addValueNodeToParameters(Map<String, Object> nodeParameters, String name, Node valueNode,
			boolean resolve) {
		// override to allow String-value references
		name = resolveString(name);
		super.addValueNodeToParameters(nodeParameters, name, valueNode, resolve);
	}
}
