/*
 * Applies configured changes to each input document that is Table Content: its settings, its
 * permission role mapping, added, removed or updated element values, and element approval status.
 * Execute reads the four tab parameters and parses them into a settings map, an optional
 * permission list and two element update lists, and needs at least one of them to be non-empty.
 * processTableContentDocuments then loads each file and applies the enabled changes in a fixed
 * order, recording the outcome in a per-file ContentUpdateResult that every helper writes to. A
 * new document version is uploaded only when that result is updated and not failed, and the
 * results then decide which pin each file goes to.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentElementUpdateObj;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentUpdateError;
import com.dorviza.webcenter.textcontent.ContentUpdateResult;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/*
 * Automatic task that updates settings, permissions, element values and element approval status of Table Content Documents
 */
public class WFEngineSetTableContent extends WFEngineSetTextContentProperty {

	/**
	 * Menu keys for the four tabs; getMenus lists them in display order, and each getParameter*
	 * method switches on them to return arrays whose entries line up by index.
	 */
	private static final String TABSETTINGS = "settablecontent.tab.settings";
	private static final String TABROLEMAPPING = "settablecontent.tab.rolemapping";
	private static final String TABAPPROVAL = "settablecontent.tab.approval";
	private static final String TABVALUES = "settablecontent.tab.values";
	/**
	 * Parameter keys read from the task; the role multi-row key is not returned by
	 * getParameterKeys but is nested under the permission checkbox in getParameterClasses.
	 */
	private static String sSetTCMultiRow = "settablecontent.settingsmultirow";
	private static String sSetPermission = "settablecontent.setpermission";
	private static String sSetTCRoleMultiRow = "settablecontent.rolemultirow";
	private static String sSetTCApprovalMultiRow = "settablecontent.approvalmultirow";
	private static String sSetTCValues = "settablecontent.valuesmultirow";

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_update_table_content";
	}

	@Override
	public String[] getParameterKeys(String menu) {
		// A menu key that matches no tab falls through to an empty array.
		switch (menu) {
		case TABSETTINGS:
			return new String[] { sSetTCMultiRow };
		case TABROLEMAPPING:
			return new String[] { sSetPermission };
		case TABVALUES:
			return new String[] { sSetTCValues };
		case TABAPPROVAL:
			return new String[] { sSetTCApprovalMultiRow };
		}
		return new String[] {};
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		case TABSETTINGS:
			return new Object[] { "" };
		case TABROLEMAPPING:
			// The role-mapping parameter is registered as a sub-component under "visible" of the
			// permission parameter, which getParameterTypes declares as "Boolean" and whose
			// default here is FALSE.
			final Hashtable<String, WFEngineParameterWrapper[]> roleMappingSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();
			final WFEngineParameterWrapper roleMapping = new WFEngineParameterWrapper(sSetTCRoleMultiRow, "MultiTextContentPermission", "");
			roleMappingSubComponents.put("visible", new WFEngineParameterWrapper[] { roleMapping });

			final Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> updatePermCheckbox = new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>(
					roleMappingSubComponents, Boolean.FALSE);

			return new Object[] { updatePermCheckbox };
		case TABVALUES:
			return new Object[] { "" };
		case TABAPPROVAL:
			return new Object[] { "" };
		}
		return new Object[] {};
	}

	@Override
	public String[] getParameterTypes(String menu) {
		switch (menu) {
		case TABSETTINGS:
			return new String[] { "MultiTableContentSettings" };
		case TABROLEMAPPING:
			return new String[] { "Boolean" };
		case TABVALUES:
			return new String[] { "MultiTableElementContent" };
		case TABAPPROVAL:
			return new String[] { "MultiTableElementApproval" };
		}
		return new String[] {};
	}

	@Override
	public String getType() {
		return "settablecontent";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-SetTableContent.png";
	}

	@Override
	public String[] getMenus() {
		return new String[] { TABSETTINGS, TABROLEMAPPING, TABVALUES, TABAPPROVAL };
	}

	/**
	 * This method is called at the execution of the task
	 * 
	 * @param task
	 *            The task context
	 * @throws Exception
	 *             unknown exception
	 */
	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		// The left set holds the document version IDs to process; the right set is passed on
		// unchanged to the pin decision.
		Pair<Set<String>, Set<String>> wccFilesPair = validateInputWCCFiles();
		initializeRequiredFields();
		Set<String> wccFiles = wccFilesPair.getLeft();

		// A settings value that is absent or not a Map leaves the empty map, which means that
		// settings are not touched.
		Object tcObj = getParameter(task, sSetTCMultiRow);
		Map<String, String> tcFieldMap = new LinkedHashMap<String, String>();
		if (tcObj != null) {
			if (tcObj instanceof Map) {
				tcFieldMap = (Map<String, String>) tcObj;
				validateSettingsParam(tcFieldMap);
			}
		}

		// Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
		// permList stays null and permissions are left unchanged unless the flag is set.
		boolean isPermUpdate = Boolean.parseBoolean((String) getParameter(task, sSetPermission));
		List<TextContentPermission> permList = null;
		if (isPermUpdate) {
			Object permParam = getParameter(task, sSetTCRoleMultiRow);
			permList = parsePermissionParam(permParam);
		}

		// Both element parsers validate every row before any document is loaded, so a bad action,
		// status, language or instance sequence aborts the task up front.
		Object elemValueMapObj = getParameter(task, sSetTCValues);
		List<ContentElementUpdateObj> elemValueList = parseTableValuesParam(elemValueMapObj);

		Object elemApprovalMapObj = getParameter(task, sSetTCApprovalMultiRow);
		List<ContentElementUpdateObj> elemApprovalList = parseTableApprovalParam(elemApprovalMapObj);

		/* Updating atleast one field is must */
		if (tcFieldMap.isEmpty() && permList == null && elemValueList.isEmpty() && elemApprovalList.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
		}

		Set<ContentUpdateResult> updateResults = processTableContentDocuments(wccFiles, tcFieldMap, permList, elemValueList, elemApprovalList);

		//send documents to the success or error pin
		decideErrorAndSuccessPinFiles(task, wccFilesPair.getRight(), updateResults);
		// The token is consumed only after the files have been routed to their pins.
		task.getWFToken().setConsumed();

	}

	/**
	 * For each file a result is created and added before any check, so every input gets a result,
	 * including non-table files. Steps run in the order settings, permissions, values, approvals.
	 * A failure in the value or approval step skips the rest of that file, and the in-memory
	 * changes are dropped because nothing is uploaded. Exceptions thrown by helpers propagate and
	 * end the whole task.
	 */
	private Set<ContentUpdateResult> processTableContentDocuments(Set<String> files, Map<String, String> tcFieldMap,
			List<TextContentPermission> permList, List<ContentElementUpdateObj> elemValueList, List<ContentElementUpdateObj> elemApprovalList)
			throws Exception {
		sLogger.log(Level.INFO, "Update Table Content started...");
		final ContentMgrTMBean contentMgrTMBean = getContentMgrTMBean();
		final ContentLanguagesTMBean contentLanguagesTMBean = getContentlanguagesTMBean();
		Set<ContentUpdateResult> updateResults = new HashSet<ContentUpdateResult>();//store update result of input wcc

		for (String fileID : files) {
			//Cache result for future purpose
			ContentUpdateResult updateResultObj = new ContentUpdateResult();
			updateResultObj.setDocVersionID(fileID);
			updateResults.add(updateResultObj);
			ContentRequest contentRequest = new ContentRequest(fileID, this.getDocumentProject(fileID));
			Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);
			// instanceof is false for null as well, so a missing content object is also reported
			// as NON_TABLECONTENT_FILE.
			if (!(content instanceof TableContent)) {
				updateResultObj.setFailure(true);
				updateResultObj.setErrorType(ContentUpdateError.NON_TABLECONTENT_FILE);
				continue;
			}
			//if TableContent - start
			TableContent tableContent = (TableContent) content;
			tableContent.setDocVersionId(fileID);
			// The smart references are captured before any change, so that after upload the
			// references the new version no longer holds can be removed from attribute categories.
			Set<SmartName> smartReferenceBeforeSave = tableContent.getSmartReferences();
			// Each applied step appends its label; settings plus approval, for example, produce
			// "...Content. Settings, Approval status, ".
			String uploadComment = "Updated Table Content Document Through Workflow - Update Table Content. ";

			/* Update Table Content Settings */
			if (tcFieldMap.size() > 0) {
				sLogger.log(Level.INFO, "Update table content settings for document version ID=" + fileID);
				updateContentSettings(tableContent, tcFieldMap, updateResultObj,
						contentLanguagesTMBean.getProjectLanguages(tableContent.getProjectId()));
				uploadComment += "Settings, ";
			}

			/* update permission role mapping */
			if (permList != null) {
				sLogger.log(Level.INFO, "Update table content permission for document version ID=" + fileID);
				tableContent.setPermission(permList);
				// Replacing the permissions always counts as an update, even when the list equals
				// the current one.
				updateResultObj.setUpdated(true);
				uploadComment += "Permission, ";
			}

			/* add/remove/update Table Element Values */
			if (!elemValueList.isEmpty()) {
				sLogger.log(Level.INFO, "Add / Remove / Update table element values for document version ID=" + fileID);
				List<TextContentLanguage> masterLangList = contentLanguagesTMBean.getProjectLanguages(tableContent.getProjectId()).getMasterLanguages(); 
				addRemoveUpdateTableElementValues(tableContent, elemValueList, updateResultObj, masterLangList);
				if (updateResultObj.isFailure()) {
					sLogger.log(Level.WARNING, "Add / Remove / Update table element values FAILED for document version ID=" + fileID);
					continue;
				}
				uploadComment += "Add / Remove / Update element values, ";
			}

			/* Update Table Element Approvals Status */
			if (!elemApprovalList.isEmpty()) {
				sLogger.log(Level.INFO, "Update table element approval status for document version ID=" + fileID);
				updateTableElementApprovalStatus(tableContent, elemApprovalList, updateResultObj);
				if (updateResultObj.isFailure()) {
					sLogger.log(Level.WARNING, "Update table element approval status FAILED for document version ID=" + fileID);
					continue;
				}
				uploadComment += "Approval status, ";
			}

			/* update File in WCM if the update is not failed */
			if (!updateResultObj.isFailure() && updateResultObj.isUpdated()) {
				// The document state and timestamp are refreshed before marshalling so that the
				// uploaded bytes carry them.
				tableContent.updateDocumentState();
				tableContent.setUpdated(new Date());
				ContentWrapper tcWrapper = new ContentWrapper(tableContent);
				ByteArrayOutputStream baos = tcWrapper.marshallContentObj();
				// Helpers decide through isRaiseRevision whether the upload raises the revision.
				String newDocVerID = uploadNewTextContentDocumentVersion(baos, fileID, updateResultObj.isRaiseRevision(), uploadComment, tableContent.getProjectId());
				updateResultObj.setNewDocVersionID(newDocVerID);
				if (updateResultObj.isThumbnailupdate())
					recreatThumbnail(fileID, tableContent.getProjectId(), newDocVerID);
				if (!smartReferenceBeforeSave.isEmpty()){
				//removes dead smart references from attribute categories after check-in
				contentMgrTMBean.removeDeadSmartReferencesFromAttributeCategoryLocal(newDocVerID, smartReferenceBeforeSave, tableContent);					
				}
			}
		}
		return updateResults;
	}

	/**
	 * Each row in the map's values yields one update object per language; rows with an empty
	 * element code are skipped. Languages are split on a single whitespace, a pipe and a single
	 * whitespace, so "en | fr" gives two objects that share the element, instance sequence, value
	 * and action.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private List<ContentElementUpdateObj> parseTableValuesParam(Object elemParamObj) {
		List<ContentElementUpdateObj> tableElemList = new ArrayList<ContentElementUpdateObj>();
		if (elemParamObj != null) {
			if (elemParamObj instanceof Map) {
				Map<String, Map<String, String>> elemMap = (Map<String, Map<String, String>>) elemParamObj;
				for (Map<String, String> param : elemMap.values()) {
					String langs = param.get("wfui.settc.language");
					String instanceSequence = param.get("wfui.settc.instseq");
					String elementType = param.get("wfui.settc.element");
					if (!elementType.isEmpty()) {
						String value = param.get("wfui.settc.value");
						String action = param.get("wfui.settc.action");
						// The instance sequence is parsed and the action is validated before
						// splitting, so an invalid row throws whatever its languages are.
						Integer instSeq = getInstanceSequenceNumber(instanceSequence);
						validateLanguageActionValues(action);
						String[] langKeys = langs.split("\\s\\|\\s");
						List<String> langCodes = validateLanguageValues(langKeys);
						for (String language : langCodes) {
							ContentElementUpdateObj elemObj = new ContentElementUpdateObj();
							elemObj.setLanguage(language);
							elemObj.setElementType(elementType);
							elemObj.setInstanceSequence(instSeq);
							elemObj.setContentText(value);
							elemObj.setElementAction(action);
							tableElemList.add(elemObj);
						}
					}
				}
				sLogger.log(Level.INFO, "table element values list:" + tableElemList);
			}
		}
		return tableElemList;
	}

	/**
	 * Parses approval rows like parseTableValuesParam, but each object carries a status instead of
	 * a value and action. The status is validated through its ContentState enum and then stored as
	 * the raw string.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private List<ContentElementUpdateObj> parseTableApprovalParam(Object elemParamObj) {
		List<ContentElementUpdateObj> tableElemList = new ArrayList<ContentElementUpdateObj>();
		if (elemParamObj != null) {
			if (elemParamObj instanceof Map) {
				Map<String, Map<String, String>> elemMap = (Map<String, Map<String, String>>) elemParamObj;
				for (Map<String, String> param : elemMap.values()) {
					String langs = param.get("wfui.settc.language");
					String instanceSequence = param.get("wfui.settc.instseq");
					String elementType = param.get("wfui.settc.element");
					if (!elementType.isEmpty()) {
						String approvalStatus = param.get("wfui.settc.status");
						validateElementStatusValues(ContentState.getEnumFor(approvalStatus));
						Integer instSeq = getInstanceSequenceNumber(instanceSequence);
						String[] langKeys = langs.split("\\s\\|\\s");
						List<String> langCodes = validateLanguageValues(langKeys);
						for (String language : langCodes) {
							ContentElementUpdateObj elemObj = new ContentElementUpdateObj();
							elemObj.setLanguage(language);
							elemObj.setElementType(elementType);
							elemObj.setInstanceSequence(instSeq);
							elemObj.setState(approvalStatus);
							tableElemList.add(elemObj);
						}
					}
				}
				sLogger.log(Level.INFO, "table approval element list:" + tableElemList);
			}
		}
		return tableElemList;
	}

	/**
	 * Looks up the row for each entry by element code and instance sequence, and the row's element
	 * for the entry's language, then dispatches on the action. After all entries, every touched
	 * row that is still in the table gets an empty master element if it has none.
	 */
	private void addRemoveUpdateTableElementValues(TableContent tableContent, List<ContentElementUpdateObj> valueElemList, ContentUpdateResult updateResultObj, List<TextContentLanguage> masterLangList) throws Exception {
		ContentLanguagesTMBean contentLanguagesTMBean = getContentlanguagesTMBean();
		Set<TableTextContent> updatedTextContents = new LinkedHashSet<TableTextContent>();
		for (ContentElementUpdateObj updateObj : valueElemList) {			
			String elemType = updateObj.getElementType();
			String action = updateObj.getElementAction();
			String langCode = updateObj.getLanguage();
			Integer instSeq = updateObj.getInstanceSequence();
			TextContentLanguage textContentLanguage = contentLanguagesTMBean.getAllLanguages().getLanguageByCode(langCode);			
			TableTextContent textContent = tableContent.getTextContentForElemCode(elemType, instSeq);
			TextContentElement langElem = null;
			if (textContent != null) {
				langElem = textContent.getElementForLanguage(langCode);
			}
			// Actions were already validated during parsing; an unknown one here throws and ends
			// the whole task.
			switch (action) {
			case "add":
				// "add" creates the row when no row exists for this element code and instance
				// sequence.
				if (null == textContent) {
					textContent = tableContent.createNewElement(updateObj.getElementType(), new Integer(updateObj.getInstanceSequence().intValue()));
				}
				addTextElement(updateObj, updateResultObj, textContent, langElem, masterLangList, textContentLanguage,tableContent.getDocVersionId());
				break;
			case "remove":
				removeTableElement(updateObj, updateResultObj, tableContent, textContent, langElem);
				break;
			case "update":
				// The table node sets no action condition: its updates always apply.
				updateElementValue(updateObj, updateResultObj, textContent, langElem, "always", textContentLanguage);
				break;
			default:
				throw new WFEngineNodeExecutionException("wferror.textcontentinvalidlanguageaction");
			}
			// The updated flag belongs to the document, not the entry, so it may already be true
			// from settings, permissions or an earlier entry, and the row is then refreshed
			// anyway.
			if (!updateResultObj.isUpdated()) continue;
			// The row is fetched again because "remove" may have taken it out of the table (null,
			// so skipped) and "add" may have created it.
			textContent = tableContent.getTextContentForElemCode(elemType, instSeq);
			if (textContent != null) {
				textContent.updateDocumentState();
				textContent.setUpdated(new Date());
				updatedTextContents.add(textContent);
			}
		}
		ensureTextContentHasMaster(tableContent, updatedTextContents, updateResultObj, masterLangList);
	}	

	/**
	 * For each touched row still in the table that has no master element, an empty DRAFT master
	 * element is created for every project master language the row lacks. Example: master
	 * languages [en] and a row holding only a non-master fr element get an empty en master. If the
	 * row already has a non-master en element, or the list is empty, nothing is created and the
	 * document fails with NO_PROJECT_MASTER_LANG.
	 */
	private void ensureTextContentHasMaster(TableContent tableContent, Set<TableTextContent> textContents, ContentUpdateResult updateResultObj, List<TextContentLanguage> masterLangList) throws Exception {
		TextContentMgrTMBean tcMgrTMBean = getTextContentMgrTMBean();
		for (TableTextContent textContent : textContents){
			if(tableContent.getTextContents().contains(textContent)){
				List<String> textContentLanguageList = new ArrayList<String>();
				boolean hasMaster=false;
				for (TextContentElement element : textContent.getElements()) {
					textContentLanguageList.add(element.getLanguage());
					if(element.isMaster()) hasMaster=true;
				}
				if(!hasMaster){
					for (TextContentLanguage tcLang : masterLangList) {
						if(!textContentLanguageList.contains(tcLang.getLanguageCode())){
						tcMgrTMBean.createNewEmptyContent(textContent, tcLang.getLanguageCode(), true, ContentState.DRAFT);
						hasMaster=true;	
						}
					}
				}
			   if(!hasMaster){
				 updateResultObj.setFailure(true);
				 updateResultObj.setErrorType(ContentUpdateError.NO_PROJECT_MASTER_LANG);
			     }
			  }
		  }
	}

	/**
	 * Stops at the first touched row, still in the table, that fails validateTranslationStatus,
	 * and marks the document failed with CANNOT_UPDATE_TRANSLATION_STATUS.
	 */
	private void validateTableElementStatus(TableContent tableContent, Set<TableTextContent> textContents, ContentUpdateResult updateResultObj) {
		for (TableTextContent textContent : textContents) {
			if (tableContent.getTextContents().contains(textContent)) {
				boolean isValid = validateTranslationStatus(textContent);
				if (!isValid) {
					updateResultObj.setFailure(true);
					updateResultObj.setErrorType(ContentUpdateError.CANNOT_UPDATE_TRANSLATION_STATUS);
					return;
				}
			}
		}
	}

	/**
	 * When the row or the language element is missing, nothing changes and the document is not
	 * marked updated. Removing a non-master element only drops that element.
	 */
	private void removeTableElement(ContentElementUpdateObj updateObj, ContentUpdateResult updateResultObj, TableContent tableContent, TableTextContent textContent, TextContentElement langElem) {
		if (textContent == null || langElem == null) {
			return;
		}
		textContent.removeElement(langElem);
		// When the last master element goes, the whole row is removed from the table; otherwise
		// the translation status is reset to draft unless isMasterApprovedFor holds for the
		// removed element.
		if (langElem.isMaster()) {
			boolean masterFound = false;
			for (TextContentElement element : textContent.getElements()) {
				if (element.isMaster()) {
					masterFound = true;
					break;
				}
			}
			if (!masterFound) {
				tableContent.removeElement(textContent);
			} else {
				if (!textContent.isMasterApprovedFor(langElem))
					textContent.resetTranslationStatusToDraft();
			}
		}
		updateResultObj.setUpdated(true);
	}

	/**
	 * Entries whose row or language element does not exist are skipped without error. Each matched
	 * element gets its status, its row's state and timestamp are refreshed, and the touched rows
	 * are validated together at the end.
	 */
	private void updateTableElementApprovalStatus(TableContent tableContent, List<ContentElementUpdateObj> elemApprovalList, ContentUpdateResult result) throws WebCenterRemoteException {
		Set<TableTextContent> updatedTextContents = new LinkedHashSet<TableTextContent>();
		for (ContentElementUpdateObj updateObj : elemApprovalList) {
			String elemType = updateObj.getElementType();
			String langCode = updateObj.getLanguage();
			Integer instSeq = updateObj.getInstanceSequence();
			TableTextContent textContent = tableContent.getTextContentForElemCode(elemType, instSeq);
			if (null == textContent) {
				continue;
			}
			TextContentElement langElem = textContent.getElementForLanguage(langCode);
			if (null == langElem) {
				continue;
			}
			updateSingleElementStatus(updateObj, result, textContent, langElem);
			textContent.updateDocumentState();
			textContent.setUpdated(new Date());
			updatedTextContents.add(textContent);
		}
		validateTableElementStatus(tableContent, updatedTextContents, result);
	}

	/**
	 * Null or non-numeric input, such as "" or "2a", throws NumberFormatException, which becomes a
	 * node execution error; "3" returns 3.
	 */
	private Integer getInstanceSequenceNumber(String instanceSequence) {
		int instSeq = 1;
		try {
			instSeq = Integer.parseInt(instanceSequence);
		} catch (NumberFormatException nfe) {
			throw new WFEngineNodeExecutionException("wferror.invalidinstancesequnece");
		}
		return new Integer(instSeq);
	}	
		
}
