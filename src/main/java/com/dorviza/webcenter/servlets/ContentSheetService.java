/*
 * Builds the JSON that a content sheet view renders: rows for the referenced text, table, image,
 * symbol and barcode contents of one document version. The rows show either the contents as they
 * stand or the delta between two versions. The public entry points getTextContent,
 * getTableContent, showSingleSheet and showCompareSheet each copy request parameters into fields
 * first. They then build search setups, load or assemble rows, attach discussion counts where that
 * applies, and write one JSON reply. Helpers read the shared fields those entry points set
 * (userIdentity, docVersionId, showReferenceScope, refPropFilter, discussionThreadSubjects), so an
 * instance carries the state of one request and its helpers work only after those fields are set.
 * Problems found before any output is written are sent as an "error" JSON object, and the call
 * then ends.
 */
package com.dorviza.webcenter.servlets;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadContext;
import com.dorviza.webcenter.discussions.DiscussionThreadFilter;
import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchConfiguration;
import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.SearchUtils;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.conditionalformatting.TextCondition;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.SearchModelFrontEndData;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.servlets.io.DiscussionThreadContextSerialiser;
import com.dorviza.webcenter.servlets.io.DiscussionThreadViewSerialiser;
import com.dorviza.webcenter.servlets.io.GroupSerialiser;
import com.dorviza.webcenter.servlets.io.UserSerialiser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.discussion.TimestampSerializer;
import com.dorviza.webcenter.src.discussion.ValueDataSerialiser;
import com.dorviza.webcenter.src.discussion.WebCenterDiscussionThreadDataAdapter;
import com.dorviza.webcenter.src.docreferences.RefPropFilterTM;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.ContentLanguagesTM;
import com.dorviza.webcenter.src.root.ContentListTM;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.Delta;
import com.dorviza.webcenter.textcontent.DeltaAttribute;
import com.dorviza.webcenter.textcontent.DeltaSet;
import com.dorviza.webcenter.textcontent.DeltaText;
import com.dorviza.webcenter.textcontent.DeltaTextElement;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.dorviza.webcenter.textcontent.ReferencedBarcodeContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedImageContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedSymbolContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTableContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTextContentDocument;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to build the data in a json format required for content sheet view.
 */
public class ContentSheetService {

    /**
     * Request and response of the call this instance serves; helpers take the session, parameters
     * and servlet context from the request and write every reply, data or error, to this response.
     */
    private HttpServletRequest request;
    private HttpServletResponse response;
    /**
     * Login ID of the session user. It is set at the start of each public entry point and passed
     * to the backend lookups, so helpers used before that point would pass null.
     */
    private String userIdentity;
    /**
     * Document version whose contents are shown. In the compare flow it is the source side, whose
     * referenced contents supply every row except removed ones.
     */
    private String docVersionId;
    /**
     * JSON text of a DiscussionThreadFilter. It is decoded from the base64 threadFilter request
     * parameter and parsed with Gson in getDiscussionThreads.
     */
    private String threadFilterString;
    /**
     * Language codes taken from the showSingleSheet request body. When they are null, the master
     * and translation languages of the document version are used instead.
     */
    private JSONArray requestMasterlangCodes;
    private JSONArray requestTranslationlangCodes;
    /**
     * Parsed request body of showSingleSheet, or null when it could not be read or parsed as a
     * JSON object.
     */
    private JSONObject body;
    /**
     * Second version of the compare flow. getDocumentInfoJson also reads it whenever isCompare is
     * true, so that flag must only be set on instances that run showCompareSheet.
     */
    private String docVersionIdToCompare;
    /**
     * Used only in getDocumentInfoJson, where it decides whether target document info is looked up
     * and filled.
     */
    private boolean isCompare;
    private ContentMgrTM contentMgrTM;
    private ContentLanguagesTM contentLanguagesTM;
    private ContentListTM contentListTM;
    private DocumentMgrTM documentMgrTM;

    // Reference Properties Filter
    private RefPropFilterTM refPropFilterTM;
    private AttributeTM attributeTM;
    /**
     * When true, reference property columns are computed and filled. getTextContent and
     * getTableContent override it from the showAllReferenceScope parameter; the other flows keep
     * the constructor value.
     */
    private boolean showReferenceScope = false;
    /**
     * Column IDs of the form "db_refprop_" plus property ID. The field stays null unless reference
     * scope is shown, and null makes loadData and getSearchSetup add no such columns.
     */
    private List<String> refPropColumnIds = null;
    /**
     * Reference property filter keyed by property ID. The pair's left side is the property name
     * matched against delta properties, its right side the property values. Only entries with at
     * least one value get a column.
     */
    private Map<String, Pair<String, List<String>>> refPropFilter = null;

    /**
     * Zone in which conditional formatting rules of the hand-built compare rows are evaluated.
     */
    private TimeZone clientTimezone;

    /**
     * Holds the JSON keys, messages and style names used in the replies and formatting rules. The
     * keys are what the front end reads, so changing a value here changes the reply format.
     */
    private class Constants {
        private static final String ERROR = "error";

        /**
         * Messages written under the "error" key by writeErrorResponse, or used as exception text
         * when processing cannot go on.
         */
        private static final String ERR_TEXTCONTENT_NOTIN_PROJECT = "The passed text content object is not contained in any project!";
        private static final String ERR_NOT_TEXTCONTENT_DOC = "The document encountered was not a Text Content document.";
        private static final String ERR_NO_PARAM_TARGET_DOC_VER_ID = "Document version id to compare with is not specified.";
        private static final String ERR_NO_PARAM_DOC_VER_ID = "Document version id is not specified.";
        private static final String ERR_DOC_VER_NOT_FOUND = "Document version could not be found.";
        private static final String ERR_DISCUSSIONS_NOT_LOADED = "Discussion threads could not be loaded.";
        /**
         * Keys of the documentInfo object: source info is always present, target info is empty
         * unless in compare mode.
         */
        private static final String TARGET_DOC_INFO = "targetDocInfo";

        private static final String SRC_DOC_INFO = "srcDocInfo";
        private static final String DOC_REF_MAP_DATA = "docRefMapData";
        private static final String RENDER_FW_DATA = "renderFWData";

        /**
         * Style keys and values put into CustomStyle data for element type coloring; each element
         * type style is named by ELEMENT_TYPE_COLOR_ followed by the color value itself.
         */
        private static final String LEFT_BORDER = "LEFT_BORDER";
        private static final String BORDER_STYLE = "borderstyle";
        private static final String BORDER_COLOR = "bordercolor";
        private static final String ELEMENT_TYPE_COLOR_CELL_STYLE = "ELEMENT_TYPE_COLOR_";

        private static final String CONTEXT_SAHI_IDENTIFIER = "infoblock";
        /**
         * Style names used both as keys in the style maps and as the style of the formatting rules
         * in setCompareConditionalFormatting; a rule whose style name has no map entry would not
         * match any style.
         */
        private static final String DELTA_REMOVED_CELL_FORMATTING = "DELTA_REMOVED_CELL_FORMATTING";
        private static final String DELTA_ADDED_CELL_FORMATTING = "DELTA_ADDED_CELL_FORMATTING";
        private static final String DELTA_UNCHANGED_CELL_FORMATTING = "DELTA_UNCHANGED_CELL_FORMATTING";
        private static final String DELTA_CHANGED_CELL_FORMATTING = "DELTA_CHANGED_CELL_FORMATTING";
        private static final String DELTA_CHANGED_ROW_FORMATTING = "DELTA_CHANGED_ROW_FORMATTING";
        private static final String DELTA_REMOVED_ROW_FORMATTING = "DELTA_REMOVED_ROW_FORMATTING";
        private static final String DELTA_ADDED_ROW_FORMATTING = "DELTA_ADDED_ROW_FORMATTING";

        private static final String LABEL = "label";
        private static final String DELTA_DISP_STYLE = "LABEL_ONLY";
        private static final String DISPLAY_STYLE = "displaystyle";
        private static final String DELTA_BG_STYLE = "COLORLABEL";
        private static final String BACKGROUND_COLOR_STYLE = "backgroundcolorstyle";
        private static final String BACKGROUND_COLOR = "backgroundcolor";
        /**
         * Hex color values. The first four color the state label on the db_delta_compare cell, and
         * the last three color row backgrounds; there is no background for unchanged rows.
         */
        private static final String UNCHANGED_DELTA_COLOR_CODE = "#cecece";
        private static final String ADDED_DELTA_COLOR_CODE = "#00c20b";
        private static final String REMOVED_DELTA_COLOR_CODE = "#c20000";
        private static final String CHANGED_DELTA_COLOR_CODE = "#ffb300";
        private static final String REMOVED_COLOR_CODE = "#ffe5e5";
        private static final String ADDED_COLOR_CODE = "#e6ffe8";
        private static final String CHANGED_COLOR_CODE = "#f7fad5";

        /**
         * Keys written into cell values and document info objects of the reply.
         */
        private static final String RES_ID = "id";
        private static final String RES_DOC_ID = "docId";
        private static final String RES_DISC_COUNT = "discussionCount";
        private static final String RES_ALL_DISC_RESOLVED = "allDiscussionResolved";
        private static final String RES_PROJECT_NAME = "projectName";
        private static final String RES_NAME = "name";
        private static final String RES_MASTER_LANGUAGES = "masterlangs";
        private static final String RES_ATTR_N_IDS = "attridsandlabels";
        private static final String RES_DOCUMENT_INFO = "documentInfo";
        private static final String RES_BARCODE = "barcode";
        private static final String RES_SYMBOL = "symbol";
        private static final String RES_IMAGE = "image";
        private static final String RES_TABLE = "table";
        private static final String RES_TEXT = "text";
        private static final String RES_SOURCE_SIMPLE_VALUE = "sourceSimpleValue";
        private static final String RES_TARGET_SIMPLE_VALUE = "targetSimpleValue";
        private static final String RES_TARGET_VALUE = "targetValue";
        /**
         * Suffixes that follow "textcontent_" and the hyphen-free, lower-case language code to
         * form field IDs. For example, code "de-DE" gives "textcontent_dede_Any" for the text and
         * "textcontent_dede_Master_status" for a master language status.
         */
        private static final String RES_FIELDID_TRANSLATED_STATUS = "_Translated_status";
        private static final String RES_FIELDID_MASTER_STATUS = "_Master_status";
        private static final String RES_ANY_FIELDID = "_Any";
        private static final String RES_LANG_FIELDID_PREFIX = "textcontent_";
        private static final String RES_VALUE = "value";
        private static final String RES_COLOR = "color";
        private static final String RES_ELEM_TYPE_STRING = "elemTypeString";
        private static final String RES_ELEM_TYPE = "elemType";
        private static final String RES_INSTANCE_SEQ = "instanceSeq";
        private static final String RES_REVISION = "revision";
        private static final String RES_VERSION = "version";
        private static final String RES_DOC_NAME = "docName";
        private static final String RES_DOC_VER_ID = "docVerId";
        /**
         * Delta type names as written by Delta.DeltaType.toString into the db_delta_compare cell;
         * the compare formatting conditions match these exact strings.
         */
        private static final String ADDED = "ADDED";
        private static final String REMOVED = "REMOVED";
        private static final String UNCHANGED = "UNCHANGED";
        private static final String CHANGED = "CHANGED";
        /**
         * Parameter names of the compare flow. The other entry points read "docVerId" literally,
         * which is the same name as PARAM_DOC_VER_ID.
         */
        private static final String PARAM_TARGET_DOC_VER_ID = "targetDocVerId";
        private static final String PARAM_DOC_VER_ID = "docVerId";
    }

    /**
     * Discussion thread subjects mapped to their resolved flag. loadDiscussionThreads replaces the
     * map, and addDiscussionCount and getDocumentInfoJSON read it. Nothing loads it in the compare
     * flow, so there it stays the empty map created here.
     */
    Map<String, Boolean> discussionThreadSubjects = new HashMap<>();
    /**
     * One adapter both fetches discussion threads and answers count and resolved queries per
     * element type, document and language.
     */
    private WebCenterDiscussionThreadDataAdapter dataAdapter;

    /**
     * Stores the managers and flags. It also reads the session's login manager, so the request
     * must already carry a logged-in session when the service is built.
     */
    public ContentSheetService(HttpServletRequest request, HttpServletResponse response, DocumentMgrTM documentMgrTM,
            ContentMgrTM contentMgrTM, ContentListTM contentListTM, ContentLanguagesTM contentLanguagesTM,
            RefPropFilterTM refPropFilterTM, AttributeTM attributeTM, boolean showReferenceScope, boolean isCompare) {
        this.request = request;
        this.response = response;
        this.showReferenceScope = showReferenceScope;
        this.documentMgrTM = documentMgrTM;
        this.contentMgrTM = contentMgrTM;
        this.refPropFilterTM = refPropFilterTM;
        this.contentListTM = contentListTM;
        this.contentLanguagesTM = contentLanguagesTM;
        this.attributeTM = attributeTM;
        this.isCompare = isCompare;
        // Client zone whose raw offset is set from the timezone offset in milliseconds held by the
        // login manager; nothing else about the zone is configured.
        this.clientTimezone = TimeZone.getTimeZone("");
        this.clientTimezone.setRawOffset(LoginMgr.getLoginMgr(request.getSession()).getTimezoneOffsetMillis());
        this.dataAdapter = new WebCenterDiscussionThreadDataAdapter();
    }

    /**
     * Get table with text contents.
     *
     * @throws WebCenterRemoteException
     * @throws IOException
     */
    public void getTextContent() throws WebCenterRemoteException, IOException {

        // Loads one text content row, named by the textUid parameter, with one column per
        // requested language, and writes it as renderFWData JSON. userIdentity is set first
        // because every later helper passes it to the backend.
        userIdentity = LoginMgr.getLoginMgr(request.getSession()).getLoginID();
        Vector<String> textUids = new Vector<>();
        // A list holding one UID. loadData takes any number of UIDs, so the same pipeline serves a
        // single row here and many rows in showSingleSheet.
        textUids.add(request.getParameter("textUid"));

        List<String> requestedMasterlangCodes = null;
        List<String> requestedTranslationlangCodes = null;

        // Language lists are comma separated; each code loses its hyphens and is lower-cased. For
        // example, "master=de-DE,,EN" gives ["dede", "", "en"], and the empty entry is skipped
        // when columns are built below.
        if (request.getParameter("master") != null) {
            requestedMasterlangCodes = Arrays.stream(request.getParameter("master").split(","))
                    .map(code -> code.replace("-", "").toLowerCase())
                    .collect(Collectors.toList());
        }
        if (request.getParameter("translation") != null) {
            requestedTranslationlangCodes = Arrays.stream(request.getParameter("translation").split(","))
                    .map(code -> code.replace("-", "").toLowerCase())
                    .collect(Collectors.toList());
        }
        docVersionId = request.getParameter("docVerId");

        // Ends with an error reply, before any backend call, when docVerId is missing or has no
        // value.
        if (!StringUtils.checkForValue(docVersionId)) {
            writeErrorResponse(Constants.ERR_NO_PARAM_DOC_VER_ID);
            return;
        }

        // Boolean.parseBoolean turns a missing parameter, or any text other than "true" in any
        // case, into false, which switches reference scope off.
        showReferenceScope = Boolean.parseBoolean(request.getParameter("showAllReferenceScope"));
        // Fills refPropColumnIds. On false the error reply has already been written, so this
        // method only returns.
        if (!loadRefPropColumnIds()) {
            return;
        }

        // The full language set, not just this document's languages, supplies the columns when a
        // list parameter is absent.
        TextContentLanguageSet textContentLanguageSet = this.contentLanguagesTM.getAllLanguages();

        List<String> textColumnIDs = new ArrayList<>();
        List<String> masterLangs = new ArrayList<>();
        // Master columns go into textColumnIDs first and are also collected in masterLangs;
        // translation columns follow, so the column order is masters, then translations.
        if (requestedMasterlangCodes != null) {
            for (String languageCode : requestedMasterlangCodes) {
                if (!languageCode.isEmpty()) {
                    String langColumn = Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID;
                    textColumnIDs.add(langColumn);
                    masterLangs.add(langColumn);
                }
            }
        } else {
            for (TextContentLanguage masterLang : textContentLanguageSet.getMasterLanguages()) {
                String languageCode = masterLang.getLanguageCode().replace("-", "").toLowerCase();
                String langColumn = Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID;
                textColumnIDs.add(langColumn);
                masterLangs.add(langColumn);
            }
        }
        if (requestedTranslationlangCodes != null) {
            for (String languageCode : requestedTranslationlangCodes) {
                if (!languageCode.isEmpty()) {
                    textColumnIDs.add(Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID);
                }
            }
        } else {
            for (TextContentLanguage transLang : textContentLanguageSet.getTranslationLanguages()) {
                String languageCode = transLang.getLanguageCode().replace("-", "").toLowerCase();
                textColumnIDs.add(Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID);
            }
        }

        // Text rows get no attribute columns and no row expansion. loadData gives the language
        // columns the discussion and edit settings.
        SearchModelFrontEndData loadedData = loadData(textUids, textColumnIDs, null, this.refPropColumnIds, false);
        // The threadFilter parameter must be decoded into threadFilterString before
        // loadDiscussionThreads runs, because that is where the filter is parsed.
        threadFilterString = new String(Base64.decodeBase64(request.getParameter("threadFilter").getBytes()));
        // Uses the docId request parameter directly, so no document lookup from the version is
        // needed here.
        if (!loadDiscussionThreads(request.getParameter("docId"))) {
            return;
        }
        // Counts are written into the loaded rows in place, so they must be added before writeMap
        // turns the data into the reply.
        addDiscussionCount(loadedData.getSearchResultsData(), textColumnIDs, "Text");
        JSONObject json = new JSONObject();
        json.put(Constants.RENDER_FW_DATA, new JSONObject(loadedData.writeMap()));

        // The reply is a JSON object holding only renderFWData; the writer is left open here.
        JSPUtils.setNoCacheHeaders(response);
        response.setContentType("application/json");
        response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        json.write(response.getWriter());
    }

    /**
     * Get table with the table content named by the request's tableUid, with its discussion counts.
     *
     * @throws WebCenterRemoteException
     * @throws IOException
     */
    public void getTableContent() throws WebCenterRemoteException, IOException {
        // Same pipeline as getTextContent, for the one table content named by tableUid. It shows
        // the table's required attribute columns and no language columns.
        userIdentity = LoginMgr.getLoginMgr(request.getSession()).getLoginID();
        Vector<String> tableUids = new Vector<>();
        tableUids.add(request.getParameter("tableUid"));
        docVersionId = request.getParameter("docVerId");
        if (!StringUtils.checkForValue(docVersionId)) {
            writeErrorResponse(Constants.ERR_NO_PARAM_DOC_VER_ID);
            return;
        }
        showReferenceScope = Boolean.parseBoolean(request.getParameter("showAllReferenceScope"));
        if (!loadRefPropColumnIds()) {
            return;
        }
        // Row expansion is switched on for tables only (enableExpand is true).
        SearchModelFrontEndData loadedData = loadData(tableUids, null, ReferencedTableContentDocument.getRequiredAttrIDs(),
                this.refPropColumnIds, true);
        threadFilterString = new String(Base64.decodeBase64(request.getParameter("threadFilter").getBytes()));
        if (!loadDiscussionThreads(request.getParameter("docId"))) {
            return;
        }
        // Null text columns mean only a document-level count on the db_pcm_doc_name cell, with
        // "Table" as the element type when the row has none.
        addDiscussionCount(loadedData.getSearchResultsData(), null, "Table");
        JSONObject json = new JSONObject();
        json.put(Constants.RENDER_FW_DATA, new JSONObject(loadedData.writeMap()));
        JSPUtils.setNoCacheHeaders(response);
        response.setContentType("application/json");
        response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        json.write(response.getWriter());
    }

    /**
     * Generate compare sheet for text content.
     *
     * @throws IOException
     */
    public void showCompareSheet() throws IOException {

        // Builds the compare view between docVerId (source) and targetDocVerId (target). Unlike
        // the other entry points, showReferenceScope keeps the constructor value and is not read
        // from the request.
        userIdentity = LoginMgr.getLoginMgr(request.getSession()).getLoginID();

        docVersionId = request.getParameter(Constants.PARAM_DOC_VER_ID);
        if (!StringUtils.checkForValue(docVersionId)) {
            writeErrorResponse(Constants.ERR_NO_PARAM_DOC_VER_ID);
            return;
        }

        docVersionIdToCompare = request.getParameter(Constants.PARAM_TARGET_DOC_VER_ID);
        if (!StringUtils.checkForValue(docVersionIdToCompare)) {
            writeErrorResponse(Constants.ERR_NO_PARAM_TARGET_DOC_VER_ID);
            return;
        }

        // One backend call returns the deltas grouped by doc ref name, plus the referenced
        // contents of each side keyed by doc ref. All five content types below are built from
        // these three results.
        Triplet<DeltaSet, Map<String, DocumentReferenceContents>, Map<String, DocumentReferenceContents>> comparisonResults = contentMgrTM
                .compareReferencedContent(userIdentity, docVersionId, docVersionIdToCompare, showReferenceScope);


        DeltaSet deltaSet = comparisonResults.getA();
        Map<String, DocumentReferenceContents> srcRefContents = comparisonResults.getB();
        Map<String, DocumentReferenceContents> targetRefContents = comparisonResults.getC();

        // Reference property columns are computed only after the comparison. On an error reply the
        // comparison result is dropped.
        if (!loadRefPropColumnIds()) {
            return;
        }

        // masterLangs and attrIDsAndLabels start empty and are filled by
        // generateComparedTextRenderData, then passed to writeResponse; the builders for other
        // content types add nothing to them.
        List<String> masterLangs = new ArrayList<>();

        Map<String, String> attrIDsAndLabels = new HashMap<>();
        Pair<SearchModelFrontEndData, Map<String, List<String>>> textRenderData = generateComparedTextRenderData(
                deltaSet, srcRefContents, targetRefContents, this.refPropColumnIds, masterLangs, attrIDsAndLabels);
        // The non-text types share one builder. It picks deltas by Delta.DataType and shows each
        // type's required attributes.
        Pair<SearchModelFrontEndData, Map<String, List<String>>> tableRenderData = generateComparedRenderDataOtherType(
                deltaSet, srcRefContents, targetRefContents, ReferencedTableContentDocument.getRequiredAttrIDs(),
                this.refPropColumnIds, Delta.DataType.TABLE);
        Pair<SearchModelFrontEndData, Map<String, List<String>>> imageRenderData = generateComparedRenderDataOtherType(
                deltaSet, srcRefContents, targetRefContents, ReferencedImageContentDocument.getRequiredAttrIDs(),
                this.refPropColumnIds, Delta.DataType.IMAGE);
        Pair<SearchModelFrontEndData, Map<String, List<String>>> symbolRenderData = generateComparedRenderDataOtherType(
                deltaSet, srcRefContents, targetRefContents, ReferencedSymbolContentDocument.getRequiredAttrIDs(),
                this.refPropColumnIds, Delta.DataType.SYMBOL);
        Pair<SearchModelFrontEndData, Map<String, List<String>>> barcodeRenderData = generateComparedRenderDataOtherType(
                deltaSet, srcRefContents, targetRefContents, ReferencedBarcodeContentDocument.getRequiredAttrIDs(),
                this.refPropColumnIds, Delta.DataType.BARCODE);
        // The reply also carries documentInfo. With isCompare set, that part includes target info
        // from docVersionIdToCompare.
        writeResponse(textRenderData.getLeft(), textRenderData.getRight(), tableRenderData.getLeft(),
                tableRenderData.getRight(), imageRenderData.getLeft(), imageRenderData.getRight(),
                symbolRenderData.getLeft(), symbolRenderData.getRight(), barcodeRenderData.getLeft(),
                barcodeRenderData.getRight(), masterLangs, attrIDsAndLabels);
    }

    /**
     * Generate render frame work data for the compared text content.
     *
     * @throws IOException
     */
    private Pair<SearchModelFrontEndData, Map<String, List<String>>> generateComparedTextRenderData(DeltaSet deltaSet,
            Map<String, DocumentReferenceContents> srcRefContents,
            Map<String, DocumentReferenceContents> targetRefContents, List<String> refPropColumnIds,
            List<String> masterLangs, Map<String, String> attrIDsAndLabels) throws IOException {

        // Builds the text rows of the compare view from the deltas alone, with no search load.
        // Each text delta becomes one row holding the document name, element type, delta state,
        // reference properties, and a text cell and a status cell for each document language.
        TextContentLanguageSet textContentLanguageSet = this.contentLanguagesTM.getDocumentLanguages(userIdentity,
                this.docVersionId);
        Map<String, ElementType> elementTypes = contentListTM.getElementTypes();

        // Passing masterLangs makes the setup collect the document's master language columns for
        // the reply while it adds them.
        SearchSetupInformation setup = getSearchSetup("text_doc_type_search", textContentLanguageSet,
                elementTypes, ReferencedTextContentDocument.getRequiredAttrIDs(), refPropColumnIds, masterLangs);
        SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(this.response,
                this.request.getSession());
        SearchInformationProvider info = factory.getSearchInformationProvider(setup.getSearchType());
        info.disableAllDefaultActions(setup);

        SectionContext context = new SectionContext();
        context.setSearchType(info.getTypeID());
        setContext(context);

        // The left map goes from attribute name to localized label, the right map from attribute
        // object ID to label. The right map is copied into the caller's attrIDsAndLabels for the
        // reply.
        Pair<Map<String, String>, Map<String, String>> docRefAttrPair = getTranslatedLabels(
                new ArrayList<>(deltaSet.getDocRefNames()));
        Map<String, String> docRefAttrLabels = docRefAttrPair.getLeft();
        attrIDsAndLabels.putAll(docRefAttrPair.getRight());
        // Rows are grouped for the reply by the localized label of the doc ref attribute, not by
        // its name.
        Map<String, List<String>> uidsMap = new HashMap<>();
        Vector<String> uids = new Vector<>();
        SearchResultsData results = new SearchResultsData();
        SearchResults searchResults = new SearchResults();
        for (String docRefName : deltaSet.getDocRefNames()) {
            for (Delta delta : deltaSet.getDocRefDeltas().get(docRefName)) {
                // Non-text deltas are handled by generateComparedRenderDataOtherType.
                if (!(delta instanceof DeltaText)) {
                    continue;
                }
                DeltaText deltaText = (DeltaText) delta;
                // Finds the attribute ID by a reverse lookup of the label. When two attributes
                // share a label, the first hit in HashMap order wins; no match gives "".
                String attributeId = attrIDsAndLabels.entrySet().stream()
                        .filter(entry -> entry.getValue().equals(docRefAttrLabels.get(docRefName))).findFirst()
                        .map(Map.Entry::getKey).orElse("");
                // The UID joins the delta's version, doc ref ID and attribute ID, with no context
                // version and no object type. It therefore differs from the UIDs that
                // showSingleSheet builds.
                String uid = ItemUidUtils.createDocVersionUIDfromContext(delta.getDocVersionId(), null, null,
                        delta.getDocRefId(), attributeId);

                if (uidsMap.get(docRefAttrLabels.get(docRefName)) == null) {
                    uidsMap.put(docRefAttrLabels.get(docRefName), new ArrayList<String>());
                }
                uidsMap.get(docRefAttrLabels.get(docRefName)).add(uid);

                uids.add(uid);
                RFDataRow row = new RFDataRow();
                row.setUid(uid);
                RFDataCell pcmDocNameCell = row.addCell("db_pcm_doc_name");
                RFDataValue pcmDocNameValueData = pcmDocNameCell.addValue();
                ReferencedContentDocument refContentDoc;
                // The content of a removed delta is looked up only on the target side; every other
                // delta type is read from the source side.
                if (delta.getType() != Delta.DeltaType.REMOVED) {
                    refContentDoc = getReferencedContentDoc(delta.getDocRefId(), srcRefContents);
                } else {
                    refContentDoc = getReferencedContentDoc(delta.getDocRefId(), targetRefContents);
                }
                // Any other kind of document, including null when neither map holds the doc ref,
                // ends the whole build with an IllegalStateException.
                if (refContentDoc instanceof ReferencedTextContentDocument) {
                    ReferencedTextContentDocument refTextContentDoc = (ReferencedTextContentDocument) refContentDoc;
                    pcmDocNameValueData.setValue(Constants.RES_DOC_NAME, refContentDoc.getDocumentName());
                    pcmDocNameValueData.setValue(Constants.RES_DOC_VER_ID, refContentDoc.getDocVersionId());
                    pcmDocNameValueData.setValue(Constants.RES_VERSION,
                            "" + refContentDoc.getVersionNumber());
                    pcmDocNameValueData.setValue(Constants.RES_REVISION,
                            "" + refContentDoc.getRevisionNumber());
                    pcmDocNameValueData.setValue(Constants.RES_INSTANCE_SEQ,
                            refContentDoc.getInstanceId());
                    String elementType = refTextContentDoc.getContentStorage().getElementType();
                    pcmDocNameValueData.setValue(Constants.RES_ELEM_TYPE, elementType);
                    // An element type missing from the list keeps its raw value as the readable
                    // text and gets an empty color.
                    ElementType elementTypeInfo = elementTypes.get(elementType);
                    String elementTypeStr = elementType;
                    String elementTypeColor = "";
                    if (elementTypeInfo != null) {
                        elementTypeStr = elementTypeInfo.getReadableForm();
                        elementTypeColor = elementTypeInfo.getColor();
                    }
                    pcmDocNameValueData.setValue(Constants.RES_ELEM_TYPE_STRING,
                            elementTypeStr);
                    pcmDocNameValueData.setValue(Constants.RES_COLOR, elementTypeColor);
                    // ElementTypeColor carries the color that the element type rules match to draw
                    // the left border of the document name cell.
                    RFDataCell elemTypeColorCell = row.addCell("ElementTypeColor");
                    RFDataValue elemTypeColorValueData = elemTypeColorCell.addValue();
                    elemTypeColorValueData.setValue(Constants.RES_VALUE, elementTypeColor);
                    // db_delta_compare holds the delta type name that the compare rules match. For
                    // example, "CHANGED" selects the changed row background and the changed label
                    // on this cell.
                    RFDataCell deltaCompareCell = row.addCell("db_delta_compare");
                    RFDataValue deltaCompareValueData = deltaCompareCell.addValue();
                    deltaCompareValueData.setValue(Constants.RES_VALUE, delta.getType().toString());
                    // Walks every filter entry, including properties without values that have no
                    // column in the setup. A property the delta lacks gives null, and then no cell
                    // is added.
                    if (this.showReferenceScope) {
                        for (Map.Entry<String, Pair<String, List<String>>> refProp : refPropFilter.entrySet()) {
                            Pair<String, String> srcTargetText = getSrcAndTargetValue(delta.getDeltaRefProps(),
                                    refProp.getValue().getLeft(), delta.getType());
                            if (srcTargetText != null) {
                                RFDataCell refPropCell = row
                                        .addCell("db_refprop_" + refProp.getKey());
                                setCellValue(srcTargetText, refPropCell);
                            }
                        }
                    }
                    // Master languages get _Master_status cells and translations get
                    // _Translated_status cells; a language with no element in the delta gets no
                    // cells at all.
                    for (TextContentLanguage masterLang : textContentLanguageSet.getMasterLanguages()) {
                        updateCellValue(masterLang.getLanguageCode(), deltaText, delta, row, true);
                    }
                    for (TextContentLanguage transLang : textContentLanguageSet.getTranslationLanguages()) {
                        updateCellValue(transLang.getLanguageCode(), deltaText, delta, row, false);
                    }
                    Map<String, RFDataRow> rows = results.getRowDisplayInformationList();
                    // Formatting is evaluated after all cells are in place, because the rules read
                    // db_delta_compare and ElementTypeColor from the row.
                    SearchModelUtilsShared.addConditionalFormattingData(info,
                            setup.getConditionalFormattingConfiguration(), row, this.clientTimezone);
                    rows.put(uid, row);
                } else {
                    throw new IllegalStateException(Constants.ERR_NOT_TEXTCONTENT_DOC);
                }
            }
        }

        // Hits and document count both equal the number of rows built, which is one per text
        // delta.
        searchResults.setResults(uids);
        searchResults.setNumHits(uids.size());
        searchResults.setNumDocs(uids.size());
        results.setSearchResults(searchResults);

        // Same finishing steps as loadActualDataNeeded, but with the hand-built results instead of
        // loaded ones.
        SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, setup, context);
        dataNeeded.processSetupInformation();
        dataNeeded.setSearchResultsData(results);
        dataNeeded.loadAdditionalInfo(this.request.getSession(), this.response, this.request,
                this.request.getServletContext());

        return new Pair<>(dataNeeded, uidsMap);
    }

    private void updateCellValue(String languageCode, DeltaText deltaText, Delta delta, RFDataRow row,
            Boolean isMaster) {
        // Leaves the row untouched when the delta has no element for this language.
        DeltaTextElement deltaTextElement = deltaText.getDeltaTextElement(languageCode);
        if (deltaTextElement != null) {
            // The field ID uses the hyphen-free, lower-case code; for example, "en-US" gives
            // "textcontent_enus_Any".
            String languageCodeNOSep = languageCode.replace("-", "").toLowerCase();
            RFDataCell cellText = row.addCell(
                    Constants.RES_LANG_FIELDID_PREFIX + languageCodeNOSep + Constants.RES_ANY_FIELDID);
            RFDataCell cellStatus = row.addCell(Constants.RES_LANG_FIELDID_PREFIX + languageCodeNOSep
                    + (isMaster ? Constants.RES_FIELDID_MASTER_STATUS : Constants.RES_FIELDID_TRANSLATED_STATUS));
            RFDataValue valueTextData = cellText.addValue();
            RFDataValue valueStatusData = cellStatus.addValue();
            // For any delta except a removed one: value holds the source text, targetValue the
            // target text, the status comes from the source, and the rich compare results are
            // attached. A removed delta shows only the target text and status. A null status is
            // written as null.
            if (Delta.DeltaType.REMOVED != delta.getType()) {
                valueTextData.setValue(Constants.RES_VALUE, deltaTextElement.getSourceText());
                valueTextData.setValue(Constants.RES_TARGET_VALUE, deltaTextElement.getTargetText());
                ContentState srcStatus = deltaTextElement.getSourceStatus();
                valueStatusData.setValue(Constants.RES_VALUE, srcStatus != null ? srcStatus.toString() : null);
                List<List<String>> comparedRichContentResults = deltaTextElement.getCompareResults();
                valueTextData.setValueList("comparedRichContentResult", comparedRichContentResults);
            } else {
                valueTextData.setValue(Constants.RES_VALUE, deltaTextElement.getTargetText());
                ContentState targetStatus = deltaTextElement.getTargetStatus();
                valueStatusData.setValue(Constants.RES_VALUE, targetStatus != null ? targetStatus.toString() : null);
            }
        }
    }

    /**
     * Generate render framework data for other content types.
     *
     * @throws IOException
     */
    private Pair<SearchModelFrontEndData, Map<String, List<String>>> generateComparedRenderDataOtherType(
            DeltaSet deltaSet, Map<String, DocumentReferenceContents> srcRefContents,
            Map<String, DocumentReferenceContents> targetRefContents, List<String> requiredAttrIDs,
            List<String> refPropColumnIds, Delta.DataType dataType) throws IOException {
        // Rows of one non-text type are first loaded through a normal search by UID, then patched
        // with compare data. Without a language set, element types or masterLangs, the setup has
        // no language columns and no element color rules, and collects nothing.
        SearchSetupInformation setup = getSearchSetup("text_doc_type_search", null, null,
                requiredAttrIDs, refPropColumnIds, null);
        SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(this.response,
                this.request.getSession());
        SearchInformationProvider info = factory.getSearchInformationProvider(setup.getSearchType());
        info.disableAllDefaultActions(setup);

        SectionContext context = new SectionContext();
        context.setSearchType(info.getTypeID());
        setContext(context);

        Map<String, List<String>> uidsMap = new HashMap<>();
        Vector<String> uids = new Vector<>();
        SearchConfiguration config = SearchConfiguration.make(factory, setup);

        // Keeps the delta of each UID so the rows can be patched once the search has loaded them.
        Map<String, Delta> uidDeltaMap = new HashMap<>();
        ArrayList<String> docRefNames = new ArrayList<>(deltaSet.getDocRefNames());
        List<Attribute> docRefAttributes = this.attributeTM.findByNames(userIdentity, docRefNames);
        // Collectors.toMap throws IllegalStateException if two of the attributes found share a
        // name.
        Map<String, Attribute> docRefNameToAttribute = docRefAttributes.stream()
                .collect(Collectors.toMap(Attribute::getName, Function.identity()));
        for (String docRefName : deltaSet.getDocRefNames()) {
            for (Delta delta : deltaSet.getDocRefDeltas().get(docRefName)) {
                // Keeps only the deltas of the requested data type.
                if (delta.getDataType() != dataType) {
                    continue;
                }
                // Here uidsMap is keyed by doc ref name, whereas the text builder keys it by
                // localized label.
                Attribute attribute = docRefNameToAttribute.get(docRefName);
                String uid = ItemUidUtils.createDocVersionUIDfromContext(delta.getDocVersionId(), null, null,
                        delta.getDocRefId(), attribute.getObjectID());
                if (uidsMap.get(docRefName) == null) {
                    uidsMap.put(docRefName, new ArrayList<>());
                }
                uidsMap.get(docRefName).add(uid);
                uids.add(uid);
                uidDeltaMap.put(uid, delta);
            }
        }
        VisibleColumns columns = VisibleColumns.withoutAvailableColumnsSupport(setup);
        SearchResultsData results = SearchUtils.doLoadResults(request.getSession(), response,
                request.getServletContext(), config, columns, uids, false, true, SearchTimingInfo.NO_TIMINGS);
        Map<String, RFDataRow> rows = results.getRowDisplayInformationList();
        for (Map.Entry<String, Delta> entry : uidDeltaMap.entrySet()) {
            String uid = entry.getKey();
            Delta delta = entry.getValue();
            RFDataRow row = rows.get(uid);
            // The document name of a removed delta comes from the target contents. The cell's
            // values are cleared first, so only this value remains.
            if (delta.getType() == Delta.DeltaType.REMOVED) {
                RFDataCell pcmDocNameCell = row.addCell("db_pcm_doc_name");
                pcmDocNameCell.getValues().clear();
                RFDataValue pcmDocNameValueData = pcmDocNameCell.addValue();
                ReferencedContentDocument refContentDoc = getReferencedContentDoc(delta.getDocRefId(),
                        targetRefContents);
                pcmDocNameValueData.setValue(Constants.RES_DOC_NAME, refContentDoc.getDocumentName());
                pcmDocNameValueData.setValue(Constants.RES_DOC_VER_ID, refContentDoc.getDocVersionId());
                pcmDocNameValueData.setValue(Constants.RES_VERSION, "" + refContentDoc.getVersionNumber());
                pcmDocNameValueData.setValue(Constants.RES_REVISION, "" + refContentDoc.getRevisionNumber());
                pcmDocNameValueData.setValue(Constants.RES_INSTANCE_SEQ, refContentDoc.getInstanceId());
            }
            // Same reference property handling as for text rows, except that each cell is cleared
            // first so the compare value replaces whatever the search loaded.
            if (this.showReferenceScope) {
                for (Map.Entry<String, Pair<String, List<String>>> refProp : this.refPropFilter.entrySet()) {
                    Pair<String, String> srcTargetText = getSrcAndTargetValue(delta.getDeltaRefProps(),
                            refProp.getValue().getLeft(), delta.getType());
                    if (srcTargetText != null) {
                        RFDataCell refPropCell = row.addCell("db_refprop_" + refProp.getKey());
                        refPropCell.getValues().clear();
                        setCellValue(srcTargetText, refPropCell);
                    }
                }
            }

            // Each delta attribute is looked up again by its name in the same list, so the value
            // pair comes from the first attribute carrying that name.
            List<DeltaAttribute> deltaAttributes = entry.getValue().getDeltaAttributes();
            deltaAttributes.forEach(attribute -> {
                Pair<String, String> srcTargetText = getSrcAndTargetValue(delta.getDeltaAttributes(),
                        attribute.getName(), delta.getType());
                if (srcTargetText != null) {
                    // The default argument of getOrDefault is evaluated before the map lookup, so
                    // findByName runs for each changed attribute even when the map already holds
                    // the name.
                    Attribute attrObject = docRefNameToAttribute.getOrDefault(attribute.getName(),
                            this.attributeTM.findByName(userIdentity, attribute.getName(), null));
                    // The cell ID "db_attr_" plus the attribute object ID addresses the
                    // attribute's column; the loaded value is cleared and replaced by the compare
                    // pair.
                    RFDataCell attrCell = row.addCell("db_attr_" + attrObject.getObjectID());
                    attrCell.getValues().clear();
                    setCellValue(srcTargetText, attrCell);
                }
            });
            RFDataCell deltaCompareCell = row.addCell("db_delta_compare");
            RFDataValue deltaCompareValueData = deltaCompareCell.addValue();
            deltaCompareValueData.setValue(Constants.RES_VALUE, delta.getType().toString());
            // Clears the formatting loaded with the row, so it is worked out again now that
            // db_delta_compare is set.
            row.addCell("conditionalformatting").getValues().clear();
            SearchModelUtilsShared.addConditionalFormattingData(info, setup.getConditionalFormattingConfiguration(),
                    row, this.clientTimezone);
        }
        SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, setup, context);
        dataNeeded.processSetupInformation();
        dataNeeded.setSearchResultsData(results);
        dataNeeded.loadAdditionalInfo(this.request.getSession(), this.response, this.request,
                this.request.getServletContext());
        return new Pair<>(dataNeeded, uidsMap);

    }

    /**
     * Set conditional formatting for comparing content.
     *
     * @param conditionalFormatting
     *            The configuration to modify.
     */
    private void setCompareConditionalFormatting(SearchConditionalFormattingConfiguration conditionalFormatting) {
        // Four static text conditions on db_delta_compare, one per delta state. Each condition is
        // reused by both a row rule and a cell rule below.
        TextCondition deltaChangedCondition = new TextCondition("db_delta_compare");
        deltaChangedCondition.setValue(Constants.CHANGED);
        deltaChangedCondition.setOperator(TextCondition.TEXT_OPERATOR.IS_EQUAL_TO);
        deltaChangedCondition.setStatic(true);

        TextCondition deltaUnchangedCondition = new TextCondition("db_delta_compare");
        deltaUnchangedCondition.setValue(Constants.UNCHANGED);
        deltaUnchangedCondition.setOperator(TextCondition.TEXT_OPERATOR.IS_EQUAL_TO);
        deltaUnchangedCondition.setStatic(true);

        TextCondition deltaRemovedCondition = new TextCondition("db_delta_compare");
        deltaRemovedCondition.setValue(Constants.REMOVED);
        deltaRemovedCondition.setOperator(TextCondition.TEXT_OPERATOR.IS_EQUAL_TO);
        deltaRemovedCondition.setStatic(true);

        TextCondition deltaAddedCondition = new TextCondition("db_delta_compare");
        deltaAddedCondition.setValue(Constants.ADDED);
        deltaAddedCondition.setOperator(TextCondition.TEXT_OPERATOR.IS_EQUAL_TO);
        deltaAddedCondition.setStatic(true);

        // Row styles set only a background color. There is no unchanged row rule, so unchanged
        // rows keep the default background.
        Formatting deltaAddedRowFormatting = new Formatting();
        deltaAddedRowFormatting.setStyle(Constants.DELTA_ADDED_ROW_FORMATTING);
        Formatting deltaRemovedRowFormatting = new Formatting();
        deltaRemovedRowFormatting.setStyle(Constants.DELTA_REMOVED_ROW_FORMATTING);
        Formatting deltaChangedRowFormatting = new Formatting();
        deltaChangedRowFormatting.setStyle(Constants.DELTA_CHANGED_ROW_FORMATTING);

        // Styles are stored by name, so a second call replaces them, while rules are appended to
        // lists and would be added once more.
        ValueData changedRowStyleData = new ValueData();
        changedRowStyleData.setValue(Constants.BACKGROUND_COLOR, Constants.CHANGED_COLOR_CODE);
        CustomStyle changedRowStyle = new CustomStyle(Constants.DELTA_CHANGED_ROW_FORMATTING, changedRowStyleData);
        conditionalFormatting.getRowRules().getStyles().put(Constants.DELTA_CHANGED_ROW_FORMATTING, changedRowStyle);
        ValueData addedRowStyleData = new ValueData();
        addedRowStyleData.setValue(Constants.BACKGROUND_COLOR, Constants.ADDED_COLOR_CODE);
        CustomStyle addedRowStyle = new CustomStyle(Constants.DELTA_ADDED_ROW_FORMATTING, addedRowStyleData);
        conditionalFormatting.getRowRules().getStyles().put(Constants.DELTA_ADDED_ROW_FORMATTING, addedRowStyle);
        ValueData removedRowStyleData = new ValueData();
        removedRowStyleData.setValue(Constants.BACKGROUND_COLOR, Constants.REMOVED_COLOR_CODE);
        CustomStyle removedRowStyle = new CustomStyle(Constants.DELTA_REMOVED_ROW_FORMATTING, removedRowStyleData);
        conditionalFormatting.getRowRules().getStyles().put(Constants.DELTA_REMOVED_ROW_FORMATTING, removedRowStyle);

        conditionalFormatting.getRowRules().getRules()
                .add(new SearchConditionalFormattingRule(deltaChangedCondition, deltaChangedRowFormatting));
        conditionalFormatting.getRowRules().getRules()
                .add(new SearchConditionalFormattingRule(deltaAddedCondition, deltaAddedRowFormatting));
        conditionalFormatting.getRowRules().getRules()
                .add(new SearchConditionalFormattingRule(deltaRemovedCondition, deltaRemovedRowFormatting));

        // Cell styles show the state as a colored label: a background color, the COLORLABEL
        // background style, the LABEL_ONLY display style, and the state name as the label text.
        ValueData changedCellStyleData = new ValueData();
        changedCellStyleData.setValue(Constants.BACKGROUND_COLOR, Constants.CHANGED_DELTA_COLOR_CODE);
        changedCellStyleData.setValue(Constants.BACKGROUND_COLOR_STYLE, Constants.DELTA_BG_STYLE);
        changedCellStyleData.setValue(Constants.DISPLAY_STYLE, Constants.DELTA_DISP_STYLE);
        changedCellStyleData.setValue(Constants.LABEL, Constants.CHANGED);
        CustomStyle changedCellStyle = new CustomStyle(Constants.DELTA_CHANGED_CELL_FORMATTING, changedCellStyleData);
        conditionalFormatting.getCellRules().getStyles().put(Constants.DELTA_CHANGED_CELL_FORMATTING,
                changedCellStyle);

        ValueData unchangedCellStyleData = new ValueData();
        unchangedCellStyleData.setValue(Constants.BACKGROUND_COLOR, Constants.UNCHANGED_DELTA_COLOR_CODE);
        unchangedCellStyleData.setValue(Constants.BACKGROUND_COLOR_STYLE, Constants.DELTA_BG_STYLE);
        unchangedCellStyleData.setValue(Constants.DISPLAY_STYLE, Constants.DELTA_DISP_STYLE);
        unchangedCellStyleData.setValue(Constants.LABEL, Constants.UNCHANGED);
        CustomStyle unchangedCellStyle = new CustomStyle(Constants.DELTA_UNCHANGED_CELL_FORMATTING,
                unchangedCellStyleData);
        conditionalFormatting.getCellRules().getStyles().put(Constants.DELTA_UNCHANGED_CELL_FORMATTING,
                unchangedCellStyle);

        ValueData addedCellStyleData = new ValueData();
        addedCellStyleData.setValue(Constants.BACKGROUND_COLOR, Constants.ADDED_DELTA_COLOR_CODE);
        addedCellStyleData.setValue(Constants.BACKGROUND_COLOR_STYLE, Constants.DELTA_BG_STYLE);
        addedCellStyleData.setValue(Constants.DISPLAY_STYLE, Constants.DELTA_DISP_STYLE);
        addedCellStyleData.setValue(Constants.LABEL, Constants.ADDED);
        CustomStyle addedCellStyle = new CustomStyle(Constants.DELTA_ADDED_CELL_FORMATTING, addedCellStyleData);
        conditionalFormatting.getCellRules().getStyles().put(Constants.DELTA_ADDED_CELL_FORMATTING, addedCellStyle);

        ValueData removedCellStyleData = new ValueData();
        removedCellStyleData.setValue(Constants.BACKGROUND_COLOR, Constants.REMOVED_DELTA_COLOR_CODE);
        removedCellStyleData.setValue(Constants.BACKGROUND_COLOR_STYLE, Constants.DELTA_BG_STYLE);
        removedCellStyleData.setValue(Constants.DISPLAY_STYLE, Constants.DELTA_DISP_STYLE);
        removedCellStyleData.setValue(Constants.LABEL, Constants.REMOVED);
        CustomStyle removedCellStyle = new CustomStyle(Constants.DELTA_REMOVED_CELL_FORMATTING, removedCellStyleData);
        conditionalFormatting.getCellRules().getStyles().put(Constants.DELTA_REMOVED_CELL_FORMATTING,
                removedCellStyle);

        // All four cell formattings share this one field list, so each of them targets only the
        // db_delta_compare cell.
        List<String> fieldIds = new ArrayList<>();
        fieldIds.add("db_delta_compare");

        CellFormatting changedCellFormatting = new CellFormatting();
        changedCellFormatting.setFieldIds(fieldIds);
        changedCellFormatting.setStyle(Constants.DELTA_CHANGED_CELL_FORMATTING);
        CellFormatting unchangedCellFormatting = new CellFormatting();
        unchangedCellFormatting.setFieldIds(fieldIds);
        unchangedCellFormatting.setStyle(Constants.DELTA_UNCHANGED_CELL_FORMATTING);
        CellFormatting addedCellFormatting = new CellFormatting();
        addedCellFormatting.setFieldIds(fieldIds);
        addedCellFormatting.setStyle(Constants.DELTA_ADDED_CELL_FORMATTING);
        CellFormatting removedCellFormatting = new CellFormatting();
        removedCellFormatting.setFieldIds(fieldIds);
        removedCellFormatting.setStyle(Constants.DELTA_REMOVED_CELL_FORMATTING);

        // One cell rule per state, UNCHANGED included, so every compared row shows a state label.
        conditionalFormatting.getCellRules().getRules()
                .add(new SearchConditionalFormattingRule(deltaChangedCondition, changedCellFormatting));
        conditionalFormatting.getCellRules().getRules()
                .add(new SearchConditionalFormattingRule(deltaUnchangedCondition, unchangedCellFormatting));
        conditionalFormatting.getCellRules().getRules()
                .add(new SearchConditionalFormattingRule(deltaAddedCondition, addedCellFormatting));
        conditionalFormatting.getCellRules().getRules()
                .add(new SearchConditionalFormattingRule(deltaRemovedCondition, removedCellFormatting));
    }

    /**
     * This method would return the json object of the request body.
     *
     * @param request
     *            - The request object to get the body from.
     * @return The json body from the request, or <code>null</code> if it cannot
     *         be read or is incorrectly formatted.
     */
    private static JSONObject getRequestBodyAsJson(HttpServletRequest request) {
        // Lines are joined with no separator, which suits JSON because whitespace between tokens
        // does not matter. Any read or parse error gives null, and try-with-resources closes the
        // reader.
        try (BufferedReader reader = request.getReader()) {
            String body = reader.lines().collect(Collectors.joining());
            return new JSONObject(body);
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    /**
     * Prepare single sheet view for all the content types.
     *
     * @throws WebCenterRemoteException
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public void showSingleSheet() throws WebCenterRemoteException, IOException {

        // Builds the sheet of every content that the document version references, split by type
        // into the reply parts text, table, image, symbol and barcode, plus document info, master
        // language columns and attribute labels.
        userIdentity = LoginMgr.getLoginMgr(request.getSession()).getLoginID();
        docVersionId = request.getParameter("docVerId");
        // Decoded before the docVerId check; the filter is only used later, when discussions are
        // loaded.
        threadFilterString = new String(Base64.decodeBase64(request.getParameter("threadFilter").getBytes()));

        if (!StringUtils.checkForValue(docVersionId)) {
            writeErrorResponse(Constants.ERR_NO_PARAM_DOC_VER_ID);
            return;
        }

        // A missing or non-JSON body leaves both language lists null, so the document's languages
        // are used. A JSON body lacking "master" or "translation" makes getJSONArray throw
        // JSONException.
        body = getRequestBodyAsJson(request);
        if (body != null) {
            requestMasterlangCodes = body.getJSONArray("master");
            requestTranslationlangCodes = body.getJSONArray("translation");
        }

        // Doc refs come grouped by reference attribute name; the flag argument is passed on
        // unchanged.
        Map<String, List<DocumentReferenceAttributeView>> docRefs = contentMgrTM
                .getContentDocRefByRefAttr(userIdentity, docVersionId, true);

        if (!loadRefPropColumnIds()) {
            return;
        }

        Vector<String> textUids = new Vector<>();
        Map<String, List<String>> textUidsMap = new HashMap<>();
        Vector<String> tableUids = new Vector<>();
        Map<String, List<String>> tableUidsMap = new HashMap<>();
        Vector<String> imageUids = new Vector<>();
        Map<String, List<String>> imageUidsMap = new HashMap<>();
        Vector<String> symbolUids = new Vector<>();
        Map<String, List<String>> symbolUidsMap = new HashMap<>();
        Vector<String> barcodeUids = new Vector<>();
        Map<String, List<String>> barcodeUidsMap = new HashMap<>();

        // Labels for all reference attribute names are resolved in one call. The reply's UID maps
        // are keyed by these labels.
        Pair<Map<String, String>, Map<String, String>> docRefAttrPair = getTranslatedLabels(
                new ArrayList<>(docRefs.keySet()));
        Map<String, String> docRefAttrLabels = docRefAttrPair.getLeft();
        Map<String, String> attrIDsAndLabels = docRefAttrPair.getRight();

        // Every label first gets an empty list for each content type, so a label appears in each
        // type's map even when that type has no item under it.
        for (String docRefName : docRefs.keySet()) {
            textUidsMap.put(docRefAttrLabels.get(docRefName), new ArrayList<String>());
            tableUidsMap.put(docRefAttrLabels.get(docRefName), new ArrayList<String>());
            imageUidsMap.put(docRefAttrLabels.get(docRefName), new ArrayList<String>());
            symbolUidsMap.put(docRefAttrLabels.get(docRefName), new ArrayList<String>());
            barcodeUidsMap.put(docRefAttrLabels.get(docRefName), new ArrayList<String>());
            for (DocumentReferenceAttributeView docRef : docRefs.get(docRefName)) {
                // Reverse label lookup, as in the compare text builder; no match gives "".
                String attributeId = attrIDsAndLabels.entrySet().stream()
                        .filter(entry -> entry.getValue().equals(docRefAttrLabels.get(docRefName))).findFirst()
                        .map(Map.Entry::getKey).orElse("");
                // These UIDs carry the viewed version as context and the DOCVERSIONS type, unlike
                // the UIDs built in compare mode.
                String uid = ItemUidUtils.createDocVersionUIDfromContext(docRef.getDocVersionID(), this.docVersionId,
                        RFDataObjectTypeEnum.DOCVERSIONS, docRef.getObjectID(), attributeId);
                // Two backend calls per referenced item decide its content type. A null type skips
                // the item, and so does any type name outside the five cases below.
                DocVersion docVersion = this.documentMgrTM.findDocVersionById(userIdentity, docRef.getDocVersionID());
                String type = this.contentMgrTM.getContentType(this.userIdentity, docVersion);
                if (null == type) {
                    continue;
                }
                // Each UID is kept twice: in the flat list that the search loads, and in the
                // per-label list sent as docRefMapData so the front end can group rows.
                switch (type) {
                    case "text": {
                        textUids.add(uid);
                        textUidsMap.get(docRefAttrLabels.get(docRefName)).add(uid);
                        break;
                    }
                    case "table": {
                        tableUids.add(uid);
                        tableUidsMap.get(docRefAttrLabels.get(docRefName)).add(uid);
                        break;
                    }
                    case "images": {
                        imageUids.add(uid);
                        imageUidsMap.get(docRefAttrLabels.get(docRefName)).add(uid);
                        break;
                    }
                    case "symbols": {
                        symbolUids.add(uid);
                        symbolUidsMap.get(docRefAttrLabels.get(docRefName)).add(uid);
                        break;
                    }
                    case "barcode": {
                        barcodeUids.add(uid);
                        barcodeUidsMap.get(docRefAttrLabels.get(docRefName)).add(uid);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        TextContentLanguageSet textContentLanguageSet = this.contentLanguagesTM.getDocumentLanguages(userIdentity,
                docVersionId);

        List<String> textColumnIDs = new ArrayList<>();

        List<String> masterLangs = new ArrayList<>();

        // Codes from the body must be JSON strings and are cast directly. Unlike in
        // getTextContent, empty codes are not skipped, so "" gives the column "textcontent__Any".
        if (requestMasterlangCodes != null) {
            for (Object languageCode : requestMasterlangCodes) {
                languageCode = ((String) languageCode).replace("-", "").toLowerCase();
                String langColumn = Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID;
                textColumnIDs.add(Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID);
                masterLangs.add(langColumn);
            }
        } else {
            // Without codes in the body, the languages of this document version are used rather
            // than the full language set.
            for (TextContentLanguage masterLang : textContentLanguageSet.getMasterLanguages()) {
                String languageCode = masterLang.getLanguageCode().replace("-", "").toLowerCase();
                String langColumn = Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID;
                textColumnIDs.add(Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID);
                masterLangs.add(langColumn);
            }
        }

        if (requestTranslationlangCodes != null) {
            for (Object languageCode : requestTranslationlangCodes) {
                languageCode = ((String) languageCode).replace("-", "").toLowerCase();
                textColumnIDs.add(Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID);
            }
        } else {
            for (TextContentLanguage transLang : textContentLanguageSet.getTranslationLanguages()) {
                String languageCode = transLang.getLanguageCode().replace("-", "").toLowerCase();
                textColumnIDs.add(Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID);
            }
        }

        // Each type is loaded through its own search. Only tables enable row expansion, and only
        // text gets language columns.
        SearchModelFrontEndData textDataNeeded = loadData(textUids, textColumnIDs, null, this.refPropColumnIds, false);
        SearchModelFrontEndData tableDataNeeded = loadData(tableUids, null,
                ReferencedTableContentDocument.getRequiredAttrIDs(), this.refPropColumnIds, true);
        SearchModelFrontEndData imageDataNeeded = loadData(imageUids, null,
                ReferencedImageContentDocument.getRequiredAttrIDs(), this.refPropColumnIds, false);
        SearchModelFrontEndData symbolDataNeeded = loadData(symbolUids, null,
                ReferencedSymbolContentDocument.getRequiredAttrIDs(), this.refPropColumnIds, false);
        SearchModelFrontEndData barcodeDataNeeded = loadData(barcodeUids, null,
                ReferencedBarcodeContentDocument.getRequiredAttrIDs(), this.refPropColumnIds, false);

        // A null docId makes getDiscussionThreads look up the document from docVersionId.
        if (!loadDiscussionThreads(null)) {
            return;
        }

        // Text gets counts on each language cell and on the document name cell; the other types
        // get only the document name count, with their type name as the fallback element type.
        addDiscussionCount(textDataNeeded.getSearchResultsData(), textColumnIDs, "Text");
        addDiscussionCount(tableDataNeeded.getSearchResultsData(), null, "Table");
        addDiscussionCount(imageDataNeeded.getSearchResultsData(), null, "Image");
        addDiscussionCount(symbolDataNeeded.getSearchResultsData(), null, "Symbol");
        addDiscussionCount(barcodeDataNeeded.getSearchResultsData(), null, "Barcode");

        // Build JSON response.
        writeResponse(textDataNeeded, textUidsMap, tableDataNeeded, tableUidsMap, imageDataNeeded, imageUidsMap,
                symbolDataNeeded, symbolUidsMap, barcodeDataNeeded, barcodeUidsMap, masterLangs, attrIDsAndLabels);

    }

    /**
     * Add a display column whose cells show the discussion icon and allow
     * editing of text content.
     *
     * @param setup
     *            The search setup information to add the column to.
     * @param columnID
     *            The column to add.
     */
    private void addDisplayColumnWithDiscussions(SearchSetupInformation setup, String columnID) {

        // Adds the column together with an instance config that sets showDiscussion and
        // editTextContent to "1". It is used for db_pcm_doc_name and for each language column.
        setup.addDisplayColumn(columnID);

        BasicSearchInstanceConfig config = new BasicSearchInstanceConfig(columnID);
        config.getValue().setValue("showDiscussion", "1");
        config.getValue().setValue("editTextContent", "1");
        setup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(config);
    }

    /**
     * Add discussion count to each row of result.
     *
     * @param resultData
     *            Search result row data.
     * @param textColumnIDs
     *            Column ids corresponding to text contents.
     * @param docType
     *            Document type.
     */
    private void addDiscussionCount(SearchResultsData resultData, List<String> textColumnIDs, String docType) {
        // Writes discussionCount and allDiscussionResolved into cells of every row. Threads are
        // matched by element type, document name, document ID and language descriptor.
        int discussionCount = 0;
        Map<String, RFDataRow> resultRows = resultData.getRowDisplayInformationList();
        for (RFDataRow row : resultRows.values()) {
            // Name and document ID come from the first value of docversioninfo; with no values,
            // both stay empty strings.
            RFDataCell docversionDataCell = row.getDataCell("docversioninfo");
            String docName = "";
            String docId = "";
            if (!docversionDataCell.getValues().isEmpty()) {
                RFDataValue docversionCell = docversionDataCell.getValues().get(0);
                docName = docversionCell.getString("name");
                docId = docversionCell.getString("document_id");
            }

            RFDataCell documentDataCell = row.getDataCell("db_pcm_doc_name");
            String elementType = "";
            if (null != documentDataCell.getValues() && !documentDataCell.getValues().isEmpty()) {
                // The element type falls back to docType when the first doc name value has none,
                // and the instance sequence is appended. For example, type "TITLE" with
                // instanceSeq "2" gives "TITLE(2)". With no doc name values it stays "".
                if (null != documentDataCell.getValues().get(0).getString(Constants.RES_ELEM_TYPE)) {
                    elementType = documentDataCell.getValues().get(0).getString(Constants.RES_ELEM_TYPE);
                } else {
                    elementType = docType;
                }
                if (null != (documentDataCell.getValues().get(0))
                        .getString(Constants.RES_INSTANCE_SEQ)) {
                    elementType = elementType + "("
                            + documentDataCell.getValues().get(0).getString(Constants.RES_INSTANCE_SEQ)
                            + ")";
                }
            }
            // Only language columns that hold a value get counts; with null textColumnIDs this
            // step is skipped.
            if (null != textColumnIDs) {
                for (String id : textColumnIDs) {
                    RFDataCell dataCell = row.getDataCell(id);
                    if (!dataCell.getValues().isEmpty()) {
                        RFDataValue cellValue = dataCell.getValues().get(0);

                        // Recovers the language code from the field ID, for example
                        // "textcontent_dede_Any" gives "dede", then gets its descriptor, which is
                        // the language key the adapter matches threads by.
                        String languageCode = id.replace(Constants.RES_LANG_FIELDID_PREFIX, "")
                                .replace(Constants.RES_ANY_FIELDID, "");
                        String language = getLangDesc(languageCode);
                        discussionCount = dataAdapter.getDiscussionCount(discussionThreadSubjects.keySet(),
                                elementType, docName, docId, language);
                        cellValue.setValue(Constants.RES_DISC_COUNT, Integer.valueOf(discussionCount));

                        cellValue.setValue(Constants.RES_ALL_DISC_RESOLVED,
                                Boolean.valueOf(dataAdapter.isAllDiscussionsResolved(discussionThreadSubjects,
                                        elementType, docName, docId, language)));
                    }
                }
            }
            // An empty language asks for the count over the document and element type without a
            // language filter; the result is stored on the doc name cell.
            discussionCount = dataAdapter.getDiscussionCount(discussionThreadSubjects.keySet(), elementType, docName,
                    docId, "");
            RFDataCell dataCell = row.getDataCell("db_pcm_doc_name");
            if (!dataCell.getValues().isEmpty()) {
                RFDataValue cellValue = dataCell.getValues().get(0);
                cellValue.setValue(Constants.RES_DISC_COUNT, Integer.valueOf(discussionCount));

                cellValue.setValue(Constants.RES_ALL_DISC_RESOLVED,
                        Boolean.valueOf(dataAdapter.isAllDiscussionsResolved(discussionThreadSubjects, elementType,
                                docName, docId, "")));
            }
        }
    }

    /**
     * Get data ready to be sent as the response.
     *
     * @param uids
     *            All docversion UIDs that would be displayed.
     * @param textColumnIDs
     *            The text content language columns to display.
     * @param attributeColumnIDs
     *            The attribute columns to display.
     * @param refPropColumns
     *            The reference property columns to display.
     * @param enableExpand
     *            <code>true</code> if row expand is to be enabled.
     * @return The required data for the frontend.
     * @throws WebCenterRemoteException
     *             In case of backend error.
     * @throws IOException
     *             In case of input error.
     */
    @SuppressWarnings("unchecked")
    private SearchModelFrontEndData loadData(Vector<String> uids, List<String> textColumnIDs,
            List<String> attributeColumnIDs, List<String> refPropColumns, boolean enableExpand)
            throws WebCenterRemoteException, IOException {
        // Builds a text_doc_type_search setup whose columns come in a fixed order (document name,
        // reference properties, language columns, attribute columns) and loads the rows for the
        // given UIDs.
        SearchSetupInformation setup = new SearchSetupInformation("text_doc_type_search");

        addDisplayColumnWithDiscussions(setup, "db_pcm_doc_name");

        if (null != refPropColumns) {
            for (String attr : refPropColumns) {
                setup.addDisplayColumn(attr);
            }
        }

        if (null != textColumnIDs) {
            for (String attr : textColumnIDs) {
                addDisplayColumnWithDiscussions(setup, attr);
            }
        }

        if (null != attributeColumnIDs) {
            for (String attr : attributeColumnIDs) {
                setup.addDisplayColumn(attr);
            }
        }

        // Sequence numbers are set after all columns are added, so they follow insertion order.
        setup.getDisplayColumns().fixSequenceNumbers();

        SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(this.response,
                this.request.getSession());
        SearchInformationProvider info = factory.getSearchInformationProvider(setup.getSearchType());

        info.disableAllDefaultActions(setup);

        Map<String, ElementType> elementTypes = contentListTM.getElementTypes();

        SearchConditionalFormattingConfiguration conditionalFormatting = setup.getConditionalFormattingConfiguration();

        // Compare and element color rules are installed here too. The compare rules match
        // db_delta_compare values, and this method adds no such cell to the rows it loads.
        setCompareConditionalFormatting(conditionalFormatting);
        setElementTypeConditionalFormatting(conditionalFormatting, elementTypes);

        // The style and thumbnail toggles are hidden on every sheet; drill-down is the only layout
        // option that depends on the caller.
        setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_RESULTSSTYLETOGGLE, false);
        setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_THUMBNAILTOGGLE, false);
        if (enableExpand) {
            setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.OPTION_DRILLDOWN_PCM_NFT, true);
        }

        SectionContext context = new SectionContext();
        context.setSearchType(info.getTypeID());
        setContext(context);

        VisibleColumns columns = VisibleColumns.withoutAvailableColumnsSupport(setup);
        return loadActualDataNeeded(factory, setup, columns, uids, info, context);
    }

    /**
     * Set required context.
     *
     * @param context
     *            The context to set attributes for.
     */
    private void setContext(SectionContext context) {
        // Fixed settings for an embedded list display: not the main search, list style, start
        // index 1, a partial execution context, and no return page pagination. Page size 0 is
        // passed on unchanged.
        context.setAllowLinksInNewTab(true);
        context.setAllowRedirectActions(true);
        context.setContextType(SectionContext.ContextType.DISPLAY);
        context.setExecutionContext(SearchExecutionContext.createPartialSearchExecutionContext());
        context.setHpSectionID("");
        context.setSahiIdentifier(Constants.CONTEXT_SAHI_IDENTIFIER);
        context.setIsMainSearch(false);
        context.setPageSize(0);
        context.setResultsStyle(SearchDisplayStyleEnum.LIST);
        context.setResultsStyleSubType("");
        context.setReturnPage("mytodolist.jsp");
        context.setShowThumbnails(true);
        context.setStartIndex(1);
        context.setSupportsReturnPagePagination(false);
        context.setSupportsThumbnailSettingOverride(true);
    }

    /**
     * Load actual data needed to be displayed from storage and provide it back
     * to JSP.
     *
     * @param factory
     *            The search information factory.
     * @param setup
     *            The search setup information.
     * @param columns
     *            The visible columns.
     * @param uids
     *            The UIDs to actually load.
     * @param info
     *            The search information provider.
     * @param context
     *            The section context.
     * @return The actual data needed to render/display the view.
     * @throws WebCenterRemoteException
     *             In case of backend errors.
     * @throws IOException
     *             In case of IO errors.
     */
    private SearchModelFrontEndData loadActualDataNeeded(SearchInformationProviderFactory factory,
            SearchSetupInformation setup, VisibleColumns columns, Vector<String> uids, SearchInformationProvider info,
            SectionContext context) throws WebCenterRemoteException, IOException {
        // Runs the search for exactly the given UIDs and wraps the results with setup, provider
        // and context. processSetupInformation runs before the results are attached, and
        // loadAdditionalInfo after.
        SearchConfiguration config = SearchConfiguration.make(factory, setup);
        SearchResultsData results = SearchUtils.doLoadResults(this.request.getSession(), this.response,
                this.request.getServletContext(), config, columns, uids, false, true, SearchTimingInfo.NO_TIMINGS);
        SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, info, setup, context);
        dataNeeded.processSetupInformation();
        dataNeeded.setSearchResultsData(results);
        dataNeeded.loadAdditionalInfo(this.request.getSession(), this.response, this.request,
                this.request.getServletContext());

        return dataNeeded;
    }

    /**
     * Build up the search set up information to be provided to the JSP and
     * frontend.
     *
     * @param searchType
     *            The type of search.
     * @param textContentLanguageSet
     *            The set of languages.
     * @param elementTypes
     *            The element types to generate information for.
     * @param attrColumnIds
     *            The attributes to display.
     * @param refPropColumnIds
     *            The reference properties to display.
     * @param masterLangs
     *            Collects the master language columns, if not null.
     *
     * @return The search setup information required on the frontend.
     */
    private SearchSetupInformation getSearchSetup(String searchType,
            TextContentLanguageSet textContentLanguageSet, Map<String, ElementType> elementTypes, List<String> attrColumnIds,
            List<String> refPropColumnIds, List<String> masterLangs) {
        // Setup used by the compare builders. The columns are the document name and
        // db_delta_compare first, then reference properties, then language columns when a language
        // set is given, then attribute columns. Compare formatting is always added; element type
        // formatting only when types are given.
        SearchSetupInformation setup = new SearchSetupInformation(searchType);
        setup.addDisplayColumn("db_pcm_doc_name");
        setup.addDisplayColumn("db_delta_compare");

        if (null != refPropColumnIds) {
            for (String refPropColumnId : refPropColumnIds) {
                setup.addDisplayColumn(refPropColumnId);
            }
        }

        // Language columns use the same ID form as elsewhere, with masters ahead of translations.
        if (textContentLanguageSet != null) {
            for (TextContentLanguage masterLang : textContentLanguageSet.getMasterLanguages()) {
                String languageCode = masterLang.getLanguageCode().replace("-", "").toLowerCase();
                String langColumn = Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID;
                setup.addDisplayColumn(langColumn);
                if (masterLangs != null) {
                    masterLangs.add(langColumn);
                }
            }

            for (TextContentLanguage transLang : textContentLanguageSet.getTranslationLanguages()) {
                String languageCode = transLang.getLanguageCode().replace("-", "").toLowerCase();
                setup.addDisplayColumn(Constants.RES_LANG_FIELDID_PREFIX + languageCode + Constants.RES_ANY_FIELDID);
            }
        }

        if (null != attrColumnIds) {
            for (String attrColumnId : attrColumnIds) {
                setup.addDisplayColumn(attrColumnId);
            }
        }

        SearchConditionalFormattingConfiguration conditionalFormatting = setup.getConditionalFormattingConfiguration();

        setCompareConditionalFormatting(conditionalFormatting);

        if (null != elementTypes) {
            setElementTypeConditionalFormatting(conditionalFormatting, elementTypes);
        }

        setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_RESULTSSTYLETOGGLE, false);
        setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_THUMBNAILTOGGLE, false);

        return setup;
    }

    /**
     * Generate conditional formatting to change color of element types.
     *
     * @param conditionalFormatting
     *            The configuration to modify.
     * @param elementTypes
     *            The element types to create the styles for.
     */
    private void setElementTypeConditionalFormatting(SearchConditionalFormattingConfiguration conditionalFormatting,
            Map<String, ElementType> elementTypes) {
        // Only distinct colors count. Element types sharing a color get one style and one rule;
        // for example, three types colored A, A and B give two rules.
        Set<String> colors = new HashSet<>();

        for (ElementType elementType : elementTypes.values()) {
            colors.add(elementType.getColor());
        }

        for (String color : colors) {
            TextCondition elemColorCondition = new TextCondition("ElementTypeColor");
            elemColorCondition.setValue(color);
            elemColorCondition.setOperator(TextCondition.TEXT_OPERATOR.IS_EQUAL_TO);
            elemColorCondition.setStatic(true);

            CellFormatting elemColorCellFormatting = new CellFormatting();
            List<String> fieldIds = new ArrayList<>();
            fieldIds.add("db_pcm_doc_name");
            elemColorCellFormatting.setFieldIds(fieldIds);
            // The style name is the prefix plus the color value, for example "#123456" gives
            // "ELEMENT_TYPE_COLOR_#123456". The same name keys the style map, so the rule and the
            // style match.
            elemColorCellFormatting.setStyle(Constants.ELEMENT_TYPE_COLOR_CELL_STYLE + color);

            ValueData elemColorStyleData = new ValueData();
            elemColorStyleData.setValue(Constants.BORDER_COLOR, color);
            elemColorStyleData.setValue(Constants.BORDER_STYLE, Constants.LEFT_BORDER);

            CustomStyle elemColorCellStyle = new CustomStyle(Constants.ELEMENT_TYPE_COLOR_CELL_STYLE + color,
                    elemColorStyleData);
            conditionalFormatting.getCellRules().getStyles()
                    .put(Constants.ELEMENT_TYPE_COLOR_CELL_STYLE + color, elemColorCellStyle);

            conditionalFormatting.getCellRules().getRules()
                    .add(new SearchConditionalFormattingRule(elemColorCondition, elemColorCellFormatting));
        }
    }

    /**
     * Return the referenced content document with the given doc ref id, or
     * <code>null</code> if none of the given contents has it.
     *
     * @param docRefId
     *            The doc ref id to look for.
     * @param refContents
     *            The referenced contents to search.
     */
    private ReferencedContentDocument getReferencedContentDoc(String docRefId,
            Map<String, DocumentReferenceContents> refContents) {
        // Linear search over the doc refs of every entry; the first match wins, in the maps'
        // iteration order.
        for (DocumentReferenceContents docRefContents : refContents.values()) {
            for (ReferencedContentDocument refContentDoc : docRefContents) {
                if (refContentDoc.getDocRefId().equals(docRefId)) {
                    return refContentDoc;
                }
            }
        }
        return null;
    }

    /**
     * Calculate the reference property filter and return the column ids of the
     * reference properties that have values.
     *
     * @param projectID
     *            The project to calculate the filter for.
     */
    private List<String> getReferencedScopeProperties(String projectID) {
        // Stores the whole filter in the field for the compare builders, but returns columns only
        // for properties with at least one value. For example, entries p1 with ["a"] and p2 with
        // [] give ["db_refprop_p1"].
        this.refPropFilter = refPropFilterTM.calcRefPropFilter(userIdentity, projectID, this.docVersionId);
        List<String> refPropColumnIds = new ArrayList<String>();
        for (Map.Entry<String, Pair<String, List<String>>> refProp : this.refPropFilter.entrySet()) {
            List<String> refPropValues = refProp.getValue().getRight();
            if (refPropValues == null || refPropValues.size() < 1)
                continue;
            String refPropId = refProp.getKey();
            refPropColumnIds.add("db_refprop_" + refPropId);
        }
        return refPropColumnIds;
    }

    /**
     * Return source and target values corresponding to a given property.
     *
     * @param propName
     *            The property to look for.
     */
    private Pair<String, String> getSrcAndTargetValue(List<DeltaAttribute> deltaProps, String propName,
            Delta.DeltaType deltaType) {
        // A property that is not found gives null, and an unchanged property gives (source, null).
        // Otherwise a CHANGED delta gives (source, target), a REMOVED delta gives (target,
        // target), and any other delta type gives (source, null). The first property carrying the
        // name decides.
        Pair<String, String> srcTargetText = null;
        for (DeltaAttribute deltaProp : deltaProps) {
            if (deltaProp.getName().equals(propName)) {
                if (deltaProp.getType() != DeltaAttribute.Type.UNCHANGED) {
                    if (deltaType == Delta.DeltaType.CHANGED) {
                        srcTargetText = new Pair<String, String>(deltaProp.getSourceValue(),
                                deltaProp.getTargetValue());
                    }else if (deltaType == Delta.DeltaType.REMOVED) {
                        srcTargetText = new Pair<String, String>( deltaProp.getTargetValue(),
                                deltaProp.getTargetValue());
                    } else {
                        srcTargetText = new Pair<String, String>(deltaProp.getSourceValue(), null);
                    }
                } else {
                    srcTargetText = new Pair<String, String>(deltaProp.getSourceValue(), null);
                }
                break;
            }
        }
        return srcTargetText;
    }

    /**
     * Set the cell value with source and target values.
     *
     * @param srcTargetValue
     *            The source and target values.
     * @param attrCell
     *            The cell to set the values in.
     */
    private void setCellValue(Pair<String, String> srcTargetValue, RFDataCell attrCell) {
        // The value always comes from the left side. targetValue is added only when the right side
        // is non-null, so for a removed delta both keys hold the target value.
        RFDataValue attrValueData = attrCell.addValue();
        attrValueData.setValue(Constants.RES_VALUE, srcTargetValue.getLeft());
        if (srcTargetValue.getRight() != null) {
            attrValueData.setValue(Constants.RES_TARGET_VALUE, srcTargetValue.getRight());
        }
    }

    /**
     * Return translated labels of the given document attributes corresponding
     * to the current user selected language.
     *
     * @param attrNames
     *            The attribute names to translate.
     */
    private Pair<Map<String, String>, Map<String, String>> getTranslatedLabels(List<String> attrNames) {
        // The label language comes from the session user's language key, and an attribute without
        // a language tag keeps its name as its label. Names that findByNames does not return are
        // missing from both maps, so lookups by them give null.
        String langKey = LoginMgr.getLoginMgr(request.getSession()).getLangKey(request.getSession());
        Map<String, String> docRefAttrLabels = new HashMap<>();
        Map<String, String> docRefAttrIDsAndLabels = new HashMap<>();
        List<Attribute> docRefAttributes = this.attributeTM.findByNames(userIdentity, attrNames);
        for (Attribute attribute : docRefAttributes) {
            String languageTag = attribute.getLanguageTag();
            String attrName = attribute.getName();
            String localizedAttrName = attrName;
            String id = attribute.getObjectID();
            if (StringUtils.checkForValue(languageTag)) {
                LabelEntry[] labelEntries = LabelEntryEncodingUtil.convertStringToLabelEntries(languageTag);
                localizedAttrName = LanguageMgr.resolveCustomizableLabel(langKey, labelEntries);
            }
            docRefAttrLabels.put(attrName, localizedAttrName);
            docRefAttrIDsAndLabels.put(id, localizedAttrName);
        }
        return new Pair<Map<String, String>, Map<String, String>>(docRefAttrLabels, docRefAttrIDsAndLabels);
    }

    /**
     * Looks up the document version and, when reference scope is shown, fills refPropColumnIds
     * from its project; refPropColumnIds stays null otherwise, and loadData then adds no reference
     * property columns.
     *
     * @return false, with an error written, when reference scope is shown and the document
     *         version is not found.
     */
    private boolean loadRefPropColumnIds() throws IOException {
        // The version and project lookup runs even when reference scope is off. A version with no
        // project or template therefore throws WebCenterRemoteException here in every flow; a
        // missing or deleted version only matters when scope is on.
        Pair<DocVersion, Project> docVerProj = getDocVersionAndProject(userIdentity, docVersionId);
        if (showReferenceScope) {
            if (docVerProj == null) {
                writeErrorResponse(Constants.ERR_DOC_VER_NOT_FOUND);
                return false;
            }
            // The first project of the version's document decides the filter.
            this.refPropColumnIds = getReferencedScopeProperties(docVerProj.getRight().getObjectID());
        }
        return true;
    }

    /**
     * Fills discussionThreadSubjects with the document's discussion threads.
     *
     * @return false, with an error written, when they could not be loaded.
     */
    private boolean loadDiscussionThreads(String docId) throws IOException {
        // Callers must set threadFilterString first, and also docVersionId when docId is null.
        discussionThreadSubjects = getDiscussionThreads(docId);
        if (discussionThreadSubjects == null) {
            writeErrorResponse(Constants.ERR_DISCUSSIONS_NOT_LOADED);
            return false;
        }
        return true;
    }

    /**
     * Return the document version and its project.
     *
     * @throws WebCenterRemoteException
     */
    private Pair<DocVersion, Project> getDocVersionAndProject(String userIdentity, String docVersionId)
            throws WebCenterRemoteException {
        // Deleted and missing versions both give null, which callers treat as "not found".
        DocVersion docVersion = this.documentMgrTM.findDocVersionById(userIdentity, docVersionId);
        if (null == docVersion) {
            return null;
        }
        if (docVersion.isDeleted()) {
            return null;
        }
        Vector<Project> projects = this.documentMgrTM.getDocumentProjectList(userIdentity, docVersion.getDocumentID());
        Vector<Project> templates = this.documentMgrTM.getDocumentTemplateList(userIdentity,
                docVersion.getDocumentID());
        // Templates are appended after projects, so a project, when there is one, is the element
        // returned.
        projects.addAll(templates);
        if (projects.size() == 0) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    Constants.ERR_TEXTCONTENT_NOTIN_PROJECT);
        }
        return new Pair<DocVersion, Project>(docVersion, projects.elementAt(0));
    }

    /**
     * Build overall response and send it back.
     *
     * @param textDataNeeded
     *            Text content data.
     * @param textUidsMap
     *            Text content map.
     * @param tableDataNeeded
     *            Table content data.
     * @param tableUidsMap
     *            Table content map.
     * @param imageDataNeeded
     *            Image content data.
     * @param imageUidsMap
     *            Image content map.
     * @param symbolDataNeeded
     *            Symbol content data.
     * @param symbolUidsMap
     *            Symbol content map.
     * @param barcodeDataNeeded
     *            Barcode content data.
     * @param barcodeUidsMap
     *            Barcode content map.
     * @param masterLangs
     *            Info about master languages.
     * @param attrIDsAndLabels
     *            Mapping of attribute ids and labels.
     * @throws IOException
     *             In case of IO error.
     */
    private void writeResponse(SearchModelFrontEndData textDataNeeded, Map<String, List<String>> textUidsMap,
            SearchModelFrontEndData tableDataNeeded, Map<String, List<String>> tableUidsMap,
            SearchModelFrontEndData imageDataNeeded, Map<String, List<String>> imageUidsMap,
            SearchModelFrontEndData symbolDataNeeded, Map<String, List<String>> symbolUidsMap,
            SearchModelFrontEndData barcodeDataNeeded, Map<String, List<String>> barcodeUidsMap,
            List<String> masterLangs, Map<String, String> attrIDsAndLabels) throws IOException {

        // Each content type becomes an object with renderFWData and docRefMapData; masterlangs and
        // attridsandlabels are added as given.
        JSONObject json = new JSONObject();
        json.put(Constants.RES_TEXT, getDataInJSON(textDataNeeded, textUidsMap));
        json.put(Constants.RES_TABLE, getDataInJSON(tableDataNeeded, tableUidsMap));
        json.put(Constants.RES_IMAGE, getDataInJSON(imageDataNeeded, imageUidsMap));
        json.put(Constants.RES_SYMBOL, getDataInJSON(symbolDataNeeded, symbolUidsMap));
        json.put(Constants.RES_BARCODE, getDataInJSON(barcodeDataNeeded, barcodeUidsMap));
        json.put(Constants.RES_DOCUMENT_INFO, getDocumentInfoJson());
        json.put(Constants.RES_MASTER_LANGUAGES, masterLangs);
        json.put(Constants.RES_ATTR_N_IDS, attrIDsAndLabels);

        JSPUtils.setNoCacheHeaders(response);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        // The writer is closed after writing, so nothing more can be written to the response.
        PrintWriter out = response.getWriter();
        out.write(json.toString());
        out.close();
    }

    /**
     * Convert data to JSON format.
     *
     * @param data
     *            Data to convert.
     * @param uidsMap
     *            Mapping of UIDs with tags.
     * @return Data in JSON format.
     */
    private JSONObject getDataInJSON(SearchModelFrontEndData data, Map<String, List<String>> uidsMap) {
        // docRefMapData maps each group key to its UIDs, for example {"Label": ["uid1", "uid2"]}.
        JSONObject json = new JSONObject();
        json.put(Constants.RENDER_FW_DATA, new JSONObject(data.writeMap()));
        json.put(Constants.DOC_REF_MAP_DATA, new JSONObject(uidsMap));
        return json;
    }

    /**
     * Return document information as JSON object.
     *
     * @return Document information as JSON object.
     *
     * @throws IOException
     */
    private JSONObject getDocumentInfoJson() throws IOException {
        // Looks up the source document from docVersionId, and the target document only in compare
        // mode.
        String userIdentity = LoginMgr.getLoginMgr(request.getSession()).getLoginID();

        DocVersion docVersion = this.documentMgrTM.findDocVersionById(userIdentity, docVersionId);

        Document srcDocument = null;
        if (null!= docVersion) {
            srcDocument = this.documentMgrTM.findById(userIdentity, docVersion.getDocumentID());
        }

        Document targetDocument = null;
        DocVersion targetDocVersion = null;
        // Outside compare mode the target stays null, so getDocumentInfoJSON returns an empty
        // object for it.
        if (this.isCompare) {
            targetDocVersion = this.documentMgrTM.findDocVersionById(userIdentity, docVersionIdToCompare);
            targetDocument = this.documentMgrTM.findById(userIdentity, targetDocVersion.getDocumentID());
        }

        // The first project of the source document supplies the project name; the target side gets
        // no project name.
        List<Project> projects = this.documentMgrTM.getDocumentProjectList(userIdentity, srcDocument.getObjectID(),
                true);
        JSONObject documentJson = new JSONObject();

        documentJson.put(Constants.SRC_DOC_INFO, getDocumentInfoJSON(srcDocument, docVersion, projects.get(0).getName()));
        documentJson.put(Constants.TARGET_DOC_INFO, getDocumentInfoJSON(targetDocument, targetDocVersion, null));

        return documentJson;
    }

    /**
     * Convert document information to JSON format.
     *
     * @param document
     *            Document to display.
     * @param docVersion
     *            Version of document to display.
     * @return Document information as JSON.
     */
    private JSONObject getDocumentInfoJSON(Document document, DocVersion docVersion, String projectName) {
        JSONObject documentJSON = new JSONObject();
        // A null document gives an empty object without reading docVersion.
        if (null == document) {
            return documentJSON;
        }
        // The version text is the version counter, plus the revision letter in parentheses when
        // there is one. For example, counter 3 with letter "B" gives "3 (B)".
        String revisionLetter = DocVersion.getRevisionLetter(docVersion.getRevision());
        String versionNumber = docVersion.getVersionCounter()
                + (StringUtils.checkForValue(revisionLetter) ? " (" + revisionLetter + ")" : "");
        documentJSON.put(Constants.RES_NAME, document.getName());
        documentJSON.put(Constants.RES_VERSION, versionNumber);
        if (StringUtils.checkForValue(projectName)) {
            documentJSON.put(Constants.RES_PROJECT_NAME, projectName);
        }
        documentJSON.put(Constants.RES_ID, docVersion.getObjectID());
        documentJSON.put(Constants.RES_DOC_ID, docVersion.getDocumentID());
        // The count is the number of distinct thread subjects on the whole document, and the
        // resolved flag is asked with no element type, document or language filter.
        documentJSON.put(Constants.RES_DISC_COUNT, discussionThreadSubjects.size());
        documentJSON.put(Constants.RES_ALL_DISC_RESOLVED,
                dataAdapter.isAllDiscussionsResolved(discussionThreadSubjects, null, null, null, null));
        return documentJSON;
    }

    /**
     * Return language descriptor for given language code.
     *
     * @param langCode
     *            The language code to get information for.
     * @return Corresponding descriptor.
     */
    private String getLangDesc(String langCode) {
        // Loads the full language set on each call and compares codes without hyphens, ignoring
        // case, so "dede" matches "de-DE". Masters are checked before translations, and no match
        // gives "".
        TextContentLanguageSet textContentLanguageSet = this.contentLanguagesTM.getAllLanguages();
        for (TextContentLanguage masterlang : textContentLanguageSet.getMasterLanguages()) {
            if (masterlang.getLanguageCode().replace("-", "").equalsIgnoreCase(langCode)) {
                return masterlang.getDescriptor();
            }
        }
        for (TextContentLanguage translang : textContentLanguageSet.getTranslationLanguages()) {
            if (translang.getLanguageCode().replace("-", "").equalsIgnoreCase(langCode)) {
                return translang.getDescriptor();
            }
        }
        return "";
    }

    /**
     * Return all discussion threads on the document.
     *
     * @param docId
     *            ID of document to get discussions for.
     * @return Discussion subjects mapped to their resolved state.
     */
    private Map<String, Boolean> getDiscussionThreads(String docId) {

        // Without a docId, the document is looked up from the current docVersionId.
        if (docId == null) {
            String userIdentity = LoginMgr.getLoginMgr(this.request.getSession()).getLoginID();
            DocVersion docVersion = this.documentMgrTM.findDocVersionById(userIdentity, docVersionId);
            docId = docVersion.getDocumentID();
        }
        Map<String, Boolean> discussionThreadSubjects = new HashMap<>();
        String context = "DOCUMENT";
        Timestamp from = null;
        String fromId = null;
        // from and fromId are null, and the batch size 1 and page -1 are passed to the adapter
        // unchanged.
        int batchSize = 1;
        int page = -1;
        DiscussionThreadFilter threadFilter = null;
        GsonBuilder gsonBuilder = getGsonBuilder();
        Gson gson = gsonBuilder.create();
        // The filter JSON is parsed with the builder's type adapters.
        threadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
        try {
            Pair<List<DiscussionThreadView>, Boolean> discussionThreadList = this.dataAdapter.getDiscussionThreadBatch(
                    request.getSession(), context, docId, threadFilter, from, fromId, batchSize, page);
            if (discussionThreadList != null && discussionThreadList.getLeft() != null
                    && discussionThreadList.getLeft().size() > 0) {
                // The subject is the key, so threads sharing a subject collapse into one entry and
                // the last resolved flag wins.
                discussionThreadList.getLeft().forEach(threadView -> discussionThreadSubjects
                        .put(threadView.getDiscussionThread().getSubject(),
                                threadView.getDiscussionThread().isResolved()));
            }
            return discussionThreadSubjects;
        } catch (WebCenterRemoteException | IOException e) {
            // A backend or IO failure gives null, which loadDiscussionThreads turns into an error
            // reply; an empty result gives an empty map, not null.
            return null;
        }

    }

    /**
     * Return the Gson builder.
     *
     * @return Gson builder.
     */
    private GsonBuilder getGsonBuilder() {

        // Registers adapters for timestamps, value data, groups, users and discussion types.
        // IDENTITY keeps Java field names as the JSON names, and HTML characters are left
        // unescaped.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampSerializer());
        gsonBuilder.registerTypeAdapter(ValueData.class, new ValueDataSerialiser());
        gsonBuilder.registerTypeAdapter(Group.class, new GroupSerialiser());
        gsonBuilder.registerTypeAdapter(User.class, new UserSerialiser());
        gsonBuilder.registerTypeAdapter(DiscussionThreadContext.class, new DiscussionThreadContextSerialiser());
        gsonBuilder.registerTypeAdapter(DiscussionThreadView.class, new DiscussionThreadViewSerialiser());
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        gsonBuilder.disableHtmlEscaping();

        return gsonBuilder;
    }

    /**
     * Write error message as JSON in response.
     *
     * @param errorMsg
     *            Error message to send back as response.
     * @throws IOException
     *             In case of IO errors.
     */
    private void writeErrorResponse(String errorMsg) throws IOException {
        // The reply is {"error": message}. Callers return right after this, since the writer is
        // closed.
        JSONObject json = new JSONObject();
        json.put(Constants.ERROR, errorMsg);

        JSPUtils.setNoCacheHeaders(response);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.write(json.toString());
        out.close();
    }
}
