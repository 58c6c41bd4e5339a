/*
 * Reads request parameters, authenticates the caller, builds and fills text content objects from
 * submitted values, and stores them as documents in a project. The constructor takes the servlet
 * objects and upload manager, and setIsMultipart decides where parameters are read from. login
 * must run before any backend lookup because it records the identity those calls pass, and
 * setContentMgrTM must supply the bean used by getContentByName and smart-name resolution. The
 * property setters share one rule: an explicit parameter wins, new content otherwise takes the
 * template value or a fixed default, and existing content keeps its value. createElement writes
 * language elements, propagates text along inheritance chains and resolves smart names;
 * createDocument then marshals the content to a temporary file and uploads it, and
 * generateFeedback writes the per-row XML result.
 */
package com.dorviza.webcenter.sdk.pcm;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.LoginFailedException;
import com.dorviza.webcenter.jsp.AttributeUtils;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DocStreamMgr;
import com.dorviza.webcenter.jsp.LogUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.SDKErrorTags;
import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.jsp.UploadMgr;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.structuredcontent.StructuredContentTM;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;
import jakarta.xml.bind.JAXBException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.JSONObject;

public class ContentSDKHelper {

	/**
	 * Servlet objects of the current request, used for bean lookup, logging, parameter access and
	 * the temp directory path; the upload manager supplies form values for multipart requests and
	 * for login.
	 */
	private HttpSession session = null;
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private ServletContext application = null;
	private UploadMgr uploadMgr = null;

	/**
	 * Backend bean used by getContentByName and smart-name resolution; it stays null until
	 * setContentMgrTM is called, and those methods need it set.
	 */
	private ContentMgrTM contentMgrTM = null;

	/**
	 * Chooses where getParameterValue and getParameterValues read from: the upload manager when
	 * true, the servlet parameter map otherwise.
	 */
	private Boolean isMultipart = false;

	/**
	 * Login ID recorded by login and passed as the user to the backend calls in this class; null
	 * until login succeeds.
	 */
	private String userIdentity = null;

	public ContentSDKHelper(HttpSession session, HttpServletRequest request, HttpServletResponse response,
			ServletContext application, UploadMgr uploadMgr) {
		this.session = session;
		this.request = request;
		this.response = response;
		this.application = application;
		this.uploadMgr = uploadMgr;
	}

	public void setIsMultipart(Boolean isMultipart) {
		this.isMultipart = isMultipart;
	}

	public Boolean isMultipart() {
		return isMultipart;
	}

	/**
	 * Must be called before getContentByName, resolveContent or any path that resolves smart
	 * names, because they use this bean directly.
	 */
	public void setContentMgrTM(ContentMgrTM contentMgrTM) {
		this.contentMgrTM = contentMgrTM;
	}

	/**
	 * Checks the login against the session and request and returns the login ID, which is also
	 * kept in userIdentity for later backend calls.
	 */
	public String login(HttpSession _session, HttpServletRequest _request) {
		try {

			// The check reads the upload manager's form values rather than the servlet parameter
			// map.
			boolean isLoggedIn = SDKUtils.loginCheck(_session, _request, response, uploadMgr.getFormValues());

			if (!isLoggedIn) {
				throw new LoginFailedException(
						"Could not authenticate the specified user, please contact your administrator.");
			}

			userIdentity = LoginMgr.getLoginMgr(_session).getLoginID();

		} catch (Exception e1) {
			// Any failure, including the exception thrown above when the check returns false,
			// surfaces as LoginFailedException with the cause attached.
			throw new LoginFailedException(
					"Could not authenticate the specified user, please contact your administrator.", e1);
		}
		return userIdentity;
	}

	/**
	 * Multipart requests delegate to the upload manager; otherwise the name is matched
	 * case-insensitively and only its first value is returned, so ?ID=a&ID=b asked for as "id"
	 * gives "a". Returns null when no name matches.
	 */
	public String getParameterValue(String name) {
		if (isMultipart) {
			return uploadMgr.getFormValue(name);
		} else {
			Map<String, String[]> params = request.getParameterMap();
			for (Map.Entry<String, String[]> param : params.entrySet()) {
				if (param.getKey().equalsIgnoreCase(name)) {
					return param.getValue()[0];
				}
			}
		}

		return null;
	}

	/**
	 * Like getParameterValue but returns all values of the first case-insensitive match, as a
	 * fixed-size list backed by the request's array; null when nothing matches.
	 */
	public List<String> getParameterValues(String name) {

		if (isMultipart) {
			return uploadMgr.getFormValues(name);
		} else {
			Map<String, String[]> params = request.getParameterMap();
			for (Map.Entry<String, String[]> param : params.entrySet()) {
				if (param.getKey().equalsIgnoreCase(name)) {
					return Arrays.asList(param.getValue());
				}
			}

			return null;
		}

	}

	/**
	 * Finds the document version ID by name within the project and loads its content for backend
	 * use. Returns null when the name is empty, the project is null or no version ID is found;
	 * needs login and setContentMgrTM to have run.
	 */
	public Content getContentByName(String documentName, Project project) throws IOException {
		Content content = null;

		if (StringUtils.checkForValue(documentName) && null != project) {
			String documentVersionID = contentMgrTM.getDocVersionIDByName(userIdentity, documentName, project);

			if (StringUtils.checkForValue(documentVersionID)) {
				content = contentMgrTM.getContent(userIdentity, ContentRequest.onlyForBackend(documentVersionID));
			}
		}

		return content;
	}

	/**
	 * Splits a VLOOKUP formula into (sheet name, key). For VLOOKUP("K1",Sheet2!A:B,2) the quotes
	 * sit at 8 and 11, so the key is K1; the sheet name starts two characters past the closing
	 * quote, skipping the quote and comma, and ends at the last '!', giving Sheet2. Any other
	 * formula, or an empty or null one, yields null.
	 */
	public Pair<String, String> getLookupReference(String formula) {
		if (StringUtils.checkForValue(formula) && formula.startsWith("VLOOKUP")) {

			int refStartQPos = formula.indexOf('"') + 1;
			int refEndQPos = formula.lastIndexOf('"');
			String key = formula.substring(refStartQPos, refEndQPos);

			int sheetNameStartPos = refEndQPos + 2;
			int sheetNameEndPos = formula.lastIndexOf('!');

			String sheetName = formula.substring(sheetNameStartPos, sheetNameEndPos);

			Pair<String, String> result = new Pair(sheetName, key);

			return result;
		}

		return null;
	}

	/**
	 * Returns how many columns the cell spans: the cell count of the first merged region whose
	 * top-left corner is this cell, or 1 when no region starts here. A one-row region B3:D3 gives
	 * 3 for cell B3; a region covering more than one row, such as B3:B4, is rejected with
	 * SDK_WRONG_PARAM.
	 */
	public Integer getColumnSpanning(List<CellRangeAddress> rangeAddresses, Row row, Cell cell)
			throws WebCenterRemoteException {
		int columnSpanning = 1;

		for (CellRangeAddress cellRangeAddress : rangeAddresses) {

			int firstRow = cellRangeAddress.getFirstRow();
			int lastRow = cellRangeAddress.getLastRow();
			if (row.getRowNum() == firstRow && cellRangeAddress.getFirstColumn() == cell.getColumnIndex()) {
				if (firstRow != lastRow) {
					throw new WebCenterRemoteException(SDKErrorTags.SDK_WRONG_PARAM,
							"Merging cells accross the rows are not allowed.");
				}
				columnSpanning = cellRangeAddress.getNumberOfCells();
				break;
			}
		}

		return columnSpanning;
	}

	/**
	 * Copies text into the element from the language it inherits from, then walks depth first
	 * through every element that inherits from this one. inheritedElements collects the languages
	 * visited in the whole walk, so in a chain where de follows en and fr follows de each is
	 * visited once, and a cycle such as A following B and B following A stops instead of recursing
	 * forever.
	 */
	public void handleInheritance(TextContent content, TextContentElement element, List<String> inheritedElements,
			Map<String, String> docRefIdInstMap, ReferenceDocExpiryInfo refDocExpiryMgr,
			Pattern smartInheritWhiteListPattern) {
		TextContentElement inheritFromElement = content.getElementForLanguage(element.getInheritContentFrom());
		// When no element exists for the source language, nothing is copied, but followers of this
		// element are still processed below.
		if (null != inheritFromElement) { // Source found, do propagation from
											// source
			TextData textData = element.getTextData(); // Do not copy. Single
														// data object for all
														// languages
			TextData inheritFromTextData = inheritFromElement.getTextData();

			if (ContentTextType.SMARTNAME == content.getType()) {

				TextDataSmartName textDataSN = (TextDataSmartName) textData;
				TextDataSmartName inheritFromTextDataSN = (TextDataSmartName) inheritFromTextData;

				// Creating an empty smartname object to prevent inheritance of
				// the resolved text
				TextDataSmartName smartTextData = TextData.createEmptySmartNameTextData();

				// Inherit only smart text if option is enabled and there is no
				// other than smart text
				if (checkInheritOnlySmartText(inheritFromElement, smartInheritWhiteListPattern)) {
					// When the check fails, the element keeps the empty smart-name object created
					// above instead of the source's smart name.
					smartTextData.setSmartName(inheritFromTextDataSN.getSmartName());
					smartTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
				}

				textDataSN = smartTextData;
				// Clearing resolved smart objects before resolving means only objects found by
				// this resolution remain on the element.
				textDataSN.setResolvedSmartObjects(null);

				// Replace old content in smartname object with smartname of
				// inherited language and resolve smartname.
				element.setTextData(textDataSN);
				// Resolution runs against the element's own content and needs contentMgrTM and
				// userIdentity to be set.
				resolveTextData(content, element, docRefIdInstMap, refDocExpiryMgr);

			} else {
				// Text has already a propagation chain with inheritFromTextData
				// as the source.
				textData.setTextDataString(inheritFromTextData.getTextDataString());
			}
		}

		// A null list starts a new walk; from here on the same list is shared by all recursive
		// calls.
		if (null == inheritedElements) {
			inheritedElements = new ArrayList<String>();
		}
		// Marking the language before visiting followers keeps it from being reached again through
		// a cycle.
		inheritedElements.add(element.getLanguage());

		// Follow followers of the follower (according to propagation)
		for (TextContentElement followerElement : getFollowerElements(content, element, inheritedElements)) {
			handleInheritance(content, followerElement, inheritedElements, docRefIdInstMap, refDocExpiryMgr,
					smartInheritWhiteListPattern);
		}
	}

	/**
	 * Decides whether the source element's smart text may be inherited. With the option off on the
	 * parent content, everything may be inherited. With it on, tags are stripped, the rest is
	 * decoded, and inheritance is allowed only when each smart name is a content, dynamic or make
	 * smart reference and each plain-text part consists only of whitelist matches and whitespace;
	 * text that decodes to no parts passes.
	 */
	private boolean checkInheritOnlySmartText(TextContentElement inheritedElement,
			Pattern smartInheritWhiteListPattern) {
		if (!inheritedElement.getParentContent().isInheritOnlySmartTextEnabled()) {
			// Always return true in case the inherit only smart text option is
			// not set.
			return true;
		}

		TextData localTextDataToInherit = inheritedElement.getTextData();
		TextDataSmartName localTextDataSmartName = (TextDataSmartName) localTextDataToInherit;

		String localTextDataSmartNameString = localTextDataSmartName.getSmartName();
		// The non-greedy pattern removes each tag separately, so "<p>x</p>" becomes "x" and text
		// between tags survives.
		localTextDataSmartNameString = localTextDataSmartNameString.replaceAll("\\<.*?\\>", "");
		List<SmartNameStringPart> parts = SmartNameEncoding.STANDARD.decodeSmartNameString(localTextDataSmartNameString);

		for (SmartNameStringPart part : parts) {
			if (part.isSmartNamePart()) {
				if (!(part.getAsSmartName().getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())
						|| part.getAsSmartName().getName()
								.equals(SmartNameDictionary.CONTENT_DYNAMIC_SMART_REFERENCE.getName())
						|| part.getAsSmartName().getName()
								.equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName()))) {
					return false;
				}
			} else {
				if (!allowedCharsSmartTextInherit(part.getAsText(), smartInheritWhiteListPattern)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Removes every whitelist match, trims, and accepts only if nothing remains; with a pattern
	 * matching commas and semicolons, ", ;" passes and ", a" fails.
	 */
	private boolean allowedCharsSmartTextInherit(String content, Pattern smartInheritWhiteListPattern) {
		String cleanText = smartInheritWhiteListPattern.matcher(content).replaceAll("").trim();
		return cleanText.isEmpty();
	}

	/**
	 * Collects the elements whose inherit-from language is this element's language, skipping the
	 * element itself and languages already visited in the current walk.
	 */
	private List<TextContentElement> getFollowerElements(TextContent content, TextContentElement element,
			List<String> inheritedElements) {
		List<TextContentElement> needPropagationFor = new ArrayList<TextContentElement>();

		// Seek for language that follow that element
		for (TextContentElement otherElement : content) {
			if (!otherElement.getLanguage().equals(element.getLanguage())
					&& !inheritedElements.contains(otherElement.getLanguage())
					&& otherElement.getInheritContentFrom().equals(element.getLanguage())) {
				needPropagationFor.add(otherElement);
			}
		}

		return needPropagationFor;
	}

	/**
	 * Resolves every element of smart-name content and ignores other types. Content that is not
	 * SingleTextContent is cast to TableContent, and each of its cell contents is resolved element
	 * by element.
	 */
	public void resolveContent(Content content, Map<String, String> docRefIdInstMap,
			ReferenceDocExpiryInfo refDocExpiryInfo) {
		if (ContentTextType.SMARTNAME != content.getType()) {
			return;
		}

		if (content instanceof SingleTextContent) {
			SingleTextContent textContent = (SingleTextContent) content;

			for (TextContentElement textContentElement : textContent.getElements()) {
				resolveTextData(textContent, textContentElement, docRefIdInstMap, refDocExpiryInfo);
			}
		} else {
			TableContent tableContent = (TableContent) content;

			List<TableTextContent> tableTextContents = tableContent.getTextContents();
			for (TableTextContent tableTextContent : tableTextContents) {

				for (TextContentElement textContentElement : tableTextContent.getElements()) {
					resolveTextData(tableTextContent, textContentElement, docRefIdInstMap, refDocExpiryInfo);
				}
			}
		}
	}

	/**
	 * Turns one element's smart-name string into display text through contentMgrTM. Text without
	 * smart names is copied as it is and marked RESOLVED without a backend call.
	 */
	private void resolveTextData(TextContent content, TextContentElement textContentElement,
			Map<String, String> docRefIdInstMap, ReferenceDocExpiryInfo refDocExpiryInfo) {

		TextData textdatasn = textContentElement.getTextData();
		TextDataSmartName textData = (TextDataSmartName) textdatasn;

		if (!SmartNameEncoding.STANDARD.containsSmartName(textData.getSmartName())) {
			// The content does not contain any smart name. Set content as
			// resolved
			textData.setTextDataString(textData.getSmartName());
			textData.setStatus(TextDataResolvedStatus.RESOLVED);
			return;
		}

		// The backend takes and returns a JSON object; the text is sent under "resolve", and the
		// resolved text is read back from the same key.
		JSONObject toBeResolvedSmartReferences = new JSONObject();
		toBeResolvedSmartReferences.put("resolve", textData.getSmartName());
		String smartTextToBeResolvedJSON = toBeResolvedSmartReferences.toString();

		String resolved = contentMgrTM.resolveSmartText(textData.getSmartName(), userIdentity, content.getProjectId(),
				content.getDocVersionId(), 0, null, false, true,
				SmartNameResolver.MultiValueHandling.SIMPLEPIPEDCONCATENATE, smartTextToBeResolvedJSON);
		if (StringUtils.checkForValue(resolved)) {
			JSONObject resolvedSmartTextJson = new JSONObject(resolved);
			if (resolvedSmartTextJson.has("resolve") && !resolvedSmartTextJson.isNull("resolve")) {
				String resolvedText = resolvedSmartTextJson.getString("resolve");

				// An empty resolved string leaves the text data and its status as they were.
				if (StringUtils.checkForValue(resolvedText)) {

					textData.setTextDataString(resolvedText);
					textData.setStatus(TextDataResolvedStatus.RESOLVED);

					// Updating smart object and smartRefDocIDs
					ContentUtil.updateSmartObjects(resolvedSmartTextJson, textData, docRefIdInstMap, refDocExpiryInfo);
				}
			} else {
				// A missing or null "resolve" key, like an empty backend reply in the branch
				// below, clears the display text and marks FAILED_RESOLVE.
				textData.setTextDataString("");
				textData.setStatus(TextDataResolvedStatus.FAILED_RESOLVE);
			}
		} else {
			textData.setTextDataString("");
			textData.setStatus(TextDataResolvedStatus.FAILED_RESOLVE);
		}
	}

	/**
	 * Writes the attribute values from contentInfo onto the stored document version and saves it.
	 * A missing version or an empty attribute list is logged and nothing is saved; attributes not
	 * found by name, of an unsupported type or with an unparsable value are logged and skipped,
	 * while the rest are still saved.
	 */
	public void updateAttributes(ContentSDKInfo contentInfo) throws IOException {
		String docVersionId = contentInfo.getDocVersionId();

		// Looks up its own DocumentMgrTM bean through the response and session rather than using a
		// field.
		DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);

		// Fetch Document informations
		Vector<String> versionIdList = new Vector<String>();
		versionIdList.add(docVersionId);

		DocVersion docVersion = documentMgrTM.findDocVersionById(userIdentity, docVersionId);
		if (null == docVersion) {
			LogUtils.LogSDK(request, session, "Could not find the specified target document version with id: "
					+ docVersionId);
			return;
		}

		List<DocVerAttrValue> attributeList = documentMgrTM.loadAttributeByCategory(userIdentity,
				docVersion.getDocumentID(), docVersionId);
		if (VectorUtils.isEmptyOrNull(attributeList)) {
			LogUtils.LogSDK(request, session, "Could not get list of attribute for the document version "
					+ docVersionId);
			return;
		}

		Map<String, String> attributes = contentInfo.getAttributeValues();
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {

			String attributeName = attribute.getKey();
			String attributeValue = attribute.getValue();

			// Set attribute values
			DocVerAttrValue docAttrValue = getDocVerAttrValue(attributeName, attributeList);
			if (null == docAttrValue) {
				LogUtils.LogSDK(request, session, "Could not find attribute '" + attributeName
						+ "' for document version: " + docVersionId);
				continue;
			}

			// The attribute's unit type ID selects the validation below; every accepted value is
			// stored as a string.
			String unitTypeID = docAttrValue.getAttribute().getUnitTypeID();

			// STRING BASED atribute
			if ("00001_0000000001".equals(unitTypeID)
					|| "00001_0000000021".equals(unitTypeID)) {
				docAttrValue.setStringValue(attributeValue);
				continue;
			} else if ("00001_0000000002".equals(unitTypeID)) {
				try {
					Integer.parseInt(attributeValue);
					docAttrValue.setStringValue(attributeValue);
				} catch (NumberFormatException e) {
					LogUtils.LogSDK(request, session, "Could not parse attribute value as integer for attribute '"
							+ attributeName + "' in document version: " + docVersionId);
				}
				continue;
			} else if ("00001_0000000003".equals(unitTypeID)) {
				try {
					Float.parseFloat(attributeValue);
					docAttrValue.setStringValue(attributeValue);
				} catch (NumberFormatException e) {
					LogUtils.LogSDK(request, session, "Could not parse attribute value as float for attribute '"
							+ attributeName + "' in document version: " + docVersionId);
				}
				continue;
			} else if ("00001_0000000020".equals(unitTypeID)) {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
					Date date = formatter.parse(attributeValue);
					docAttrValue.setStringValue(String.valueOf(date.getTime()));
				} catch (ParseException e) {
					LogUtils.LogSDK(request, session, "Could not parse attribute value as date for attribute '"
							+ attributeName + "' in document version: " + docVersionId);
				}
				continue;
			} else {
				LogUtils
						.LogSDK(request, session, "Type of attribute '" + attributeName + "' in document version: "
								+ docVersionId + " is not supported by Create Text Content SDK");
				continue;
			}
		}

		// The whole list, including attributes that were not requested, is set back on the version
		// before saving.
		docVersion.setAttributeList(attributeList);
		documentMgrTM.save(userIdentity, docVersion);
	}

	/**
	 * Finds an attribute by case-insensitive name; the first match wins, and null is returned when
	 * there is none.
	 */
	private DocVerAttrValue getDocVerAttrValue(String name, List<DocVerAttrValue> attributeList) {
		for (DocVerAttrValue docVerAttrValue : attributeList) {
			if (docVerAttrValue.getAttribute().getName().equalsIgnoreCase(name)) {
				return docVerAttrValue;
			}
		}

		return null;
	}

	/**
	 * Sets the type from a case-insensitive rich text, smart name or simple parameter. Otherwise
	 * new content takes the template's type or defaults to rich text, and existing content keeps
	 * its type. It must run before setInheritOnlySmartText and setAllowOnlySingleSmartText, which
	 * read the type.
	 */
	public void setTextType(ContentSDKInfo contentInfo, Content content, boolean isExisting) {
		String textTypeParam = contentInfo.getTextType();

		if (ContentTextType.RICHTEXT.getValue().equalsIgnoreCase(textTypeParam)) {
			content.updateType(ContentTextType.RICHTEXT);
		} else if (ContentTextType.SMARTNAME.getValue().equalsIgnoreCase(textTypeParam)) {
			content.updateType(ContentTextType.SMARTNAME);
		} else if (ContentTextType.SIMPLE.getValue().equalsIgnoreCase(textTypeParam)) {
			content.updateType(ContentTextType.SIMPLE);
		} else if (!isExisting) {
			if (null == contentInfo.getTemplate()) {
				content.updateType(ContentTextType.RICHTEXT);
			} else {
				content.updateType(contentInfo.getTemplate().getType());
			}
		}
	}

	/**
	 * A non-empty parameter is parsed with ContentSDKUtils.getBooleanValue; without one, new
	 * content takes the template's flag or false and existing content is unchanged.
	 */
	public void setAutoSuggestion(ContentSDKInfo contentInfo, Content content, Boolean isExisting) {
		String autoSuggestParam = contentInfo.getEnableAutoSuggestion();

		if (StringUtils.checkForValue(autoSuggestParam)) {
			content.setAutoSuggest(ContentSDKUtils.getBooleanValue(autoSuggestParam, false));
		} else if (!isExisting) {
			if (null == contentInfo.getTemplate()) {
				content.setAutoSuggest(false);
			} else {
				content.setAutoSuggest(contentInfo.getTemplate().isAutoSuggestEnabled());

			}
		}
	}

	/**
	 * A non-empty parameter is stored as the search source as given; otherwise only new content
	 * with a template copies the template's source, and anything else keeps what it has.
	 */
	public void setSmartTextSearch(ContentSDKInfo contentInfo, Content content, Boolean isExisting) {
		String smartTextSearchParam = contentInfo.getSmartTextSearch();

		if (StringUtils.checkForValue(smartTextSearchParam)) {
			content.setSearchSource(smartTextSearchParam);
		} else if (!isExisting && null != contentInfo.getTemplate()) {
			content.setSearchSource((contentInfo.getTemplate().getSearchSource()));
		}
	}

	/**
	 * Same precedence as setAutoSuggestion: the parameter, then for new content the template's
	 * flag or false.
	 */
	public void setInvariant(ContentSDKInfo contentInfo, Content content, Boolean isExisting) {
		String isInvariantParam = contentInfo.getInvariant();

		if (StringUtils.checkForValue(isInvariantParam)) {
			content.setInvariant(ContentSDKUtils.getBooleanValue(isInvariantParam, false));
		} else if (!isExisting) {
			if (null == contentInfo.getTemplate()) {
				content.setInvariant(false);
			} else {
				content.setInvariant(contentInfo.getTemplate().isInvariant());
			}
		}
	}

	/**
	 * The parameter must equal an approval type value exactly, case included; anything else, null
	 * too, makes new content take the template's type or DEFAULT and leaves existing content
	 * alone.
	 */
	public void setApprovalType(ContentSDKInfo contentInfo, Content content, Boolean isExisting) {
		String approvalTypeParam = contentInfo.getApprovalSetup();

		if (ContentApprovalType.ALL_OF_ROLE_ONE_PER_GROUP.getValue().equals(approvalTypeParam)) {
			content.setApprovalType(ContentApprovalType.ALL_OF_ROLE_ONE_PER_GROUP);

		} else if (ContentApprovalType.ONE_OF_ROLE.getValue().equals(approvalTypeParam)) {
			content.setApprovalType(ContentApprovalType.ONE_OF_ROLE);

		} else if (ContentApprovalType.DEFAULT.getValue().equals(approvalTypeParam)) {
			content.setApprovalType(ContentApprovalType.DEFAULT);

		} else if (!isExisting) {
			if (null == contentInfo.getTemplate()) {
				content.setApprovalType(ContentApprovalType.DEFAULT);
			} else {
				content.setApprovalType(contentInfo.getTemplate().getApprovalType());
			}
		}
	}

	/**
	 * "disabled" in any case turns inheritance off and stores "None"; any other non-empty value
	 * turns it on and is stored as the source, "Default" included, which createElement later maps
	 * to each language's follow language. Without a parameter, new content uses the template or
	 * inheritance off with "None".
	 */
	public void setInheritContentFrom(ContentSDKInfo contentInfo, Content content, Boolean isExisting) {
		String inheritContentFromParam = contentInfo.getInheritContentFrom();

		if (StringUtils.checkForValue(inheritContentFromParam)) {
			if ("disabled".equalsIgnoreCase(inheritContentFromParam)) {
				content.setAllowInheritContent(false);
				content.setInheritContentFrom("None");
			} else {
				content.setAllowInheritContent(true);
				content.setInheritContentFrom(inheritContentFromParam);
			}
		} else if (!isExisting) {
			if (null == contentInfo.getTemplate()) {
				content.setAllowInheritContent(false);
				content.setInheritContentFrom("None");
			} else {
				content.setAllowInheritContent(contentInfo.getTemplate().isAllowInheritContentEnabled());
				content.setInheritContentFrom(contentInfo.getTemplate().getInheritContentFrom());
			}
		}
	}

	/**
	 * Applies only to smart-name content that allows inheritance, so setTextType and
	 * setInheritContentFrom must run first; any other content is forced to false. Parameter and
	 * template values go through updateInheritOnlySmartText with the whitelist pattern, while the
	 * no-template default uses the plain setter.
	 */
	public void setInheritOnlySmartText(ContentSDKInfo contentInfo, Content content, boolean isExisting,
			Pattern smartInheritWhiteListPattern) {
		String inheritOnlySmartTextParam = contentInfo.getInheritOnlySmartText();

		if (ContentTextType.SMARTNAME == content.getType() && content.isAllowInheritContentEnabled()) {
			if (StringUtils.checkForValue(inheritOnlySmartTextParam)) {
				content.updateInheritOnlySmartText(ContentSDKUtils.getBooleanValue(inheritOnlySmartTextParam, false),
						smartInheritWhiteListPattern);
			} else if (!isExisting) {
				if (null == contentInfo.getTemplate()) {
					content.setInheritOnlySmartText(false);
				} else {
					content.updateInheritOnlySmartText(contentInfo.getTemplate().isInheritOnlySmartTextEnabled(),
							smartInheritWhiteListPattern);
				}
			}
		} else {
			content.setInheritOnlySmartText(false);
		}
	}

	/**
	 * Only smart-name content can keep this flag, other types are forced to false. Parameter and
	 * template values go through updateAllowSingleSmartText, the no-template default through the
	 * plain setter.
	 */
	public void setAllowOnlySingleSmartText(ContentSDKInfo contentInfo, Content content, boolean isExisting) {
		String allowOnlySingleSmartTextParam = contentInfo.getAllowOnlySingleSmartText();

		if (ContentTextType.SMARTNAME == content.getType()) {
			if (StringUtils.checkForValue(allowOnlySingleSmartTextParam)) {
				content.updateAllowSingleSmartText(ContentSDKUtils
						.getBooleanValue(allowOnlySingleSmartTextParam, false));
			} else if (!isExisting) {
				if (null == contentInfo.getTemplate()) {
					content.setAllowSingleSmartText(false);
				} else {
					content.updateAllowSingleSmartText(contentInfo.getTemplate().isAllowSingleSmartTextEnabled());
				}
			}
		} else {
			content.setAllowSingleSmartText(false);
		}
	}
	
	/**
	 * Validates and sets the character limit. A non-empty parameter that is not an int, such as
	 * "abc", throws SDK_WRONG_PARAM; a valid one is stored as the given string. Without a
	 * parameter, new content copies the template's limit, with the template cast to TextContent.
	 */
	public void setCharacterLimit(ContentSDKInfo contentInfo, TextContent content, Boolean isExisting) {
		String charLimitParam = contentInfo.getCharLimit();

		if (!isExisting && StringUtils.checkForValue(content.getMaxChars()) && null == charLimitParam) {
			content.setMaxChars(charLimitParam);
		}

		if (StringUtils.checkForValue(charLimitParam)) {
			try {
				Integer.parseInt(charLimitParam);

			} catch (NumberFormatException e) {
				throw new WebCenterRemoteException(SDKErrorTags.SDK_WRONG_PARAM, "Character limit is not a number. "
						+ e.getMessage());
			}
			content.setMaxChars(charLimitParam);
		} else if (!isExisting && null != contentInfo.getTemplate()) {
			TextContent template = (TextContent) contentInfo.getTemplate();
			content.setMaxChars(template.getMaxChars());
		}
	}

	/**
	 * Applies the requested state to the element, defaulting to DRAFT when none was given.
	 */
	public void setElementStatus(ContentSDKInfo contentInfo, TextContentElement textContentElement) {
		ContentState state = contentInfo.getStatus();
		if (null == state) {
			state = ContentState.DRAFT;
		}

		textContentElement.setState(state);
	}

	/**
	 * Adds one new permission per requested role mapping, translating the permission name by
	 * prefix, so "EDITOR..." becomes "EDITOR" and "CONTENT_MANAGER..." becomes "CONTENT MANAGER";
	 * a name with none of the four prefixes is added with no permission name set. Mappings are
	 * added to existing content too; only new content without mappings takes the template's
	 * permissions, which replace rather than add.
	 */
	public void addRoleMapping(ContentSDKInfo contentInfo, Content content, boolean isExisting) {
		Set<TextContentPermission> roleMappings = contentInfo.getRoleMapping();

		if (!roleMappings.isEmpty()) {
			for (TextContentPermission roleMapping : roleMappings) {
				TextContentPermission permission = new TextContentPermission();
				permission.setRole(roleMapping.getRole());
				permission.setLang(roleMapping.getLang());
				if (roleMapping.getTcp().startsWith("CONTENT_MANAGER")) {
					permission.setTcp("CONTENT MANAGER");
				} else if (roleMapping.getTcp().startsWith("APPROVER")) {
					permission.setTcp("APPROVER");
				} else if (roleMapping.getTcp().startsWith("EDITOR")) {
					permission.setTcp("EDITOR");
				} else if (roleMapping.getTcp().startsWith("ADD_LANGUAGE")) {
					permission.setTcp("ADD LANGUAGE");
				}
				content.addPermission(permission);
			}
		} else if (!isExisting && null != contentInfo.getTemplate()) {
			content.setPermission((contentInfo.getTemplate().getPermission()));
		}

	}

	/**
	 * Creates or updates the element for one language and returns it, or null when the language
	 * code is empty, invariant content rejects the language, or an empty value is skipped under
	 * addOnlyIfNotEmpty. After writing the text it runs handleInheritance on the element, so the
	 * element pulls text from its source when it still inherits and pushes text to each language
	 * that follows it.
	 */
	public TextContentElement createElement(ContentSDKInfo contentInfo, TextContent textContent, Boolean isMaster,
			String languageCode, String textValue, Map<String, String> docRefIdInstMap,
			ReferenceDocExpiryInfo refDocExpiryMgr, Map<Integer, Pair<String, String>> skippedDocWarnings,
			boolean containsSmartName, Pattern smartInheritWhiteListPattern) throws IOException {

		if (!StringUtils.checkForValue(languageCode)) {
			return null;
		}

		// A separate ContentMgrTM bean is looked up here for the smart-name list; this local
		// shadows the field.
		ContentMgrTM contentMgrTM = DBTMUtils.findBean(response, session, ContentMgrTM.class);
		Set<SmartName> allAvailableSmartNames = new HashSet<SmartName>();

		// Invariant content accepts only a language found by the master lookup of the project
		// language set, the same lookup used below for the master flag, and only one such language
		// per content.
		if (textContent.isInvariant()) {
			if (null == contentInfo.getProjectLanguageSet().getLanguageByCode(languageCode, true)) {
				return null;
			}

			Pair<List<String>, List<String>> languagesPair = null;
			// Table cells check the languages added to the whole parent table, so all cells share
			// one master language; content of any other kind returns null.
			if (textContent instanceof TableTextContent) {
				TableTextContent tableTextContent = (TableTextContent) textContent;
				languagesPair = tableTextContent.getParentTable().getMasterAndTransLangsAdded();
			} else if (textContent instanceof SingleTextContent) {
				languagesPair = textContent.getMasterAndTransLangsAdded();
			} else {
				return null;
			}

			List<String> masterLanguages = languagesPair.getLeft();
			// With en already present as master, adding en again passes, while adding a second
			// master language such as de throws SDK_WRONG_PARAM.
			if (!masterLanguages.isEmpty()) {
				String masterLanguageCode = masterLanguages.get(0);
				if (!languageCode.equalsIgnoreCase(masterLanguageCode)) {
					throw new WebCenterRemoteException(SDKErrorTags.SDK_WRONG_PARAM,
							"Cannot add second master language in invariant content.");
				}
			}
		}

		// An existing element for the language is reused and keeps its master flag and inheritance
		// source; only a new element gets them set here.
		TextContentElement element = textContent.getElementForLanguage(languageCode);
		if (null == element) {
			element = new TextContentElement(textContent);
			element.setLanguage(languageCode);
			element.setCreated(new Date());
			element.setUpdated(new Date());

			// A null isMaster lets the project language set decide: the language is master when
			// the master lookup finds it.
			if (null == isMaster) {
				TextContentLanguage masterLanguage = contentInfo.getProjectLanguageSet().getLanguageByCode(
						languageCode, true);
				element.setMaster((masterLanguage != null) ? true : false);
			} else {
				element.setMaster(isMaster);
			}

			if (textContent.isAllowInheritContentEnabled()) {
				// With "Default" the source is the language's follow language from the full
				// language set, and an empty follow language leaves the element without a source;
				// any value other than "None" is used as the source language directly.
				if ("Default".equals(contentInfo.getInheritContentFrom())) {
					TextContentLanguage inheritFromLanguage = contentInfo.getAllLanguageSet()
							.getLanguageByCode(languageCode);
					if (StringUtils.checkForValue(inheritFromLanguage.getFollowLanguage())) {
						element.setInheritContentFrom(inheritFromLanguage.getFollowLanguage());
					}
				} else if (!"None".equals(contentInfo.getInheritContentFrom())) {
					element.setInheritContentFrom(contentInfo.getInheritContentFrom());
				}
			}

			textContent.addElement(element);
		}

		/*
		 * Set "None" propagation if text is not empty. Do not set inheritance
		 * if the content is empty
		 */
		if (!ContentUtil.isEmpty(textValue, textContent.getType().getValue())) {
			// The "None" mark is what lets the block below write the value; an empty value keeps
			// any inheritance source, so the element keeps taking text from it.
			element.setInheritContentFrom("None");
		}

		Object textData = element.getTextData();
		// A reused element keeps its text data object; a new one gets an empty object matching the
		// content type.
		if (null == textData) {
			// TextDataObject is null, create the object
			if (ContentTextType.SIMPLE == textContent.getType()) {
				textData = TextData.createEmptyPlainTextData();
			} else if (ContentTextType.SMARTNAME == textContent.getType()) {
				textData = TextData.createEmptySmartNameTextData();
			} else if (ContentTextType.RICHTEXT == textContent.getType()) {
				textData = TextData.createEmptyRichTextData();
			}
			element.setTextData((TextData) textData);
		}

		if (containsSmartName) {
			// The available smart-name list is fetched only when the caller reports smart names in
			// the value, and only then is the value checked against it.
			allAvailableSmartNames = contentMgrTM.getAllAvailableSmartNamesList(userIdentity);
		}

		// Set value only in content was created, thus should not inherit
		if ("None".equalsIgnoreCase(element.getInheritContentFrom())) {
			// With addOnlyIfNotEmpty set, an empty value returns null instead of overwriting the
			// element's text.
			if (contentInfo.getParams().addOnlyIfNotEmpty()) {
				if (ContentUtil.isEmpty(textValue, textContent.getType().getValue())) {
					return null;
				}
			}

			if (ContentTextType.SIMPLE == textContent.getType()) {
				// Simple content stores the plain-text conversion of the value.
				textValue = ContentUtil.convertRichToSimpleText(textValue);
				((TextData) textData).setTextDataString(textValue);
			} else if (ContentTextType.SMARTNAME == textContent.getType()) {
				// Smart-name values, like rich text below, are cleaned by RCKFormatter before they
				// are stored.
				textValue = RCKFormatter.clean(textValue);
				TextDataSmartName smartTextData = (TextDataSmartName) textData;
				if (containsSmartName) {
					StringBuffer finalTextData = new StringBuffer();
					ArrayList<String> unknownSmartNames = new ArrayList<String>();
					// The value is decoded in the copy-paste encoding. A smart name in the
					// available set, or a list lookup, is re-encoded in the standard encoding; any
					// other one stays in copy-paste encoding and is reported as unknown.
					for (SmartNameStringPart part : SmartNameEncoding.UNIVERSALCOPYPASTEENCODING
							.decodeSmartNameString(textValue)) {
						if (part.isSmartNamePart()) {
							if (allAvailableSmartNames.contains(part.getAsSmartName())
									|| (SmartNameDictionary.LIST_LOOKUP.getName()).equals(part.getAsSmartName()
											.getName())) {
								finalTextData.append(SmartNameEncoding.STANDARD
										.encodeSmartNameStringSingleSmartName(part.getAsSmartName()));
							} else {
								finalTextData.append(SmartNameEncoding.UNIVERSALCOPYPASTEENCODING
										.encodeSmartNameStringSingleSmartName(part.getAsSmartName()));
								unknownSmartNames.add(part.getAsSmartName().toString());
							}
						} else {
							/*
							 * If the text contains a make smart name together
							 * with a smart name which is not available in the
							 * library, analyze it part by part: keep make smart
							 * names and escape the unavailable smart names.
							 */
							for (SmartNameStringPart subpart : SmartNameEncoding.STANDARD.decodeSmartNameString(part
									.getAsText())) {
								if (subpart.isSmartNamePart()) {
									if (SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName().equals(
											subpart.getAsSmartName().getName())) {

										// A make smart reference with exactly two arguments gets
										// the element's language appended as its third argument;
										// other argument counts are left as they are.
										if (subpart.getAsSmartName().getArguments().size() == 2) {
											subpart.getAsSmartName().getArguments().add(element.getLanguage());
										}
										finalTextData.append(SmartNameEncoding.STANDARD
												.encodeSmartNameStringSingleSmartName(subpart.getAsSmartName()));
									} else {
										// Any other smart name found inside a text part is escaped
										// in the standard encoding and reported as unknown.
										finalTextData.append(SmartNameEncoding.STANDARD.escapeString(SmartNameEncoding.STANDARD
												.encodeSmartNameStringSingleSmartName(subpart.getAsSmartName())));
										unknownSmartNames.add(subpart.getAsSmartName().toString());
									}
								} else {
									finalTextData.append(subpart.getAsText());
								}
							}
						}

					}

					// Unknown names are reported per row index under code "089"; a row that
					// already has a warning gets the new list appended, so lists printed as [X]
					// and then [Y] give "Resolve failed for smartname(s) :[X][Y]".
					if (unknownSmartNames.size() > 0) {
						if (skippedDocWarnings.containsKey(contentInfo.getRowIndex())) {
							skippedDocWarnings.put(contentInfo.getRowIndex(),
									new Pair<String, String>(
											"089",
											skippedDocWarnings.get(contentInfo.getRowIndex()).getRight()
													+ unknownSmartNames.toString()));
						} else {
							skippedDocWarnings.put(contentInfo.getRowIndex(), new Pair<String, String>("089",
									"Resolve failed for smartname(s) :" + unknownSmartNames.toString()));
						}
					}
					// The same string becomes both the smart name and the display text, and the
					// status is not changed here.
					textValue = finalTextData.toString();
					smartTextData.setSmartName(textValue);
					((TextData) textData).setTextDataString(textValue);
				} else {
					// Without smart names, the value is encoded as plain text for the smart-name
					// field, kept unencoded as display text, and marked RESOLVED directly.
					String encodedTextValue = SmartNameEncoding.STANDARD.encodePlainText(textValue);
					smartTextData.setSmartName(encodedTextValue);
					((TextData) textData).setTextDataString(textValue);
					smartTextData.setStatus(TextDataResolvedStatus.RESOLVED);
				}
			} else if (ContentTextType.RICHTEXT == textContent.getType()) {
				textValue = RCKFormatter.clean(textValue);
				((TextData) textData).setTextDataString(textValue);
			}
		}
		// A null list starts a fresh walk from this element, so earlier calls for other languages
		// do not limit which followers are updated.
		handleInheritance(textContent, element, null, docRefIdInstMap, refDocExpiryMgr, smartInheritWhiteListPattern);

		// The state is set on every call, so adding a language again resets it to the requested
		// state or DRAFT.
		setElementStatus(contentInfo, element);

		((TextData) textData).setUser(LoginMgr.getLoginMgr(session).getFormattedName());
		((TextData) textData).setUpdated(new java.util.Date());

		return element;
	}

	/**
	 * Marshals the content to a temporary file named after the document and uploads it to the
	 * project, either as a new version of the existing document or as a new document in the target
	 * folder. Returns "Uploaded" or "Created" and stores the new version ID in contentInfo; any
	 * exception propagates after the cleanup in finally.
	 */
	public String createDocument(ContentSDKInfo contentInfo, Content content, Boolean isExisting) throws IOException,
			JAXBException {
		String path = application.getRealPath(ConfigurationMgr.getInstance().getTempfilesRelDir());
		File contentFile = null;
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		String fileName = content.getDocName();
		String description = "";
		String docVersionId = null;
		String projectID = contentInfo.getParams().getProjectID();
		Vector<String> projectIDs = new Vector<String>();
		projectIDs.add(projectID);

		String successInfo = null;

		try {
			// The document name is checked against the temp directory first; a failing name throws
			// IOException before anything is written.
			contentFile = resolveFileInDirectory(path, fileName);

			ContentWrapper contentWrapper = new ContentWrapper(content);
			baos = contentWrapper.marshallContentObj();
			fos = new FileOutputStream(contentFile);
			baos.writeTo(fos);

			// The stream manager is set up with the project, target folder, file name and a fixed
			// type ID.
			DocStreamMgr docStreamMgr = new DocStreamMgr(projectID, contentInfo.getParams().getFolderID(), fileName,
					"00001_0000000019", description);

			if (isExisting) {

				DocumentMgrTM documentMgrTMBean = DBTMUtils.findBean(response, session,
						DocumentMgrTM.class);
				ContentMgrTM contentMgrTM = DBTMUtils.findBean(response, session, ContentMgrTM.class);
				// The document ID is looked up from the content's version ID, and the latest
				// version of that document is loaded for the approval check.
				String DocID = contentMgrTM.getDocumentIDByDocVersionId(userIdentity, content.getDocVersionId());
				content.setDocId(DocID);
				// Fetch Document informations
				DocVersion docVersion = documentMgrTMBean.loadLatestVersion(userIdentity, content.getDocId());

				// get approval settings of profile
				Approval approval = RemoteBeanFinder.find(Approval.class);
				// Whether approval starts with the upload follows the profile's settings for the
				// latest version.
				boolean isStartApproval = approval.getProfileApprovalSettings(userIdentity, docVersion);

				UploadDocProperties upDocProps = new UploadDocProperties(fileName, fileName);
				docVersionId = docStreamMgr.uploadNewVersionToProject(response, session, content.getDocId(), null,
						description, false, null, projectIDs, isStartApproval, false, false, contentFile.getPath(),
						upDocProps, false);
				successInfo = "Uploaded";
			} else {
				File tempfilesRelDir = new File(application.getRealPath(ConfigurationMgr.getInstance()
						.getTempfilesRelDir()));

				// New documents start from an empty attribute container, or from the template
				// document's attributes when a template is given.
				AttrValuesContainer attrValuesContainer = new AttrValuesContainer();

				// Use the attributes of the template, if a template is given
				Content template = contentInfo.getTemplate();
				if (null != template) {
					attrValuesContainer = AttributeUtils.getDocumentAttributesByCategory(response, session,
							template.getDocVersionId());
				}

				// Overwrite autonaming with user customized value
				boolean isAutoNaming = contentInfo.getParams().isAutoNaming();
				// Unless auto naming is requested, the autoname property is forced to "0";
				// otherwise whatever the container already holds stays.
				if (!isAutoNaming) {
					attrValuesContainer.putProperty("autoname", "0");
				}
				// Any attribute named EXTERNAL_CONTENT_CHECKSUM in the container receives the
				// checksum value from contentInfo.
				attrValuesContainer.getAttrValuesKeySet().stream()
				.map(attrValuesContainer::getAttrValue)
				.filter(attr -> "EXTERNAL_CONTENT_CHECKSUM".equals(attr.getAttribute().getName()))
				.forEach(attr -> attr.setStringValue(contentInfo.getChecksumValue()));
				
				docVersionId = docStreamMgr.addDocumentToProject(response, session, tempfilesRelDir, contentFile,
						fileName, false, true, null, attrValuesContainer);
				successInfo = "Created";
			}

			contentInfo.setDocVersionId(docVersionId);

		} finally {
			// Streams are closed and the temporary file deleted whether or not marshalling or the
			// upload succeeded.
			if (baos != null) {
				baos.close();
				baos = null;
			}

			if (fos != null) {
				fos.close();
				fos = null;
			}

			if (null != contentFile && contentFile.exists()) {
				contentFile.delete();
			}
		}

		return successInfo;
	}

	/**
	 * Builds the file for fileName under directory and throws IOException for any name whose
	 * canonical path is the directory itself or lies outside it, such as "." or "../x.xml".
	 * Comparing canonical paths resolves "." and ".." segments and symbolic links first; the
	 * returned file keeps the non-canonical path.
	 */
	private static File resolveFileInDirectory(String directory, String fileName) throws IOException {
		File baseDir = new File(directory == null ? "" : directory).getCanonicalFile();
		File file = new File(directory, fileName);
		File canonicalFile = file.getCanonicalFile();
		if (canonicalFile.equals(baseDir) || !canonicalFile.toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Invalid document name: " + fileName);
		}
		return file;
	}

	/**
	 * Writes the result XML with errors, success and warning sections, each only when its map is
	 * not empty. Error and warning entries with key -1 or 0 are written as given, other keys get a
	 * prefix, so key 4 gives "Row Id -> 4 - " before the message. Success entries put the pair's
	 * right value in an XML-encoded status attribute and its left value as encoded text, with a
	 * rowId attribute unless the key is -1.
	 */
	public void generateFeedback(JspWriter out, Map<Integer, Pair<String, String>> successDocInformation,
			Map<Integer, Pair<String, String>> skippedDocErrors, Map<Integer, Pair<String, String>> skippedDocWarnings)
			throws IOException {

		out.write("<result>");

		if (skippedDocErrors.size() > 0) {
			out.write("<errors>");
			for (Map.Entry<Integer, Pair<String, String>> entry : skippedDocErrors.entrySet()) {
				if (entry.getKey() == -1) {
					out.write(SDKUtils.ShowError(entry.getValue().getLeft(), entry.getValue().getRight()));
				} else if (entry.getKey() == 0) {
					out.write(SDKUtils.ShowError(entry.getValue().getLeft(), entry.getValue().getRight()));
				} else {
					out.write(SDKUtils.ShowError(entry.getValue().getLeft(), "Row Id -> " + entry.getKey() + " - "
							+ entry.getValue().getRight()));
				}
			}
			out.write("</errors>");
		}

		if (successDocInformation.size() > 0) {
			out.write("<success>");
			for (Map.Entry<Integer, Pair<String, String>> entry : successDocInformation.entrySet()) {
				Pair<String, String> successInfo = entry.getValue();
				if (entry.getKey() == -1) {
					out.write("<info status=\"" + XMLUtils.safeEncodeXml(successInfo.getRight()) + "\">"
							+ XMLUtils.safeEncodeXml(successInfo.getLeft()) + "</info>");
				} else {
					out.write("<info rowId=\"" + entry.getKey() + "\" status=\""
							+ XMLUtils.safeEncodeXml(successInfo.getRight()) + "\">"
							+ XMLUtils.safeEncodeXml(successInfo.getLeft()) + "</info>");
				}
			}
			out.write("</success>");
		}

		if (skippedDocWarnings.size() > 0) {
			out.write("<warning>");
			for (Map.Entry<Integer, Pair<String, String>> entry : skippedDocWarnings.entrySet()) {
				if (entry.getKey() == -1) {
					out.write(SDKUtils.ShowError(entry.getValue().getLeft(), entry.getValue().getRight()));
				} else if (entry.getKey() == 0) {
					out.write(SDKUtils.ShowError(entry.getValue().getLeft(), entry.getValue().getRight()));
				} else {
					out.write(SDKUtils.ShowError(entry.getValue().getLeft(), "Row Id -> " + entry.getKey() + " - "
							+ entry.getValue().getRight()));
				}
			}
			out.write("</warning>");
		}

		out.write("</result>");
	}

	/**
	 * Returns the cell's indentation as an integer
	 */
	public Short getCellIndentation(Cell cell) {
		// The value comes from the cell's style, so cells sharing a style report the same
		// indentation.
		CellStyle cellStyle = cell.getCellStyle();
		return cellStyle.getIndention();
	}

	/**
	 * Replaces "&nbsp;" with a space only inside square brackets: "[a&nbsp;b] c&nbsp;d" becomes
	 * "[a b] c&nbsp;d".
	 */
	public String cleanSmartNameText(String smartnameText) {
		// The non-greedy pattern takes each bracket pair separately; each match replaces every
		// equal occurrence in the string, so repeated groups are already converted when they are
		// found again.
		Pattern pattern = Pattern.compile("\\[(.*?)\\]");
		Matcher matcher = pattern.matcher(smartnameText);
		while (matcher.find()) {
			smartnameText = smartnameText.replace(matcher.group(0), matcher.group(0).replaceAll("&nbsp;", " "));
		}
		return smartnameText;
	}

	/**
	 * Delegates to the StructuredContentTM bean, passing the userIdentity argument rather than the
	 * value stored by login.
	 */
	public byte[] getICXML(String userIdentity,String docVerionID,byte[] bs,Map<String, String> localeMapping,List<String> failedBarcodeDoc) throws Exception, IOException {
		StructuredContentTM structuredContentTM = DBTMUtils.findBean(response, session, StructuredContentTM.class);			
		return structuredContentTM.getICXML(userIdentity, docVerionID, bs, localeMapping, failedBarcodeDoc, "");				
		
	}

}
