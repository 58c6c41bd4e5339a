/*
 * Creates or updates text content documents in a project, either from request parameters ("normal"
 * mode, one document) or from an uploaded Excel workbook ("excel" mode, one document per data
 * row). The calls must come in a fixed order. parseParameters logs in, reads the shared options
 * into params and fills contentInfos; the second workbook sheet, when present, first fills
 * permissionModels. execute then turns each ContentSDKInfo into a SegmentTextContent or
 * SingleTextContent (or reuses the existing document of that name) and saves it through
 * ContentSDKHelper. generateFeedback reports the three result maps, which every step fills with a
 * code and message per row.
 */
package com.dorviza.webcenter.sdk;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.LoginFailedException;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LogUtils;
import com.dorviza.webcenter.jsp.NonTimeOutRequestUtil;
import com.dorviza.webcenter.jsp.UploadFileFormParam;
import com.dorviza.webcenter.jsp.UploadMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.PCMFormatter;
import com.dorviza.webcenter.pcm.rck.parser.RCKConstants;
import com.dorviza.webcenter.sdk.pcm.ContentSDKHelper;
import com.dorviza.webcenter.sdk.pcm.ContentSDKInfo;
import com.dorviza.webcenter.sdk.pcm.ContentSDKLanguage;
import com.dorviza.webcenter.sdk.pcm.ContentSDKParameters;
import com.dorviza.webcenter.sdk.pcm.ContentSDKRoleMapping;
import com.dorviza.webcenter.sdk.pcm.ContentSDKUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.src.root.ContentLanguagesTM;
import com.dorviza.webcenter.src.root.ContentListTM;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.structuredcontent.StructuredContentKey;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.SegmentTextContent;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Each instance serves one request: the constructor binds it to the servlet objects, and the maps
 * below collect state across parseParameters, execute and generateFeedback.
 */
public class CreateTextContentSDK extends BaseSDK {
	private static Logger logger;
	private String userIdentity;
	private UploadMgr uploadMgr = null;
	private ContentMgrTM contentMgrTM = null;
	private DocumentMgrTM documentMgrTM = null;
	private ContentSDKHelper helper = null;
	private ContentSDKParameters params = null;
	/**
	 * One entry per document to create; filled only by the parse methods and read in order by
	 * execute, so an empty list means nothing valid was parsed.
	 */
	private List<ContentSDKInfo> contentInfos = new ArrayList<ContentSDKInfo>();
	/**
	 * Permission models from the workbook's second sheet, keyed by trimmed model name; a
	 * PERMISSION_MODEL cell in the content sheet resolves against this map.
	 */
	private Map<String, ContentSDKRoleMapping> permissionModels = new HashMap<String, ContentSDKRoleMapping>();
	private static final Pattern SPACES_PATTERN;
	/**
	 * Set only when the requested text type is SMARTNAME; otherwise it stays null and is passed as
	 * null to the helper.
	 */
	private Pattern smartInheritWhiteListPattern = null;
	/**
	 * Keyed by the ContentSDKInfo row index without the +1 the error maps use, mapped to
	 * (docVersionId, helper success text); the TreeMap keeps feedback in ascending row order.
	 */
	private Map<Integer, Pair<String, String>> successDocInformation = new TreeMap<Integer, Pair<String, String>>();

	/**
	 * Values are (error code, message); key -1 marks parseParameters failures, 0 marks
	 * whole-request failures and row number +1 marks a single row, and a later put on the same key
	 * replaces the earlier entry.
	 */
	private Map<Integer, Pair<String, String>> skippedDocErrors = new TreeMap<Integer, Pair<String, String>>();
	private Map<Integer, Pair<String, String>> skippedDocWarnings = new TreeMap<Integer, Pair<String, String>>();
	/**
	 * Attribute name under which a document's language-text checksum is stored and later compared.
	 */
	public static final String EXTERNAL_CONTENT_CHECKSUM= "EXTERNAL_CONTENT_CHECKSUM";

	static {
		// POI rejects zip entries whose compressed-to-inflated ratio is below this minimum; the
		// system property lets it be lowered or raised, and Double.parseDouble accepts the "d"
		// suffix of the default.
		ZipSecureFile.setMinInflateRatio(Double.parseDouble(System.getProperty("esko.wcr.zip.mininflateratio", "0.001d")));
		logger = LogMgr.getLogger(CreateTextContentSDK.class);
		// Splits headers such as "MASTER en" into prefix and remainder; every use passes limit 2,
		// so anything after the first whitespace run stays together.
		SPACES_PATTERN = Pattern.compile("\\s+");
	}

	/**
	 * The helper gets the same UploadMgr that parseParameters fills, and uploaded files land in
	 * the temp directory resolved through the servlet context.
	 */
	public CreateTextContentSDK(HttpSession session, ServletContext application, HttpServletRequest request,
			HttpServletResponse response, JspWriter out) {
		setBaseSDKProperties(session, application, request, response, out);
		_pageName = "CreateTextContentSDK";
		File tempDir = new File(_application.getRealPath(ConfigurationMgr.getInstance().getTempfilesRelDir()));
		uploadMgr = new UploadMgr(tempDir);
		helper = new ContentSDKHelper(session, request, response, application, uploadMgr);
	}

	/**
	 * Returns false, with no error recorded, when mode is neither "normal" nor "excel"; every
	 * caught failure is recorded under key -1 (001 login, 003 remote error, 019 anything else) and
	 * also returns false.
	 */
	@Override
	public boolean parseParameters() throws WebCenterRemoteException, IOException {
		try {
			// contains() rather than equals(), because the header carries a boundary suffix, e.g.
			// "multipart/form-data; boundary=xyz"; the multipart body is processed before any
			// helper.getParameterValue call below.
			String contentTypeRequest = _request.getHeader("Content-type");
			if (null != contentTypeRequest && contentTypeRequest.contains("multipart/form-data")) {
				uploadMgr.processRequest(_request, _session);
				helper.setIsMultipart(true);
			} else {
				helper.setIsMultipart(false);
			}

			contentMgrTM = DBTMUtils.findBean(_response, _session, ContentMgrTM.class);
			helper.setContentMgrTM(contentMgrTM);
			documentMgrTM = DBTMUtils.findBean(_response, _session, DocumentMgrTM.class);
			// Login must come first, because ContentSDKParameters is built with the returned user
			// identity.
			userIdentity = helper.login(_session, _request);
			params = new ContentSDKParameters(_response, _session, userIdentity);
			params.setMode(helper.getParameterValue("mode"), helper.isMultipart());
			String projectID = helper.getParameterValue("projectid");
			String projectName = helper.getParameterValue("projectname");
			params.setProject(projectID, projectName);
			String folderID = helper.getParameterValue("folderid");
			String folderName = helper.getParameterValue("foldername");
			params.setFolder(folderID, folderName);
			params.setTemplateProject(helper.getParameterValue("templatelibrary"));
			params.setTextType(helper.getParameterValue("type"));
			params.setContainsSmartName(helper.getParameterValue("containssmartname"));
			params.setMerge(helper.getParameterValue("merge"));
			params.setAddOnlyIfNotEmpty(helper.getParameterValue("addifnotempty"));
			params.setIsNewVersionAllowed(helper.getParameterValue("uploadnewversion"));
			params.setTrimContent(helper.getParameterValue("trimcontent"));
			params.setAutoNaming(helper.getParameterValue("autoname"));

			// Mode is compared case-insensitively, so "EXCEL" also selects the workbook path.
			if ("normal".equalsIgnoreCase(params.getMode())) {
				return parseInNormalMode();
			} else if ("excel".equalsIgnoreCase(params.getMode())) {
				return parseInExcelMode();
			} else {
				return false;
			}
		} catch (LoginFailedException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			skippedDocErrors.put(-1, new Pair<String, String>("001", e.getMessage()));
			return false;
		} catch (WebCenterRemoteException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			skippedDocErrors.put(-1, new Pair<String, String>("003", e.getMessage()));
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			skippedDocErrors.put(-1, new Pair<String, String>("019", e.getMessage()));
			return false;
		}
	}

	/**
	 * Needs parseParameters to have run. A failed createDocument stops the whole loop, so later
	 * entries are not attempted, while a failed attribute update only adds a warning.
	 * NonTimeOutRequestUtil.enter is paired with exit in the finally block.
	 */
	@Override
	public void execute() {
		// Records error 180 under key 0 and returns before enter, so the finally block and its
		// exit are not reached.
		if (contentInfos.size() <= 0) {
			skippedDocErrors.put(0, new Pair<String, String>("180", "No content found to create text content document."));
			return;
		}
		String compareChecksum = "";
		try {
			NonTimeOutRequestUtil.enter(_session);
			// Read from the raw request, not through the helper; only the value "true" (any case)
			// turns on checksum skipping.
			compareChecksum = _request.getParameter("CompareChecksum");
			for (ContentSDKInfo contentInfo : contentInfos) {
				boolean isExisting = true;
				// The lookup name is documentName + documentExt, e.g. "Intro" + ".wcc" gives
				// "Intro.wcc", and it is searched within the target project.
				Object contentByName = helper.getContentByName(contentInfo.getDocumentName() + contentInfo.getDocumentExt(),
						params.getProject());
				Object textContent = null;
				String successInfo = "";
				// Runs for every entry, even with comparison off, because compareContentChecksum
				// reads the value computed here.
				createContentChecksum(contentInfo);
				if ("true".equalsIgnoreCase(compareChecksum)) {
					// True means a document of this name already stores the same checksum, so the
					// row is skipped with warning 040 at row index + 1.
					boolean checksumCompareResult = compareContentChecksum(contentInfo, params.getProjectID());
					if (checksumCompareResult) {
						String message = "Document with same content checksum value already exists.";
						LogUtils.LogSDK(_request, _session, message);
						logger.log(Level.SEVERE, message);
						skippedDocWarnings.put(contentInfo.getRowIndex() + 1, new Pair<String, String>("040", message));
						continue;
					}
				}
				// No document of this name exists: the SEGMENT element type selects
				// SegmentTextContent and any other value SingleTextContent, and contentByName then
				// points to the same new object.
				if (contentByName == null) {
					if (StructuredContentKey.KeyType.SEGMENT.name().equals(contentInfo.getElementType())) {
						textContent = SegmentTextContent.create();
					} else {
						textContent = SingleTextContent.create();
					}
					((TextContent) textContent).setDocName(contentInfo.getDocumentName() + contentInfo.getDocumentExt());
					contentByName = textContent;
					isExisting = false;
				} else {
					// Reusing an existing name needs uploadnewversion; without it the row gets
					// error 039 and the loop moves to the next entry.
					if (!params.isNewVersionAllowed()) {
						String message = "Project with ID: '" + params.getProjectID() + "' is already having document with name '"
								+ ((Content) contentByName).getDocName() + "'";
						LogUtils.LogSDK(_request, _session, message);
						logger.log(Level.SEVERE, message);
						skippedDocErrors.put(contentInfo.getRowIndex() + 1, new Pair<String, String>("039", message));
						continue;
					}
					// Without merge the existing elements are cleared, so the saved version holds
					// only the uploaded languages; with merge they are kept and rebound to this
					// content.
					if (!params.isMerge()) {
						textContent = ((TextContent) contentByName);
						((TextContent) textContent).getElements().clear();
						((TextContent) textContent).updateDocumentState();

					} else {
						textContent = ((TextContent) contentByName);
						((TextContent) textContent).updateParentContentForElements();
					}
				}
				((TextContent) textContent).setElementType(contentInfo.getElementType());
				// In both branches textContent and contentByName refer to the same object, so the
				// two casts used below act on one document. The SMARTNAME check on the next line
				// reads the type after setTextType has run.
				helper.setTextType(contentInfo, (Content) contentByName, isExisting);
				if (ContentTextType.SMARTNAME == ((Content) contentByName).getType()) {
					helper.setAutoSuggestion(contentInfo, (Content) contentByName, isExisting);
					helper.setSmartTextSearch(contentInfo, (Content) contentByName, isExisting);
				}
				helper.setCharacterLimit(contentInfo, (TextContent) textContent, isExisting);
				helper.setInvariant(contentInfo, (Content) contentByName, isExisting);
				helper.setInheritContentFrom(contentInfo, (Content) contentByName, isExisting);
				helper.setApprovalType(contentInfo, (Content) contentByName, isExisting);
				helper.addRoleMapping(contentInfo, (Content) contentByName, isExisting);
				// Elements are added after the role mappings and settings above; the
				// SMARTNAME-only settings that follow are applied after the elements exist.
				addElements((TextContent) textContent, contentInfo, isExisting);

				if (ContentTextType.SMARTNAME == ((Content) contentByName).getType()) {
					helper.setAllowOnlySingleSmartText(contentInfo, (Content) contentByName, isExisting);
					if (((Content) contentByName).isAllowInheritContentEnabled()) {
						helper.setInheritOnlySmartText(contentInfo, (Content) contentByName, isExisting, smartInheritWhiteListPattern);
					}
				}

				// On failure, error 019 goes under key 0 and execute returns; the finally block
				// still clears uploads and exits the non-timeout state.
				try {
					successInfo = helper.createDocument(contentInfo, (Content) textContent, isExisting);
				} catch (Exception e) {
					String msg = "Text Content document creation/uploading new version is failed because " + e.getMessage();
					LogUtils.LogSDK(_request, _session, msg);
					logger.log(Level.SEVERE, msg,e);
					skippedDocErrors.put(0, new Pair<String, String>("019", msg));
					return;
				}
				// Attribute failures become warning 087 under key 0, and processing continues; a
				// second such failure replaces the first warning.
				try {
					helper.updateAttributes(contentInfo);
				} catch (Exception e) {
					LogUtils.LogSDK(_request, _session, e.getMessage());
					logger.log(Level.SEVERE, e.getMessage(), e);
					skippedDocWarnings.put(0, new Pair<String, String>("087", "Couldn't update attribute for document: "
							+ contentInfo.getDocumentName() + " due to " + e.getMessage()));
				}
				// Smart name content is saved a second time: references and expiry info can only
				// be loaded with the doc version id from the first save, and they are resolved
				// into the content before the update.
				if (ContentTextType.SMARTNAME == ((Content) contentByName).getType() && params.containsSmartName()) {
					((Content) contentByName).setProjectId(params.getProjectID());
					((Content) contentByName).setDocVersionId(contentInfo.getDocVersionId());
					// References and expiry info are read after the first save, using contentInfo's
					// doc version id. For new documents, addElements received null for both.
					Map<String, String> docRefIdInstMap = contentMgrTM.getReferencedDocIds(userIdentity, contentInfo.getDocVersionId(),
							"SMART_TEXT_REFERENCES");
					ReferenceDocExpiryInfo refDocExpiryMgr = contentMgrTM.getContentExpiryInfo(userIdentity, contentInfo.getDocVersionId());
					helper.resolveContent((Content) contentByName, docRefIdInstMap, refDocExpiryMgr);
					try {
						successInfo = helper.createDocument(contentInfo, (Content) contentByName, true);
					} catch (Exception e) {
						String msg = "Text Content document creation/uploading new version is failed because " + e.getMessage();
						LogUtils.LogSDK(_request, _session, msg);
						logger.log(Level.SEVERE, msg,e);
						skippedDocErrors.put(0, new Pair<String, String>("019", msg));
						return;
					}
				}
				// Reached only when no save failed; the key is the plain row index, so in normal
				// mode the single document is stored under 0.
				successDocInformation.put(contentInfo.getRowIndex(), new Pair<String, String>(contentInfo.getDocVersionId(), successInfo));
				LogUtils.LogSDK(_request, _session,
						"Created text content document from excel with docversionid: " + contentInfo.getDocVersionId());
			}

		} catch (WebCenterRemoteException e) {
			LogUtils.LogSDK(_request, _session, e.getMessage());
			logger.log(Level.SEVERE, e.getMessage(), e);
			try {
				_out.clear();
			} catch (IOException e1) {
			}
			skippedDocErrors.put(0, new Pair<String, String>("019", e.getMessage()));
		} catch (Exception x) {
			LogUtils.LogSDK(_request, _session, x.getMessage());
			logger.log(Level.SEVERE, x.getMessage(), x);
			skippedDocErrors.put(0, new Pair<String, String>("000", x.getMessage()));
		} finally {
			// Runs on every path after enter: uploaded files are released and the non-timeout
			// state is left.
			uploadMgr.clear();
			NonTimeOutRequestUtil.exit(_session, false);
		}
	}
	/**
	 * Builds a string checksum from the language code to text pairs, e.g. {"en"→"Hi"} gives
	 * String.valueOf("en".hashCode() ^ "Hi".hashCode()). Map.hashCode sums the entry hashes, so
	 * the order does not matter; a repeated code keeps only its last text, a null text counts as
	 * 0, and the result may be negative.
	 */
	private void createContentChecksum(ContentSDKInfo contentInfo) {
		TreeMap<String, String> sortedLanguagesMap = new TreeMap<String, String>();
		for (ContentSDKLanguage language : contentInfo.getLanguagesData()) {
			sortedLanguagesMap.put(language.getLangCode(), language.getTextData());
		}
		int checksum = sortedLanguagesMap.hashCode();
		contentInfo.setChecksumValue(String.valueOf(checksum));
	}
	/**
	 * Returns false when the project has no document of that name. Otherwise it returns true if
	 * any EXTERNAL_CONTENT_CHECKSUM attribute equals the new checksum. Each non-matching checksum
	 * attribute seen before a match queues the new value on contentInfo, so updateAttributes
	 * stores it after saving. A document with no such attribute gets nothing queued here.
	 */
	private boolean compareContentChecksum(ContentSDKInfo contentInfo, String projId) {
		ProjectDoc docData = documentMgrTM.getProjectDocument(this.userIdentity, projId,
				contentInfo.getDocumentName() + contentInfo.getDocumentExt());
		if (docData == null) {
			return false;
		}
		Vector<AttributeValueView> docAttrValueViewList = documentMgrTM.loadAttributeViewByCategory(this.userIdentity,
				docData.getDocumentID(), docData.getVersionID());
		// anyMatch stops at the first matching attribute, so the queuing lambda may not run for
		// every attribute.
		return docAttrValueViewList.stream().filter(attr -> EXTERNAL_CONTENT_CHECKSUM.equals(attr.getAttribute().getName()))
				.anyMatch(attr -> {
					if (contentInfo.getChecksumValue().equals(attr.getValue().getValueAsString())) {
						return true;
					}
					// checksum differs: store the new value with the document
					contentInfo.addAttributeValue(EXTERNAL_CONTENT_CHECKSUM, contentInfo.getChecksumValue());
					return false;
				});
	}

	/**
	 * Builds exactly one ContentSDKInfo at row index 0 from request parameters. CONTENT_MANAGER is
	 * a single "roles" value, EDITOR, APPROVER and ADD_LANGUAGE are repeated "lang:roles" values,
	 * and MASTER, TRANSLATION and TEXT are repeated "lang:text" values. Failures are recorded
	 * under key 0 (019 remote, 000 other) and return false.
	 */
	private boolean parseInNormalMode() {
		String docName = helper.getParameterValue("NAME");
		String elemType = helper.getParameterValue("ELEMENT_TYPE");
		String invariant = helper.getParameterValue("INVARIANT");
		String smartTextSearch = helper.getParameterValue("SMART_TEXT_SEARCH");
		String enableAutoSuggestion = helper.getParameterValue("ENABLE_AUTO_SUGGESTION");
		String characterLimit = helper.getParameterValue("CHARACTER_LIMIT");
		String inheritContentFrom = helper.getParameterValue("INHERIT_CONTENT_FROM");
		String inheritOnlySmartText = helper.getParameterValue("INHERIT_ONLY_SMART_TEXT");
		String allowOnlySingleSmartText = helper.getParameterValue("ALLOW_ONLY_SINGLE_SMART_TEXT");
		String templateName = helper.getParameterValue("TEMPLATE");

		String approvalType = helper.getParameterValue("APPROVAL_TYPE");
		String contentManagerRoles = helper.getParameterValue("CONTENT_MANAGER");
		List<String> editorRoles = helper.getParameterValues("EDITOR");
		List<String> reviewRoles = helper.getParameterValues("APPROVER");
		List<String> addLanguageRoles = helper.getParameterValues("ADD_LANGUAGE");
		List<String> masterTexts = helper.getParameterValues("MASTER");
		List<String> translationTexts = helper.getParameterValues("TRANSLATION");
		List<String> texts = helper.getParameterValues("TEXT");
		String state = helper.getParameterValue("STATE");
		TextContentLanguageSet projectLanguageSet;
		try {
			ContentLanguagesTM contentLanguagesTM = DBTMUtils.findBean(_response, _session, ContentLanguagesTM.class);
			projectLanguageSet = contentLanguagesTM.getProjectLanguages(params.getProjectID());
			TextContentLanguageSet allLanguageSet = contentLanguagesTM.getAllLanguages();

			ContentSDKInfo contentInfo = new ContentSDKInfo(params);
			contentInfo.setProjectLanguageSet(projectLanguageSet);
			contentInfo.setAllLanguageSet(allLanguageSet);
			contentInfo.setDocumentExt(".wcc");
			contentInfo.setDocumentName(docName);
			contentInfo.setElementType(elemType);
			contentInfo.setStatus(state);
			contentInfo.setTemplate(templateName);
			contentInfo.setInvariant(invariant);
			contentInfo.setSmartTextSearch(smartTextSearch);
			contentInfo.setEnableAutoSuggestion(enableAutoSuggestion);
			contentInfo.setCharLimit(characterLimit);
			contentInfo.setInheritContentFrom(inheritContentFrom);
			contentInfo.setInheritOnlySmartText(inheritOnlySmartText);
			contentInfo.setAllowOnlySingleSmartText(allowOnlySingleSmartText);
			contentInfo.setApprovalSetup(approvalType);
			contentInfo.setTextType(params.getTextType());
			contentInfo.setRowIndex(0);
			ContentSDKRoleMapping roleMapping = new ContentSDKRoleMapping();
			// CONTENT_MANAGER goes straight to parsePermission because it is one string, not a
			// list; the repeated role parameters go through setPermissionModel.
			parsePermission("CONTENT_MANAGER", contentManagerRoles, roleMapping);
			setPermissionModel("EDITOR", editorRoles, roleMapping);
			setPermissionModel("APPROVER", reviewRoles, roleMapping);
			setPermissionModel("ADD_LANGUAGE", addLanguageRoles, roleMapping);
			contentInfo.setRoleMappings(roleMapping.getPermissionModel());
			// MASTER entries are flagged true, TRANSLATION entries false, and plain TEXT entries
			// get null, which leaves master status undecided.
			if (CollectionUtils.checkForValue(masterTexts)) {
				setTextDataNormal(contentInfo, masterTexts, true);
			}
			if (CollectionUtils.checkForValue(translationTexts)) {
				setTextDataNormal(contentInfo, translationTexts, false);
			}
			if (CollectionUtils.checkForValue(texts)) {
				setTextDataNormal(contentInfo, texts, null);
			}

			// Fetched only for SMARTNAME text, because only that path uses the inherit whitelist.
			if (ContentTextType.SMARTNAME.getValue().equals(contentInfo.getTextType())) {
				ContentListTM contentListTM = DBTMUtils.findBean(_response, _session, ContentListTM.class);
				smartInheritWhiteListPattern = contentListTM.getSmartInheritWhitelistPattern();
			}
			contentInfos.add(contentInfo);

		} catch (WebCenterRemoteException e) {
			skippedDocErrors.put(0, new Pair<String, String>("019", e.getMessage()));
			return false;
		} catch (Exception e) {
			skippedDocErrors.put(0, new Pair<String, String>("000", e.getMessage()));
			return false;
		}
		return true;
	}

	/**
	 * Reads the "file" upload into a workbook. The permission sheet (index 1) is parsed before the
	 * content sheet (index 0), so PERMISSION_MODEL cells can find their models. Each known failure
	 * is mapped to code 255 or 019 under key 0, and the uploaded file is deleted in every case.
	 */
	private boolean parseInExcelMode() throws IOException {
		File file = null;
		try {
			UploadFileFormParam fileParam = (UploadFileFormParam) uploadMgr.getFormParam("file");
            file = fileParam.getDiskFile();

			if (file == null) {
				skippedDocErrors.put(0, new Pair<String, String>("021", "File not found"));
				return false;
			}
			// try-with-resources closes the workbook before the finally block deletes its file.
			try (Workbook workbook = WorkbookFactory.create(file)) {
				Sheet contentSheet = workbook.getSheetAt(0);
				if (contentSheet == null) {
					skippedDocErrors.put(0, new Pair<String, String>("019", "No first sheet found in the excel file for parsing the content."));
					return false;
				}
				// A second sheet is optional; with only one sheet, permissionModels stays empty
				// and PERMISSION_MODEL cells match nothing.
				if (workbook.getNumberOfSheets() >= 2) {
					Sheet permissionSheet = workbook.getSheetAt(1);
					parsePermissionSheet(permissionSheet);
				}
                parseContentSheet(contentSheet);
			} catch (IOException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				skippedDocErrors.put(0, new Pair<String, String>("255", "Invalid excel format: " + e.getMessage()));
				return false;
			} catch (EncryptedDocumentException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				skippedDocErrors.put(0, new Pair<String, String>("255", "Workbook is password protected"));
				return false;
			} catch (IllegalArgumentException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				skippedDocErrors.put(0, new Pair<String, String>("255", "Invalid excel file for creating text contents: " + e.getMessage()));
				return false;
			} catch (WebCenterRemoteException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				skippedDocErrors.put(0, new Pair<String, String>("019", e.getMessage()));
				return false;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				skippedDocErrors.put(0, new Pair<String, String>("255", e.getMessage()));
				return false;
			}
		} finally {
			// Deleting here, after the workbook is closed, removes the temp upload whether parsing
			// succeeded or not.
			if (file != null && file.exists()) {
				file.delete();
			}
		}
		return true;
	}
    
    /**
     * Row 0 holds the headers; each later row becomes one ContentSDKInfo. Errors use getRowNum() +
     * 1, which is the row number Excel shows: POI row 4 is reported as row 5. The project and
     * global language sets are loaded once and shared by all rows.
     */
    private void parseContentSheet(Sheet sheet) throws IOException {
        Row headerRow = sheet.getRow(0);
        if (headerRow == null) {
            skippedDocErrors.put(0, new Pair<String, String>("019", "Headers not found"));
            return;
        }
        Map<Integer, String> columnHeaders = readHeader(headerRow);

        ContentLanguagesTM contentLanguagesTM = DBTMUtils.findBean(_response, _session, ContentLanguagesTM.class);
        TextContentLanguageSet projectLanguageSet = contentLanguagesTM.getProjectLanguages(params.getProjectID());
        TextContentLanguageSet allLanguageSet = contentLanguagesTM.getAllLanguages();

        // Row 0 is skipped here because readHeader has already consumed it.
        for (Row row : sheet) {
            if (null == row || row.getRowNum() < 1) {
                continue;
            }
            ContentSDKInfo contentInfo = new ContentSDKInfo(params);
            contentInfo.setProjectLanguageSet(projectLanguageSet);
            contentInfo.setAllLanguageSet(allLanguageSet);
            contentInfo.setDocumentExt(".wcc");
            contentInfo.setRowIndex(row.getRowNum());
            contentInfo.setTextType(params.getTextType());
            // Cells in columns with a blank header were left out of columnHeaders and are ignored.
            for (Cell cell : row) {
                String header = columnHeaders.get(cell.getColumnIndex());
                if (header == null) {
                    continue;
                }
                setExcelValues(contentInfo, header, row.getRowNum(), sheet, cell);
            }

            String documentName = contentInfo.getDocumentName();
            String elementType = contentInfo.getElementType();
            // Empty strings become null so that one null test covers both missing and blank
            // values.
            documentName = (null != documentName && !documentName.isEmpty()) ? documentName : null;
            elementType = (null != elementType && !elementType.isEmpty()) ? elementType : null;
            if (ContentTextType.SMARTNAME.getValue().equals(contentInfo.getTextType())) {
                ContentListTM contentListTM = DBTMUtils.findBean(_response, _session, ContentListTM.class);
                smartInheritWhiteListPattern = contentListTM.getSmartInheritWhitelistPattern();
            }
            // A row with neither a name nor an element type counts as blank and is dropped without
            // an error.
            if (null == documentName && null == elementType) {
                continue;
            }
            // contains relies on ContentSDKInfo equality, and this test runs before the name
            // checks, so a repeated entry is reported as a duplicate (040) first.
            if (contentInfos.contains(contentInfo)) {
                skippedDocErrors.put(row.getRowNum() + 1, new Pair<String, String>("040",
                        "Another entry with same document name is already available, text content document is not created for this entry."));
                continue;
            } else if (null == documentName) {
                skippedDocErrors.put(row.getRowNum() + 1,
                        new Pair<String, String>("003",
                                "Content for this row is not created due to invalid name specified for the document."));
                continue;
            } else if (null == elementType) {
                skippedDocErrors.put(row.getRowNum() + 1,
                        new Pair<String, String>("003",
                                "Content for this row is not created due to invalid element type specified for the document."));
                continue;
            }

            contentInfos.add(contentInfo);
        }		
    }

	/**
	 * Fixed headers are matched case-insensitively, but the prefixed ones (ATTRIBUTE, MASTER,
	 * TRANSLATION, TEXT) are matched with case-sensitive startsWith. A header matching none of
	 * them is ignored.
	 */
	private void setExcelValues(ContentSDKInfo contentInfo, String header, int rowIndex, Sheet sheet, Cell cell) {
		String value = ContentSDKUtils.extractCellValue(cell);

		if ("NAME".equalsIgnoreCase(header)) {
			try {
				// A rejected value is dropped here; if it leaves the name unset, parseContentSheet
				// reports the row as having an invalid name (003).
				contentInfo.setDocumentName(value);
			} catch (WebCenterRemoteException e) {
				// skipped
			}
		} else if ("ELEMENT_TYPE".equalsIgnoreCase(header)) {
			try {
				contentInfo.setElementType(value);
			} catch (WebCenterRemoteException e) {
				// skipped
			}
		} else if ("INVARIANT".equalsIgnoreCase(header)) {
			contentInfo.setInvariant(value);
		} else if ("INHERIT_CONTENT_FROM".equalsIgnoreCase(header)) {
			contentInfo.setInheritContentFrom(value);
		} else if ("ENABLE_AUTO_SUGGESTION".equalsIgnoreCase(header)) {
			contentInfo.setEnableAutoSuggestion(value);
		} else if ("INHERIT_ONLY_SMART_TEXT".equalsIgnoreCase(header)) {
			contentInfo.setInheritOnlySmartText(value);
		} else if ("ALLOW_ONLY_SINGLE_SMART_TEXT".equalsIgnoreCase(header)) {
			contentInfo.setAllowOnlySingleSmartText(value);
		} else if ("PERMISSION_MODEL".equalsIgnoreCase(header)) {
			// The cell value names a model from the permission sheet, e.g. "Standard"; an unknown
			// name leaves the row without role mappings or approval type.
			ContentSDKRoleMapping roleMapping = permissionModels.get(value.trim());
			if (null != roleMapping) {
				contentInfo.setRoleMappings(roleMapping.getPermissionModel());
				contentInfo.setApprovalSetup(roleMapping.getApprovalType());
			}
		} else if ("TEMPLATE".equalsIgnoreCase(header)) {
			contentInfo.setTemplate(value);
		} else if ("STATE".equalsIgnoreCase(header)) {
			contentInfo.setStatus(value);
		} else if ("CHARACTER_LIMIT".equalsIgnoreCase(header)) {
			contentInfo.setCharLimit(value);
		} else if ("SMART_TEXT_SEARCH".equalsIgnoreCase(header)) {
			contentInfo.setSmartTextSearch(value);
		} else if (header.startsWith("ATTRIBUTE")) {
			// The attribute name is the header text after the first whitespace, e.g. "ATTRIBUTE
			// Brand Owner" gives "Brand Owner"; a bare "ATTRIBUTE" header is ignored.
			String[] parts = SPACES_PATTERN.split(header, 2);
			if (parts.length > 1) {
				String attrName = parts[1];
				contentInfo.addAttributeValue(attrName, value);
			}

		} else if (header.startsWith("MASTER")) {
			readTextInformation(contentInfo, cell, header, true);
		} else if (header.startsWith("TRANSLATION")) {
			readTextInformation(contentInfo, cell, header, false);
		} else if (header.startsWith("TEXT")) {
			readTextInformation(contentInfo, cell, header, null);
		}
	}

	/**
	 * The rich cell value is used here, unlike the plain value for other columns. The language
	 * code comes from the header, e.g. "TRANSLATION de" gives "de", and a header without a code is
	 * ignored. With addifnotempty set, values that ContentUtil.isEmpty judges empty for the text
	 * type are not added.
	 */
	private void readTextInformation(ContentSDKInfo contentInfo, Cell cell, String header, Boolean isMaster) {
		String value = ContentSDKUtils.extractRichCellValue(cell);
		String[] parts = SPACES_PATTERN.split(header, 2);
		if (parts.length < 2) {
			return;
		}
		String languageCode = parts[1].trim();

		if (!params.addOnlyIfNotEmpty() || !ContentUtil.isEmpty(value, contentInfo.getTextType())) {
			ContentSDKLanguage languageData = new ContentSDKLanguage();
			languageData.setLangCode(languageCode);
			languageData.setTextData(value);
			languageData.setIsMaster(isMaster);
			contentInfo.addLanguageData(languageData);
		}
	}

	/**
	 * Maps column index to trimmed header text; blank header cells get no entry, which makes their
	 * columns invisible to the parsers.
	 */
	public Map<Integer, String> readHeader(Row headerRow) {
		Map<Integer, String> columnHeaders = new HashMap<Integer, String>();
		for (Cell cell : headerRow) {
			if (cell == null) {
				continue;
			}
			String colTitle = ContentSDKUtils.extractCellValue(cell);
			if (!StringUtils.checkForValue(colTitle)) {
				continue;
			}
			colTitle = colTitle.trim();
			columnHeaders.put(cell.getColumnIndex(), colTitle);
		}
		return columnHeaders;
	}

	/**
	 * Builds one ContentSDKRoleMapping per row and stores it under its PERMISSION_MODEL name. A
	 * row without a name is discarded, and a repeated name replaces the earlier row's model.
	 */
	public void parsePermissionSheet(Sheet sheet) {
		if (null == sheet) {
			return;
		}
		Row headerRow = sheet.getRow(0);
		if (null == headerRow) {
			skippedDocErrors.put(0, new Pair<String, String>("019", "Headers not found"));
			return;
		}
		Map<Integer, String> columnHeaders = readHeader(headerRow);

		for (Row row : sheet) {
			if (null == row || row.getRowNum() < 1) {
				continue;
			}
			String permissionModelName = null;
			ContentSDKRoleMapping roleMapping = new ContentSDKRoleMapping();
			for (Cell cell : row) {
				if (null == cell) {
					continue;
				}
				String header = columnHeaders.get(cell.getColumnIndex());
				if (!StringUtils.checkForValue(header)) {
					continue;
				}
				// The language code comes from the header, e.g. "EDITOR fr" gives "fr"; a header
				// without one yields "", and role values are comma-separated.
				String[] tcpLangCode = SPACES_PATTERN.split(header, 2);
				String langcode = (tcpLangCode.length > 1) ? tcpLangCode[1] : "";
				String value = ContentSDKUtils.extractCellValue(cell);
				if (header.startsWith("PERMISSION_MODEL")) {
					permissionModelName = value.trim();
				} else if (header.startsWith("APPROVAL_TYPE")) {
					roleMapping.setApprovalType(value);
				} else if (header.startsWith("CONTENT_MANAGER")) {
					parsePermissionValue("CONTENT_MANAGER", langcode, value.split(","), roleMapping);
				} else if (header.startsWith("EDITOR")) {
					parsePermissionValue("EDITOR", langcode, value.split(","), roleMapping);
				} else if (header.startsWith("APPROVER")) {
					parsePermissionValue("APPROVER", langcode, value.split(","), roleMapping);
				} else if (header.startsWith("ADD_LANGUAGE")) {
					parsePermissionValue("ADD_LANGUAGE", langcode, value.split(","), roleMapping);
				}
			}
			if (StringUtils.checkForValue(permissionModelName)) {
				permissionModels.put(permissionModelName, roleMapping);
			}
		}
	}

	/**
	 * Call after execute; it writes the success, error and warning maps to the page output.
	 */
	public void generateFeedback() throws IOException {
		helper.generateFeedback(_out, successDocInformation, skippedDocErrors, skippedDocWarnings);
	}

	/**
	 * A null list (parameter absent) adds nothing; each entry is handled by parsePermission as
	 * "lang:roles".
	 */
	private void setPermissionModel(String tcp, List<String> roles, ContentSDKRoleMapping roleMapping) {
		if (null == roles) {
			return;
		}
		for (String header : roles) {
			parsePermission(tcp, header, roleMapping);
		}
	}

	/**
	 * For EDITOR, APPROVER and ADD_LANGUAGE the input must be "lang:roles" with a non-empty lang,
	 * e.g. "en:Editor, Reviewer" gives lang "en" and roles "Editor" and "Reviewer". Input with no
	 * colon, or starting with one, is ignored. For CONTENT_MANAGER the lang is not used: with no
	 * colon, index is -1 and substring(0) keeps the whole string as the role list.
	 */
	private void parsePermission(String tcp, String input, ContentSDKRoleMapping roleMapping) {
		if (!StringUtils.checkForValue(input)) {
			return;
		}
		int index = input.indexOf(":");
		if (index <= 0 && !tcp.equalsIgnoreCase("CONTENT_MANAGER")) {
			return;
		}
		String langcode = null;
		if (!tcp.equalsIgnoreCase("CONTENT_MANAGER")) {
			langcode = input.substring(0, index);
		}

		String value = input.substring(index + 1);
		String[] roleArray = value.split(",");
		parsePermissionValue(tcp, langcode, roleArray, roleMapping);
	}

	/**
	 * "[OTHER_LANGUAGE]" is stored as "[LANGUAGE]". Each comma-separated role becomes one
	 * permission with trimmed text, and CONTENT_MANAGER permissions always get an empty language.
	 */
	private void parsePermissionValue(String tcp, String langcode, String[] roleArray, ContentSDKRoleMapping roleMapping) {
		if ("[OTHER_LANGUAGE]".equals(langcode)) {
			langcode = "[LANGUAGE]";
		}
		for (String role : roleArray) {
			TextContentPermission permission = new TextContentPermission();
			permission.setRole(role.trim());
			if (!tcp.equalsIgnoreCase("CONTENT_MANAGER")) {
				permission.setLang(langcode);
			} else {
				permission.setLang("");
			}
			permission.setTcp(tcp);
			roleMapping.addPermission(permission);
		}
	}

	/**
	 * Each entry is "lang:text", split at the first colon, so "en:a:b" gives "en" and "a:b". A
	 * blank entry is skipped, but an entry with no colon or an empty code ends the loop, so later
	 * entries in the list are not read.
	 */
	private void setTextDataNormal(ContentSDKInfo contentInfo, List<String> textDatas, Boolean isMaster) {
		for (String textData : textDatas) {
			if (!StringUtils.checkForValue(textData)) {
				continue;
			}

			int index = textData.indexOf(":");
			if (index <= 0) {
				return;
			}

			String langCode = textData.substring(0, index);
			String value = textData.substring(index + 1);

			// Unlike the Excel path, emptiness here is judged by StringUtils.checkForValue, not by
			// the text-type-aware ContentUtil.isEmpty.
			if (params.addOnlyIfNotEmpty() && !StringUtils.checkForValue(value)) {
				continue;
			}
			ContentSDKLanguage languageData = new ContentSDKLanguage();
			languageData.setLangCode(langCode);
			languageData.setTextData(value);
			languageData.setIsMaster(isMaster);
			contentInfo.addLanguageData(languageData);
		}
	}

	/**
	 * Does nothing when there is no language data. For existing documents the smart text
	 * references and expiry info are loaded once and shared by all elements; new documents pass
	 * null for both. Each value is normalised according to the content type, optionally trimmed,
	 * and handed to the helper, which may add warnings.
	 */
	private void addElements(TextContent textContent, ContentSDKInfo contentInfo, boolean isExisting) throws IOException {

		Set<ContentSDKLanguage> languagesData = contentInfo.getLanguagesData();
		if (languagesData.isEmpty()) {
			return;
		}
		Map<String, String> docRefIdInstMap = null;
		ReferenceDocExpiryInfo refDocExpiryMgr = null;
		if (isExisting) {
			// existing documents: load their smart text references and expiry info
			docRefIdInstMap = contentMgrTM.getReferencedDocIds(userIdentity, textContent.getDocVersionId(), "SMART_TEXT_REFERENCES");
			refDocExpiryMgr = contentMgrTM.getContentExpiryInfo(userIdentity, textContent.getDocVersionId());
		}
		for (ContentSDKLanguage languageData : languagesData) {
			Boolean isMaster = languageData.isMaster();
			String languageCode = languageData.getLangCode();
			String value = languageData.getTextData();
			// For non-SIMPLE content, NEWLINE_PATTERN matches become "<br>" before
			// LINEBREAK_PATTERN matches are removed; reversing the order would lose line breaks
			// the first step converts.
			if (ContentTextType.SIMPLE != textContent.getType()) {
				value = RCKConstants.NEWLINE_PATTERN.matcher(value).replaceAll("<br>");
				value = RCKConstants.LINEBREAK_PATTERN.matcher(value).replaceAll("");
			}
			if (ContentTextType.SMARTNAME == textContent.getType()) {
				value = helper.cleanSmartNameText(value);
			}
			// Trimming applies only when the trimcontent option is set, and runs after the
			// type-specific cleanup.
			value = params.isTrimContent() ? PCMFormatter.trimRichText(value) : value;
			helper.createElement(contentInfo, textContent, isMaster, languageCode, value, docRefIdInstMap, refDocExpiryMgr, skippedDocWarnings,
					params.containsSmartName(), smartInheritWhiteListPattern);

		}
	}
}
