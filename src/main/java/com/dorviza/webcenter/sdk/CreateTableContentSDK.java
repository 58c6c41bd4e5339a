package com.dorviza.webcenter.sdk;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.LoginFailedException;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LogUtils;
import com.dorviza.webcenter.jsp.NonTimeOutRequestUtil;
import com.dorviza.webcenter.jsp.SDKErrorTags;
import com.dorviza.webcenter.jsp.UploadFileFormParam;
import com.dorviza.webcenter.jsp.UploadMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.PCMFormatter;
import com.dorviza.webcenter.pcm.rck.parser.RCKConstants;
import com.dorviza.webcenter.sdk.pcm.ContentSDKHelper;
import com.dorviza.webcenter.sdk.pcm.ContentSDKInfo;
import com.dorviza.webcenter.sdk.pcm.ContentSDKLanguage;
import com.dorviza.webcenter.sdk.pcm.ContentSDKParameters;
import com.dorviza.webcenter.sdk.pcm.ContentSDKUtils;
import com.dorviza.webcenter.sdk.pcm.ReferencedSheetEntry;
import com.dorviza.webcenter.sdk.pcm.TableLayoutEntry;
import com.dorviza.webcenter.sdk.pcm.TableLayoutRow;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.src.root.ContentLanguagesTM;
import com.dorviza.webcenter.src.root.ContentListTM;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TableLayout;
import com.dorviza.webcenter.textcontent.TablePreview;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellRangeAddress;

public class CreateTableContentSDK extends BaseSDK {

	private static Logger logger = null;

	static {
		// The minimum inflate ratio comes from the esko.wcr.zip.mininflateratio system property
		// and defaults to 0.001. POI rejects zip entries that expand by more than this ratio
		// allows. The setter is static, so it applies to every workbook POI opens in this JVM, not
		// only the ones opened here. A non-numeric property value makes parseDouble throw here,
		// and the class then fails to initialise.
		String wcrMinInflateRatio = System.getProperty("esko.wcr.zip.mininflateratio", "0.001d");
		ZipSecureFile.setMinInflateRatio(Double.parseDouble(wcrMinInflateRatio));
		logger = LogMgr.getLogger(CreateTableContentSDK.class);
	}

	private String userIdentity = null;
	private UploadMgr uploadMgr = null;
	private ContentSDKHelper helper = null;
	private ContentSDKParameters params = null;
	private ContentSDKInfo contentInfo = null;

	private Map<Integer, Pair<String, String>> successDocInformation = new TreeMap<Integer, Pair<String, String>>();
	private Map<Integer, Pair<String, String>> skippedDocErrors = new TreeMap<Integer, Pair<String, String>>();
	private Map<Integer, Pair<String, String>> skippedDocWarnings = new TreeMap<Integer, Pair<String, String>>();
	private ContentMgrTM contentMgrTM = null;
	private Pattern smartInheritWhiteListPattern = null;

	public CreateTableContentSDK(HttpSession session, ServletContext application, HttpServletRequest request, HttpServletResponse response, final JspWriter out) {
		setBaseSDKProperties(session, application, request, response, out);
		_pageName = "CreateTableContentSDK";
		File tempDir = new File(_application.getRealPath(ConfigurationMgr.getInstance().getTempfilesRelDir()));
		uploadMgr = new UploadMgr(tempDir);
		helper = new ContentSDKHelper(session, request, response, application, uploadMgr);
		helper.setIsMultipart(true);
	}

	@Override
	public boolean parseParameters() {
		try {
			String contentTypeRequest = _request.getHeader("Content-type");
			// Only multipart requests are accepted, because the workbook arrives as the file form
			// field. Anything else is reported with code 003.
			if (null != contentTypeRequest && contentTypeRequest.contains("multipart/form-data")) {
				uploadMgr.processRequest(_request, _session);
			} else {
				throw new WebCenterRemoteException(SDKErrorTags.SDK_WRONG_PARAM, "Request is expected to be multipart encoded.");
			}

			userIdentity = helper.login(_session, _request);
			contentMgrTM = DBTMUtils.findBean(_response, _session, ContentMgrTM.class);
			helper.setContentMgrTM(contentMgrTM);
			params = new ContentSDKParameters(_response, _session, userIdentity);
			// Parse project
			String projectID = helper.getParameterValue("projectid");
			String projectName = helper.getParameterValue("projectname");
			params.setProject(projectID, projectName);
			// Parse folder
			String folderID = helper.getParameterValue("folderid");
			String folderName = helper.getParameterValue("foldername");
			params.setFolder(folderID, folderName);
			params.setTemplateProject(helper.getParameterValue("templatelibrary"));
			params.setContainsSmartName(helper.getParameterValue("containssmartname"));
			params.setIsNewVersionAllowed(helper.getParameterValue("uploadnewversion"));
			params.setTrimContent(helper.getParameterValue("trimcontent"));
			params.setAutoNaming(helper.getParameterValue("autoname"));

			contentInfo = new ContentSDKInfo(params);
			contentInfo.setDocumentExt(".wtc");
			contentInfo.setRowIndex(0);

			ContentLanguagesTM contentLanguagesTM = DBTMUtils.findBean(_response, _session, ContentLanguagesTM.class);
			TextContentLanguageSet projectLanguageSet = contentLanguagesTM.getProjectLanguages(params.getProjectID());
			contentInfo.setProjectLanguageSet(projectLanguageSet);
			TextContentLanguageSet allLanguageSet = contentLanguagesTM.getAllLanguages();
			contentInfo.setAllLanguageSet(allLanguageSet);

			contentInfo.setDocumentName(helper.getParameterValue("NAME"));
			contentInfo.setTemplate(helper.getParameterValue("TEMPLATE"));
			contentInfo.setApprovalSetup(helper.getParameterValue("APPROVAL_TYPE"));
			contentInfo.setTextType(helper.getParameterValue("type"));
			contentInfo.setStatus(helper.getParameterValue("STATE"));
			contentInfo.setSmartTextSearch(helper.getParameterValue("SMART_TEXT_SEARCH"));
			contentInfo.setEnableAutoSuggestion(helper.getParameterValue("ENABLE_AUTO_SUGGESTION"));
			contentInfo.setInvariant(helper.getParameterValue("INVARIANT"));
			contentInfo.setInheritContentFrom(helper.getParameterValue("INHERIT_CONTENT_FROM"));
			contentInfo.setInheritOnlySmartText(helper.getParameterValue("INHERIT_ONLY_SMART_TEXT"));

			contentInfo.setLayoutType(helper.getParameterValue("layouttype"));
			contentInfo.setPreviewName(helper.getParameterValue("previewname"));
			contentInfo.setPreviewType(helper.getParameterValue("previewtype"));
			// The whitelist pattern is loaded only when the requested type is SMARTNAME. Otherwise
			// it stays null when passed to the helpers.
			if (ContentTextType.SMARTNAME.getValue().equals(contentInfo.getTextType())) {
				ContentListTM contentListTM = DBTMUtils.findBean(_response, _session, ContentListTM.class);
				this.smartInheritWhiteListPattern = contentListTM.getSmartInheritWhitelistPattern();
			}

			// parsing input excel sheet
			return parseInExcelMode();

		} catch (LoginFailedException lfe) {
			logger.log(Level.SEVERE, lfe.getMessage(), lfe);
			// Parameter-stage failures are keyed at -1. Failures while parsing or executing use 0
			// or a row index.
			skippedDocErrors.put(-1, new Pair<String, String>("001", lfe.getMessage()));
			return false;
		} catch (WebCenterRemoteException wce) {
			logger.log(Level.SEVERE, wce.getMessage(), wce);
			skippedDocErrors.put(-1, new Pair<String, String>("003", wce.getMessage()));
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			skippedDocErrors.put(-1, new Pair<String, String>("019", e.getMessage()));
			return false;
		}
	}

	// This function executes SDK calls/procedures
	@Override
	public void execute() {
		try {
			NonTimeOutRequestUtil.enter(_session);
			Map<String, String> docRefIdInstMap = null;
			ReferenceDocExpiryInfo refDocExpiryMgr = null;
			String successInfo = "";
			boolean isExisting = true;

			// Get existing document by name
			Content content = helper.getContentByName(contentInfo.getDocumentName() + contentInfo.getDocumentExt(),
					params.getProject());
			if (content == null) {
				// New documents are named NAME plus .wtc. The project is searched for that same
				// name before this point.
				content = TableContent.create();
				content.setDocName(contentInfo.getDocumentName() + contentInfo.getDocumentExt());
				content.setElementType("NUTRITION_FACTS");
				isExisting = false;
			} else {
				// Reusing an existing document name is allowed only when uploadnewversion is set.
				if (!params.isNewVersionAllowed()) {
					throw new WebCenterRemoteException(SDKErrorTags.SDK_ILLEGALSTATEEXCEPTION,
							"Document with name " + contentInfo.getDocumentName() + " already existing.");
				}
				TableContent tableContent = (TableContent) content;
				// Delete all the existing textcontents from the table
				tableContent.getTextContents().clear();
				// set editable in previous version
				tableContent.updateDocumentState();
			}

			// set text type
			helper.setTextType(contentInfo, content, isExisting);
			// set inherit from
			helper.setInheritContentFrom(contentInfo, content, isExisting);
			if (ContentTextType.SMARTNAME == content.getType()) {
				// set autosuggestion
				helper.setAutoSuggestion(contentInfo, content, isExisting);
				// set smart search
				helper.setSmartTextSearch(contentInfo, content, isExisting);
				// Set inherit only smart text
				if (content.isAllowInheritContentEnabled()) {
					helper.setInheritOnlySmartText(contentInfo, content, isExisting, smartInheritWhiteListPattern);
				}
			}
			// set invariant
			helper.setInvariant(contentInfo, content, isExisting);
			// set content approval
			helper.setApprovalType(contentInfo, content, isExisting);
			// set layout type
			setLayoutType(content, isExisting);
			// set preview
			setPreview(content, isExisting);
			// add all the elements
			addElements(content, isExisting);
			// set layout configuration
			setLayoutConfig(content);
			// Set Role Mappings
			helper.addRoleMapping(contentInfo, content, isExisting);

			try {
				// The first save assigns the doc version id that the reference lookups below
				// depend on.
				successInfo = helper.createDocument(contentInfo, content, isExisting);
			} catch (Exception e) {
				String msg = "Table Content document creation/uploading new version is failed because " + e.getMessage();
				LogUtils.LogSDK(_request, _session, msg);
				logger.log(Level.SEVERE, msg, e);
				skippedDocErrors.put(contentInfo.getRowIndex(), new Pair<String, String>("019", msg));
				return;
			}

			if (!isExisting) {
				// get referenced doc ids
				docRefIdInstMap = contentMgrTM.getReferencedDocIds(userIdentity, contentInfo.getDocVersionId(),
						"SMART_TEXT_REFERENCES");
				// get referenced content's expiry information
				refDocExpiryMgr = contentMgrTM.getContentExpiryInfo(userIdentity, contentInfo.getDocVersionId());
			}

			try {
				// set all the attributes
				helper.updateAttributes(contentInfo);
			} catch (Exception e) {
				LogUtils.LogSDK(_request, _session, e.getMessage());
				logger.log(Level.SEVERE, e.getMessage(), e);
				// An attribute failure is only a warning keyed at 0. The document is still
				// reported as created.
				skippedDocWarnings.put(0, new Pair<String, String>("087", "Couldn't update attribute for document: "
						+ contentInfo.getDocumentName() + " due to " + e.getMessage()));
			}

			/*
			 * If these conditions true, means smart text contents got created with source text. Need to update 
			 * smart text in order to get uid and reference document id so that content could be resolved(for SmartText(2+) templates).
			 */
			if (ContentTextType.SMARTNAME == content.getType() && params.containsSmartName()) {
				// set project from the params
				content.setProjectId(params.getProjectID());
				// set docversionid
				content.setDocVersionId(contentInfo.getDocVersionId());
				// resolve the content for SmartText 2+ table
				helper.resolveContent(content, docRefIdInstMap, refDocExpiryMgr);
				try {
					// The second save stores the resolved smart text as a new version of the
					// document just created.
					successInfo = helper.createDocument(contentInfo, content, true);
				} catch (Exception e) {
					String msg = "Table Content document creation/uploading new version is failed because "
							+ e.getMessage();
					LogUtils.LogSDK(_request, _session, msg);
					logger.log(Level.SEVERE, msg, e);
					skippedDocErrors.put(contentInfo.getRowIndex(), new Pair<String, String>("019", msg));
					return;
				}

			}

			// The success entry is keyed by the row index left by addElements, or 0 when no
			// entries were processed.
			successDocInformation.put(contentInfo.getRowIndex(),
					new Pair<String, String>(contentInfo.getDocVersionId(), successInfo));
			LogUtils.LogSDK(_request, _session,
					"Created text content document from excel with docversionid: " + contentInfo.getDocVersionId());

		} catch (WebCenterRemoteException e) {
			LogUtils.LogSDK(_request, _session, e.getMessage());
			logger.log(Level.SEVERE, e.getMessage(), e);
			skippedDocErrors.put(0, new Pair<String, String>("019", e.getMessage()));
			try {
				// Buffered page output is discarded only for WebCenterRemoteException.
				_out.clear();
			} catch (IOException outExp) {
				LogUtils.LogSDK(_request, _session, outExp.getMessage());
				logger.log(Level.SEVERE, outExp.getMessage(), outExp);
			}
		} catch (Exception e) {
			LogUtils.LogSDK(_request, _session, e.getMessage());
			logger.log(Level.SEVERE, e.getMessage(), e);
			skippedDocErrors.put(0, new Pair<String, String>("000", e.getMessage()));
		} finally {
			// Pairs with the enter call at the start and runs on every path, including the early
			// returns.
			NonTimeOutRequestUtil.exit(_session, false);
		}
	}

	/**
	 * Parsing of Input Excel file sheet
	 */
	private boolean parseInExcelMode() throws IOException {
		File file = null;
		// Sheet order matters. TYPES must be read before NUTRITIONAL INFORMATION, because the
		// layout parser consults element types. The uploaded file is deleted in the finally block
		// on every outcome, after try-with-resources has closed the workbook.
		try {
			// get file
			UploadFileFormParam fileParam = (UploadFileFormParam) uploadMgr.getFormParam("file");
			file = fileParam.getDiskFile();

			if (file == null) {
				skippedDocErrors.put(0, new Pair<String, String>("021", "File not found"));
				return false;
			}

			/*
			 * Create Workbook instance that refers to inpuit .xlsx file
			 */
			try (Workbook workbook = WorkbookFactory.create(file)) {
				// parse sheet1(attributes)
				parseAttributesSheet(workbook);
				// parse sheet2(locale mappings)
				parseLocaleInfoSheet(workbook);
				// parse sheet3(all types of elements Info)
				parseElementTypesSheet(workbook);
				// parse sheet4(layout)
				parseLayoutSheet(workbook);
				// parse sheet5(headers)
				parseHeadersSheet(workbook);
				// parse sheet6(nutrients)
				parseNutrientsSheet(workbook);
				// parsing sheet7(Element types)
				parseElementTypesSheet(workbook);
				// parsing sheet8(Role mappings)
				parseRoleMappingsSheet(workbook);
			} catch (IOException ioe) {
				logger.log(Level.SEVERE, ioe.getMessage(), ioe);
				skippedDocErrors.put(0, new Pair<String, String>("255", "Invalid excel format: " + ioe.getMessage()));
				return false;
			} catch (EncryptedDocumentException ede) {
				logger.log(Level.SEVERE, ede.getMessage(), ede);
				skippedDocErrors.put(0, new Pair<String, String>("255", "Workbook is password protected"));
				return false;
			} catch (IllegalArgumentException iae) {
				logger.log(Level.SEVERE, iae.getMessage(), iae);
				skippedDocErrors.put(0, new Pair<String, String>("255",
						"Invalid excel file for creating table contents: " + iae.getMessage()));
				return false;
			} catch (WebCenterRemoteException wce) {
				logger.log(Level.SEVERE, wce.getMessage(), wce);
				skippedDocErrors.put(0, new Pair<String, String>("019", wce.getMessage()));
				return false;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				skippedDocErrors.put(0, new Pair<String, String>("255", e.getMessage()));
				return false;
			}
		} finally {
			// delete temporary file
			if (file != null && file.exists()) {
				file.delete();
			}
		}

		return true;
	}

	/**
	 * Runs after the TYPES sheet has been parsed, because the keep-or-drop test for value cells
	 * reads contentInfo's element types. HEADERS and NUTRIENTS references are only recorded here;
	 * they are resolved later in addElements.
	 */
	private void parseLayoutSheet(Workbook workbook) {
		Sheet sheet = workbook.getSheet("NUTRITIONAL INFORMATION");
		if (null == sheet) {
			throw new WebCenterRemoteException(SDKErrorTags.SDK_PARAM_MISSING,
					"Sheet 'NUTRITIONAL INFORMATION' is not available in uploaded excel file.");
		}

		List<CellRangeAddress> rangeAddresses = sheet.getMergedRegions();
		int noOfColumns = 0;
		String defaultElementType = null;

		for (Row row : sheet) {
			Integer columnSpan = 1;
			TableLayoutRow layoutRow = new TableLayoutRow(row.getRowNum());
			// Consider only number of cells from leftmost to rightmost
			int getLastCellNum = ContentSDKUtils.getNoOfColumns(row);
			for (int cellNum = 0; cellNum < getLastCellNum; cellNum++) {
				Cell cell = row.getCell(cellNum);

				// A column span above 1 means the previous kept cell covers this column, so the
				// column is skipped and the counter counts down. For example, a cell at column 1
				// spanning 3 skips columns 2 and 3. A missing cell also decrements the counter.
				if (null == cell || columnSpan > 1) {
					columnSpan--;
					continue;
				}
				if (cell.getColumnIndex() == 0) {
					String firstColValue = ContentSDKUtils.extractCellValue(cell);
					// The first-column text becomes the row's default element type. An empty cell
					// inherits the last non-empty one from an earlier row. If the first cell is
					// missing entirely, the row's default type is never set.
					if (StringUtils.checkForValue(firstColValue)) {
						layoutRow.setDefaultElementType(firstColValue);
						defaultElementType = firstColValue;
					} else {
						layoutRow.setDefaultElementType(defaultElementType);
					}
				}
				TableLayoutEntry entry = new TableLayoutEntry(cell.getAddress());
				// get column spanning
				columnSpan = helper.getColumnSpanning(rangeAddresses, row, cell);
				entry.setColumnSpan(columnSpan);

				short indentation = helper.getCellIndentation(cell);
				entry.setIndentation(indentation, cell);

				// Tracks the widest row as the first column index past the cell's span. For
				// example, a cell at index 2 spanning 2 gives 4. This uses the span before the
				// unit column is added below.
				noOfColumns = noOfColumns > (cellNum + columnSpan) ? noOfColumns : (cellNum + columnSpan);
				// outside the first row and first column, a cell holds a value followed by its unit cell
				if ((row.getRowNum() != 0 && cell.getColumnIndex() != 0)) {
					// Consumes the next cell as the unit of this value, so the outer loop does not
					// treat it as a separate entry. The entry's span grows by one to cover it. For
					// example, value in C and unit in D gives colspan 2.
					cellNum = cellNum + 1;
					Cell unitCell = row.getCell(cellNum);
					String value = ContentSDKUtils.extractRichCellValue(cell);
					String unit = ContentSDKUtils.extractRichCellValue(unitCell);
					// A value cell is kept if its address is listed in the TYPES sheet, even when
					// both value and unit are empty. Otherwise at least one of them must be
					// non-empty.
					if (contentInfo.getElementTypesInfo().containsKey(cell.getAddress().toString()) || !(ContentUtil.isEmpty(value, null))
							|| !(ContentUtil.isEmpty(unit, null))) {
						entry.setValue(value);
						entry.setUnit(unit);
						entry.setColumnSpan(columnSpan + 1);
					} else {
						entry = null;
					}
				} else {
					// get the texts from the first row or first column
					// check whether the cell type is formula
					if (CellType.FORMULA == cell.getCellType()) {
						// Only a formula that getLookupReference accepts becomes a reference to a
						// sheet name and keyword. Any other formula falls through and is read as
						// plain text.
						Pair<String, String> lookupRef = helper.getLookupReference(cell.getCellFormula());
						// if formula is valid
						if (null != lookupRef) {
							entry.setRefSheetName(lookupRef.getLeft());
							entry.setRefKeyword(lookupRef.getRight());
							entry.setIsRef(true);
						}
					}
					/*
					 * if the cell type is not formula or not valid formula then read the text as it
					 * is and create simple content with that text
					 */
					if (!entry.isRef()) {
						String textDataString = ContentSDKUtils.extractRichCellValue(cell);
						if (ContentUtil.isEmpty(textDataString, contentInfo.getTextType())) {
							entry = null;
						} else {
							entry.setValue(textDataString);
						}
					}
				}
				if (null != entry) {
					layoutRow.addTableLayoutEntry(entry);
				}
			}
			contentInfo.addTableLayoutRow(layoutRow);
		}
		contentInfo.setNoOfColumns(noOfColumns);
	}

	private void parseHeadersSheet(Workbook workbook) {
		Sheet sheet = workbook.getSheet("HEADERS");

		if (null == sheet) {
			throw new WebCenterRemoteException(SDKErrorTags.SDK_PARAM_MISSING,
					"Sheet 'HEADERS' is not available in uploaded excel file.");
		}

		Map<Integer, String> languageIndexInfo = new HashMap<>();
		for (Row row : sheet) {
			// Row 0 holds language codes from column 1 onward. The first non-empty code becomes
			// the document's default language unless one is already set.
			if (0 == row.getRowNum()) {
				for (Cell cell : row) {
					if (0 == cell.getColumnIndex())
						continue;
					String languageCode = ContentSDKUtils.extractCellValue(cell);
					if (StringUtils.checkForValue(languageCode)) {
						languageIndexInfo.put(cell.getColumnIndex(), languageCode);
						if (null == contentInfo.getDefaultLanguage()) {
							contentInfo.setDefaultLanguage(languageCode);
						}
					}
				}
				continue;
			}
			// get referenced sheet entry storing object
			ReferencedSheetEntry sheetEntry = null;
			Cell refCell = row.getCell(0);
			// Rows with a missing or empty keyword in column A are skipped.
			if (null != refCell) {
				String refKeyword = ContentSDKUtils.extractCellValue(refCell);
				if (!StringUtils.checkForValue(refKeyword))
					continue;
				sheetEntry = new ReferencedSheetEntry(refKeyword);
			}

			if (null == sheetEntry)
				continue;

			// loop through all the given languages in the row, the first one becomes the master
			for (Map.Entry<Integer, String> languageEntry : languageIndexInfo.entrySet()) {
				Cell cell = row.getCell(languageEntry.getKey());
				String languageCode = languageEntry.getValue();
				// A missing cell still yields an empty value, so every header language gets an
				// entry for this keyword.
				String value = (null == cell) ? "" : ContentSDKUtils.extractRichCellValue(cell);
				if (sheetEntry.getMaster() == null) {
					sheetEntry.setMaster(languageCode, value);
				} else
					sheetEntry.addTranslations(languageCode, value);
				contentInfo.addHeadersSheetEntry(sheetEntry.getRefKeyword(), sheetEntry);
			}
		}
	}

	private void parseNutrientsSheet(Workbook workbook) {
		Sheet sheet = workbook.getSheet("NUTRIENTS");
		if (null == sheet) {
			throw new WebCenterRemoteException(SDKErrorTags.SDK_PARAM_MISSING,
					"Sheet 'NUTRIENTS' is not available in uploaded excel file.");
		}

		Map<Integer, String> languageIndexInfo = new HashMap<>();
		for (Row row : sheet) {
			// Unlike HEADERS, this header row does not set the default language.
			if (0 == row.getRowNum()) {
				for (Cell cell : row) {
					if (0 == cell.getColumnIndex())
						continue;
					String languageCode = ContentSDKUtils.extractCellValue(cell);
					if (StringUtils.checkForValue(languageCode)) {
						languageIndexInfo.put(cell.getColumnIndex(), languageCode);
					}
				}
				continue;
			}
			// get referenced sheet entry storing object
			ReferencedSheetEntry sheetEntry = null;
			Cell refCell = row.getCell(0);
			if (null != refCell) {
				String refKeyword = ContentSDKUtils.extractCellValue(refCell);
				if (!StringUtils.checkForValue(refKeyword))
					continue;
				sheetEntry = new ReferencedSheetEntry(refKeyword);
			}

			if (null == sheetEntry)
				continue;

			// loop through all the given languages in the row, the first one becomes the master
			for (Map.Entry<Integer, String> languageEntry : languageIndexInfo.entrySet()) {
				Cell cell = row.getCell(languageEntry.getKey());
				String languageCode = languageEntry.getValue();
				String value = (null == cell) ? "" : ContentSDKUtils.extractRichCellValue(cell);
				if (sheetEntry.getMaster() == null) {
					sheetEntry.setMaster(languageCode, value);
				} else
					sheetEntry.addTranslations(languageCode, value);
				contentInfo.addNutrientsSheetEntry(sheetEntry.getRefKeyword(), sheetEntry);
			}
		}
	}

	private void parseAttributesSheet(Workbook workbook) {
		Sheet sheet = workbook.getSheet("GENERAL INFO");
		if (null == sheet) {
			// attributes are not mandatory. so ignore if the attributes sheet is not
			// present.
			return;
		}
		// iterate over the rows in the sheet
		for (Row row : sheet) {
			Cell attrNameCell = row.getCell(0);
			Cell attrValueCell = row.getCell(1);
			// Column A is the attribute name and column B its value. Both must be non-empty.
			if (null == attrNameCell || null == attrValueCell)
				continue;
			String attrName = ContentSDKUtils.extractCellValue(attrNameCell);
			String attrValue = ContentSDKUtils.extractCellValue(attrValueCell);
			if (!StringUtils.checkForValue(attrName) || !StringUtils.checkForValue(attrValue))
				continue;

			contentInfo.addAttributeValue(attrName, attrValue);
		}
	}

	private void parseLocaleInfoSheet(Workbook workbook) {
		Sheet sheet = workbook.getSheet("PREVIEW LOCALES");
		if (null == sheet) {
			// the locales sheet is optional
			return;
		}
		// iterate over rows
		for (Row row : sheet) {
			Cell langCodeCell = row.getCell(0);
			if (null == langCodeCell)
				continue;
			String langCode = ContentSDKUtils.extractCellValue(langCodeCell);
			if (StringUtils.checkForValue(langCode)) {
				// locale id starts from 1, so increment rownumber(which starts with 0) by 1
				int localeIndex = row.getRowNum();
				contentInfo.addLocale(langCode, localeIndex + 1);
			}
		}
	}

	private void parseElementTypesSheet(Workbook workbook) {
		// variables storing column number/index of cellId, type and instance
		int cellIDIndex = -1, typeIndex = -1, instanceIndex = -1;

		Sheet sheet = workbook.getSheet("TYPES");
		if (null == sheet) {
			// the sheet not available
			return;
		}
		for (Row row : sheet) {
			if (0 == row.getRowNum()) {
				// parsing column names
				for (Cell cell : row) {
					String value = ContentSDKUtils.extractCellValue(cell);
					if ("CELL_ID".equals(value)) {
						cellIDIndex = cell.getColumnIndex();
					} else if ("ELEMENT_TYPE".equals(value)) {
						typeIndex = cell.getColumnIndex();
					} else if ("INSTANCE_SEQUENCE".equals(value)) {
						instanceIndex = cell.getColumnIndex();
					}
				}

				// if the cell id or type column is missing then return, no need to continue
				if (-1 == cellIDIndex || -1 == typeIndex) {
					return;
				}
				continue;
			}

			String cellID = ContentSDKUtils.extractCellValue(row.getCell(cellIDIndex));
			String type = ContentSDKUtils.extractCellValue(row.getCell(typeIndex));
			String instance = null;

			if (instanceIndex  > -1) {
				instance = ContentSDKUtils.extractCellValue(row.getCell(instanceIndex));
			}

			if (!StringUtils.checkForValue(instance))
				instance = "1";

			// The cell id is stored as written. It is looked up by unanchored addresses such as
			// B3.
			if (StringUtils.checkForValue(cellID) && StringUtils.checkForValue(type)) {
				contentInfo.addElementTypeInfo(cellID, new Pair<String, Integer>(type, Integer.valueOf(instance)));
			}
		}
	}

	/**
	 * Parse Role mappings sheet
	 * 
	 * @param workbook workbook instance
	 */
	private void parseRoleMappingsSheet(Workbook workbook) {
		// variables storing column number/index of TCP, LANGUAGE_CODE and ROLES
		// columns
		int tcpIndex = -1, langCodeIndex = -1, rolesIndex = -1;

		Sheet sheet = workbook.getSheet("ROLE MAPPINGS");
		if (null == sheet) {
			// the sheet not available, simply return
			return;
		}

		for (Row row : sheet) {
			if (0 == row.getRowNum()) {
				// parsing column names
				for (Cell cell : row) {
					String value = ContentSDKUtils.extractCellValue(cell);
					if ("TCP".equals(value)) {
						tcpIndex = cell.getColumnIndex();
					} else if ("LANGUAGE_CODE".equals(value)) {
						langCodeIndex = cell.getColumnIndex();
					} else if ("ROLES".equals(value)) {
						rolesIndex = cell.getColumnIndex();
					}
				}

				// if any one of the index is not valid then return
				if (-1 == tcpIndex || -1 == langCodeIndex || -1 == rolesIndex) {
					return;
				}
				continue;
			}

			String tcp = ContentSDKUtils.extractCellValue(row.getCell(tcpIndex));
			String langCode = ContentSDKUtils.extractCellValue(row.getCell(langCodeIndex));
			String roles = ContentSDKUtils.extractCellValue(row.getCell(rolesIndex));

			/*
			 * Check whether TCP or LANGUAGE_CODE or ROLES are valid. If both tcp and roles
			 * are valid, and if TCP is CONTENT_MANAGER then just create role mapping with
			 * LANGUAGE_CODE = '' If TCP is valid and LANGUAGE_CODE is valid then create
			 * role mapping for each role in roles list
			 */

			if (!StringUtils.checkForValue(tcp) || !StringUtils.checkForValue(roles)) {
				continue;
			}

			// else both tcp and roles are valid
			if ("CONTENT_MANAGER".equalsIgnoreCase(tcp) || StringUtils.checkForValue(langCode)) {
				// split roles column by comma
				String[] rolesArray = roles.split(",");

				for (String role : rolesArray) {
					TextContentPermission roleMapping = new TextContentPermission();
					roleMapping.setTcp(tcp);
					roleMapping.setLang(StringUtils.checkForValue(langCode) ? langCode.trim() : "");
					roleMapping.setRole(role.trim());
					contentInfo.addRoleMapping(roleMapping);
				}
			}
		}
	}

	/**
	 * Generate Feedback Executes last in the DataiSystem (normally in jsp)
	 */
	@Override
	public void generateFeedback() throws IOException {
		helper.generateFeedback(_out, successDocInformation, skippedDocErrors, skippedDocWarnings);
	}

	private void addElements(Content content, boolean isExisting) throws IOException {
		TableContent tableContent = (TableContent) content;
		List<TableLayoutRow> rows = contentInfo.getTableLayoutRows();
		// Map storing instance counter for elements
		Map<String, Integer> instanceCounter = new HashMap<>();
		// default element type information
		Pair<String, Integer> defaultElementTypeInfo = null;
		Map<String, String> docRefIdInstMap = null;
		ReferenceDocExpiryInfo refDocExpiryMgr = null;
		// Existing documents read their references from the current version here. New documents
		// have no version yet, so execute fetches them after the first createDocument.
		if (isExisting) {
			// get referenced doc ids
			docRefIdInstMap = contentMgrTM.getReferencedDocIds(userIdentity, tableContent.getDocVersionId(),
					"SMART_TEXT_REFERENCES");

			refDocExpiryMgr = contentMgrTM.getContentExpiryInfo(userIdentity, tableContent.getDocVersionId());
		}

		// The default element type info is not reset per row. Once a first-column cell has TYPES
		// info, later rows without it reuse that type and instance. The row-layout fallback only
		// applies until then.
		for (TableLayoutRow tableLayoutRow : rows) {
			List<TableLayoutEntry> entries = tableLayoutRow.getTableLayoutEntries();

			if (entries.isEmpty())
				continue;

			CellAddress firstCellAddress = entries.get(0).getCellAddress();
			// find element information(type, instance) for cell on first column
			// if element info is valid, then use this as default element
			Pair<String, Integer> firstElementTypeInfo = contentInfo
					.getElementTypeInfo(firstCellAddress.formatAsString());
			if (null != firstElementTypeInfo) {
				defaultElementTypeInfo = firstElementTypeInfo;
			}

			for (TableLayoutEntry entry : entries) {

				CellAddress cellAddress = entry.getCellAddress();
				// The row index is reused as the key for errors and for the success entry in
				// execute. It is left at the row of the last entry processed.
				contentInfo.setRowIndex(cellAddress.getRow());
				// get element info for a cell from EntryInfo by cell address
				Pair<String, Integer> elementTypeInfo = contentInfo.getElementTypeInfo(cellAddress.formatAsString());
				// if element info is not valid, then use default element instead
				if (null == elementTypeInfo && null != defaultElementTypeInfo) {
					elementTypeInfo = defaultElementTypeInfo;
				}
				// if both are not valid(no default element), then use from rowlayout
				if (null == elementTypeInfo) {

					// The fallback numbers instances per default element type, once per entry
					// rather than per row. For example, three such entries of type X become
					// instances 1, 2 and 3.
					Integer instance = instanceCounter.get(tableLayoutRow.getDefaultElementType());
					if (null == instance)
						instance = 1;

					elementTypeInfo = new Pair<String, Integer>(tableLayoutRow.getDefaultElementType(), instance);
					instanceCounter.put(tableLayoutRow.getDefaultElementType(), ++instance);
				}

				// An entry with no element type from TYPES, the first column or the row layout is
				// skipped.
				if (null == elementTypeInfo.getLeft())
					continue;

				TableTextContent textContent = tableContent.createNewElement(elementTypeInfo.getLeft(),
						elementTypeInfo.getRight());
				// if entry is ref then get the entry
				if (entry.isRef()) {
					String refKeyword = entry.getRefKeyword();
					String sheetName = entry.getRefSheetName();
					ReferencedSheetEntry refEntry = null;
					if ("HEADERS".equalsIgnoreCase(sheetName)) {
						refEntry = contentInfo.getHeadersSheetentry(refKeyword);
					} else if ("NUTRIENTS".equalsIgnoreCase(sheetName)) {
						refEntry = contentInfo.getNutrientsSheetEntry(refKeyword);
					} else {
						continue;
					}
					if (null == refEntry)
						continue;
					List<ContentSDKLanguage> languages = refEntry.getAllLanguages();
					for (ContentSDKLanguage languageData : languages) {
						String languageCode = languageData.getLangCode();
						String textValue = languageData.getTextData();

						// For non-simple text types, newline pattern matches become <br> before
						// LINEBREAK_PATTERN matches are removed.
						if (ContentTextType.SIMPLE != textContent.getType()) {
							textValue = RCKConstants.NEWLINE_PATTERN.matcher(textValue).replaceAll("<br>");
							textValue = RCKConstants.LINEBREAK_PATTERN.matcher(textValue).replaceAll("");
						}

						if (ContentTextType.SMARTNAME == textContent.getType())
							textValue = helper.cleanSmartNameText(textValue);

						textValue = params.isTrimContent() ? PCMFormatter.trimRichText(textValue) : textValue;

						TextContentElement element = helper.createElement(contentInfo, textContent,
								languageData.isMaster(), languageCode, textValue, docRefIdInstMap, refDocExpiryMgr,
								skippedDocWarnings, params.containsSmartName(), smartInheritWhiteListPattern);
						// The entry is set once per language, so it keeps the last non-null
						// element. The grid layout reads only its content id and parent content.
						if (null != element)
							entry.setElement(element);
					}

				} else {
					// A plain cell becomes master text in the default language, which is taken
					// from the HEADERS sheet. Value and unit are joined with no separator inside
					// one paragraph. For example, value 10 and unit g give 10g.
					String languageCode = contentInfo.getDefaultLanguage();
					StringBuffer textValue = new StringBuffer("<body><p>");
					textValue.append(PCMFormatter.makeHTMLInsertable(entry.getValue()));
					if (!(ContentUtil.isEmpty(entry.getUnit(), textContent.getType().getValue())))
						textValue.append(PCMFormatter.makeHTMLInsertable(entry.getUnit()));
					textValue.append("</p></body>");
					String value = textValue.toString();
					if (ContentTextType.SMARTNAME == textContent.getType())
						value = helper.cleanSmartNameText(value);

					value = params.isTrimContent() ? PCMFormatter.trimRichText(value) : value;

					TextContentElement element = helper.createElement(contentInfo, textContent, true, languageCode,
							value, docRefIdInstMap, refDocExpiryMgr, skippedDocWarnings, params.containsSmartName(),
							smartInheritWhiteListPattern);
					if (null != element)
						entry.setElement(element);

				}
			}

		}

	}

	private void setLayoutType(Content content, Boolean isExisting) {
		if (!(content instanceof TableContent))
			return;

		TableContent tableContent = (TableContent) content;
		String layoutTypeParam = contentInfo.getLayoutType();
		// layout type is explicitely mentioned
		if (ContentLayoutType.DEFAULT.getValue().equals(layoutTypeParam)) {
			tableContent.setLayoutType(ContentLayoutType.DEFAULT);
			// set layout type as grid
		} else if (ContentLayoutType.GRID.getValue().equals(layoutTypeParam)) {
			tableContent.setLayoutType(ContentLayoutType.GRID);
		} else if (!isExisting) {
			// set layout type from template, if document is new and template is available
			if (null == contentInfo.getTemplate()) {
				tableContent.setLayoutType(ContentLayoutType.DEFAULT);
			} else {
				tableContent.setLayoutType(((TableContent) contentInfo.getTemplate()).getLayoutType());
			}
		}

	}

	private void setPreview(Content content, Boolean isExisting) {
		if (!(content instanceof TableContent))
			return;

		// get preview from the template
		Content template = contentInfo.getTemplate();
		TablePreview templatePreview = null;
		if (null != template) {
			TableContent templateTable = (TableContent) template;
			templatePreview = templateTable.getPreview();
		}

		TableContent tableContent = (TableContent) content;
		// create preview object
		TablePreview preview = new TablePreview();
		preview.setLocaleMapping(contentInfo.getLocales());
		tableContent.setPreview(preview);
		// set preview type
		String previewTypeParam = contentInfo.getPreviewType();
		if (StringUtils.checkForValue(previewTypeParam)) {
			preview.setType(previewTypeParam);
		} else if (!isExisting) {
			// set preview type from the template, if document is new and template is
			// available
			if (null == contentInfo.getTemplate()) {
				// A new document without a template gets None for both preview type and name.
				preview.setType("None");
			} else {
				preview.setType(templatePreview.getType());
			}
		}

		// preview name
		String previewNameParam = contentInfo.getPreviewName();
		if (StringUtils.checkForValue(previewNameParam))
			preview.setName(previewNameParam);
		else if (!isExisting) {
			// set preview name from the template, if availble and document is new
			if (null == contentInfo.getTemplate()) {
				preview.setName("None");
			} else {
				preview.setName(templatePreview.getName());
			}
		}

	}

	/**
	 * Sets Layout information
	 */
	private void setLayoutConfig(Content content) {
		TableContent tableContent = (TableContent) content;
		if (ContentLayoutType.GRID != tableContent.getLayoutType())
			return;

		StringBuilder layout = new StringBuilder("<table width=\"100%\">");
		// Integer division gives equal whole-percent widths. For example, 3 columns give 33% each.
		String widthOfCol = ((100 / contentInfo.getNoOfColumns())) + "%";

		layout.append("<colgroup>");
		for (int i = 0; i < contentInfo.getNoOfColumns(); i++) {
			layout.append("<col width=\"" + widthOfCol + "\"/>");
		}
		layout.append("</colgroup>");

		layout.append("<tbody>");

		// Gets rows from the ContentSDKInfo
		List<TableLayoutRow> rows = contentInfo.getTableLayoutRows();
		for (TableLayoutRow tableLayoutRow : rows) {
			layout.append("<tr>");
			int colSpan = 1;

			for (int i = 0; i < contentInfo.getNoOfColumns(); i++) {
				// skip the cell which is part of col spanning
				if (colSpan > 1) {
					colSpan--;
					continue;
				}
				// get entry for cell
				TableLayoutEntry entry = tableLayoutRow.getEntryForCell(i, tableLayoutRow.getRowNumber());
				// entry can be null because entry for rows except the current row might not
				// exist
				if (null == entry) {
					layout.append("<td/>");
					continue;
				}
				// if element is null, just append empty cell, no need to get elements info and
				// adding <td> to html string
				TextContentElement element = entry.getElement();
				if (null == element) {
					layout.append("<td/>");
					continue;
				}
				colSpan = entry.getColumnSpan();
				layout.append("<td ");
				// add data-id attr value
				layout.append("data-id=\"");
				layout.append(element.getContentId());
				// add data-elemType attr value
				layout.append("\" data-elemtype=\"");
				layout.append(element.getParentContent().getElementType());
				layout.append("\" data-instance=\"");
				layout.append(element.getParentContent().getInstanceId());
				// add colspan
				layout.append("\" colspan=\"");
				layout.append(colSpan);
				// add indentationCount attr value
				layout.append("\" indentationcount=\"");
				layout.append(entry.getIndentation());
				layout.append("\"/>");
			}
			layout.append("</tr>");
		}
		layout.append("</tbody>");
		layout.append("</table>");

		// get master and translation languages used in the table content
		Pair<List<String>, List<String>> contentLangs = tableContent.getMasterAndTransLangsAdded();
		List<String> masterLangs = contentLangs.getLeft();
		String firstMasterLang = null;
		if (!masterLangs.isEmpty())
			firstMasterLang = masterLangs.get(0);

		// Create object for layout view and add layout config with master language
		// first because content can have multilingual master contents
		TableLanguageLayoutView layoutView = new TableLanguageLayoutView();
		// The layout view is tied to the first master language, or null when the table has no
		// master text.
		layoutView.setLanguage(firstMasterLang);
		layoutView.setType("grid");
		// The generated HTML is XML-encoded before it is stored as layout config.
		layoutView.setLayoutConfig(XMLUtils.encodeXml(layout.toString()));
		// Create layout object and add layout view in it
		TableLayout tableLayout = new TableLayout();
		tableLayout.addLayoutView(layoutView);
		// set tableLayout in tableContent object
		tableContent.setLayout(tableLayout);
	}

}
