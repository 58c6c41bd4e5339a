/*
 * Serves as one HTTP endpoint for the search front end, answering both GET and POST requests with
 * JSON. The "action" parameter picks the operation. Every request first needs a valid login. For a
 * fixed set of actions it also needs a search information provider, looked up from the
 * "searchtype" parameter. Each branch reads its own request parameters, builds search setups,
 * configurations or front-end data writers, and writes one JSON result. JSON, argument,
 * authentication and remote failures are logged and turned into JSON error responses, and the
 * timers started per request are always stopped and logged in the finally block.
 */
package com.dorviza.webcenter.search;

import static com.dorviza.util.StringUtils.checkForValue;

import com.dorviza.wcr.sso.mgmt.LoginUtils;
import com.dorviza.webcenter.cache.LicenseCache;
import com.dorviza.webcenter.dashboard.DashboardMgr;
import com.dorviza.webcenter.dashboard.DashboardValidationInformation;
import com.dorviza.webcenter.json.JSONResponses;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.RequestUtils;
import com.dorviza.webcenter.jsp.XSLUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.api.display.ItemDisplayContextAPI;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback.ErrorFeedback;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.context.io.SectionContextJsonIO;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldFilter.FieldTranslator;
import com.dorviza.webcenter.search.fields.SearchFieldFilter.Type;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions.Setting;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRowUtils;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.model.io.SearchModelFrontEndData;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search.sdk.streamwriter.BigOutputStreamHelper;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObject;
import com.dorviza.webcenter.search.sdk.streamwriter.FormattedJsonObjectsStream;
import com.dorviza.webcenter.search.sdk.streamwriter.FormattedObjectsStream;
import com.dorviza.webcenter.search.source.ResultsSourceByIds;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupTM;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.security.sasl.AuthenticationException;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servlet implementation class SearchDataServlet
 */
@WebServlet(urlPatterns = { "/" + SearchDataServlet.NAME, "/" + SearchDataServlet.NAME + "/*" })
public class SearchDataServlet extends HttpServlet {

	private static final long serialVersionUID = -5411125185207717444L;
	// Logger shared by all requests; every caught failure in doIt is logged here at SEVERE with
	// its stack trace before the JSON error is written.
	private static final Logger log = LogMgr.getLogger(SearchDataServlet.class);

	// Used both as the servlet's URL pattern and as the base for its sub-paths, so changing it
	// moves the endpoint for every client that calls it.
	public static final String NAME = "searchdataservice.wcr";

	public SearchDataServlet() {
		super();
	}

	// GET and POST run the same dispatcher, so any action can be sent either way and parameters
	// are read the same way in both.
	@Override
	protected final void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		doIt(req, resp);
	}

	// Delegates like doGet; there is no POST-only handling.
	@Override
	protected final void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		doIt(req, resp);
	}

	/**
	 * Determine which service function is requested via the "action"
	 * parameter.
	 */
	private final void doIt(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		// Timers are keyed by their label strings, so each stopTimer call must repeat the exact
		// text given to startTimer, including the action name inside the outer label.
		SearchTimingInfo timings = new SearchTimingInfo();
		String action = null;
		try {
			action = req.getParameter("action");
			timings.startTimer("RF internal \"" + action + "\"");
			timings.startTimer("init and auth");
			if (!checkForValue(action)) {
				throw new IllegalArgumentException("No \"action\" parameter was specified");
			}
			// The normalized parameters are used only for the page login check; every action below
			// reads its values straight from req.
			Properties reqParams = RequestUtils.normalizeRequestParams(req);
			HttpSession session = req.getSession();

			LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
			// Both checks must pass: the session must hold a logged-in user and the page-level
			// login check must accept the request, otherwise the AuthenticationException is
			// answered with an AUTHENTICATION_FAILED error.
			if (!loginMgr.isLoggedIn() || !LoginUtils.pageLoginCheck(req, resp, reqParams)) {
				throw new AuthenticationException("User is not logged in or his login session has timed out.");
			}
			/**
			 * This is the user making the HTTP request
			 */
			String userIdentity = loginMgr.getLoginID();
			timings.stopTimer("init and auth");
			timings.startTimer("get infoprovider");
			SearchInformationProvider info = null;
			String searchtype = null;
			// The factory is shared by all branches; some branches resolve their provider from it
			// later, by saved search type or information type, instead of by base page name.
			SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(resp, req.getSession());
			// Only these six actions need "searchtype", and only for them is info set here;
			// branches outside this list that use info assign it themselves from the request data.
			if (Action.GETFIELDDATA.name().equalsIgnoreCase(action) || Action.GETFIELDGROUPS.name().equalsIgnoreCase(action)
					|| Action.GETFILTEREDFIELDSFORGROUP.name().equalsIgnoreCase(action) || Action.LOADEMPTYTABLE.name().equalsIgnoreCase(action)
					|| Action.GETTYPEINFO.name().equalsIgnoreCase(action) || Action.QUICKSEARCH.name().equalsIgnoreCase(action)) {
				searchtype = req.getParameter("searchtype");
				if (!checkForValue(searchtype)) {
					throw new IllegalArgumentException("No \"searchtype\" parameter was specified");
				}
				info = factory.getSearchInformationProviderByBasePageName(searchtype);
			}
			timings.stopTimer("get infoprovider");
			timings.startTimer("execute");
			// Set before any branch writes, so every JSON body is sent as UTF-8; the
			// LOADRESULTDATA branch sets it again after its response reset.
			resp.setCharacterEncoding("UTF-8");
			// Actions are compared case-insensitively against the enum names, so "run" and "RUN"
			// reach the same branch; an unknown name falls through to the final else.
			if (Action.GETFIELDDATA.name().equalsIgnoreCase(action)) {
				String[] fieldsToLoad = req.getParameterValues("fieldids");
				String[] facetsToLoad = req.getParameterValues("facetids");
				// At least one of the two lists must be present; a missing one becomes an empty
				// array so the loops below can run without null checks.
				if (fieldsToLoad == null && facetsToLoad == null) {
					throw new IllegalArgumentException("No \"fieldids\" or \"facetids\" parameter was specified");
				}
				if (fieldsToLoad == null) {
					fieldsToLoad = new String[0];
				}
				if (facetsToLoad == null) {
					facetsToLoad = new String[0];
				}
				// The trailing true flag is passed only when the writer is meant to emit per-field
				// extra data through writeExtraFieldsOnly.
				SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, null, null, true);
				for (String fieldId : fieldsToLoad) {
					// Unknown field ids are skipped silently rather than failing the whole
					// request.
					SearchField searchField = info.getFields().findFieldInformationByFieldId(fieldId);
					if (searchField != null) {
						dataNeeded.addTransferInformationFor(searchField);
					}
				}
				// A facet id is split to find the field it belongs to; when no actual field id can
				// be taken from it, the facet adds nothing.
				for (String facetId : facetsToLoad) {
					FacetIdData facetIdInfo = info.getFields().splitFacetIdString(facetId);
					String fieldId = facetIdInfo.getActualFieldId();
					if (fieldId != null) {
						SearchField searchField = info.getFields().findFieldInformationByFieldId(fieldId);
						if (searchField != null) {
							dataNeeded.addTransferInformationFor(searchField);
						}
					}
				}
				// The additional field information must be loaded before writeExtraFieldsOnly,
				// which writes only what was registered and loaded.
				dataNeeded.loadAdditionalInfo(req.getSession(), resp, req, req.getServletContext());
				JSONResponses.writeJSONresult(req, resp, dataNeeded.writeExtraFieldsOnly());
			} else if (Action.GETFILTEREDFIELDSFORGROUP.name().equalsIgnoreCase(action)) {
				String groupId = req.getParameter("groupid");
				if (!checkForValue(groupId)) {
					throw new IllegalArgumentException("No \"groupid\" parameter was specified");
				}
				SearchFieldGroup group = info.getFields().getFieldGroup(groupId);
				if (group == null) {
					throw new IllegalArgumentException("Invalid \"groupid\" parameter was specified");
				}
				// Only the exact string "true" turns data loading on; "1" or "TRUE" leave it off.
				boolean includeData = "true".equals(req.getParameter("includedata"));
				String pageSizeParam = req.getParameter("pagesize");
				// A missing, empty or negative page size means no limit; for example "-1" fails
				// the "> -1" test and becomes Integer.MAX_VALUE, while "0" returns no fields. A
				// non-numeric value throws NumberFormatException, which is an
				// IllegalArgumentException and so becomes a JSON error.
				int pageSize = checkForValue(pageSizeParam) && Integer.parseInt(pageSizeParam) > -1 ? Integer.parseInt(pageSizeParam) : Integer.MAX_VALUE;
				String startIndexParam = req.getParameter("startindex");
				// Same rule as the page size, but the fallback is 0, so a missing or negative
				// start index starts at the first listed field.
				int startIndex = checkForValue(startIndexParam) && Integer.parseInt(startIndexParam) > -1 ? Integer.parseInt(startIndexParam) : 0;
				String filterTypeStr = req.getParameter("type");
				// Only null is rejected here; an empty "type" passes, and
				// getSearchFieldFilterFromRequest then builds the filter with a null type.
				if (filterTypeStr == null) {
					throw new IllegalArgumentException("No \"type\" parameter was specified");
				}
				// The filter decides which fields of the group are listed, in the order the group
				// returns them; paging below works on this filtered list.
				List<SearchField> searchFields = group.getFieldsByFilter(getSearchFieldFilterFromRequest(req));
				String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());
				JSONObject fieldGroupsJSON = new JSONObject();
				Map<String, Object> fieldDataBlobs = null;
				// When data is requested, the data for every filtered field is loaded in one batch
				// before paging, and the "fields" object is turned into a map keyed by field id.
				if (includeData) {
					SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, null, null, true);
					for (SearchField field : searchFields) {
						dataNeeded.addTransferInformationFor(field);
					}
					dataNeeded.loadAdditionalInfo(req.getSession(), resp, req, req.getServletContext());
					JSONObject allData = dataNeeded.writeExtraFieldsOnly().getJSONObject("fields");
					fieldDataBlobs = allData.toMap();
				}
				// i walks the filtered list, perceivedStartIndex counts only fields that are not
				// skipped, and fieldsLoaded counts emitted fields, so the page is taken over
				// visible fields only.
				int i = 0, fieldsLoaded = 0, perceivedStartIndex = 0;
				while (fieldsLoaded < pageSize && i < searchFields.size()) {
					SearchField field = searchFields.get(i++);
					// The thumbnail field is never listed and does not count toward the start
					// index.
					if (field.getFieldId().equals("thumbnail")) {
						continue;
					}
					// The source_dam field is hidden unless the advanced connect license is
					// present; like the thumbnail, a hidden field is not counted.
					if (field.getFieldId().equals("source_dam") && !LicenseCache.hasAdvancedConnectLicense()) {
						continue;
					}
					// Example: with fields [thumbnail, a, b, c], startindex 1 and pagesize 1,
					// thumbnail is skipped, a only moves the counter to 1, b is emitted, and the
					// loop stops with fieldsLoaded 1, so the result holds only b.
					if (perceivedStartIndex >= startIndex) {
						JSONObject fieldJSON = new JSONObject();
						fieldJSON.put("id", field.getFieldId());
						fieldJSON.put("i18n", LabelEntryEncodingUtil.convertLabelEntriesToString(SearchModelUtils.preTranslatePrivateLabelEntries(langKey, field.getLabel())));
						String fieldLabel = SearchModelUtils.getTranslatedLabelForFiltering(langKey, field);
						fieldJSON.put("label", fieldLabel);
						if (includeData) {
							// If the loaded data has no entry for this field, get returns null and
							// org.json leaves out the "data" key.
							fieldJSON.put("data", fieldDataBlobs.get(field.getFieldId()));
						}
						fieldJSON.put("isFavorite", field.isFavorite());
						fieldJSON.put("icon", field.getIcon());
						fieldGroupsJSON.put(field.getFieldId(), fieldJSON);
						fieldsLoaded++;
					}
					// Counted after the check so that the field at position startIndex is the
					// first one emitted.
					perceivedStartIndex++;
				}
				JSONResponses.writeJSONresult(req, resp, fieldGroupsJSON);
			} else if (Action.GETFIELDGROUPS.name().equalsIgnoreCase(action)) {
				// Unlike GETFILTEREDFIELDSFORGROUP, "type" is optional here; an unknown name makes
				// Type.valueOf throw IllegalArgumentException, which becomes a JSON error.
				String filterTypeStr = req.getParameter("type");
				Type filterType = null;
				if (checkForValue(filterTypeStr)) {
					filterType = Type.valueOf(filterTypeStr);
				}
				// The request filter is applied only when a type was given; without one, every
				// visible group is listed whatever its fields.
				SearchFieldFilter filter = (filterType != null ? getSearchFieldFilterFromRequest(req) : null);
				String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());
				List<SearchFieldGroup> fieldGroups = info.getFields().getGroupsInOrder();
				JSONArray fieldGroupsJSONArr = new JSONArray();
				for (SearchFieldGroup fieldGroup : fieldGroups) {
					// Hidden groups are always left out, even when a filter would match their
					// fields.
					if (fieldGroup.isVisible()) {
						// With a filter, a group appears only if at least one of its fields passes
						// it.
						if (filter == null || !fieldGroup.getFieldsByFilter(filter).isEmpty()) {
							JSONObject fieldGroupJSON = new JSONObject();
							fieldGroupJSON.put("id", fieldGroup.getGroupId());
							fieldGroupJSON.put("label", LanguageMgr.getStr(langKey, fieldGroup.getGroupTranslationKey()));
							fieldGroupJSON.put("isVisibleInDashboardGallery", fieldGroup.isVisibleInDashboardGallery());
							fieldGroupJSON.put("dashboardGalleryPriority", fieldGroup.getDashboardGalleryPriority());
							fieldGroupJSON.put("dashboardBlockLabel", LanguageMgr.getStr(langKey, fieldGroup.getDashboardBlockLabel()));
							fieldGroupJSON.put("fallbackCategory", fieldGroup.getFallbackDashboardCategory());
							fieldGroupJSON.put("fallbackCategoryLabel", LanguageMgr.getStr(langKey, fieldGroup.getFallbackDashboardCategoryLabel()));
							fieldGroupJSON.put("isFavorite", fieldGroup.isFavoriteDashboardBlock());
							fieldGroupsJSONArr.put(fieldGroupJSON);
						}
					}
				}
				JSONObject result = new JSONObject();
				result.put("result", fieldGroupsJSONArr);
				JSONResponses.writeJSON(req, resp, result);
			} else if (Action.GETSAVEDSEARCHDETAILS.name().equalsIgnoreCase(action)) {
				// The saved search is looked up for the requesting user, so the id alone does not
				// decide whether it is found.
				String ssid = req.getParameter("ssid");
				if (!checkForValue(ssid)) {
					throw new IllegalArgumentException("No \"ssid\" parameter was specified");
				}

				SavedSearchTM savedSearchTM = DBTMUtils.findBean(null, null, SavedSearchTM.class);
				SavedSearch savedSearch = savedSearchTM.findById(userIdentity, ssid);
				if (savedSearch == null) {
					throw new IllegalArgumentException("Search with id " + ssid + " not found");
				}
				String criteriaXml = savedSearch.getXmlCriteria();
				// The provider comes from the saved search's own type, not from a "searchtype"
				// parameter.
				SearchInformationProvider searchInfoProvider = factory.getSearchInformationProvider(savedSearch.getType());
				SearchSetupInformation setupInfo = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(searchInfoProvider, criteriaXml);
				String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());
				// Label items with an empty label keep their current translated label; the others
				// get a translation for the user's language before the setup is written as JSON.
				for (SearchLabelItem labelItem : setupInfo.getLabelItems().getList()) {
					if (labelItem != null && checkForValue(labelItem.getLabel())) {
						labelItem.setTranslatedLabel(LanguageMgr.resolveCustomizableLabel(langKey, labelItem.getLabel()));
					}
				}
				JSONObject object = SearchModelReadWriteUtil.writeSearchSetupInformationToJson(factory, setupInfo, SearchDataEntryOriginEnum.FRONTEND);
				JSONResponses.writeJSONresult(req, resp, object);
			} else if (Action.LOADRESULTDATA.name().equalsIgnoreCase(action)) {
				// Expected shape: {"requests":[...], "models":{...}, "contexts":{...},
				// "uids":{...}}, where each request names its setup model and context model by
				// key, and its loaditemids are keys into "uids".
				String requests = req.getParameter("requests");
				JSONObject requestDetails = new JSONObject(requests);

				// A missing "requests", "models", "contexts" or "uids" entry throws JSONException,
				// which is answered with an UNKNOWN_EXCEPTION error.
				JSONArray requestsArr = requestDetails.getJSONArray("requests");
				JSONObject requestModels = requestDetails.getJSONObject("models");
				JSONObject requestContexts = requestDetails.getJSONObject("contexts");
				JSONObject requestUids = requestDetails.getJSONObject("uids");

				// Output goes through this helper instead of straight to the response writer; its
				// content is written by output() below and released by destroy() in the finally
				// block.
				BigOutputStreamHelper output = new BigOutputStreamHelper(req, resp, resp.getWriter());
				try {
					// The root object receives a "result" object, and each request's JSON is
					// appended into it as raw text.
					FormattedObjectsStream objectsStream = new FormattedJsonObjectsStream("  ", output, "result");
					FOSObject responseMap = objectsStream.getRoot().putObject("result");

					// Tracks whether a request was already written, so a comma goes only between
					// entries: for keys a and b the body reads "a":{...},\n"b":{...}.
					boolean hasPrevious = false;
					for (Object requestObj : requestsArr) {
						JSONObject requestJObj = (JSONObject) requestObj;

						String key = requestJObj.getString("key");
						String searchSetupModelKey = requestJObj.getString("searchSetupModel");
						String searchContextModelKey = requestJObj.getString("searchContextModel");

						String searchSetupModel = requestModels.getString(searchSetupModelKey);
						String searchContextModel = requestContexts.getString(searchContextModelKey);

						// Each entry in loaditemids is a key into the shared "uids" object; for
						// example loaditemids ["3"] with uids {"3":"x1"} loads item x1.
						List<String> loaditemids = (List<String>) requestJObj.getJSONArray("loaditemids")//
								.toList().stream()//
								.map(o1 -> requestUids.getString(o1.toString()))//
								.collect(Collectors.toList())//
								;

						// Requests without items are skipped entirely, so their key does not
						// appear in the result and no timer is started for them.
						if (loaditemids.size() == 0) {
							continue;
						}

						timings.startTimer("Request \"" + key + "\"");

						// Each request reads its own setup and context, and info is reset to that
						// setup's search type, so one call can mix search types.
						SearchSetupInformation setup = SearchModelReadWriteUtil.readSearchSetupInformationFromJson(factory, searchSetupModel, SearchDataEntryOriginEnum.FRONTEND);
						SectionContext context = SectionContextJsonIO.read(searchContextModel);
						info = factory.getSearchInformationProvider(setup.getSearchType());

						/**
						 * Apply settings on setup
						 */
						JSONArray fieldidsJArr = requestJObj.optJSONArray("loadfieldids");
						// When "loadfieldids" is given, it replaces all display columns in the
						// listed order; columns also named in "loadeditingfieldids" are added as
						// editable.
						if (fieldidsJArr != null) {
							JSONArray loadeditingfieldidsJArr = requestJObj.optJSONArray("loadeditingfieldids");
							Set<String> editableFieldIds = new HashSet<>();
							if (loadeditingfieldidsJArr != null) {
								for (Object editingfieldid : loadeditingfieldidsJArr.toList()) {
									editableFieldIds.add((String) editingfieldid);
								}
							}
							setup.getDisplayColumns().getList().clear();
							for (int i = 0; i < fieldidsJArr.length(); i++) {
								String fieldId = fieldidsJArr.getString(i);
								setup.addDisplayColumn(fieldId, editableFieldIds.contains(fieldId));
							}
						}

						/**
						 * If any display column is editable, make sure we add
						 * the "scripts" field
						 */
						boolean hasEditable = setup.getDisplayColumns().getList().stream().anyMatch(d -> d.isEditable());
						// Editable columns need the "scripts" column among the display columns, so
						// it is appended when any column is editable and it is not already
						// present.
						boolean hasScriptsField = setup.getDisplayColumns().getList().stream().anyMatch(d -> "scripts".equals(d.getFieldId()));
						if (hasEditable && !hasScriptsField) {
							setup.addDisplayColumn("scripts");
						}

						// The loaded items keep the order given in loaditemids after resolution
						// through "uids".
						Vector<String> ids = new Vector<>();
						ids.addAll(loaditemids);
						SearchConfiguration config = SearchConfiguration.make(factory, setup);

						// Timings for the load are not collected here; only the per-request timer
						// around it is.
						SearchResultsData loadedData = SearchUtils.doLoadResults(session, resp, req.getServletContext(), config, ids, false, true, SearchTimingInfo.NO_TIMINGS);

						SearchModelFrontEndData dataWriter = new SearchModelFrontEndData(factory, info, null, context);
						dataWriter.setSearchResultsData(loadedData);

						JSONObject jsonObject = dataWriter.writeMap().get("resultsjson");
						timings.stopTimer("Request \"" + key + "\"");

						// Written as raw text into the stream, so the key is JSON-encoded and a
						// separator is added before every entry but the first.
						if (hasPrevious) {
							responseMap.dumpContent(",\n");
						}
						responseMap.dumpContent(XSLUtils.encodeJSONString(key) + ":");
						responseMap.dumpContent(jsonObject.toString());

						hasPrevious = true;
					}

					// Closes the open JSON objects in the helper's content; it must run after the
					// last request and before the response is written.
					objectsStream.finish();

					/**
					 * Starting output
					 */
					resp.reset();
					// resp.reset() clears the buffer, status and headers, so the character
					// encoding, content type and no-cache headers must be set again before the
					// buffered JSON is sent.
					resp.setCharacterEncoding("UTF-8");
					resp.setContentType(req.getServletContext().getMimeType(".json"));
					JSPUtils.setNoCacheHeaders(resp);

					output.output();
					resp.getWriter().close();

				} finally {
					// Runs even when a request fails partway, so the helper's resources are
					// released on every path.
					output.destroy();
				}
			} else if (Action.SAVEEDITS.name().equalsIgnoreCase(action)) {
				String savedata = req.getParameter("savedata");
				JSONObject saveDataObj = new JSONObject(savedata);
				// Only the exact value "1" marks the save as inline editing.
				boolean isInlineEditing = "1".equals(req.getParameter("isinlineediting"));

				// The form is built from the "savedata" JSON, and invalid JSON throws
				// JSONException before any save is tried.
				EditFormSubmit form = EditFormSubmit.fromJSON(saveDataObj, isInlineEditing);
				SaveFeedback saveFeedback = SearchUtils.saveForm(session, req, resp, form, timings);
				JSONObject errorsObject = new JSONObject();
				Map<String, String> langMap = LanguageMgr.getInstance().getLangMap(LoginMgr.getLoginMgr(session).getLangKey(session));
				// Errors are grouped by feedback kind; each kind is rendered in the user's
				// language and maps to the ids it affected.
				for (Entry<ErrorFeedback, Collection<Long>> entry : saveFeedback.getErrors().entrySet()) {
					String errorMessageTranslated = entry.getKey().renderErrorFeedback(langMap);

					JSONArray deltasArray = new JSONArray(entry.getValue());

					// The translated message is the key, so if two kinds render to the same text,
					// the later one replaces the earlier one's ids.
					errorsObject.put(errorMessageTranslated, deltasArray);
				}

				// Maps each created item id to the typed id given to it by the save.
				JSONObject createdObject = new JSONObject();
				for (String createdItemId : saveFeedback.getCreatedItemIdsSet()) {
					createdObject.put(createdItemId, saveFeedback.getNewTypedId(createdItemId));
				}

				JSONObject response = new JSONObject();
				response.put("errors", errorsObject);
				response.put("created", createdObject);
				// True when no error occurred during the pre-check stage, whatever errors happened
				// later.
				response.put("prechecksok", !saveFeedback.hasErrorOccuredDuringPreCheck());

				JSONResponses.writeJSONresult(req, resp, response);
			} else if (Action.GETTYPEINFO.name().equalsIgnoreCase(action) || Action.GETWORLD.name().equalsIgnoreCase(action)) {
				// With no setup and no context, only the type data is written, and the response
				// holds just the "datajson" part.
				SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, null, null);
				dataNeeded.loadAdditionalInfo(session, resp, req, req.getServletContext());
				Map<String, JSONObject> data = dataNeeded.writeMap();
				JSONResponses.writeJSONresult(req, resp, data.get("datajson"));
			} else if (Action.LOADEMPTYTABLE.name().equalsIgnoreCase(action)) {
				/**
				 * Tries to have a minimum setup needed to render an empty search
				 * resultstable
				 */

				String parentContextData = req.getParameter("searchContextModel");
				SectionContext parentContext = SectionContextJsonIO.read(parentContextData);
				// The table is rendered in a child context of the context sent by the caller.
				SectionContext context = ItemDisplayContextAPI.getChildDisplayContext(parentContext);

				// Starts from the provider's default search with all default actions turned off,
				// so the empty table shows no action buttons.
				SearchSetupInformation setup = info.getDefaultSearch(false);
				info.disableAllDefaultActions(setup);
				setup.getLayoutOptions().setBooleanOption(Setting.SHOW_RESULTSSTYLETOGGLE, false);
				setup.getLayoutOptions().setBooleanOption(Setting.SHOW_THUMBNAILTOGGLE, false);
				// Thumbnails are shown by default, while the toggles for results style and
				// thumbnails are hidden, so the user cannot switch views on this table.
				setup.getLayoutOptions().setStringOption(Setting.OPTION_SHOWTHUMBNAILSBYDEFAULT, "1");
				setup.getLayoutOptions().setBooleanOption(Setting.OPTION_SMALLBULKEDITINGBUTTONS_ENABLED, false);
				setup.getLayoutOptions().setBooleanOption(Setting.OPTION_LIMIT_CELL_HEIGHT, false);
				// The child context must carry the provider's type id for the writer to render
				// this search type.
				context.setSearchType(info.getTypeID());

				// processSetupInformation runs before loadAdditionalInfo, so the extra data is
				// loaded for the columns the setup has just prepared.
				SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, setup, context);
				dataNeeded.processSetupInformation();
				dataNeeded.loadAdditionalInfo(session, resp, req, req.getServletContext());
				Map<String, JSONObject> data = dataNeeded.writeMap();
				JSONObject initData = new JSONObject();
				initData.put("config", data.get("datajson"));
				initData.put("results", data.get("resultsjson"));
				initData.put("setup", data.get("searchsetupdatajson"));
				JSONResponses.writeJSONresult(req, resp, initData);
			} else if (Action.RUN.name().equalsIgnoreCase(action)) {
				// Each of the three flags is on only when its parameter is exactly "1"; they
				// decide which parts are computed and which keys appear in the response.
				boolean runSmartNames = "1".equals(req.getParameter("run_smartnames"));
				boolean runResults = "1".equals(req.getParameter("run_results"));
				boolean runSearchData = "1".equals(req.getParameter("run_searchdata"));

				String searchSetupModel = req.getParameter("searchSetupModel");
				String searchContextModel = req.getParameter("searchContextModel");

				SearchSetupInformation setup = SearchModelReadWriteUtil.readSearchSetupInformationFromJson(factory, searchSetupModel, SearchDataEntryOriginEnum.FRONTEND);

				SectionContext context = SectionContextJsonIO.read(searchContextModel);

				// The provider is taken from the setup's search type, not from a "searchtype"
				// parameter.
				info = factory.getSearchInformationProvider(setup.getSearchType());

				/**
				 * In some cases a limit must be applied to the normal criteria.
				 */
				String[] keys = req.getParameterValues("keys");
				String keyfield = req.getParameter("keyfield");
				// A key field other than "id" replaces all criteria with one criterion on that
				// field, built from the "keys" values; an unknown field leaves the criteria
				// unchanged.
				if (checkForValue(keyfield) && !"id".equals(keyfield)) {
					SearchField field = info.getFields().findFieldInformationByFieldId(keyfield);
					if (field != null) {
						SearchCriterion criterion = field.makeEmptySearchCriterion();
						if (criterion instanceof TextSearchCriterion) {
							// Keys in id format are used as they are; others are quoted with
							// backslashes and quotes escaped, then joined with OR. For example
							// keys [ab, x"y] give "ab" OR "x\"y".
							String query = Arrays.asList(keys).stream()//
									.map(key -> {
										if (IdGenerator.isIDFormat(key)) {
											return key;
										}
										return "\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
									})//
									.collect(Collectors.joining(" OR "));
							((TextSearchCriterion) criterion).getValue().setValue(query, false);
						} else if (criterion instanceof QueryDropdownSearchCriterion) {
							((QueryDropdownSearchCriterion) criterion).getPicks().addAll(Arrays.asList(keys));
						}
						// The list is cleared even for criterion types other than text or query
						// dropdown, leaving only the empty criterion.
						setup.getCriteriaList().getList().clear();
						setup.getCriteriaList().addCriterion(criterion);
					}
				}

				// Smart names are resolved before the results config is made, so both the search
				// data and the results use the resolved setup.
				if (runSmartNames) {
					setup = SearchUtils.resolveSmartNames(session, req, resp, setup, context.getExecutionContext());
				}
				/**
				 * Start making searchdata
				 */
				SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, runSearchData ? setup : null, context);
				if (runSearchData) {
					dataNeeded.processSetupInformation();
					dataNeeded.loadAdditionalInfo(session, resp, req, req.getServletContext());
				}
				/**
				 * Start making results
				 */
				if (runResults) {
					// The start index from the context is set here and then set again in both
					// branches below.
					SearchConfiguration finalSearchConfig = SearchConfiguration.make(factory, setup);
					finalSearchConfig.configureResultsStyle(session, context.getResultsStyle());
					finalSearchConfig.setStartIndex(context.getStartIndex());

					// Any key field, "id" included, makes the page exactly as large as the keys
					// array and starts it at 1.
					if (checkForValue(keyfield)) {// we use keys to set the
													// start index and page
													// size
						finalSearchConfig.setResultsPerPage(keys.length);
						finalSearchConfig.setStartIndex(1);
					} else {// by default, we use the context start index and
							// page size
						finalSearchConfig.setResultsPerPage(context.getPageSize());
						finalSearchConfig.setStartIndex(context.getStartIndex());
					}

					SearchResultsData searchResultsReturnData = null;
					// For "id", the keys are loaded directly as item ids; otherwise a search runs
					// with the config, which for another key field holds the criterion built
					// above.
					if ("id".equals(keyfield)) {
						searchResultsReturnData = SearchUtils.doLoadResults(session, resp, req.getServletContext(), finalSearchConfig, new Vector<String>(Arrays.asList(keys)), false,
								false, timings);
					} else {
						searchResultsReturnData = SearchUtils.doSearchWithResults(session, resp, req.getServletContext(), finalSearchConfig,
								SearchExecutionContext.createPartialSearchExecutionContext(), false, false, false, false, timings);
					}
					dataNeeded.setSearchResultsData(searchResultsReturnData);
				}
				// Keys are added only for the parts that were computed: "config" and "setup" need
				// run_searchdata, while "results" needs run_searchdata or run_results.
				Map<String, JSONObject> data = dataNeeded.writeMap();
				JSONObject initData = new JSONObject();
				if (runSearchData) {
					initData.put("config", data.get("datajson"));
				}
				if (runSearchData || runResults) {
					initData.put("results", data.get("resultsjson"));
				}
				if (runSearchData) {
					initData.put("setup", data.get("searchsetupdatajson"));
				}
				JSONResponses.writeJSONresult(req, resp, initData);
			} else if (Action.GETCELLVALUES.name().equalsIgnoreCase(action)) {
				// Groups the requested cells by information type, then by field, keeping for each
				// uid whether editing info was asked for.
				Map<SearchInformationTypeEnum, Map<String, List<Pair<String, Boolean>>>> processedCellsMap = new HashMap<>();
				JSONObject cells = new JSONObject(req.getParameter("cells"));
				for (String fieldid : cells.keySet()) {
					JSONObject fieldCells = cells.getJSONObject(fieldid);
					// The "cells" JSON maps a field id to {"0":[uids], "1":[uids]}; list "1" asks
					// for editing info, and any other keys are ignored.
					for (int i = 0; i <= 1; i++) {
						if (fieldCells.has(i + "")) {
							List<Object> uids = fieldCells.getJSONArray(i + "").toList();
							for (Object uidObj : uids) {
								String uid = uidObj.toString();
								// The uid's own encoded type decides which information type, and
								// so which provider, loads it.
								Pair<RFDataObjectTypeEnum, String> resolvedId = TypedIdEncoding.resolve(uid);
								SearchInformationTypeEnum bestInformationType = SearchInformationTypeEnum.findBestSearchInformationType(resolvedId.getLeft());
								if (!processedCellsMap.containsKey(bestInformationType)) {
									processedCellsMap.put(bestInformationType, new HashMap<>());
								}
								Map<String, List<Pair<String, Boolean>>> fieldMap = processedCellsMap.get(bestInformationType);
								if (!fieldMap.containsKey(fieldid)) {
									fieldMap.put(fieldid, new ArrayList<>());
								}
								List<Pair<String, Boolean>> requestedItemsList = fieldMap.get(fieldid);
								requestedItemsList.add(new Pair<>(uid, (i == 1)));
							}
						}
					}
				}

				// The output maps a field id to an object of uid to cell value.
				JSONObject output = new JSONObject();
				for (Entry<SearchInformationTypeEnum, Map<String, List<Pair<String, Boolean>>>> thingsToLoadForType : processedCellsMap.entrySet()) {
					SearchInformationTypeEnum infoType = thingsToLoadForType.getKey();
					/**
					 * Build series of unique item queries for this type
					 */
					info = SearchPagesInfoCollection.getInstance(resp, session).getSearchInformationProvider(infoType);

					// Fields that ask for the same set of uids are loaded together in one pass, so
					// the number of loads per type is the number of distinct uid sets.
					Set<String> pendingFieldsSet = new HashSet<>(thingsToLoadForType.getValue().keySet());

					while (pendingFieldsSet.size() > 0) {

						// A new iterator is made on each pass; the first field is taken off, and
						// the same iterator then goes on over the fields that are left.
						Iterator<String> fieldIterator = pendingFieldsSet.iterator();

						String firstField = fieldIterator.next();
						fieldIterator.remove();

						// Only uids are compared, as sets, so order, duplicates and the editing
						// flag do not split groups. For example, A and B both asking {u1,u2} share
						// one load, while C asking {u1} gets its own.
						Set<String> toLoad = thingsToLoadForType.getValue().get(firstField).stream().map(p -> p.getLeft()).collect(Collectors.toSet());
						Set<String> fieldsToLoadGrouped = new HashSet<>();
						fieldsToLoadGrouped.add(firstField);

						/**
						 * Check if remaining fields request the same data
						 * (sparingly load as long as requests match)
						 */
						while (fieldIterator.hasNext()) {
							String otherField = fieldIterator.next();
							Set<String> toLoadOther = thingsToLoadForType.getValue().get(otherField).stream().map(p -> p.getLeft()).collect(Collectors.toSet());
							if (toLoad.equals(toLoadOther)) {
								fieldsToLoadGrouped.add(otherField);
								fieldIterator.remove();
							}
						}

						/**
						 * Identify which requested fields need editing info
						 */
						Set<String> fieldsWithEditingInfo = new HashSet<>();
						// A field is loaded as editable when any of its uids came from list "1".
						for (String field : fieldsToLoadGrouped) {
							List<Pair<String, Boolean>> uidList = thingsToLoadForType.getValue().get(field);
							for (Pair<String, Boolean> pair : uidList) {
								if (pair.getRight()) {
									fieldsWithEditingInfo.add(field);
								}
							}
						}

						// A fresh setup per group holds only that group's fields as display
						// columns.
						SearchSetupInformation searchSetup = new SearchSetupInformation(info.getTypeID());
						/**
						 * Apply fields
						 */
						for (String field : fieldsToLoadGrouped) {
							searchSetup.addDisplayColumn(field, fieldsWithEditingInfo.contains(field));
						}
						// Loads the rows for the uids in this group, using the provider type
						// chosen for this information type.
						ResultsSourceByIds source = new ResultsSourceByIds(req.getServletContext(), req.getSession(), resp, factory, searchSetup, new ArrayList<>(toLoad), false);
						while (source.hasNext()) {
							Pair<String, RFDataRow> pair = source.next();
							JSONObject row = RFDataRowUtils.toJSON(pair.getRight());
							for (String field : fieldsToLoadGrouped) {
								if (!output.has(field)) {
									output.put(field, new JSONObject());
								}
								JSONObject fieldOutput = output.getJSONObject(field);
								// A value already stored for a field and uid is never overwritten
								// by a later load.
								if (!fieldOutput.has(pair.getLeft())) {
									fieldOutput.put(pair.getLeft(), row.opt(field));
								}
							}
						}
					}
				}
				JSONResponses.writeJSONresult(req, resp, output);
			} else if (Action.DETECTSMARTNAMES.name().equalsIgnoreCase(action)) {
				String searchName = req.getParameter("searchName");

				JSONObject data = new JSONObject();
				// Every early exit below writes an empty JSON object instead of an error: no name,
				// no saved search bean, a search not found, a search with a non-zero scope type,
				// or a remote exception during lookup.
				if (!checkForValue(searchName)) {
					JSONResponses.writeJSONresult(req, resp, data);
					return;
				}
				SavedSearchTM savedSearchTM = DBTMUtils.findBean(resp, session, SavedSearchTM.class);
				if (savedSearchTM == null) {
					JSONResponses.writeJSONresult(req, resp, data);
					return;
				}
				SavedSearch savedSearch;
				try {
					savedSearch = savedSearchTM.findSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(), searchName);
					// Only searches with scope type 0 count; any other scope is treated as not
					// found.
					if ((savedSearch != null) && (savedSearch.getScopeType() != 0)) {
						savedSearch = null;
					}
					if (savedSearch == null) {
						JSONResponses.writeJSONresult(req, resp, data);
						return;
					}
				} catch (WebCenterRemoteException ejbEx) {
					JSONResponses.writeJSONresult(req, resp, data);
					return;
				}
				// The provider is chosen by the saved search's type, and its XML criteria are
				// parsed with that provider.
				info = SearchPagesInfoCollection.getInstance(resp, session).getSearchInformationProvider(savedSearch.getType());

				SearchSetupInformation searchSetup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(info, savedSearch.getXmlCriteria());
				Set<String> smartnames = SearchModelUtils.collectAllSmartNamesInSearch(searchSetup);

				Set<String> flattenedSmartnamesSet = new HashSet<>();
				// Smart names are processed breadth first: LIST_LOOKUP names are expanded into the
				// smart names nested in their arguments, and all others are collected.
				Queue<SmartName> queue = new LinkedList<>();
				smartnames.forEach(smartname -> {
					queue.add(new SmartName(smartname));
				});
				while (queue.size() > 0) {
					SmartName smartname = queue.poll();
					/**
					 * "Special" smartname
					 */
					if (SmartNameDictionary.LIST_LOOKUP.getName().equals(smartname.getName())) {
						List<String> args = smartname.getArguments();
						// At most the first four arguments of a LIST_LOOKUP are decoded; further
						// arguments are not searched for nested smart names.
						for (int i = 0; i < 4 && i < args.size(); i++) {
							List<SmartNameStringPart> decoded = SmartNameEncoding.STANDARD.decodeSmartNameString(args.get(i));
							for (SmartNameStringPart part : decoded) {
								if (part.isSmartNamePart()) {
									queue.add(part.getAsSmartName());
								}
							}
						}
					} else {
						// LIST_LOOKUP names themselves never reach the result, while a name found
						// more than once appears only once because the result is a set.
						flattenedSmartnamesSet.add(smartname.getFullName());
					}
				}

				data.put("smartnames", new JSONArray(flattenedSmartnamesSet));
				JSONResponses.writeJSONresult(req, resp, data);
				return;
			} else if (Action.GETVALIDATIONINFO.name().equalsIgnoreCase(action)) {
				// Each "dashboardConfiguration" value is a JSON object with "dashboardId" and
				// "configuration"; the map stays null when none are sent.
				String[] dashboardIds = req.getParameterValues("dashboardId");
				String[] dashboardConfigurations = req.getParameterValues("dashboardConfiguration");
				Map<String, String> dashboardConfigurationsMap = null;

				if (dashboardConfigurations != null && dashboardConfigurations.length > 0) {
					dashboardConfigurationsMap = new HashMap<>();
					for (int i = 0; i < dashboardConfigurations.length; i++) {
						JSONObject dashboardConfig = new JSONObject(dashboardConfigurations[i]);
						String dashboardConfigurationId = dashboardConfig.getString("dashboardId");
						String configuration = dashboardConfig.getString("configuration");
						// Entries with an empty configuration are left out of the map.
						if (checkForValue(configuration) && dashboardConfigurationId != null) {
							dashboardConfigurationsMap.put(dashboardConfigurationId, configuration);
						}
					}
				}
				DashboardMgr dashboardMgr = DBTMUtils.findBean(resp, session, DashboardMgr.class);

				Map<String, DashboardValidationInformation> validationMap = dashboardMgr.getValidationInformation(LoginMgr.getLoginMgr(session).getLoginID(), Arrays.asList(dashboardIds),
						dashboardConfigurationsMap);
				String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());
				JSONObject result = new JSONObject();

				for (Entry<String, DashboardValidationInformation> dashboardValidationInfo : validationMap.entrySet()) {
					JSONObject output = new JSONObject();
					DashboardValidationInformation validationInfo = dashboardValidationInfo.getValue();
					// Translated values inside each field are resolved in place before conversion,
					// so the validation information objects are changed by this step.
					List<JSONObject> translatedRequiredFields = validationInfo.getRequiredFields().stream()//
							.map(r -> translateField(r, langKey))//
							.collect(Collectors.toList());
					output.put("requiredFields", translatedRequiredFields);

					List<JSONObject> validationScripts = validationInfo.getValidationScripts().stream()//
							.map(r -> translateField(r, langKey))//
							.collect(Collectors.toList());
					output.put("validationScripts", validationScripts);
					List<JSONObject> beforeValidationScripts = validationInfo.getBeforeValidationScripts().stream()//
							.map(r -> translateField(r, langKey))//
							.collect(Collectors.toList());
					output.put("beforeValidationScripts", beforeValidationScripts);
					List<JSONObject> visibilityScripts = validationInfo.getVisibilityScripts().stream()//
							.map(r -> translateField(r, langKey))//
							.collect(Collectors.toList());
					output.put("visibilityScripts", visibilityScripts);

					JSONObject dashboardVisibilityScripts = new JSONObject();
					// Keys are turned into strings with toString, and each value is wrapped in a
					// new JSONObject.
					validationInfo.getDashboardVisibilityScripts().forEach((key, value) -> {
						dashboardVisibilityScripts.put(key.toString(), new JSONObject(value));
					});
					output.put("dashboardVisibilityScripts", dashboardVisibilityScripts);

					List<JSONObject> subDashboardsWithDifferentContext = validationInfo.getSubDashboardsWithDifferentContext().stream()//
							.map(r -> r.toJSON())//
							.collect(Collectors.toList());
					output.put("subDashboardsWithDifferentContext", subDashboardsWithDifferentContext);

					// The result maps each dashboard id returned by the manager to its validation
					// information.
					result.put(dashboardValidationInfo.getKey(), output);
				}
				JSONResponses.writeJSON(req, resp, result);
				return;
			} else if (Action.GETROLEIDBYNAME.name().equalsIgnoreCase(action)) {
				String[] roleNames = req.getParameterValues("roleName");
				GroupTM groupTM = DBTMUtils.findBean(resp, session, GroupTM.class);
				Map<String, Group> roles = groupTM.findRolesByNames(userIdentity, Arrays.asList(roleNames));
				JSONObject result = new JSONObject();
				for (String name : roleNames) {
					Group group = roles.get(name);
					// Role names with no match are left out, so the result can have fewer keys
					// than names asked for.
					if (group != null) {
						result.put(name, group.getObjectID());
					}
				}
				JSONResponses.writeJSON(req, resp, result);
				return;
			} else if (Action.QUICKSEARCH.name().equalsIgnoreCase(action)) {
				// Builds a one-column setup for the provider chosen by "searchtype", with no
				// criteria until filters are added.
				SearchSetupInformation setup = new SearchSetupInformation(info.getTypeID());
				{
					String column = req.getParameter("column");
					setup.addDisplayColumn(column);
				}
				{
					// "filters" maps field ids to either a string or a value-data JSON object; an
					// unknown field id fails the whole request.
					String filtersStr = req.getParameter("filters");
					if (checkForValue(filtersStr)) {
						SearchFieldFeaturesInfo features = SearchFieldFeaturesInfo.createWithNoFeatures();
						SearchDataEntryOriginEnum origin = SearchDataEntryOriginEnum.FRONTEND;
						JSONObject filters = new JSONObject(filtersStr);
						for (String fieldId : filters.keySet()) {
							SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
							if (field == null) {
								throw new IllegalArgumentException("Unknown field id \"" + fieldId + "\" in \"filters\" parameter");
							}
							SearchCriterion criterion = field.makeEmptySearchCriterion();
							Object targetFilterValue = filters.get(fieldId);
							// A string sets the text value of a text criterion or the query of a
							// dropdown criterion; for other criterion types it leaves the empty
							// criterion as it is.
							if (targetFilterValue instanceof String) {
								if (criterion instanceof TextSearchCriterion) {
									((TextSearchCriterion) criterion).getValue().setValue((String) targetFilterValue, false);
								} else if (criterion instanceof QueryDropdownSearchCriterion) {
									((QueryDropdownSearchCriterion) criterion).getQuery().setValue((String) targetFilterValue, false);
								}
							} else {
								// A JSON object is read into value data and applied with no field
								// features and a front-end origin.
								ValueData data = new ValueData();

								ValueDataUtils.fromJSON(data, (JSONObject) targetFilterValue);
								criterion.fromValueData(data, features, origin, null, info.getFields());
							}
							setup.getCriteriaList().addCriterion(criterion);
						}
					}
				}

				{
					String sortStr = req.getParameter("sort");
					// Sorting is added only when "sort" has a value; without it the search keeps
					// the setup's default order.
					if (checkForValue(sortStr)) {
						setup.addSorting(sortStr);
					}
				}

				String amountStr = req.getParameter("amount");

				SearchConfiguration finalSearchConfig = SearchConfiguration.make(factory, setup);
				finalSearchConfig.configureResultsStyle(session, SearchDisplayStyleEnum.LIST);
				// "amount" is the page size; a missing or non-numeric value throws
				// NumberFormatException, which is answered as a JSON error.
				finalSearchConfig.setResultsPerPage(Integer.parseInt(amountStr));
				finalSearchConfig.setStartIndex(1);

				SearchResultsData searchResultsReturnData = null;
				searchResultsReturnData = SearchUtils.doSearchWithResults(session, resp, req.getServletContext(), finalSearchConfig, SearchExecutionContext.createPartialSearchExecutionContext(),
						false, false, false, false, timings);

				SearchModelFrontEndData responseHelper = new SearchModelFrontEndData(factory, info, null, null);
				responseHelper.setSearchResultsData(searchResultsReturnData);

				JSONResponses.writeJSON(req, resp, responseHelper.writeMap().get("resultsjson"));
			} else if (Action.GETATTRIBUTEIMAGE.name().equalsIgnoreCase(action)) {
				String[] attrNames = req.getParameterValues("attrName");
				// Each attribute name maps to its image properties; the lambda below reads "url",
				// "width" and "height" from them.
				HashMap<String, Properties> imageInfo = SearchUtils.getImageProperties(req.getServletContext(), Arrays.asList(attrNames));
				Map<String, JSONObject> imageToJSonObject = imageInfo//
						.entrySet()//
						.stream()//
						.collect(Collectors.toMap(e1 -> e1.getKey(), e1 -> {
							JSONObject i = new JSONObject();
							// A missing property gives null, and org.json's put leaves that key
							// out.
							i.put("image", e1.getValue().getProperty("url"));
							i.put("image_width", e1.getValue().getProperty("width"));
							i.put("image_height", e1.getValue().getProperty("height"));
							return i;
						}));
				JSONObject attributeImages = new JSONObject(imageToJSonObject);

				JSONResponses.writeJSON(req, resp, attributeImages);
			} else {
				// Reached for any action name not matched above, including an empty string after a
				// null check would have failed earlier.
				throw new IllegalArgumentException("The action \"" + action + "\" is not supported");
			}
			// Branches that return early skip this stop; only the outer timer is stopped for them,
			// in the finally block.
			timings.stopTimer("execute");
		} catch (WebCenterRemoteException e) {
			// Remote errors keep their own error tag; the other caught kinds are mapped to general
			// tags.
			log.log(Level.SEVERE, e.getMessage(), e);
			JSONResponses.writeJSONerror(req, resp, e, e.getMessage());
		} catch (JSONException e) {
			// Raised for missing keys or malformed JSON in any request parameter, and answered
			// with the generic unknown error tag.
			log.log(Level.SEVERE, e.getMessage(), e);
			JSONResponses.writeJSONerror(req, resp, GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
		} catch (IllegalArgumentException e) {
			// Also catches NumberFormatException from numeric parameters and unknown enum names
			// from valueOf.
			log.log(Level.SEVERE, e.getMessage(), e);
			JSONResponses.writeJSONerror(req, resp, GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
		} catch (AuthenticationException e) {
			// Any other runtime, servlet or I/O exception is not caught here and leaves doIt after
			// the finally block runs.
			log.log(Level.SEVERE, e.getMessage(), e);
			JSONResponses.writeJSONerror(req, resp, GeneralErrorTags.AUTHENTICATION_FAILED, e.getMessage());
		} finally {
			// Runs for every outcome, including early returns and uncaught exceptions, so the
			// outer timer is always stopped and all timers are logged.
			timings.stopTimer("RF internal \"" + action + "\"");
			timings.logTimers();
		}

	}

	// Replaces every translated function value in the field with its label in the given language,
	// changing the field object itself, then converts the field to JSON.
	private JSONObject translateField(RFDataValue field, String langKey) {
		field.resolve(FunctionValueTranslated.class, (owner, key, funcval) -> {
			owner.setValue(key, LanguageMgr.resolveCustomizableLabel(langKey, funcval.labelentries));
		});
		JSONObject result = field.toJSON();
		return result;
	}

	// Builds a field filter from the request: "filter" defaults to "", the type is optional, and
	// labels are translated only when the filter asks for them, using the user's language captured
	// here.
	private SearchFieldFilter getSearchFieldFilterFromRequest(HttpServletRequest req) {
		String filter = req.getParameter("filter");
		if (filter == null) {
			filter = "";
		}
		String filterTypeStr = req.getParameter("type");
		Type filterType = null;
		// An unknown type name makes valueOf throw IllegalArgumentException, which reaches doIt's
		// handler.
		if (checkForValue(filterTypeStr)) {
			filterType = Type.valueOf(filterTypeStr);
		}
		String ruleType = req.getParameter("ruleType");
		String ruleSubType = req.getParameter("ruleSubType");
		Collection<ConditionType> ruleTypes = new ArrayList<>();
		// A condition type is added only when both rule parameters are present and they map to a
		// known type; otherwise the collection stays empty.
		if (checkForValue(ruleType) && checkForValue(ruleSubType)) {
			ConditionType type = ConditionType.fromTypes(ruleType, ruleSubType);
			if (type != null) {
				ruleTypes.add(type);
			}
		}
		SearchFieldActionContext actionContext = null;
		SearchFieldActionType actionType = null;

		String actionContextsStr = req.getParameter("actionContext");
		String actionTypeStr = req.getParameter("actionType");
		// Action context and action type are optional and stay null when absent; unknown names
		// throw like the filter type.
		if (checkForValue(actionContextsStr)) {
			actionContext = SearchFieldActionContext.valueOf(actionContextsStr);
		}
		if (checkForValue(actionTypeStr)) {
			actionType = SearchFieldActionType.valueOf(actionTypeStr);
		}
		// The language key is read once and captured, so later label lookups by the filter use the
		// language of this request.
		String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());
		String[] scopes = req.getParameterValues("scopes");
		String filterContext = req.getParameter("filterContext");
		// Scopes become a list only when given; otherwise null is passed, not an empty list.
		return new SearchFieldFilter(filterType, filter, new FieldTranslator() {
			@Override
			public String resolveCustomizableLabel(SearchField field) {
				return LanguageMgr.resolveCustomizableLabel(langKey, field.getLabelForFiltering());
			}
		}, ruleTypes, actionContext, actionType, scopes != null ? Arrays.asList(scopes) : null, filterContext);
	}

	// Values are matched case-insensitively against the "action" parameter; GETWORLD shares its
	// branch with GETTYPEINFO.
	public static enum Action {
		GETFIELDDATA, GETFIELDGROUPS, GETFILTEREDFIELDSFORGROUP, GETSAVEDSEARCHDETAILS, LOADRESULTDATA, SAVEEDITS, LOADEMPTYTABLE, RUN, GETTYPEINFO, GETCELLVALUES, DETECTSMARTNAMES, GETWORLD, GETVALIDATIONINFO, GETROLEIDBYNAME, QUICKSEARCH, GETATTRIBUTEIMAGE
	}
}
