/*
 * Serves the search front end's data requests as JSON, choosing one handler per request from the
 * "action" parameter. GET and POST both go to doIt, which checks the action and the login, then
 * resolves a SearchInformationProvider from "searchtype" when the action is marked perSearchType,
 * and calls the handler through the Action enum. Each handler reads its own parameters, builds the
 * search setup, results or metadata through the search model helpers, and writes the answer,
 * usually through JSONResponses. One SearchTimingInfo per request is passed down so handlers can
 * add timers. Four exception types are logged and turned into JSON error responses in doIt.
 */
package com.dorviza.webcenter.search;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.LoginUtils;
import com.dorviza.webcenter.cache.CharacteristicTreeCache;
import com.dorviza.webcenter.cache.LicenseCache;
import com.dorviza.webcenter.dashboard.DashboardMgr;
import com.dorviza.webcenter.dashboard.DashboardValidationInformation;
import com.dorviza.webcenter.dashboard.usersettings.DashboardUserSettings;
import com.dorviza.webcenter.json.JSONResponses;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.RequestUtils;
import com.dorviza.webcenter.jsp.XSLUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.renderfw.api.display.ItemDisplayContextAPI;
import com.dorviza.webcenter.renderfw.deepcopyloading.LoadDeepCopyTreeRequest;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.context.io.SectionContextJsonIO;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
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
import com.dorviza.webcenter.search.model.io.FieldToJsonUtil;
import com.dorviza.webcenter.search.model.io.SearchModelFrontEndData;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search.sdk.streamwriter.BigOutputStreamHelper;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObject;
import com.dorviza.webcenter.search.sdk.streamwriter.FormattedJsonObjectsStream;
import com.dorviza.webcenter.search.sdk.streamwriter.FormattedObjectsStream;
import com.dorviza.webcenter.search.source.ResultsSourceByIds;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.ListSmartNameUtil;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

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
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.security.sasl.AuthenticationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Mapped to NAME itself and to any sub-path below it, so the path after the name plays no part in
 * dispatch; only the "action" parameter selects the handler.
 */
@WebServlet({ "/" + SearchDataServlet.NAME, "/" + SearchDataServlet.NAME + "/*" })
public class SearchDataServlet extends HttpServlet {

  private static final long serialVersionUID = -5411125185207717444L;
  // Used only by doIt, to log every exception it turns into a JSON error response.
  private static final Logger log = LogMgr.getLogger(SearchDataServlet.class);
  // Public so the mapping annotation above and other code can build the servlet path from one
  // constant.
  public static final String NAME = "searchdataservice.wcr";

  // Shared signature of every handler, so Action constants can hold method references. info is
  // null whenever the chosen Action has perSearchType false, so those handlers must find their
  // provider themselves, either from the request body or from a saved search.
  private static interface ActionImpl {
    public void executeAction(String userIdentity, HttpServletRequest req, HttpServletResponse resp,
        SearchInformationProviderFactory factory, SearchInformationProvider info, SearchTimingInfo timings)
        throws IOException;
  }

  // Maps the upper-cased "action" parameter to a handler; doIt uses valueOf, so a constant's name
  // is part of the request protocol and renaming one changes what clients must send. perSearchType
  // true makes doIt require a "searchtype" parameter and resolve a provider before the call.
  private static enum Action {
    GETFIELDDATA(SearchDataServlet::executeActionGetFieldData, true), //
    GETFIELDGROUPS(SearchDataServlet::executeActionGetFieldGroups, true), //
    GETFILTEREDFIELDSFORGROUP(SearchDataServlet::executeActionGetFilteredFieldsForGroup, true), //
    GETSAVEDSEARCHDETAILS(SearchDataServlet::executeActionGetSavedSearchDetails, false), //
    LOADRESULTDATA(SearchDataServlet::executeActionLoadResultData, false), //
    SAVEEDITS(SearchDataServlet::executeActionSaveEdits, false), //
    LOADEMPTYTABLE(SearchDataServlet::executeActionLoadEmptyTable, true), //
    RUN(SearchDataServlet::executeActionRunSearchFull, false), //
    QUICKSEARCH(SearchDataServlet::executeActionRunSearchQuick, true), //
    GETWORLD(SearchDataServlet::executeActionGetWorld, false), //
    /**
     * Uses the same handler as GETWORLD; the only difference is the perSearchType flag, so this
     * action requires "searchtype" and the handler receives a resolved provider instead of null.
     */
    GETTYPEINFO(SearchDataServlet::executeActionGetWorld, true), //
    GETCELLVALUES(SearchDataServlet::executeActionGetCellValues, false), //
    DETECTSMARTNAMES(SearchDataServlet::executeActionDetectSmartNames, false), //
    GETVALIDATIONINFO(SearchDataServlet::executeActionGetValidationInfo, false), //
    GETROLEIDBYNAME(SearchDataServlet::executeActionGetRoleIdByName, false), //
    GETATTRIBUTEIMAGE(SearchDataServlet::executeActionGetAttributeValueImages, false), //
    LOADDEEPCOPY(SearchDataServlet::executeActionLoadDeepCopy, false), //
    LOADPREFERENCES(SearchDataServlet::executeActionLoadPreferences, false), //
    SAVEPREFERENCES(SearchDataServlet::executeActionSavePreferences, false), //
    GETCHARACTERISTICSTREE(SearchDataServlet::executeActionGetCharacteristicsTree, false), //
    ;

    /**
     * Method reference that doIt invokes after authentication and provider lookup.
     */
    public final ActionImpl impl;
    /**
     * When true, doIt fails with IllegalArgumentException if "searchtype" is missing or empty.
     */
    public final boolean perSearchType;

    private Action(final ActionImpl impl, final boolean perSearchType) {
      this.impl = impl;
      this.perSearchType = perSearchType;
    }
  }

  /**
   * Retrieves information of the provided fields. The parameters should be added
   * for each field id. The "fieldids" parameter will be used for field data. The
   * "facetids" parameter will be used for facet data.
   *
   * e.g. fieldids=defaulttext&fieldids=phrase&facetids=defaulttext
   */
  private static final void executeActionGetFieldData(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    String[] fieldsToLoad = req.getParameterValues("fieldids");
    String[] facetsToLoad = req.getParameterValues("facetids");
    // The request fails only when both parameters are absent; either one on its own is enough.
    if (fieldsToLoad == null && facetsToLoad == null) {
      throw new IllegalArgumentException("No \"fieldids\" or \"facetids\" parameter was specified");
    }
    // Missing lists become empty arrays, so the two loops below need no null checks.
    if (fieldsToLoad == null) {
      fieldsToLoad = new String[0];
    }
    if (facetsToLoad == null) {
      facetsToLoad = new String[0];
    }
    final SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, null, null, true);
    for (final String fieldId : fieldsToLoad) {
      // Unknown field ids are skipped silently and contribute nothing to the response.
      final SearchField searchField = info.getFields().findFieldInformationByFieldId(fieldId);
      if (searchField != null) {
        dataNeeded.addTransferInformationFor(searchField);
      }
    }
    for (final String facetId : facetsToLoad) {
      // A facet id is split to reach the field it belongs to, and that field is then registered
      // exactly as in the loop above. Facet ids that yield no actual field id, or name an unknown
      // field, are skipped.
      final FacetIdData facetIdInfo = info.getFields().splitFacetIdString(facetId);
      final String fieldId = facetIdInfo.getActualFieldId();
      if (fieldId != null) {
        final SearchField searchField = info.getFields().findFieldInformationByFieldId(fieldId);
        if (searchField != null) {
          dataNeeded.addTransferInformationFor(searchField);
        }
      }
    }
    // Runs after all requested fields have been registered on dataNeeded, so the additional info
    // is loaded for the whole set in a single call.
    dataNeeded.loadAdditionalInfo(req.getSession(), resp, req, req.getServletContext());
    JSONResponses.writeJSONresult(req, resp, dataNeeded.writeExtraFieldsOnly());
  }

  /**
   * Returns information of all field groups from the search information provider
   * The filter parameter can be used to include very specific fields in the
   * groups. The filter type decides how the search term is applied.
   *
   * Parameters:
   * 
   * type: the filter type
   *
   * filter: the search term
   *
   */
  private static final void executeActionGetFieldGroups(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    // The filter type is optional; an unknown name makes valueOf throw IllegalArgumentException,
    // which doIt turns into an UNKNOWN_EXCEPTION JSON error.
    final String filterTypeStr = req.getParameter("type");
    SearchFieldFilter.Type filterType = null;
    if (StringUtils.checkForValue(filterTypeStr)) {
      filterType = SearchFieldFilter.Type.valueOf(filterTypeStr);
    }
    SearchFieldFilter filter = null;
    // A filter is built only when a type was given. Without one, every visible group is listed,
    // whatever "filter" contains.
    if (filterType != null) {
      filter = utilGetSearchFieldFilterFromRequest(req);
    }

    // The session language key, used below to translate each group's label, dashboard block label
    // and fallback category label.
    final String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());

    final List<SearchFieldGroup> fieldGroups = info.getFields().getGroupsInOrder();
    final JSONArray fieldGroupsJSONArr = new JSONArray();
    // Groups keep the provider's order, and hidden groups are always left out. With a filter, a
    // group is also dropped when its filtered iterator yields nothing at all, so the client only
    // sees groups that have at least one match.
    for (final SearchFieldGroup fieldGroup : fieldGroups) {
      if (fieldGroup.isVisible()) {
        if (filter != null) {
          if (!fieldGroup.getFieldsByFilter(filter).hasNext()) {
            continue;
          }
        }
        final JSONObject fieldGroupJSON = new JSONObject();
        fieldGroupJSON.put("id", fieldGroup.getGroupId());
        fieldGroupJSON.put("label", LanguageMgr.getStr(langKey, fieldGroup.getGroupTranslationKey()));
        fieldGroupJSON.put("isVisibleInDashboardGallery", fieldGroup.isVisibleInDashboardGallery());
        fieldGroupJSON.put("dashboardGalleryPriority", fieldGroup.getDashboardGalleryPriority());
        fieldGroupJSON.put("dashboardBlockLabel", LanguageMgr.getStr(langKey, fieldGroup.getDashboardBlockLabel()));
        fieldGroupJSON.put("fallbackCategory", fieldGroup.getFallbackDashboardCategory());
        fieldGroupJSON.put("fallbackCategoryLabel",
            LanguageMgr.getStr(langKey, fieldGroup.getFallbackDashboardCategoryLabel()));
        fieldGroupJSON.put("isFavorite", fieldGroup.isFavoriteDashboardBlock());
        fieldGroupsJSONArr.put(fieldGroupJSON);
      }
    }

    // The array is wrapped by hand under a "result" key and written with writeJSON, whereas most
    // handlers pass their object to writeJSONresult.
    final JSONObject result = new JSONObject();
    result.put("result", fieldGroupsJSONArr);

    JSONResponses.writeJSON(req, resp, result);
  }

  private static final void executeActionGetFilteredFieldsForGroup(final String userIdentity,
      final HttpServletRequest req, final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    // groupid must be present and must name an existing group; both failures are reported as
    // IllegalArgumentException.
    final String groupId = req.getParameter("groupid");
    if (!StringUtils.checkForValue(groupId)) {
      throw new IllegalArgumentException("No \"groupid\" parameter was specified");
    }
    final SearchFieldGroup group = info.getFields().getFieldGroup(groupId);
    if (group == null) {
      throw new IllegalArgumentException("Invalid \"groupid\" parameter was specified");
    }
    // Field data is included only for the exact value "true"; "1" or "TRUE" leave it out.
    final boolean includeData = "true".equals(req.getParameter("includedata"));
    final String pageSizeParam = req.getParameter("pagesize");
    // A missing or negative pagesize means no limit (Integer.MAX_VALUE). For example pagesize=20
    // gives 20 and pagesize=-1 gives MAX_VALUE. A non-numeric value throws NumberFormatException,
    // a subclass of IllegalArgumentException, so doIt reports it as an error.
    final int pageSize = (StringUtils.checkForValue(pageSizeParam) && Integer.parseInt(pageSizeParam) > -1)
        ? Integer.parseInt(pageSizeParam)
        : Integer.MAX_VALUE;

    final String startIndexParam = req.getParameter("startindex");
    // Zero-based offset; a missing or negative value starts at 0, and a non-numeric one fails like
    // pagesize.
    final int startIndex = (StringUtils.checkForValue(startIndexParam) && Integer.parseInt(startIndexParam) > -1)
        ? Integer.parseInt(startIndexParam)
        : 0;

    // Only absence is checked here; the helper below parses the value and treats an empty one as
    // no filter type.
    final String filterTypeStr = req.getParameter("type");
    if (filterTypeStr == null) {
      throw new IllegalArgumentException("No \"type\" parameter was specified");
    }

    final SearchFieldFilter filter = utilGetSearchFieldFilterFromRequest(req);

    final SearchFieldGroup.FilteredFieldsInteractor filterResult = group.getFieldsByFilter(filter);

    final List<SearchField> fields = new ArrayList<SearchField>();

    // Static groups have to be walked from the start. Fields named thumbnail, and source_dam
    // without an advanced connect license, are skipped before they are counted, so paging indexes
    // only eligible fields. Example with startindex=2 and pagesize=3: the first two eligible
    // fields only raise itemIndex to 2, the next three are added, and the loop stops when
    // itemIndex reaches 5.
    if (filterResult instanceof StaticSearchFieldGroup.StaticFilteredFieldsInteractor) { // Slow standard filtering
      int itemIndex = 0;
      while (itemIndex - startIndex < pageSize && filterResult.hasNext()) {
        final SearchField field = filterResult.next();
        // Skip the thumbnail field, and source_dam without an advanced connect license
        if (field.getFieldId().equals("thumbnail")
            || (field.getFieldId().equals("source_dam") && !LicenseCache.hasAdvancedConnectLicense())) {
          continue;
        }
        if (itemIndex < startIndex) {
          itemIndex++;
          continue;
        }
        itemIndex++;
        fields.add(field);
      }
    } else { // Other interactors skip directly to the start index
      // These interactors jump to the offset themselves and the loop takes up to pageSize fields
      // as they come; the thumbnail and source_dam exclusions above do not apply on this path.
      filterResult.skip(startIndex);
      for (int i = 0; i < pageSize && filterResult.hasNext(); i++) {
        fields.add(filterResult.next());
      }
    }

    final String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());

    final JSONObject fieldGroupsJSON = new JSONObject();
    // The output is keyed by field id. "i18n" carries the label entries, pre-translated and
    // encoded as one string, and "label" is the translated text used for filtering. "data" is
    // present only when includedata was "true".
    for (final SearchField field : fields) {
      final JSONObject fieldJSON = new JSONObject();
      fieldJSON.put("id", field.getFieldId());
      fieldJSON.put("i18n",
          LabelEntryEncodingUtil
              .convertLabelEntriesToString(SearchModelUtils.preTranslatePrivateLabelEntries(langKey, field.getLabel())));

      final String fieldLabel = SearchModelUtils.getTranslatedLabelForFiltering(langKey, field);

      fieldJSON.put("label", fieldLabel);
      if (includeData) {
        fieldJSON.put("data", FieldToJsonUtil.toJson(langKey, info, field));
      }
      fieldJSON.put("isFavorite", field.isFavorite());
      fieldJSON.put("icon", field.getIcon());
      fieldGroupsJSON.put(field.getFieldId(), fieldJSON);
    }

    JSONResponses.writeJSONresult(req, resp, fieldGroupsJSON);
  }

  private static final void executeActionGetSavedSearchDetails(final String userIdentity,
      final HttpServletRequest req, final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    // ssid is required; the saved search is then looked up under the caller's identity, and a null
    // result ends in the IllegalArgumentException at the bottom.
    final String ssid = req.getParameter("ssid");
    if (!StringUtils.checkForValue(ssid)) {
      throw new IllegalArgumentException("No \"ssid\" parameter was specified");
    }
    // Resolved with a null response and session, unlike the handlers that pass the current ones.
    final SavedSearchTM savedSearchTM = DBTMUtils.findBean(null, null, SavedSearchTM.class);
    final SavedSearch savedSearch = savedSearchTM.findById(userIdentity, ssid);
    if (savedSearch != null) {
      final String criteriaXml = savedSearch.getXmlCriteria();
      // The provider comes from the saved search's own type; this action is not per search type,
      // so the info argument is null.
      final SearchInformationProvider searchInfoProvider = factory.getSearchInformationProvider(savedSearch.getType());
      final SearchSetupInformation setupInfo = SearchModelReadWriteUtil
          .readSearchSetupInformationFromXml(searchInfoProvider, criteriaXml);

      final String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());

      // Null items and items with an empty label are left unchanged. The others get a translated
      // label in the session language, which then goes out with the setup JSON.
      for (final SearchLabelItem labelItem : setupInfo.getLabelItems().getList()) {
        if (labelItem != null && StringUtils.checkForValue(labelItem.getLabel())) {
          labelItem.setTranslatedLabel(LanguageMgr.resolveCustomizableLabel(langKey, labelItem.getLabel()));
        }
      }

      // Written with the FRONTEND origin, the same origin the other handlers use when they read
      // setups sent by the client.
      final JSONObject object = SearchModelReadWriteUtil.writeSearchSetupInformationToJson(factory, setupInfo,
          SearchDataEntryOriginEnum.FRONTEND);
      JSONResponses.writeJSONresult(req, resp, object);
    } else {
      throw new IllegalArgumentException("Search with id " + ssid + " not found");
    }
  }

  private static final void executeActionLoadResultData(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    // "requests" holds one JSON object with four parts. "requests" is an array of entries, each
    // with a response key, a "setup" key into "models" (setup JSON strings), "loadItemUids" (keys
    // into "uids") and field id lists. "contexts" must be present but is not used. A missing part
    // throws JSONException.
    final String requests = req.getParameter("requests");

    JSONObject requestDetails = new JSONObject(requests);
    JSONArray requestsArr = requestDetails.getJSONArray("requests");
    JSONObject requestModels = requestDetails.getJSONObject("models");
    // The return value is discarded; the only effect is a JSONException when "contexts" is
    // missing.
    requestDetails.getJSONObject("contexts");
    JSONObject requestUids = requestDetails.getJSONObject("uids");

    // Output is collected by the helper instead of being written straight away; it is sent only
    // after every request entry has been processed, which lets the response be reset first.
    final BigOutputStreamHelper output = new BigOutputStreamHelper(req, resp, resp.getWriter());

    try {
      // Streams a root object whose "result" member is filled below with raw text, one member per
      // request key.
      FormattedObjectsStream objectsStream = new FormattedJsonObjectsStream("  ", output, "result");
      FOSObject responseMap = objectsStream.getRoot().putObject("result");

      boolean hasPrevious = false;
      for (Object requestObj : requestsArr) {
        JSONObject requestJObj = (JSONObject) requestObj;

        String key = requestJObj.getString("key");
        String searchSetupModelKey = requestJObj.getString("setup");
        String searchSetupModel = requestModels.getString(searchSetupModelKey);

        // Each entry in loadItemUids is an indirection key into the shared "uids" map. For example
        // loadItemUids ["a"] with uids {"a":"X"} loads item X. An unknown key throws
        // JSONException.
        List<String> loaditemids = requestJObj.getJSONArray("loadItemUids").toList().stream()
            .map(o -> requestUids.getString(o.toString())).collect(Collectors.toList());

        // An entry with no items is skipped: it gets no timer, is not loaded, and its key is
        // missing from the response.
        if (loaditemids.size() == 0) {
          continue;
        }

        timings.startTimer("Request \"" + key + "\"");

        SearchSetupInformation setup = SearchModelReadWriteUtil.readSearchSetupInformationFromJson(factory,
            searchSetupModel, SearchDataEntryOriginEnum.FRONTEND);
        // The provider is resolved per entry from its setup's search type, since entries may use
        // different search types and the info passed in is null for this action.
        info = factory.getSearchInformationProvider(setup.getSearchType());

        // loadFieldIds is mandatory; optJSONArray returns null when it is absent, and the request
        // is then rejected.
        JSONArray fieldidsJArr = requestJObj.optJSONArray("loadFieldIds");
        if (fieldidsJArr == null) {
          throw new IllegalStateException("loadFieldIds is no longer optional");
        }

        JSONArray loadeditingfieldidsJArr = requestJObj.optJSONArray("loadEditingFieldIds");
        Set<String> editableFieldIds = new HashSet<String>();
        if (loadeditingfieldidsJArr != null) {
          for (Object editingfieldid : loadeditingfieldidsJArr.toList()) {
            editableFieldIds.add((String) editingfieldid);
          }
        }

        // Columns follow the order of loadFieldIds. A column is editable only when its id also
        // appears in loadEditingFieldIds; ids listed only there are ignored.
        final VisibleColumns visibleColumns = new VisibleColumns();
        for (int i = 0; i < fieldidsJArr.length(); i++) {
          String fieldId = fieldidsJArr.getString(i);
          visibleColumns.addColumn(fieldId, editableFieldIds.contains(fieldId));
        }

        // Editable display columns require the scripts column
        boolean hasEditable = setup.getDisplayColumns().getList().stream().anyMatch(d -> d.isEditable());
        boolean hasScriptsField = setup.getDisplayColumns().getList().stream()
            .anyMatch(d -> "scripts".equals(d.getFieldId()));
        if (hasEditable && !hasScriptsField) {
          setup.addDisplayColumn("scripts");
        }

        // Passed to doLoadResults below, so thumbnails are loaded only when the setup shows a
        // thumbnail column.
        boolean hasThumbnail = setup.getDisplayColumns().getList().stream()
            .anyMatch(d -> "thumbnail".equals(d.getFieldId()));

        // FIXME: dependancy on Vector<String>, remove
        Vector<String> ids = new Vector<String>();
        ids.addAll(loaditemids);

        SearchConfiguration config = SearchConfiguration.make(factory, setup);

        // NO_TIMINGS keeps the loader's inner timers out of the log; the per-entry timer around
        // this block measures the whole entry.
        SearchResultsData loadedData = SearchUtils.doLoadResults(session, resp, req.getServletContext(), config,
            visibleColumns, ids, hasThumbnail, true, SearchTimingInfo.NO_TIMINGS);

        final SearchModelFrontEndData dataWriter = new SearchModelFrontEndData(factory, info, null, null);
        dataWriter.setSearchResultsData(loadedData);
        // Only the results part of the written map is used; the other parts of the map are not
        // sent for this action.
        JSONObject jsonObject = dataWriter.writeMap().get("resultsjson");

        timings.stopTimer("Request \"" + key + "\"");

        // Members are dumped as raw text, so the comma is written by hand before every member but
        // the first. Skipped entries never set hasPrevious, so they cannot leave a stray comma.
        // Two keys k1 and k2 give "k1":{...},\n"k2":{...}.
        if (hasPrevious) {
          responseMap.dumpContent(",\n");
        }
        // The key is encoded as a JSON string before the colon, so quotes or backslashes in a
        // client key cannot break the object.
        responseMap.dumpContent(XSLUtils.encodeJSONString(key) + ":");
        responseMap.dumpContent(jsonObject.toString());
        hasPrevious = true;
      }

      // Closes the open objects so the buffered text is a complete JSON document.
      objectsStream.finish();

      // reset discards headers and any buffered body, including the encoding doIt set, so the
      // encoding, JSON content type and no-cache headers are set again before the buffered result
      // is written and the writer closed.
      resp.reset();
      resp.setCharacterEncoding("UTF-8");
      resp.setContentType(req.getServletContext().getMimeType(".json"));
      JSPUtils.setNoCacheHeaders(resp);
      output.output();
      resp.getWriter().close();
    } finally {
      // Releases the helper's buffer on every path, including when parsing or loading throws part
      // way through.
      output.destroy();
    }
  }

  private static final void executeActionSaveEdits(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    // The whole body is parsed as JSON, so this action takes its input from the request body
    // rather than from parameters, and the body can be read only once.
    final JSONObject requestBody = new JSONObject(new JSONTokener(req.getReader()));

    // savedata is itself a JSON string nested inside the body and is parsed a second time on the
    // next line.
    final String savedata = requestBody.getString("savedata");

    final JSONObject saveDataObj = new JSONObject(savedata);
    // Inline editing is on only for the exact value "1".
    final boolean isInlineEditing = "1".equals(requestBody.optString("isinlineediting"));
    final EditFormSubmit form = EditFormSubmit.fromJSON(saveDataObj, isInlineEditing);

    final SaveFeedback saveFeedback = SearchUtils.saveForm(session, req, resp, form, timings);

    JSONObject errorsObject = new JSONObject();

    final String langKey = LoginMgr.getLoginMgr(session).getLangKey(session);
    final Map<String, String> langMap = LanguageMgr.getInstance().getLangMap(langKey);
    // Errors are grouped by their translated message, each mapped to its list of deltas. Two
    // feedback entries that render to the same text overwrite each other in the JSON object, so
    // only one list survives.
    for (Map.Entry<SaveFeedback.ErrorFeedback, Collection<String>> entry : saveFeedback.getErrors().entrySet()) {
      String errorMessageTranslated = entry.getKey().renderErrorFeedback(langMap,
          labelEntry -> LanguageMgr.resolveCustomizableLabel(langKey, labelEntry));
      JSONArray deltasArray = new JSONArray(entry.getValue());
      errorsObject.put(errorMessageTranslated, deltasArray);
    }

    JSONObject createdObject = new JSONObject();
    // Maps each client-side id of a created item to the typed id it received on save, so the
    // client can swap ids.
    for (String createdItemId : saveFeedback.getCreatedItemIdsSet()) {
      createdObject.put(createdItemId, saveFeedback.getNewTypedId(createdItemId));
    }

    JSONObject response = new JSONObject();
    response.put("errors", errorsObject);
    response.put("created", createdObject);
    // True when the pre-checks raised no error; "forcestay" tells the client to stay on the page
    // after an error that happened after saving.
    response.put("prechecksok", !saveFeedback.hasErrorOccuredDuringPreCheck());
    response.put("forcestay", saveFeedback.hasErrorAfterSavePreventPageLeave());

    JSONResponses.writeJSONresult(req, resp, response);
  }

  private static final void executeActionGetWorld(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    // Built without a setup or context, and only the "datajson" part of the written map is
    // returned. For GETWORLD, info is null; for GETTYPEINFO it is the provider resolved from
    // searchtype.
    final SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, null, null);
    dataNeeded.loadAdditionalInfo(session, resp, req, req.getServletContext());
    final Map<String, JSONObject> data = dataNeeded.writeMap();
    JSONResponses.writeJSONresult(req, resp, data.get("datajson"));
  }

  private static final void executeActionLoadEmptyTable(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    // The child context is created under the client's parent context with the id placeholder
    // "[NEW_ID]", so the empty table is bound to an item that does not exist yet.
    final String parentContextData = req.getParameter("searchContextModel");
    final SectionContext parentContext = SectionContextJsonIO.read(parentContextData);
    final SectionContext context = ItemDisplayContextAPI.getChildDisplayContext(parentContext, "[NEW_ID]");
    // Starts from the provider's default search and turns off its default actions and several
    // layout controls: the style and thumbnail toggles, small bulk-edit buttons and the cell
    // height limit. Thumbnails are shown by default ("1").
    final SearchSetupInformation setup = info.getDefaultSearch(false);
    info.disableAllDefaultActions(setup);
    setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_RESULTSSTYLETOGGLE, false);
    setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_THUMBNAILTOGGLE, false);
    setup.getLayoutOptions()
        .setStringOption(SearchLayoutOptions.Setting.OPTION_SHOWTHUMBNAILSBYDEFAULT, "1");
    setup.getLayoutOptions()
        .setBooleanOption(SearchLayoutOptions.Setting.OPTION_SMALLBULKEDITINGBUTTONS_ENABLED, false);
    setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.OPTION_LIMIT_CELL_HEIGHT, false);
    // Ties the context to the provider's type, because the child context comes from client data
    // and has no search type of its own.
    context.setSearchType(info.getTypeID());
    final SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, setup, context);
    // Processes the setup before loading additional info, the same order RUN uses when
    // run_searchdata is on.
    dataNeeded.processSetupInformation();
    dataNeeded.loadAdditionalInfo(session, resp, req, req.getServletContext());
    Map<String, JSONObject> data = dataNeeded.writeMap();
    // Repackages the three written parts as config, results and setup, the same keys RUN returns.
    JSONObject initData = new JSONObject();
    initData.put("config", data.get("datajson"));
    initData.put("results", data.get("resultsjson"));
    initData.put("setup", data.get("searchsetupdatajson"));
    JSONResponses.writeJSONresult(req, resp, initData);
  }

  private static final void executeActionRunSearchFull(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();

    // Each stage runs only when its flag is exactly "1"; any other value skips it.
    final boolean runSmartNames = "1".equals(req.getParameter("run_smartnames"));
    final boolean runResults = "1".equals(req.getParameter("run_results"));
    final boolean runSearchData = "1".equals(req.getParameter("run_searchdata"));
    final String runResultsVisibleColumns = req.getParameter("visible_columns");
    // visible_columns is checked only when results are requested, since only the results stage
    // reads it.
    if (runResults && !StringUtils.checkForValue(runResultsVisibleColumns)) {
      throw new IllegalStateException("parameter visible_columns is now required");
    }
    final String searchSetupModel = req.getParameter("searchSetupModel");
    final String searchContextModel = req.getParameter("searchContextModel");

    SearchSetupInformation setup = SearchModelReadWriteUtil.readSearchSetupInformationFromJson(factory,
        searchSetupModel, SearchDataEntryOriginEnum.FRONTEND);
    final SectionContext context = SectionContextJsonIO.read(searchContextModel);
    // The info passed in is replaced by the provider for the setup's own search type, because this
    // action is not per search type.
    info = factory.getSearchInformationProvider(setup.getSearchType());

    // keys is an optional JSON array whose elements are expected to be strings; when absent, keys
    // stays empty.
    final String keysStr = req.getParameter("keys");
    String[] keys = new String[0];
    if (StringUtils.checkForValue(keysStr)) {
      final JSONArray keysJSON = new JSONArray(keysStr);
      keys = keysJSON.toList().toArray(new String[keysJSON.length()]);
    }

    // detect filter for 1 or more keys
    final String keyfield = req.getParameter("keyfield");
    // A keyfield other than "id" replaces all existing criteria with one criterion on that field
    // built from keys; an unknown field leaves the setup unchanged. For a text criterion the keys
    // are joined with OR; keys in id format stay bare, and others are quoted with backslashes and
    // quotes escaped. For example keys x and a"b give "x" OR "a\"b". A dropdown criterion gets the
    // keys as picks. Any other criterion type is added empty.
    if (StringUtils.checkForValue(keyfield)) {
      if (!"id".equals(keyfield)) {
        final SearchField field = info.getFields().findFieldInformationByFieldId(keyfield);
        if (field != null) {
          final SearchCriterion criterion = field.makeEmptyJavaClassForRepresentingFilterValue();
          if (criterion instanceof TextSearchCriterion) {
            String query = Arrays.asList(keys).stream().map(key -> {
              if (IdGenerator.isIDFormat(key)) {
                return key;
              } else {
                return "\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
              }
            }).collect(Collectors.joining(" OR "));
            ((TextSearchCriterion) criterion).getValue().setValue(query, false);
          } else if (criterion instanceof QueryDropdownSearchCriterion) {
            ((QueryDropdownSearchCriterion) criterion).getPicks().addAll(Arrays.asList(keys));
          }
          setup.getCriteriaList().getList().clear();
          setup.getCriteriaList().addCriterion(criterion);
        }

      }
    }

    // Smart names are resolved before dataNeeded is built, so both the returned setup and the
    // results use the resolved setup.
    if (runSmartNames) {
      setup = SearchUtils.resolveSmartNames(session, req, resp, setup, context.getExecutionContext());
    }

    // The setup is handed over only when search data is requested; otherwise the writer sees no
    // setup and only the results part can be filled.
    final SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, runSearchData ? setup : null,
        context);

    if (runSearchData) {
      dataNeeded.processSetupInformation();
      dataNeeded.loadAdditionalInfo(session, resp, req, req.getServletContext());
    }

    // With a keyfield, one page sized to the number of keys is fetched from index 1; otherwise the
    // page size and start index come from the client's context.
    if (runResults) {
      final SearchConfiguration finalSearchConfig = SearchConfiguration.make(factory, setup);
      finalSearchConfig.configureResultsStyle(session, context.getResultsStyle());
      finalSearchConfig.setStartIndex(context.getStartIndex());
      if (StringUtils.checkForValue(keyfield)) {
        finalSearchConfig.setResultsPerPage(keys.length);
        finalSearchConfig.setStartIndex(1);
      } else {
        finalSearchConfig.setResultsPerPage(context.getPageSize());
        finalSearchConfig.setStartIndex(context.getStartIndex());
      }

      // visible_columns is a JSON array of objects with "fieldId" and "editable"; a missing member
      // throws JSONException.
      VisibleColumns columns = new VisibleColumns();
      new JSONArray(runResultsVisibleColumns).forEach(elem -> {
        JSONObject elemData = (JSONObject) elem;
        columns.addColumn(elemData.getString("fieldId"), elemData.getBoolean("editable"));
      });

      SearchResultsData searchResultsReturnData = null;
      // For keyfield "id" the keys are loaded directly as item ids without running a query; every
      // other case runs the search, including the key criterion built above.
      if ("id".equals(keyfield)) {
        searchResultsReturnData = SearchUtils.doLoadResults(session, resp, req.getServletContext(), finalSearchConfig,
            columns, new Vector<>(Arrays.asList(keys)), false, false, timings);
      } else {
        searchResultsReturnData = SearchUtils.doSearchWithResults(session, resp, req.getServletContext(),
            finalSearchConfig, SearchExecutionContext.createPartialSearchExecutionContext(), columns, false, false,
            false,
            false, timings);
      }

      dataNeeded.setSearchResultsData(searchResultsReturnData);
    }

    final Map<String, JSONObject> data = dataNeeded.writeMap();

    // The response holds only what was run. For example run_results=1 alone gives just "results",
    // while run_searchdata=1 adds "config" and "setup".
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
  }

  private static final void executeActionRunSearchQuick(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();

    // Builds a throwaway setup of the provider's type showing the one requested column, so the
    // result has a single column.
    final SearchSetupInformation setup = new SearchSetupInformation(info.getTypeID());
    String column = req.getParameter("column");
    final VisibleColumns visibleColumns = new VisibleColumns();
    visibleColumns.addColumn(column);
    setup.addDisplayColumn(column);
    String filtersStr = req.getParameter("filters");
    // filters is a JSON object from field id to a value. A string sets a text criterion's value or
    // a dropdown criterion's query; for any other criterion type a string adds the criterion
    // empty. An object is read as ValueData, with no features and FRONTEND origin. An unknown
    // field id fails the whole request.
    if (StringUtils.checkForValue(filtersStr)) {
      final SearchFieldFeaturesInfo features = SearchFieldFeaturesInfo.createWithNoFeatures();
      final SearchDataEntryOriginEnum origin = SearchDataEntryOriginEnum.FRONTEND;
      JSONObject filters = new JSONObject(filtersStr);
      for (String fieldId : filters.keySet()) {
        SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
        if (field == null) {
          throw new IllegalArgumentException("Unknown field id \"" + fieldId + "\" in \"filters\" parameter");
        }
        SearchCriterion criterion = field.makeEmptyJavaClassForRepresentingFilterValue();

        Object targetFilterValue = filters.get(fieldId);
        if (targetFilterValue instanceof String) {
          if (criterion instanceof TextSearchCriterion) {
            ((TextSearchCriterion) criterion).getValue().setValue((String) targetFilterValue, false);
          } else if (criterion instanceof QueryDropdownSearchCriterion) {
            ((QueryDropdownSearchCriterion) criterion).getQuery().setValue((String) targetFilterValue, false);
          }
        } else {
          ValueData data = new ValueData();
          ValueDataUtils.fromJSON(data, (JSONObject) targetFilterValue);
          criterion.fromValueData(data, features, origin, null, info.getFields());
        }
        setup.getCriteriaList().addCriterion(criterion);
      }
    }

    String sortStr = req.getParameter("sort");
    if (StringUtils.checkForValue(sortStr)) {
      setup.addSorting(sortStr);
    }

    // amount is required: Integer.parseInt throws NumberFormatException when it is missing or not
    // numeric, and doIt reports that as an IllegalArgumentException.
    String amountStr = req.getParameter("amount");

    final SearchConfiguration finalSearchConfig = SearchConfiguration.make(factory, setup);
    // Quick searches always return the list style from the first result, with amount results per
    // page.
    finalSearchConfig.configureResultsStyle(session, SearchDisplayStyleEnum.LIST);
    finalSearchConfig.setResultsPerPage(Integer.parseInt(amountStr));
    finalSearchConfig.setStartIndex(1);
    final SearchResultsData searchResultsReturnData = SearchUtils.doSearchWithResults(session, resp,
        req.getServletContext(), finalSearchConfig, SearchExecutionContext.createPartialSearchExecutionContext(),
        visibleColumns, false, false, false,
        false, timings);
    SearchModelFrontEndData responseHelper = new SearchModelFrontEndData(factory, info, null, null);
    responseHelper.setSearchResultsData(searchResultsReturnData);

    JSONResponses.writeJSON(req, resp, responseHelper.writeMap().get("resultsjson"));
  }

  private static final void executeActionGetCellValues(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    // Requests are grouped first by search information type and then by field; each uid carries a
    // flag saying whether editing info was asked for.
    Map<SearchInformationTypeEnum, Map<String, List<Pair<String, Boolean>>>> processedCellsMap = new HashMap<>();
    // cells maps a field id to an object whose keys "0" and "1" hold uid arrays: "0" loads the
    // value only, "1" also loads editing info. For example {"name":{"0":["u1"],"1":["u2"]}} files
    // u1 as (u1,false) and u2 as (u2,true) under name, each under its own type.
    JSONObject cells = new JSONObject(req.getParameter("cells"));
    for (String fieldid : cells.keySet()) {
      JSONObject fieldCells = cells.getJSONObject(fieldid);

      for (int i = 0; i <= 1; i++) {
        if (fieldCells.has("" + i)) {
          List<Object> uids = fieldCells.getJSONArray("" + i).toList();
          for (Object uidObj : uids) {
            String uid = uidObj.toString();

            // The uid's encoded object type picks the search information type, so uids of
            // different kinds in one request are loaded through different providers.
            Pair<RFDataObjectTypeEnum, String> resolvedId = TypedIdEncoding.resolve(uid);
            SearchInformationTypeEnum bestInformationType = SearchInformationTypeEnum
                .findBestSearchInformationType(resolvedId.getLeft());

            if (processedCellsMap.containsKey(bestInformationType) == false) {
              processedCellsMap.put(bestInformationType, new HashMap<String, List<Pair<String, Boolean>>>());
            }
            Map<String, List<Pair<String, Boolean>>> fieldMap = processedCellsMap.get(bestInformationType);
            if (!fieldMap.containsKey(fieldid)) {
              fieldMap.put(fieldid, new ArrayList<Pair<String, Boolean>>());
            }
            List<Pair<String, Boolean>> requestedItemsList = fieldMap.get(fieldid);
            requestedItemsList.add(new Pair<String, Boolean>(uid, i == 1));
          }
        }
      }
    }

    JSONObject output = new JSONObject();
    // result will be:
    // <field>:
    // {
    // \ <uid>: <outputvalue>,
    // \ ...
    // }
    for (Map.Entry<SearchInformationTypeEnum, Map<String, List<Pair<String, Boolean>>>> thingsToLoadForType : processedCellsMap
        .entrySet()) {
      SearchInformationTypeEnum infoType = thingsToLoadForType.getKey();
      // The provider is reassigned for each type group, because this action is not per search
      // type.
      info = SearchPagesInfoCollection.getInstance(resp, session).getSearchInformationProvider(infoType);

      Set<String> pendingFieldsSet = new HashSet<>(thingsToLoadForType.getValue().keySet());
      // Fields whose uid sets are equal are merged so they load in one pass. For example
      // a:{u1,u2}, b:{u1,u2} and c:{u3} give one load for a and b and another for c. Each merged
      // field is removed through the iterator, so the outer loop ends once every field has been
      // handled.
      while (pendingFieldsSet.size() > 0) {
        Iterator<String> fieldIterator = pendingFieldsSet.iterator();
        String firstField = fieldIterator.next();
        fieldIterator.remove();

        Set<String> toLoad = thingsToLoadForType.getValue().get(firstField).stream().map(p -> p.getLeft())
            .collect(Collectors.toSet());

        Set<String> fieldsToLoadGrouped = new HashSet<>();
        fieldsToLoadGrouped.add(firstField);
        while (fieldIterator.hasNext()) {
          String otherField = fieldIterator.next();
          Set<String> toLoadOther = thingsToLoadForType.getValue().get(otherField).stream().map(p -> p.getLeft())
              .collect(Collectors.toSet());
          if (toLoad.equals(toLoadOther)) {
            fieldsToLoadGrouped.add(otherField);
            fieldIterator.remove();
          }
        }

        // A field is loaded as editable when any of its uids asked for editing info, and then
        // editing info is loaded for all of its uids.
        Set<String> fieldsWithEditingInfo = new HashSet<>();
        for (String field : fieldsToLoadGrouped) {
          List<Pair<String, Boolean>> uidList = thingsToLoadForType.getValue().get(field);
          for (Pair<String, Boolean> pair : uidList) {
            if (pair.getRight() == true) {
              fieldsWithEditingInfo.add(field);
            }
          }
        }

        SearchSetupInformation searchSetup = new SearchSetupInformation(info.getTypeID());

        VisibleColumns visibleColumns = new VisibleColumns();
        for (String field : fieldsToLoadGrouped) {
          visibleColumns.addColumn(field, fieldsWithEditingInfo.contains(field));
        }

        // Loads the rows for the grouped uids directly by id with an empty setup, so no query
        // criteria apply.
        ResultsSourceByIds source = new ResultsSourceByIds(req.getServletContext(), req.getSession(), resp, factory,
            searchSetup, visibleColumns, new ArrayList<>(toLoad), false);
        while (source.hasNext()) {
          Pair<String, RFDataRow> pair = source.next();

          JSONObject row = RFDataRowUtils.toJSON(pair.getRight());
          for (String field : fieldsToLoadGrouped) {
            // Output is field, then uid, then value. The first value stored for a uid is kept and
            // later ones are ignored. A missing cell gives a null from opt, and org.json's put
            // with a null value leaves the uid out.
            if (!output.has(field)) {
              output.put(field, new JSONObject());
            }

            JSONObject fieldOutput = output.getJSONObject(field);
            if (!fieldOutput.has(pair.getLeft())) {
              fieldOutput.put(pair.getLeft(), row.opt(field));
            }
          }
        }
      }
    }

    JSONResponses.writeJSONresult(req, resp, output);
  }

  private static final void executeActionDetectSmartNames(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory, SearchInformationProvider info,
      final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    final String searchName = req.getParameter("searchName");

    final JSONObject data = new JSONObject();

    // Every way of not finding a usable search answers with an empty object rather than an error:
    // a missing name, a missing bean, an unknown name, a non-zero scope type, or a remote
    // exception.
    if (!StringUtils.checkForValue(searchName)) {
      JSONResponses.writeJSONresult(req, resp, data);
      return;
    }

    final SavedSearchTM savedSearchTM = DBTMUtils.findBean(resp, session, SavedSearchTM.class);
    if (savedSearchTM == null) {
      JSONResponses.writeJSONresult(req, resp, data);
      return;
    }

    SavedSearch savedSearch;
    try {
      // The search is looked up by name among those visible to the logged-in user's login id.
      savedSearch = savedSearchTM.findSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(), searchName);
      // only searches with scope type 0 are considered
      if (savedSearch != null && savedSearch.getScopeType() != 0) {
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

    // The provider comes from the saved search's type, not from a request parameter.
    info = SearchPagesInfoCollection.getInstance(resp, session).getSearchInformationProvider(savedSearch.getType());

    final SearchSetupInformation searchSetup = SearchModelReadWriteUtil
        .readSearchSetupInformationFromXml(info, savedSearch.getXmlCriteria());
    final Set<String> smartnames = SearchModelUtils.collectAllSmartNamesInSearch(searchSetup);

    final Set<String> flattenedSmartnamesSet = new HashSet<>();
    // Smart names are flattened breadth first. A list smart name is expanded one level, its child
    // strings are decoded and any smart names found are queued; other names are collected by full
    // name. The set removes duplicates, and the visitor returns each string unchanged, so it only
    // reads the list.
    final Queue<SmartName> queue = new LinkedList<>();
    smartnames.forEach(smartname -> queue.add(new SmartName(smartname)));

    while (queue.size() > 0) {
      final SmartName smartname = queue.poll();
      if (ListSmartNameUtil.isListSmartName(smartname)) {
        ListSmartNameUtil.visitListSmartNameChildSmartNamesOneLevel(smartname, (type, stringWithSmartnames) -> {
          final List<SmartNameStringPart> decoded = SmartNameEncoding.STANDARD
              .decodeSmartNameString(stringWithSmartnames);
          for (SmartNameStringPart part : decoded) {
            if (part.isSmartNamePart()) {
              queue.add(part.getAsSmartName());
            }
          }
          return stringWithSmartnames;
        });
      } else {
        flattenedSmartnamesSet.add(smartname.getFullName());
      }
    }

    data.put("smartnames", new JSONArray(flattenedSmartnamesSet));

    JSONResponses.writeJSONresult(req, resp, data);
  }

  private static final void executeActionGetValidationInfo(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    // Each "dashboardConfiguration" value is a JSON object with "dashboardId" and "configuration";
    // entries with an empty configuration are dropped. The map stays null when no configurations
    // are sent.
    final String[] dashboardIds = req.getParameterValues("dashboardId");
    final String[] dashboardConfigurations = req.getParameterValues("dashboardConfiguration");
    Map<String, String> dashboardConfigurationsMap = null;
    if (dashboardConfigurations != null && dashboardConfigurations.length > 0) {
      dashboardConfigurationsMap = new HashMap<>();
      for (int i = 0; i < dashboardConfigurations.length; i++) {
        JSONObject dashboardConfig = new JSONObject(dashboardConfigurations[i]);
        String dashboardConfigurationId = dashboardConfig.getString("dashboardId");
        String configuration = dashboardConfig.getString("configuration");
        if (StringUtils.checkForValue(configuration) && dashboardConfigurationId != null) {
          dashboardConfigurationsMap.put(dashboardConfigurationId, configuration);
        }
      }
    }

    final DashboardMgr dashboardMgr = DBTMUtils.findBean(resp, session, DashboardMgr.class);
    final Map<String, DashboardValidationInformation> validationMap = dashboardMgr.getValidationInformation(LoginMgr.getLoginMgr(session).getLoginID(), Arrays.asList(dashboardIds), dashboardConfigurationsMap);

    String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());
    JSONObject result = new JSONObject();
    // One output object per dashboard id from the manager. Required fields and all three script
    // lists have their translatable function values resolved to the session language by
    // utilTranslateField. Visibility scripts are keyed by their key's toString.
    for (Map.Entry<String, DashboardValidationInformation> dashboardValidationInfo : validationMap.entrySet()) {
      JSONObject output = new JSONObject();
      DashboardValidationInformation validationInfo = dashboardValidationInfo.getValue();

      List<JSONObject> translatedRequiredFields = validationInfo.getRequiredFields().stream().map(r -> utilTranslateField(r, langKey)).collect(Collectors.toList());
      output.put("requiredFields", translatedRequiredFields);
      List<JSONObject> validationScripts = validationInfo.getValidationScripts().stream().map(r -> utilTranslateField(r, langKey)).collect(Collectors.toList());
      output.put("validationScripts", validationScripts);
      List<JSONObject> beforeValidationScripts = validationInfo.getBeforeValidationScripts().stream().map(r -> utilTranslateField(r, langKey)).collect(Collectors.toList());
      output.put("beforeValidationScripts", beforeValidationScripts);
      List<JSONObject> visibilityScripts = validationInfo.getVisibilityScripts().stream().map(r -> utilTranslateField(r, langKey)).collect(Collectors.toList());
      output.put("visibilityScripts", visibilityScripts);
      JSONObject dashboardVisibilityScripts = new JSONObject();
      validationInfo.getDashboardVisibilityScripts().forEach((key, value) -> dashboardVisibilityScripts.put(key.toString(), new JSONObject(value)));
      output.put("dashboardVisibilityScripts", dashboardVisibilityScripts);
      List<JSONObject> subDashboardsWithDifferentContext = validationInfo.getSubDashboardsWithDifferentContext().stream().map(r -> r.toJSON()).collect(Collectors.toList());
      output.put("subDashboardsWithDifferentContext", subDashboardsWithDifferentContext);

      result.put(dashboardValidationInfo.getKey(), output);
    }

    JSONResponses.writeJSON(req, resp, result);
  }

  private static final void executeActionGetRoleIdByName(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    final String[] roleNames = req.getParameterValues("roleName");
    final GroupTM groupTM = DBTMUtils.findBean(resp, session, GroupTM.class);
    // Looked up under the caller's identity; names with no matching role are left out, so the
    // result maps only the names that were found to their object ids.
    final Map<String, Group> roles = groupTM.findRolesByNames(userIdentity, Arrays.asList(roleNames));
    JSONObject result = new JSONObject();
    for (String name : roleNames) {
      Group group = roles.get(name);
      if (group != null) {
        result.put(name, group.getObjectID());
      }
    }
    JSONResponses.writeJSON(req, resp, result);
  }

  private static final void executeActionGetAttributeValueImages(final String userIdentity,
      final HttpServletRequest req, final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final String[] attrNames = req.getParameterValues("attrName");
    // Each attribute's properties are mapped from url, width and height to image, image_width and
    // image_height, keyed by attribute name.
    HashMap<String, Properties> imageInfo = SearchUtils.getImageProperties(req.getServletContext(),
        Arrays.asList(attrNames));
    Map<String, JSONObject> imageToJSonObject = imageInfo.entrySet().stream()
        .collect(Collectors.toMap(e -> e.getKey(), e -> {
          JSONObject i = new JSONObject();
          i.put("image", e.getValue().getProperty("url"));
          i.put("image_width", e.getValue().getProperty("width"));
          i.put("image_height", e.getValue().getProperty("height"));
          return i;
        }));

    JSONObject attributeImages = new JSONObject(imageToJSonObject);

    JSONResponses.writeJSON(req, resp, attributeImages);
  }

  private static final void executeActionLoadDeepCopy(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final HttpSession session = req.getSession();
    final String requestsStr = req.getParameter("requests");
    // requests is a JSON array of strings, each turned into one deep-copy tree request.
    List<LoadDeepCopyTreeRequest> requestsList = new JSONArray(requestsStr).toList()
        .stream().map(r -> new LoadDeepCopyTreeRequest((String) r)).collect(Collectors.toList());
    final RenderFrameworkDataApi rfDataApi = DBTMUtils.findBean(resp, session, RenderFrameworkDataApi.class);
    // The trees come back as a JSON object string, which is parsed and returned under "result".
    final String deepReferencesTrees = rfDataApi.loadDeepCopyDocTrees(LoginMgr.getLoginMgr(session).getLoginID(),
        requestsList);
    JSONObject result = new JSONObject();
    result.put("result", new JSONObject(deepReferencesTrees));
    JSONResponses.writeJSON(req, resp, result);
  }

  private static final void executeActionSavePreferences(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    // The tracking identifier selects where the preferences are stored; data must be a JSON
    // object, or JSONException is thrown.
    final String userPreferenceTrackingIdentifier = req.getParameter("userPreferenceTrackingIdentifier");
    final JSONObject userPreferencesData = new JSONObject(req.getParameter("data"));
    final RenderFWTablesUserPreferencesHandler prefHandler = new RenderFWTablesUserPreferencesHandler(req.getSession(),
        resp);
    prefHandler.updatePreferences(userPreferenceTrackingIdentifier, userPreferencesData);
    final JSONObject result = new JSONObject();
    result.put("done", true);
    JSONResponses.writeJSONresult(req, resp, result);
  }

  private static final void executeActionLoadPreferences(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    final String userPreferenceTrackingIdentifier = req.getParameter("userPreferenceTrackingIdentifier");
    final RenderFWTablesUserPreferencesHandler prefHandler = new RenderFWTablesUserPreferencesHandler(req.getSession(),
        resp);
    // Loading mirrors saving: the identifier first picks the storage location, then the settings
    // for that identifier are taken from what was loaded.
    final RenderFWTablesUserPreferencesHandler.UserPreferencesLocation loc = RenderFWTablesUserPreferencesHandler
        .getPreferencesLocationByIdentifier(userPreferenceTrackingIdentifier);
    final DashboardUserSettings settings = prefHandler.load(loc);
    final JSONObject prefs = RenderFWTablesUserPreferencesHandler.extractSettingsFor(settings,
        userPreferenceTrackingIdentifier);
    JSONResponses.writeJSONresult(req, resp, prefs);
  }

  private static final void executeActionGetCharacteristicsTree(final String userIdentity, final HttpServletRequest req,
      final HttpServletResponse resp, final SearchInformationProviderFactory factory,
      final SearchInformationProvider info, final SearchTimingInfo timings)
      throws IOException {
    CharacteristicTreeCache charTree = CharacteristicTreeCache.getInstance();

    // A null cache answer is treated as an empty list, which yields an empty response.
    Vector<Characteristic> charList = charTree.getDBObjectsCache(resp, req.getSession());
    if (charList == null) {
      charList = new Vector<Characteristic>();
    }

    Characteristic rootChar = null;
    String fromRootId = req.getParameter("fromRootId");
    // An unknown fromRootId answers with an empty object, not an error.
    if (fromRootId != null && fromRootId.length() > 0) {
      rootChar = charTree.findCharacteristic(fromRootId);
      if (rootChar == null) {
        JSONResponses.writeJSONresult(req, resp, new JSONObject());
        return;
      }
    }
    // A root whose full path is "0" is treated as no root, so the whole tree is returned.
    if (rootChar != null && rootChar.getFullPath().equalsIgnoreCase("0")) {
      rootChar = null;
    }

    final JSONObject response = new JSONObject();
    for (int i = 0; i < charList.size(); i++) {
      Characteristic chr = charList.elementAt(i);
      String fullPath = chr.getFullPath();
      if (rootChar == null) {
        // no root node selected
      } else {
        // With a root, only characteristics whose full path starts with the root's path are kept;
        // the root itself passes, because its path starts with itself.
        if (!fullPath.startsWith(rootChar.getFullPath())) {
          continue;
        }
      }
      // The value sent is the last 16 characters of the full path, or "0" when the path is shorter
      // than 16. The response maps each characteristic's object id to that value.
      String parentCharID = (fullPath.length() >= 16) ? fullPath.substring(fullPath.length() - 16) : "0";
      response.put(chr.getObjectID(), parentCharID);
    }

    JSONResponses.writeJSONresult(req, resp, response);
  }

  // Mutates the given value in place, replacing every FunctionValueTranslated entry with its label
  // resolved in langKey, and then serialises it.
  private static final JSONObject utilTranslateField(RFDataValue field, String langKey) {
    field.resolve(FunctionValueTranslated.class,
        (owner, key, funcval) -> owner.setValue(key, LanguageMgr.resolveCustomizableLabel(langKey, funcval.labelentries)));
    return field.toJSON();
  }

  // Builds the filter from request parameters. A missing "filter" becomes an empty string; "type",
  // "actionContext" and "actionType" are optional enum names that throw IllegalArgumentException
  // when unknown.
  private static final SearchFieldFilter utilGetSearchFieldFilterFromRequest(final HttpServletRequest req) {
    String filter = req.getParameter("filter");
    if (filter == null) {
      filter = "";
    }
    String filterTypeStr = req.getParameter("type");
    SearchFieldFilter.Type filterType = null;
    if (StringUtils.checkForValue(filterTypeStr)) {
      filterType = SearchFieldFilter.Type.valueOf(filterTypeStr);
    }

    String ruleType = req.getParameter("ruleType");
    String ruleSubType = req.getParameter("ruleSubType");

    Collection<ConditionType> ruleTypes = new ArrayList<>();
    // A rule condition is added only when both ruleType and ruleSubType are present and fromTypes
    // recognises the pair; otherwise the collection stays empty.
    if (StringUtils.checkForValue(ruleType) && StringUtils.checkForValue(ruleSubType)) {
      final ConditionType type = ConditionType.fromTypes(ruleType, ruleSubType);
      if (type != null) {
        ruleTypes.add(type);
      }
    }
    SearchFieldActionContext actionContext = null;
    SearchFieldActionType actionType = null;

    final String actionContextsStr = req.getParameter("actionContext");
    final String actionTypeStr = req.getParameter("actionType");

    if (StringUtils.checkForValue(actionContextsStr)) {
      actionContext = SearchFieldActionContext.valueOf(actionContextsStr);
    }

    if (StringUtils.checkForValue(actionTypeStr)) {
      actionType = SearchFieldActionType.valueOf(actionTypeStr);
    }

    final String langKey = LoginMgr.getLoginMgr(req.getSession()).getLangKey(req.getSession());

    final String[] scopes = req.getParameterValues("scopes");
    final String filterContext = req.getParameter("filterContext");
    // The translator captures langKey and resolves each field's dropdown label only when the
    // filter asks for it. scopes is passed as null when the parameter is absent.
    return new SearchFieldFilter(filterType, filter, new SearchFieldFilter.FieldTranslator() {
      @Override
      public String resolveCustomizableLabel(final SearchField field) {
        return LanguageMgr.resolveCustomizableLabel(langKey, field.getLabelForFindingFieldInDropdown());
      }
    }, ruleTypes, actionContext, actionType, (scopes != null ? Arrays.asList(scopes) : null), filterContext);
  }

  // GET and POST are handled the same way, so any action can be sent either way.
  @Override
  protected final void doGet(final HttpServletRequest req, final HttpServletResponse resp)
      throws ServletException, IOException {
    doIt(req, resp);
  }

  @Override
  protected final void doPost(final HttpServletRequest req, final HttpServletResponse resp)
      throws ServletException, IOException {
    doIt(req, resp);
  }

  private final void doIt(final HttpServletRequest req, final HttpServletResponse resp)
      throws ServletException, IOException {

    // One timing object per request, shared with the handler and logged in the finally block.
    final SearchTimingInfo timings = new SearchTimingInfo();
    String actionStr = null;
    try {
      actionStr = req.getParameter("action");

      // The outer timer is named after the raw action string, which may be null, and is stopped in
      // finally even when the request fails.
      timings.startTimer("RF internal \"" + actionStr + "\"");
      timings.startTimer("init and auth");

      if (!StringUtils.checkForValue(actionStr)) {
        throw new IllegalArgumentException("No \"action\" parameter was specified");
      }

      final Action action;
      try {
        // Action names are matched case-insensitively through toUpperCase. The valueOf failure is
        // replaced by a message naming the unsupported action.
        action = Action.valueOf(actionStr.toUpperCase());
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("The action \"" + actionStr + "\" is not supported");
      }

      // Normalised parameters are used only for the login check below.
      final Properties reqParams = RequestUtils.normalizeRequestParams(req);

      final HttpSession session = req.getSession();

      final LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
      // Both a logged-in LoginMgr and a passing page login check are required. The SASL
      // AuthenticationException is used only to reach the AUTHENTICATION_FAILED branch below.
      if (!(loginMgr.isLoggedIn() && LoginUtils.pageLoginCheck(req, resp, reqParams))) {
        throw new AuthenticationException("User is not logged in or his login session has timed out.");
      }
      final String userIdentity = loginMgr.getLoginID();

      timings.stopTimer("init and auth");
      timings.startTimer("get infoprovider");

      SearchInformationProvider info = null;
      String searchtype = null;

      final SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(resp, req.getSession());
      // Only per-search-type actions read "searchtype" and get a provider; for all other actions
      // info stays null.
      if (action.perSearchType) {
        searchtype = req.getParameter("searchtype");
        if (!StringUtils.checkForValue(searchtype)) {
          throw new IllegalArgumentException("No \"searchtype\" parameter was specified");
        }
        info = factory.getSearchInformationProviderByBasePageName(searchtype);
      }

      timings.stopTimer("get infoprovider");
      timings.startTimer("execute");

      // UTF-8 is set before the handler writes, so handlers that never reset the response inherit
      // it.
      resp.setCharacterEncoding("UTF-8");
      action.impl.executeAction(userIdentity, req, resp, factory, info, timings);

      timings.stopTimer("execute");
    } catch (WebCenterRemoteException e) {
      log.log(Level.SEVERE, e.getMessage(), e);
      JSONResponses.writeJSONerror(req, resp, e, e.getMessage());
    } catch (JSONException e) {
      log.log(Level.SEVERE, e.getMessage(), e);
      JSONResponses.writeJSONerror(req, resp, GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
    } catch (IllegalArgumentException e) {
      log.log(Level.SEVERE, e.getMessage(), e);
      JSONResponses.writeJSONerror(req, resp, GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
    } catch (AuthenticationException e) {
      log.log(Level.SEVERE, e.getMessage(), e);
      JSONResponses.writeJSONerror(req, resp, GeneralErrorTags.AUTHENTICATION_FAILED, e.getMessage());
    } finally {
      timings.stopTimer("RF internal \"" + actionStr + "\"");
      timings.logTimers();
    }
  }
}
