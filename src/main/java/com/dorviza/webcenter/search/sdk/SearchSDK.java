/*
 * Serves the public search SDK call: it reads the request parameters, builds a search setup from a
 * named global saved search or from a search type's default, applies the column, sort, filter,
 * paging, unit and language overrides to it, and then writes the results as XML, JSON, an XML dump
 * or an Excel download. The static execute creates one instance per call and runs the
 * processParameter steps in a fixed order. Each step consumes its named values from the shared
 * PublicSearchCallParameters, so any value left unread or passed too often can be reported
 * afterwards. Problems go into one SearchSDKErrors object that is shared with the parameter reader
 * and the filter reader, and execute's catch blocks turn an escaping exception into an error
 * answer in the chosen format. alterSavedSearch reuses the same override steps to change a setup
 * supplied by the caller in place, without writing any output.
 */
package com.dorviza.webcenter.search.sdk;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.UserErrorTags;
import com.dorviza.webcenter.json.JSONResponses;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LogUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.DoDownloadSearchResults;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding.ParsedPublicSearchId;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.SearchConfigurationItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchDisplayColumns;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.sdk.SearchSDKErrors.SearchSDKFatalError;
import com.dorviza.webcenter.search.sdk.SearchSDKErrors.Type;
import com.dorviza.webcenter.search.sdk.SearchSDKErrors.Warning;
import com.dorviza.webcenter.search.sdk.parameters.PublicSearchCallParameterGroup;
import com.dorviza.webcenter.search.sdk.parameters.PublicSearchCallParameterGroup.ParameterConsumeState;
import com.dorviza.webcenter.search.sdk.parameters.PublicSearchCallParameters;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRenderer;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererApprovalStatus;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererCompanyLocation;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererDefault;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererDocument;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererFolder;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererProject;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererProjectStatus;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererReasonsForRejection;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererRichText;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererTaskStatus;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererTextContentDocumentStatus;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererTextContentElementType;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererTextContentStatement;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererThumbnail;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRendererUser;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKRenderUtils;
import com.dorviza.webcenter.search.sdk.streamwriter.BigOutputStreamHelper;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObjArray;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObject;
import com.dorviza.webcenter.search.sdk.streamwriter.FormattedJsonObjectsStream;
import com.dorviza.webcenter.search.sdk.streamwriter.FormattedObjectsStream;
import com.dorviza.webcenter.search.sdk.streamwriter.FormattedXmlObjectsStream;
import com.dorviza.webcenter.search.source.ResultsSource;
import com.dorviza.webcenter.search.source.ResultsSourceByIds;
import com.dorviza.webcenter.search.source.ResultsSourceSearching;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchSDK
{
    private static final Logger _logger = LogMgr.getLogger(SearchSDK.class);
    
    /**
     * Handed to readFromRequest by execute as its list of names to ignore; alterSavedSearch passes
     * an empty array in that position instead.
     */
    private static final String[] IGNORE_STANDARD_SDK_PARAMS = { "username", "password" };
    /**
     * Names the parameter whose entries are grouped per field: the groups are read back from
     * params.complex under "filter", keyed by public field id, and are written out again as
     * filter[id].key in the configuration echo.
     */
    private static final String[] EXPAND_PARAMETERS = { "filter" };
    
    
    /**
     * A fresh instance is built for every call, so the per-call state held in the fields (format,
     * setup, paging bounds, units, errors) is never shared between requests.
     */
    public static void execute(HttpSession session, HttpServletRequest request, HttpServletResponse response, JspWriter out)
    {
        new SearchSDK(session, request, response, out).execute();
    }
    
    /**
     * Mutates the setup it is given, through the same steps that execute uses, and writes nothing
     * to the response. The steps run only when at least one of units, parse, columns, sort,
     * nofiltersfromsavedsearch or a non-empty filter group is present; in that case a missing v is
     * fatal. No base search is read here: info comes from the argument, so initType's permission
     * check applies as well.
     */
    public static void alterSavedSearch(HttpSession session, HttpServletRequest request, HttpServletResponse response, JspWriter out, SearchInformationProvider info, SearchSetupInformation setup)
    throws WebCenterRemoteException
    {
        try
        {
            SearchSDK searchsdk = new SearchSDK(session, request, response, out);
            // Set before any step runs, because processParameterSetupColumns checks
            // format.supportsColumnConfig, and DOSAVEDSEARCH has that flag set.
            searchsdk.format = Format.DOSAVEDSEARCH;
            // initType must run before the filter step, because it creates the filterio that
            // processParametersSetupFilters reads each criterion with.
            searchsdk.initType(info);
            searchsdk.setup = setup;
            
            searchsdk.params.readFromRequest(request, new String[0], EXPAND_PARAMETERS);
            
            //check the sdk parameters that can be used in saved search to alter the data
            boolean hasUnits = searchsdk.params.simple.hasMore("units");
            boolean hasParse = searchsdk.params.simple.hasMore("parse");
            boolean hasColumns = searchsdk.params.simple.hasMore("columns");
            boolean hasSort = searchsdk.params.simple.hasMore("sort");
            boolean hasNoFiltersFromSavedSearch = searchsdk.params.simple.hasMore("nofiltersfromsavedsearch");
            // A filter counts only when at least one field group was parsed under "filter"; a
            // present but empty map does not trigger the override steps.
            boolean hasFilter = searchsdk.params.complex.containsKey("filter") && searchsdk.params.complex.get("filter").size() > 0;
            
            // When none of these parameters is present, the setup is left untouched and no v
            // parameter is required.
            if(hasUnits || hasParse || hasColumns || hasSort || hasNoFiltersFromSavedSearch || hasFilter)
            {
                // Passing true turns a missing v into a fatal error here, while execute only warns
                // about it.
                searchsdk.processParameterSdkVersion(true);
                // Units is processed before the filters, because filterio's callback returns
                // this.units while a filter is being read.
                searchsdk.processParameterUnits();
                // Parse is read before the column, sort and filter steps, because those report
                // through errors.severe, and the strict or warn setting decides how a severe error
                // is treated.
                searchsdk.processParameterParse();
                searchsdk.processParameterSetupColumns();
                searchsdk.processParameterSetupSort();
                searchsdk.processParametersSetupNoFiltersFromSavedSearch(); //must be processed before filters or filters will be cleared
                searchsdk.processParametersSetupFilters();
            }
        }
        catch(WebCenterRemoteException wcre)
        {
            // Rethrown as it is, so that the generic Exception handler below does not wrap it a
            // second time under UNKNOWN_EXCEPTION.
            throw wcre;
        }
        catch(SearchSDKErrors.SearchSDKFatalError e)
        {
            // Uses the error tag that the SDK error type provides for the dosavedsearch flow, and
            // keeps the SDK message as the detail.
            throw new WebCenterRemoteException(e.type.dosavedsearchErrorTag, e.getMessage());
        }
        catch(Exception e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
    
    
    /**
     * Declares which output modes exist. canbePickedFromSDK decides whether the format parameter
     * may name the mode; supportsColumnConfig decides whether the columns parameter is consumed
     * and whether columns appear in config and meta; isAlwaysDownloadAsFile makes
     * processParameterDownloadAsFile skip its parameter.
     */
    private static enum Format
    {
        XML(true, true, false),
        JSON(true, true, false),
        XMLDUMP(true, false, false),
        EXCEL(true, true, true),
        /**
         * Only alterSavedSearch uses this mode; processParameterFormat rejects it because
         * canbePickedFromSDK is false.
         */
        DOSAVEDSEARCH(false, true, false);
        
        
        public final boolean canbePickedFromSDK;
        public final boolean supportsColumnConfig;
        public final boolean isAlwaysDownloadAsFile;
        
        Format(boolean canbePickedFromSDK, boolean supportsColumnConfig, boolean isAlwaysDownloadAsFile)
        {
            this.canbePickedFromSDK = canbePickedFromSDK;
            this.supportsColumnConfig = supportsColumnConfig;
            this.isAlwaysDownloadAsFile = isAlwaysDownloadAsFile;
        }
    }
    
    
    /**
     * Filled once in the static block below. execute looks up a renderer here for every table
     * cell, keyed by the column field's SDK render type, so a field can appear in the table only
     * through one of these entries.
     */
    public static final Map<SearchFieldSDKRenderType, SearchSDKCellRenderer> renderers = new HashMap<SearchFieldSDKRenderType, SearchSDKCellRenderer>();
    static
    {
        renderers.put(SearchFieldSDKRenderType.DEFAULT, new SearchSDKCellRendererDefault());
        renderers.put(SearchFieldSDKRenderType.COMPANYLOCATION, new SearchSDKCellRendererCompanyLocation());
        renderers.put(SearchFieldSDKRenderType.USER, new SearchSDKCellRendererUser());
        renderers.put(SearchFieldSDKRenderType.RICHTEXT, new SearchSDKCellRendererRichText());
        renderers.put(SearchFieldSDKRenderType.DOCUMENTS, new SearchSDKCellRendererDocument());
        renderers.put(SearchFieldSDKRenderType.PROJECTS, new SearchSDKCellRendererProject());
        renderers.put(SearchFieldSDKRenderType.APPROVALSTATUS, new SearchSDKCellRendererApprovalStatus());
        renderers.put(SearchFieldSDKRenderType.PROJECTSTATUS, new SearchSDKCellRendererProjectStatus());
        renderers.put(SearchFieldSDKRenderType.TASKSTATUS, new SearchSDKCellRendererTaskStatus());
        renderers.put(SearchFieldSDKRenderType.TEXTCONTENT_DOCSTATUS, new SearchSDKCellRendererTextContentDocumentStatus());
        renderers.put(SearchFieldSDKRenderType.TEXTCONTENT_ELEMENTTYPE, new SearchSDKCellRendererTextContentElementType());
        renderers.put(SearchFieldSDKRenderType.TEXTCONTENT_STATEMENT, new SearchSDKCellRendererTextContentStatement());
        renderers.put(SearchFieldSDKRenderType.REASONSFORREJECTION, new SearchSDKCellRendererReasonsForRejection());
        renderers.put(SearchFieldSDKRenderType.THUMBNAIL, new SearchSDKCellRendererThumbnail());
        renderers.put(SearchFieldSDKRenderType.FOLDER, new SearchSDKCellRendererFolder());
    }
    
    
    private final HttpSession session;
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final JspWriter jspOut;
    
    
    
    /**
     * Holds the simple and grouped request values; each processParameter step consumes from it,
     * and the consume state left over afterwards drives the unread and repeated-parameter checks.
     */
    private final PublicSearchCallParameters params;
    private SearchInformationProviderFactory factory;
    private SearchInformationProvider info; //determined by parameter "newsearch" or "savedsearch"
    /**
     * The search configuration that the steps edit in place: the type's default search for
     * newsearch, the parsed XML of a saved search for savedsearch, or the caller's setup in
     * alterSavedSearch.
     */
    private SearchSetupInformation setup;
    /**
     * Internal field ids in display order. They drive the table header and cells, the columns echo
     * in config and the field list in meta; the columns parameter replaces the whole list.
     */
    private List<String> sortedVisibleColumns;
    /**
     * Set by processParameterContext and passed only to ResultsSourceSearching; the ids source
     * does not use it.
     */
    private SearchExecutionContext context;
    
    private Format format;
    /**
     * Base name of the download without its suffix; execute adds .xml or .json, and the
     * saved-search path derives it from the search name.
     */
    private String resultsfilename = null;
    /**
     * Stays null for newsearch; for savedsearch it holds the search name and is handed to the
     * Excel download.
     */
    private String exceltemplatename = null;
    /**
     * Cleared as soon as a columns parameter is processed, even when every listed field is
     * rejected, so the Excel export then follows the columns given in the call.
     */
    private boolean useFixedExcelOrder = true;
    
    /**
     * Requested start offset, zero by default; the ids path leaves it at zero.
     */
    private int startindex = 0;
    
    /**
     * Used as an exclusive end in the returned count: the defaults 0 and 200 request at most 200
     * rows. Integer.MAX_VALUE stands for allresults, and the ids path sets it to the number of
     * ids.
     */
    private int endindex = 200;
    /**
     * A non-null list switches the results source from searching to loading these ids; startindex
     * and endindex are then not read from the request.
     */
    private List<String> exportIds = null;
    private boolean downloadasfile = true;
    /**
     * Stays true unless downloadasfile=true or downloadasfile=false is passed; only an explicit
     * choice is echoed back in config.
     */
    private boolean downloadasfileauto = true;
    
    private SearchFieldUnit.UseLocation units;
    /**
     * Set when a visible column has units or when filterio asks for the user's units while reading
     * a filter; it decides whether units is echoed in config.
     */
    private boolean searchUsesUnits = false;
    /**
     * True only when lang was passed and accepted, which is the only case where lang is echoed in
     * config.
     */
    private boolean passedLangKey;
    private String langKey;
    
    /**
     * Created by initType for the chosen search type; it both reads filter groups into criteria
     * and writes criteria back out as groups.
     */
    private SearchSDKFilterParameterIO filterio;
    
    /**
     * One collector shared with params and filterio, so that warnings from every reader end up in
     * the single list written at the top of the output.
     */
    private SearchSDKErrors errors;
    /**
     * Kept as the placeholder when the session has no login manager; used only for the SDK entry
     * log line.
     */
    private String loggingUserName = "<unknown>";
    private static final String LOGGING_CALLNAME = "Search.jsp";
    
    /**
     * errors is created before params because the parameter reader takes it, and the factory is
     * fetched once per call for resolving newsearch names.
     */
    private SearchSDK(HttpSession session, HttpServletRequest request, HttpServletResponse response, JspWriter out)
    {
        this.session = session;
        this.request = request;
        this.response = response;
        this.jspOut = out;
        if(LoginMgr.getLoginMgr(session) != null)
            loggingUserName = LoginMgr.getLoginMgr(session).getUserName();
        
        this.factory = SearchPagesInfoCollection.getInstance(response, session);
        this.errors = new SearchSDKErrors();
        this.params = new PublicSearchCallParameters(errors);
    }
    
    /**
     * Must run after info is known and before filters are read. A search type that does not check
     * permissions itself is allowed only for administrators, and that refusal is thrown as an
     * ILLEGALARGUMENTEXCEPTION_TAG error, which execute maps to an invalid-parameter answer.
     */
    private void initType(SearchInformationProvider info)
    {
        this.info = info;
        
        //if this type of search does not know how to check if a user has permission the current user must be admin
        if(!info.handlesPermissionChecksWhileSearching() && !LoginMgr.getLoginMgr(session).isAdmin())
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Permission Denied. Only Administrators can use this type of search.");
        
        // The anonymous callback reads this.units at call time, so it returns whatever
        // processParameterUnits has set by then, which is why units is processed before the
        // filters in both flows.
        SearchSDKFilterParameterIO.Callbacks filtercallbacks = new SearchSDKFilterParameterIO.Callbacks()
        {
            public SearchFieldUnit.UseLocation getUserUnits()
            {
                // Asking for units marks the search as depending on units, so that the units in
                // effect are echoed in config.
                searchUsesUnits = true;
                return SearchSDK.this.units;
            }
        };
        this.filterio = new SearchSDKFilterParameterIO(session, info, filtercallbacks, errors);
    }
    
    
    /**
     * Runs the steps in order, picks a results source, and either hands off to the Excel download
     * or streams warnings, config, meta, stats and results. Each exception class that reaches the
     * end is turned into an error answer through writeErrorAndLog.
     */
    private void execute()
    {
        String action = request.getParameter("action");
        if("docs".equals(action))
        {
            // The documentation page is served without reading the other parameters and without
            // the SDK entry log line.
            new SearchSDKDocs().execute(request, response);
            return;
        }
        
        try
        {
            LogUtils.LogSDK(loggingUserName, LOGGING_CALLNAME, "Enter Search SDK");
            
            params.readFromRequest(request, IGNORE_STANDARD_SDK_PARAMS, EXPAND_PARAMETERS);
            
            // Order matters here. Version runs before format, so an error in v is written in the
            // non-JSON form because format is still null. Format runs before download and columns,
            // which read its flags; parse runs before the steps that report severe errors; units
            // runs before filters; the base search runs before every step that edits setup; paging
            // runs before download, which uses endindex minus startindex; nofilters runs before
            // filters.
            processParameterSdkVersion(false);
            processParameterFormat();
            processParameterParse();
            processParameterUnits();
            processParameterLang();
            processParameterBaseSearch();
            processParameterAdvancedFlag();
            processParameterIdsOrPaging();
            processParameterDownloadAsFile();
            processParameterSetupColumns();
            processParameterSetupSort();
            processParametersSetupNoFiltersFromSavedSearch(); //must be processed before filters or filters will be cleared
            processParametersSetupFilters();
            // Context is read directly from the request rather than consumed from params.
            processParameterContext();
            
            //postprocess errors...
            for(Pair<String, ParameterConsumeState> pair : params.simple.getParamsConsumeState())
            {
                switch(pair.getRight())
                {
                    case PARAMETERUNREAD:
                        errors.info(Type.IGNORED_PARAMETER_VALUE_ALL, "Search does not understand parameter \"" + pair.getLeft() + "\". If the parameter was meant to affect searching it is probably spelled wrong.");
                        break;
                    case PARAMETERVALUESIGNORED:
                        errors.fatal(Type.IGNORED_PARAMETER_VALUE_SOME, "Parameter " + pair.getLeft() + "=... was passed too many times.");
                        return;
                }
            }
            
            
            ResultsSource source = null;
            
            // With ids the rows come from the listed objects and no context or paging is applied;
            // the last argument asks for XML dump entries when the format is XMLDUMP.
            if(exportIds != null)
            {
                source = new ResultsSourceByIds(request.getServletContext(), session, response, factory, setup, new VisibleColumns(sortedVisibleColumns), 
                        exportIds, format == Format.XMLDUMP);
            }
            else
            {
                source = new ResultsSourceSearching(request.getServletContext(), session, response, factory, setup, 
                        context, new VisibleColumns(sortedVisibleColumns), startindex, endindex, format == Format.XMLDUMP);
            }
            // The Excel format skips everything below, so no warnings, config or meta are written;
            // the template name, the fixed-order flag and the source go to the download handler as
            // they are.
            if(format == Format.EXCEL)
            {
                new DoDownloadSearchResults().executeInRequest(request, response, info, setup, new VisibleColumns(sortedVisibleColumns), source, 
                        true, exceltemplatename, null, useFixedExcelOrder);
                return;
            }
            else
            {
                // The helper is released in the finally below, on both a normal return and an
                // early return.
                BigOutputStreamHelper out = new BigOutputStreamHelper(request, response, jspOut);
                FormattedObjectsStream stream = null;
                
                // XML and XMLDUMP share the XML writer and JSON gets the JSON writer; both use
                // "search" as the root and two spaces of indentation.
                if(format == Format.XMLDUMP || format == Format.XML)
                {
                    stream = new FormattedXmlObjectsStream("  ", out, "search");
                }
                else if(format == Format.JSON)
                {
                    stream = new FormattedJsonObjectsStream("  ", out, "search");
                }
                
                try
                {
                    // Warnings are written first, before config and meta, and only when at least
                    // one was collected.
                    if(errors.getWarnings().size() > 0)
                    {
                        FOSObjArray warnings = stream.getRoot().putObjectArray("warnings", "warning", false);
                        for(Warning warning : errors.getWarnings())
                        {
                            FOSObject warningObject = warnings.addObject();
                            // Level 2 maps to severe, level 1 to warning, and any other level to
                            // info; only severe entries also carry the SDK error code and its
                            // standard message.
                            warningObject.putProperty("level", warning.level == 2 ? "severe" : 
                                ((warning.level == 1) ? "warning" : "info"));
                            if(warning.level == 2)
                            {
                                warningObject.putProperty("code", warning.type.errorCodeSDK);
                                warningObject.putProperty("message", SDKUtils.ErrorCodes.get(warning.type.errorCodeSDK));
                            }
                            warningObject.putContent("detail", warning.message);
                        }
                    }
                    
                    // Config and meta are written before the results, so they can describe the
                    // call even when no row is returned.
                    writeConfigurationDetails(stream.getRoot());
                    writeMetaDetails(stream.getRoot());
                    
                    int resultsCount = source.getResultsCount();
                    // A count of Integer.MAX_VALUE means the source does not know the total, so
                    // both stats fields are written as "unknown".
                    if(resultsCount != Integer.MAX_VALUE)
                    {
                        FOSObject stats = stream.getRoot().putObject("stats");
                        stats.putNodeProperty("total", resultsCount);
                        // Returned is the part of the requested span within the total, never negative.
                        // For example, startindex 0, endindex 200 and total 57 give 57; an
                        // endindex below startindex gives 0.
                        stats.putNodeProperty("returned", Math.max(Math.min(endindex, resultsCount) - startindex, 0));
                    }
                    else
                    {
                        FOSObject stats = stream.getRoot().putObject("stats");
                        stats.putNodeProperty("total", "unknown");
                        stats.putNodeProperty("returned", "unknown");
                    }
                    
                    FOSObject results = stream.getRoot().putObject("results");

                    // The XML dump writes each entry's raw content under the node name given by
                    // the search type, instead of building a table.
                    if(format == Format.XMLDUMP)
                    {
                        FOSObject dumpNode = results.putObject(info.getInformationType().getSdkXmlDumpDataNode());
                        while(source.hasNext())
                        {
                            // A dump error is checked before each entry; the early return skips
                            // out.output(), so the finally only releases the partly written
                            // stream.
                            if(source.getXmlDumpError() != null)
                            {
                                errors.fatal(Type.UNKNOWN_ERROR, "Error occured while generating xml dump: " + source.getXmlDumpError().getRight() + ".");
                                return;
                            }
                            
                            dumpNode.dumpContent(source.nextXmlDumpEntry().getRight());
                        }
                    }
                    else
                    {
                        if(format == Format.XML || format == Format.JSON)
                        {
                            SearchSDKRenderUtils renderUtils = new SearchSDKRenderUtils();
                            renderUtils.setUserLangKey(langKey);
                            // The user's zone is built from the fixed offset in milliseconds with
                            // an empty id, so the renderers use one constant offset for every
                            // date.
                            TimeZone userTimeZone = new SimpleTimeZone(LoginMgr.getLoginMgr(request.getSession()).getTimezoneOffsetMillis(), "");
                            renderUtils.setUserTimezone(userTimeZone);
                            renderUtils.setUserUnitsConfiguration(units);
                            renderUtils.setInstanceConfig(setup.getInstancedFieldConfiguration());
                            renderUtils.loadPreferences(session, response);
    
                            FOSObject table = results.putObject("table");
                            FOSObjArray header = table.putObjectArray("header", "column", false);
                            List<Pair<String, SearchField>> columns = new ArrayList<Pair<String, SearchField>>();
                            // A visible column whose field has no SDK render type is left out of
                            // both the header and the columns list, so header entries and row
                            // cells stay aligned one to one.
                            for(String columnFieldId : sortedVisibleColumns)
                            {
                                String publicfieldid = utilReversePublicFieldId(columnFieldId);
                                SearchField field = info.getFields().findFieldInformationByFieldId(columnFieldId);
                                if (field.getJavaPluginForRenderSDKResult() != null) {
                                    FOSObject td = header.addObject();
                                    td.putProperty("id", publicfieldid);

                                    columns.add(new Pair<String, SearchField>(publicfieldid, field));
                                }
                            }
                            
                            FOSObjArray rows = table.putObjectArray("rows", "row", false);
                            while(source.hasNext())
                            {

                                Pair<String, RFDataRow> row = source.next();
                                RFDataRow rowinfo = row.getRight();
                                // A row keyed by an encoded typed id gets neither a uid nor an id
                                // property; otherwise uid keeps the raw key and id takes the
                                // resolved part.
                                FOSObject tr = rows.addObject();
                                // if it's not typed id, keep uid and strip actual id
                                if(!TypedIdEncoding.isEncodedTypedId(row.getLeft()) ){
                                    tr.putProperty("uid", row.getLeft());
                                    Pair<RFDataObjectTypeEnum, String> decodedid = TypedIdEncoding.resolve(row.getLeft());
                                    tr.putProperty("id", decodedid.getRight());
                                }
                                // Cells follow the columns list built for the header, so the n-th
                                // cell of each row belongs to the n-th header entry.
                                FOSObjArray cells = tr.putObjectArray("cells", "cell", true);

                                for(Pair<String, SearchField> column : columns)
                                {
                                    FOSObject cell = cells.addObject();
                                    cell.putProperty("id", column.getLeft());
                                    FOSObjArray vals = cell.putObjectArray("values", "value", true);
                                    SearchFieldSDKRenderType cellDisplayTypeSDK = column.getRight().getJavaPluginForRenderSDKResult();
                                    // The renderer is chosen per cell from the static map by the
                                    // field's SDK render type, and it fills the values array of
                                    // that cell.
                                    SearchSDKCellRenderer searchSDKCellRenderer = renderers.get(cellDisplayTypeSDK);
                                    searchSDKCellRenderer.render(renderUtils, column.getRight(), rowinfo, vals);
                                }
                            }
                        }
                    }
                    
                    stream.finish();
                    
                    // The attachment name is resultsfilename with .json for JSON and .xml for XML
                    // and XMLDUMP; the header is set before out.output() is called.
                    if(downloadasfile)
                    {
                        String outputFileSuffix = ".xml";
                        if (format == Format.JSON) {
                            outputFileSuffix = ".json";
                        }
                        response.setHeader("Content-Disposition", "attachment;filename=\"" + resultsfilename + outputFileSuffix + "\"");
                    }
                    
                    out.output();
                }
                finally
                {
                    // Always releases the output helper, including after the early return for an
                    // XML dump error.
                    out.destroy();
                }
            }
        }
        catch(WebCenterRemoteException wcre)
        {
            try
            {
                // Known search tags get their own SDK code; an illegal-argument tag also passes
                // its message as the detail, the role-assignment tag uses the overload that
                // renders the tag's own text, and every other tag falls back to UNKNOWN_ERROR.
                if(wcre.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED))
                    writeErrorAndLog(Type.EXCEPTION_SEARCHNOTSTARTED.errorCodeSDK, null, wcre);
                else if(wcre.getTag().equals(SearchErrorTags.SEARCHFAILED) || wcre.getTag().equals(SearchErrorTags.SEARCHIOFAILED))
                    writeErrorAndLog(Type.EXCEPTION_SEARCHFAILEDUNKNOWN.errorCodeSDK, null, wcre);
                else if(wcre.getTag().equals(SearchErrorTags.SEARCHPARSEFAILED))
                    writeErrorAndLog(Type.EXCEPTION_PARSINGFAILED.errorCodeSDK, null, wcre);
                else if(wcre.getTag().equals(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG))
                    writeErrorAndLog(Type.INVALID_PARAMETER_VALUE.errorCodeSDK, wcre.getMessage(), wcre);
                else if(wcre.getTag().equals(UserErrorTags.ROLE_ASSIGNMENT_SELECT_GROUP_FIRST))
                    writeErrorAndLog(wcre);
                else
                    writeErrorAndLog(Type.UNKNOWN_ERROR.errorCodeSDK, null, wcre);
            }
            catch (IOException e)
            {
                return; //response is no longer writable
            }
        }
        catch(SearchSDKErrors.SearchSDKFatalError e)
        {
            try
            {
                // Passing null as the exception means writeErrorAndLog writes the answer but logs
                // nothing, since the fatal message is already the whole report.
                writeErrorAndLog(e.type.errorCodeSDK, e.getMessage(), null);
            }
            catch (IOException e2)
            {
                return; //response is no longer writable
            }
        }
        catch(Exception e)
        {
            try
            {
                // Any other exception becomes UNKNOWN_ERROR with no detail text, and the stack
                // trace goes only to the log.
                writeErrorAndLog(Type.UNKNOWN_ERROR.errorCodeSDK, null, e);
            }
            catch (IOException e2)
            {
                return; //response is no longer writable
            }
        }
    }
    
    
    
    /**
     * Accepts only "1". A missing or empty value is a warning, or a fatal error when alwaysfatal
     * is true, which alterSavedSearch passes; a value such as "2" is always rejected.
     */
    private void processParameterSdkVersion(boolean alwaysfatal) throws SearchSDKFatalError
    {
        String param_v = params.simple.consumeString("v", null);
        if (StringUtils.checkForValue(param_v)) {
            if (!"1".equals(param_v)) {
                fatalInvalidParameterValueError("v", param_v);
            }
        } else {
            if(alwaysfatal)
                errors.fatal(Type.MISSINGSDKVERSION, "No Search SDK API version parameter passed (\"v=1\"). It is required when using filters in dosavedsearch.jsp to pass this parameter.");
            else
                errors.warn(Type.MISSINGSDKVERSION, "No Search SDK API version parameter passed (\"v=1\"). It is recommended to pass this parameter.");
        }
    }
    
    /**
     * "strict" makes later severe errors from the column, sort and filter steps fatal, "warn"
     * keeps them as warnings, and an empty value leaves the collector's default setting.
     */
    private void processParameterParse() throws SearchSDKFatalError
    {
        String param_parse = params.simple.consumeString("parse", null);
        if(StringUtils.checkForValue(param_parse))
        {
            if("strict".equals(param_parse))
                errors.setSevereFatal(true);
            else if("warn".equals(param_parse))
                errors.setSevereFatal(false);
            else
                fatalInvalidParameterValueError("parse", param_parse);
        }
    }
    
    /**
     * Defaults to XML. The value is upper-cased before lookup, so "json" picks JSON. A valid enum
     * name that cannot be picked, such as "dosavedsearch", and an unknown name that makes valueOf
     * throw IllegalArgumentException both end in the same invalid-value error.
     */
    private void processParameterFormat() throws SearchSDKFatalError
    {
        String param_format = params.simple.consumeString("format", Format.XML.toString());
        
        try
        {
            this.format = Format.valueOf(param_format.toUpperCase());
            if(!this.format.canbePickedFromSDK)
           {  
               fatalInvalidParameterValueError("format", param_format);
           }
        }
        catch(IllegalArgumentException iae)
        {
            fatalInvalidParameterValueError("format", param_format);
        }
        
        // Only JSON sets the content type here; the other formats keep whatever type the response
        // already has.
        if(this.format == Format.JSON)
        {
        	response.setContentType("application/json; charset=UTF-8");
        }
    }
    
    /**
     * savedsearch takes precedence: when both are given, newsearch is never consumed and is later
     * reported as an unread parameter. For newsearch, an unknown name throws
     * IllegalStateException, which becomes an invalid-value error for that parameter.
     */
    private void processParameterBaseSearch() throws SearchSDKFatalError
    {
        String param_savedsearch = params.simple.consumeString("savedsearch", null);
        if(param_savedsearch != null)
        {
            utilReadSavedSearch(param_savedsearch); //sets up this.info and this.setup
            // The saved search name also serves as the Excel template name for the download.
            this.exceltemplatename = param_savedsearch;
         }
        else
        {
            String param_newsearch = params.simple.consumeString("newsearch", null);
            if(param_newsearch == null)
            {
                errors.fatal(Type.INVALID_PARAMETER_VALUE, "Either parameter \"newsearch\" or \"savedsearch\" expected.");
                return;
            }
            
            try
            {
                this.info = factory.getSearchInformationProviderByBasePageName(param_newsearch);
            }
            catch(IllegalStateException ise)
            {
                fatalInvalidParameterValueError("newsearch", param_newsearch);
                return;
            }
            initType(info);
            // A new search starts from the type's default setup, which the following steps then
            // edit.
            this.setup = info.getDefaultSearch(true);
        }
        
        // A sorted copy is used so that the setup's own list keeps its order. Columns whose
        // visibility is HIDDEN or AVAILABLE are skipped, and every other visibility counts as
        // shown.
        this.sortedVisibleColumns = new ArrayList<String>();
        //build list of columns
        ArrayList<SearchDisplayColumn> sortedCopy = new ArrayList<SearchDisplayColumn>(this.setup.getDisplayColumns().getList());
        SearchDisplayColumns.sortList(sortedCopy);
        sortedCopy.forEach((col) ->
        {
            if((col.getVisibilityMode() != SearchConfigurationItemVisibility.HIDDEN) &&
                (col.getVisibilityMode() != SearchConfigurationItemVisibility.AVAILABLE))
                    this.sortedVisibleColumns.add(col.getFieldId());
        });
        
        
        if(param_savedsearch != null)
        {
            // The name is derived from the saved search: invalid file characters are replaced
            // first, and then each run of characters outside Basic Latin and Latin-1 Supplement
            // becomes a single space, so two CJK characters in a row turn into one space.
            resultsfilename = param_savedsearch + "_results";
            resultsfilename = FileUtils.replaceInvalidCharacters(resultsfilename);
            resultsfilename = resultsfilename.replaceAll("[\\P{InBasic_Latin}&&\\P{InLatin-1Supplement}]+", " "); //removes all non-western characters
            
        }
        else
            resultsfilename = info.getInformationType().getDefaultExcelFileName();
        
        // Checked after the setup is resolved because it needs the search type; XMLDUMP is refused
        // for every type except documents and projects.
        if(this.format == Format.XMLDUMP && 
           this.info.getInformationType() != SearchInformationTypeEnum.DOCUMENTS &&
           this.info.getInformationType() != SearchInformationTypeEnum.PROJECTS)
        {
            errors.fatal(Type.INVALID_PARAMETER_VALUE, "The \"xmldump\" format is currently only supported for document and project searches.");
        }
    }
    
    /**
     * A missing or empty value behaves like keep. The config echo writes advanced=force_enable
     * whenever the setup's flag is on, whether or not it was passed.
     */
    private void processParameterAdvancedFlag() throws SearchSDKFatalError
    {
        String param_advanced = params.simple.consumeString("advanced", null);
        if(StringUtils.checkForValue(param_advanced))
        {
            // force_enable sets the setup's flag, force_disable clears it, and keep leaves it as
            // it is.
            if("force_enable".equals(param_advanced))
                setup.getFeatures().setUseSpecialSearchCharacters(true);
            else if("force_disable".equals(param_advanced))
                setup.getFeatures().setUseSpecialSearchCharacters(false);
            else if("keep".equals(param_advanced))
                ; //accepted, nothing to change
            else
                fatalInvalidParameterValueError("advanced", param_advanced);
        }
        
    }
    
    /**
     * ids takes precedence over paging: when ids is present, startindex and endindex are not
     * consumed and are reported as unread. Entries are split on commas, trimmed, and blank entries
     * are skipped, so "A, ,B" gives two ids and endindex 2, while an empty value gives an empty
     * list and endindex 0.
     */
    private void processParameterIdsOrPaging() throws SearchSDKFatalError
    {
        String param_ids = params.simple.consumeString("ids", null);
        if(param_ids != null)
        {
            String[] ids = param_ids.split(",");
            this.exportIds = new ArrayList<String>();
            for(int i=0;i<ids.length;i++)
            {
                String id = ids[i].trim();
                if(!StringUtils.checkForValue(id))
                    continue;
                // A single malformed id rejects the whole parameter, and the error quotes the full
                // list as it was passed.
                if(!IdGenerator.isIDFormat(id))
                {
                    fatalInvalidParameterValueError("ids", param_ids);
                    return;
                }
                exportIds.add(id);
            }
            
            endindex = exportIds.size();
        }
        else
        {
            // Both bounds are optional; an absent or empty value keeps the default of 0 or 200.
            String param_startindex = params.simple.consumeString("startindex", null);
            String param_endindex = params.simple.consumeString("endindex", null);
            
            if(StringUtils.checkForValue(param_startindex))
            {
                try
                {
                    startindex = Integer.parseInt(param_startindex);
                }
                catch(NumberFormatException nfe)
                {
                    errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + param_startindex + "\" for parameter \"startindex\" is not a valid option. Not an integer number.");
                    return;
                }
                
                if(startindex < 0)
                {
                    errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + param_startindex + "\" for parameter \"startindex\" is not a valid option. Lowest possible value is 0.");
                    return;
                }
                
            }
            if(StringUtils.checkForValue(param_endindex))
            {
                // allresults sets the end to Integer.MAX_VALUE, which the config echo writes back
                // as allresults instead of the number.
                if("allresults".equals(param_endindex))
                {
                    this.endindex = Integer.MAX_VALUE;
                }
                else
                {
                    try
                    {
                        this.endindex = Integer.parseInt(param_endindex);
                    }
                    catch(NumberFormatException nfe)
                    {
                        errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + param_endindex + "\" for parameter \"endindex\" is not a valid option. Not set to \"allresults\" and not an integer number.");
                        return;
                    }
                }
                
                // Checked after parsing, so a negative number is rejected while Integer.MAX_VALUE
                // from allresults passes.
                if(endindex < 0)
                {
                    errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + param_endindex + "\" for parameter \"endindex\" is not a valid option. Lowest possible value is 0.");
                    return;
                }
            }
        }
    }
    
    /**
     * Excel always downloads, so its downloadasfile value is never consumed and is reported as
     * unread. For the other formats the automatic choice is a file when more than 200 rows are
     * requested: the defaults 0 to 200 give 200 and stay inline, while allresults gives
     * Integer.MAX_VALUE and becomes a file. An explicit true or false overrides this, and "auto"
     * keeps the computed value.
     */
    private void processParameterDownloadAsFile() throws SearchSDKFatalError
    {
        if(!this.format.isAlwaysDownloadAsFile)
        {
            this.downloadasfile = (this.endindex-this.startindex) > 200;
            String param_download = params.simple.consumeString("downloadasfile", null);
            if(param_download != null && !"auto".equals(param_download))
            {
                if("true".equals(param_download))
                {
                    this.downloadasfile = true;
                    this.downloadasfileauto = false;
                }
                else if("false".equals(param_download))
                {
                    this.downloadasfile = false;
                    this.downloadasfileauto = false;
                }
                else
                {
                    errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + param_download + "\" for parameter \"downloadasfile\" is not a valid option. Either true or false expected.");
                    return;
                }
            }
        }
    }
    
    /**
     * The list is created here when the base-search step did not run, which is the
     * alterSavedSearch path. With a columns value, both the visible list and the setup's display
     * columns are replaced; for formats without column configuration the value is never consumed
     * and counts as unread.
     */
    private void processParameterSetupColumns() throws SearchSDKFatalError
    {
        if(this.sortedVisibleColumns == null)
            this.sortedVisibleColumns = new ArrayList<String>();
        
        if(this.format.supportsColumnConfig)
        {
            String param_columns = params.simple.consumeString("columns", null);
            if(param_columns != null)
            {
                this.sortedVisibleColumns.clear();
                setup.getDisplayColumns().getList().clear(); //remove all existing columns and add the columns according to SDK parameter
                
                // Accepted fields are numbered from 1 in the order given, and rejected ones are
                // skipped without using a number: "a,bad,c" gives a order 1 and c order 2 plus one
                // severe error.
                List<ParsedPublicSearchId> fieldids = PublicFieldIdEncoding.splitCommaSeparatedPublicFieldIds(param_columns.trim());
                int order = 1;
                for(int i=0;i<fieldids.size();i++)
                {
                    ParsedPublicSearchId parsedPublicSearchId = fieldids.get(i);
                    String fieldid = info.getFields().lookupFieldIdByPublicFieldId(parsedPublicSearchId);
                    
                    if(fieldid == null)
                    {
                        errors.severe(Type.INVALID_PARAMETER_VALUE_FIELDID, "Value \"" + parsedPublicSearchId.fullid + "\" for parameter \"columns\" is not a valid option. No such field exists.");
                        continue;
                    }
                    SearchField field = info.getFields().findFieldInformationByFieldId(fieldid);
                    if(field == null) 
                    {
                        errors.severe(Type.INVALID_PARAMETER_VALUE_FIELDID, "Value \"" + parsedPublicSearchId.fullid + "\" for parameter \"columns\" is not a valid option. No such field exists.");
                        continue;
                    }
                    if(!field.getUserConfigurableAsCanDisplay())
                    {
                        errors.severe(Type.INVALID_PARAMETER_VALUE_FIELDID, "Value \"" + parsedPublicSearchId.fullid + "\" for parameter \"columns\" is not a valid option. Field cannot be made visible.");
                        continue;
                    }
                    
                    SearchDisplayColumn column = new SearchDisplayColumn(fieldid, SearchConfigurationItemVisibility.VISIBLE, order, false);
                    setup.getDisplayColumns().getList().add(column);
                    order++;
                    this.sortedVisibleColumns.add(fieldid);
                }
                
                useFixedExcelOrder = false;
            }
            
            // Runs over the resulting columns, whether they came from the parameter or from the
            // base setup, and marks the search as using units when any of them has units.
            for(String columnFieldId : sortedVisibleColumns)
            {
                SearchField field = info.getFields().findFieldInformationByFieldId(columnFieldId);
                
                if(field.getUnits() != null)
                    searchUsesUnits = true;
            }
        }
    }
    
    /**
     * Expects entries such as "asc:name desc:date", each starting with asc: or desc:. The existing
     * sort criteria are cleared first, so a value whose fields are all rejected leaves the search
     * with no sorting; accepted entries are numbered from 1.
     */
    private void processParameterSetupSort() throws SearchSDKFatalError
    {
        String param_sort = params.simple.consumeString("sort", null);
        if(param_sort != null)
        {
            String processing = param_sort.trim();
            setup.getSortingCriteria().getList().clear();
            int order = 1;
            
            while(processing.length() > 0)
            {
                String sortorder = null;
                if(processing.startsWith("asc:"))
                {
                    processing = processing.substring("asc:".length()).trim();
                    sortorder = "asc";
                }
                else if(processing.startsWith("desc:"))
                {
                    processing = processing.substring("desc:".length()).trim();
                    sortorder = "desc";
                }
                else
                {
                    // A remainder longer than 20 characters is cut to its first 15 plus "..." for
                    // the message, so a 30-character tail is shown as 18 characters.
                    if(processing.length() > 20)
                        processing = processing.substring(0, 15) + "...";
                    errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + processing + "\" for parameter \"sort\" is not valid. Value is expected to start with \"asc:\" or \"desc:\".");
                    return;
                }
                
                Pair<ParsedPublicSearchId, String> item = PublicFieldIdEncoding.splitSinglePublicFieldId(processing);
                String nextprocessing = item.getRight();
                // A null rest means the last field has been read; the empty string then ends the
                // while loop.
                if(nextprocessing == null)
                    nextprocessing = "";

                ParsedPublicSearchId parsedPublicSearchId = item.getLeft();
                String fieldid = info.getFields().lookupFieldIdByPublicFieldId(parsedPublicSearchId);
                if(fieldid == null)
                {
                    errors.severe(Type.INVALID_PARAMETER_VALUE_FIELDID, "Value \"" + parsedPublicSearchId.fullid + "\" for parameter \"sort\" is not a valid option. No such field exists.");
                    // A rejected field only skips this entry, and parsing goes on with the rest of
                    // the value.
                    processing = nextprocessing.trim();
                    continue;
                }
                SearchField field = info.getFields().findFieldInformationByFieldId(fieldid);
                if(field == null)
                {
                    errors.severe(Type.INVALID_PARAMETER_VALUE_FIELDID, "Value \"" + parsedPublicSearchId.fullid + "\" for parameter \"sort\" is not a valid option. No such field exists.");
                    processing = nextprocessing.trim();
                    continue;
                }
                if(!field.getUserConfigurableAsCanSort())
                {
                    errors.severe(Type.INVALID_PARAMETER_VALUE_FIELDID, "Value \"" + parsedPublicSearchId.fullid + "\" for parameter \"sort\" is not a valid option. Field cannot be used for sorting.");
                    processing = nextprocessing.trim();
                    continue;
                }
                
                SearchSortingCriterion sortentry = new SearchSortingCriterion(fieldid, sortorder, order);
                setup.getSortingCriteria().getList().add(sortentry);
                order++;
                
                processing = nextprocessing.trim();
            }
        }
    }
    
    /**
     * The value is lower-cased, so "METRIC" matches. An absent or empty value uses the user's
     * setting: "metric" gives metric, and any other stored value gives imperial.
     */
    private void processParameterUnits() throws SearchSDKFatalError
    {
        String param_units = params.simple.consumeString("units", "").toLowerCase();
        if(!StringUtils.checkForValue(param_units))
        {
            this.units = "metric".equals(LoginMgr.getLoginMgr(session).getUserUnits(session)) ? SearchFieldUnit.UseLocation.UNIT_USER_METRIC : SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL;
        }
        else if("metric".equals(param_units))
            this.units = SearchFieldUnit.UseLocation.UNIT_USER_METRIC;
        else if("imperial".equals(param_units))
            this.units = SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL;
        else
            errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + param_units + "\" for parameter \"units\" is not a valid option. Either \"metric\" or \"imperial\" expected.");
    }
    
    /**
     * "true" removes every criterion the base setup carried, whether it came from a saved search
     * or a default; "false" keeps them, and any other value is fatal.
     */
    private void processParametersSetupNoFiltersFromSavedSearch() throws SearchSDKFatalError
    {
        String param_nofiltersfromsavedsearch = params.simple.consumeString("nofiltersfromsavedsearch", null);
        if(param_nofiltersfromsavedsearch != null)
        {
            if(!"true".equals(param_nofiltersfromsavedsearch) && !"false".equals(param_nofiltersfromsavedsearch))
            {
                errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + param_nofiltersfromsavedsearch + "\" for parameter \"nofiltersfromsavedsearch\" is not a valid option. Expected true or false.");
                return;
            }
            
            if("true".equals(param_nofiltersfromsavedsearch))
                setup.getCriteriaList().getList().clear();
        }
    }
    
    /**
     * Each group is keyed by a public field id. Unknown fields and fields with no filter value
     * class are skipped with a severe error. The field's existing criterion is removed before
     * reading, so a given filter replaces the saved one, and a filter that reads as empty leaves
     * the field with no criterion at all.
     */
    private void processParametersSetupFilters() throws SearchSDKFatalError
    {
        Map<String, PublicSearchCallParameterGroup> filtermap = params.complex.get("filter");
               
        // No filter groups were parsed, so the setup's criteria stay as they are.
        if(filtermap == null)
            return;
        
        for(Entry<String, PublicSearchCallParameterGroup> filterentry : filtermap.entrySet())
        {
            ParsedPublicSearchId publicFieldId = PublicFieldIdEncoding.splitSinglePublicFieldIdOnly(filterentry.getKey());
            String fieldid = info.getFields().lookupFieldIdByPublicFieldId(publicFieldId);
            if(fieldid == null)
            {
                errors.severe(Type.INVALID_PARAMETER_VALUE_FILTER_FIELDID, "Filter added for non-existing field: " + publicFieldId.fullid);
                continue;
            }
            SearchField field = info.getFields().findFieldInformationByFieldId(fieldid);
            if(field == null) {
                errors.severe(Type.INVALID_PARAMETER_VALUE_FILTER_FIELDID, "Filter added for non-existing field: " + publicFieldId.fullid);
                continue;
            }
            
            if(field.getJavaClassForRepresentingFilterValue() == null)
            {
                errors.severe(Type.INVALID_PARAMETER_VALUE_FILTER_FIELDID, "Cannot filter on field: " + publicFieldId.fullid);
                continue;
            }
            
            setup.getCriteriaList().removeById(fieldid);
            SearchCriterion criterion = field.makeEmptyJavaClassForRepresentingFilterValue();
            
            //read filter
            int warningsBefore = errors.getWarnings().size();
            filterio.read(criterion, filterentry.getValue());
            int warningsAfter = errors.getWarnings().size();
            if(warningsBefore == warningsAfter) //there were no warnings, check there are no unused params
            {
                for(Pair<String, ParameterConsumeState> pair : filterentry.getValue().getParamsConsumeState())
                {
                    switch(pair.getRight())
                    {
                        case PARAMETERUNREAD:
                            errors.severe(Type.IGNORED_PARAMETER_VALUE_FILTER_ALL, "Invalid filter parameter filter["+ publicFieldId.fullid +"]." + pair.getLeft() + "=... passed. This parameter is not used.");
                            break;
                        case PARAMETERVALUESIGNORED:
                            errors.severe(Type.IGNORED_PARAMETER_VALUE_FILTER_SOME, "Parameter filter["+ publicFieldId.fullid +"]." + pair.getLeft() + "=... was passed too many times. Some values were ignored.");
                            break;
                    }
                }
            }
            
            if(!criterion.isEmpty()) //only add criterion if not empty
                setup.getCriteriaList().addCriterion(criterion);
        }
    }
    
    /**
     * An absent or empty value takes the user's language from the login manager; a passed value
     * must appear in the configured language list and is then also echoed back in config.
     */
    private void processParameterLang() throws SearchSDKFatalError
    {
        String param_lang = params.simple.consumeString("lang", null);
        if(!StringUtils.checkForValue(param_lang))
        {
            langKey = LoginMgr.getLoginMgr(session).getLangKey(session);
        }
        else
        {
            Vector<String> languages = ConfigurationMgr.getInstance().getLanguages();
            if(!languages.contains(param_lang))
            {
                errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + param_lang + "\" for parameter \"lang\" is not a valid option. Expected one of: " + org.apache.commons.lang3.StringUtils.join(languages, ", ") + ".");
                return;
            }
            this.langKey = param_lang;
            this.passedLangKey = true;
        }
    }
    
    /**
     * Writes the effective parameters of this call as parameter nodes and builds a matching query
     * string from the same pairs in the same order. newsearch is always written with the type's
     * base page name, also for saved searches, so the url restates a saved search as a new search
     * plus explicit columns, sort and filters.
     */
    public void writeConfigurationDetails(FOSObject root) throws IOException
    {
        FOSObject parameters = root.putObject("config");
        FOSObjArray params = parameters.putObjectArray("parameters", "parameter", true);
        
        List<Pair<String, String>> urlParams = new ArrayList<Pair<String, String>>();
        
        utilDocumentSimpleParameter(params, urlParams, "newsearch", info.getBasePageName());
        
        // Columns and sort are echoed only for formats with column configuration, so an XML dump
        // echoes neither.
        if(format.supportsColumnConfig)
        {
          List<String> displayColumnIds = new ArrayList<String>();
          for(String colFieldid : sortedVisibleColumns)
              displayColumnIds.add(utilReversePublicFieldId(colFieldid));

          utilDocumentSimpleParameter(params, urlParams, "columns", org.apache.commons.lang3.StringUtils.join(displayColumnIds, ", "));
            
          // The sorting list is sorted in place before it is read, and writeMetaDetails sorts it
          // again the same way.
          setup.getSortingCriteria().sortList();
          List<SearchSortingCriterion> sortingCriteria = setup.getSortingCriteria().getList();
          List<String> sortingCriteriaIds = new ArrayList<String>();
          for(SearchSortingCriterion sort : sortingCriteria)
          {
              // Each entry is built as order, colon and public id, so a criterion with order "asc"
              // on the field whose public id is "name" gives "asc:name".
              sortingCriteriaIds.add(sort.getOrder() + ":" + utilReversePublicFieldId(sort.getFieldId()));
          }
          utilDocumentSimpleParameter(params, urlParams, "sort", org.apache.commons.lang3.StringUtils.join(sortingCriteriaIds, ", "));
        }
        
        if(setup.getFeatures().getUseSpecialSearchCharacters())
        {
            utilDocumentSimpleParameter(params, urlParams, "advanced", "force_enable");
        }
  
        // Each non-empty criterion is written back through filterio into a parameter group, and
        // every key and value of that group becomes both a node and a url pair named
        // filter[publicid].key.
        for(SearchCriterion filter : setup.getCriteriaList().getList())
        {
            if(filter.isEmptyFilter()) //skip empty criteria
                continue;
            
            PublicSearchCallParameterGroup filterparams = new PublicSearchCallParameterGroup();
            this.filterio.write(filter, filterparams);
            FOSObject paramNode = params.addObject();
            paramNode.putProperty("name", "filter");
            
            String publicfieldid = utilReversePublicFieldId(filter.getFieldId());
            paramNode.putProperty("for", publicfieldid);
            String filterPrefix = "filter[" + publicfieldid + "].";
            
            PublicSearchCallParameterGroup valuesinfo = filterparams;
            List<String> keys = valuesinfo.getKeys();
            for(String key : keys)
            {
                // Values are consumed until the key runs out, so a key with two values produces
                // two url pairs with the same name.
                while(valuesinfo.hasMore(key))
                {
                    String val = valuesinfo.consumeString(key, null);
                    FOSObjArray values = paramNode.putObjectArray("values", "value", true);
                    
                    FOSObject valNode = values.addObject();
                    valNode.putProperty("key", key);
                    valNode.putContent("value", val);
                    urlParams.add(new Pair<String, String>(filterPrefix + key, val));
                }
            }
        }
        
        // Units is echoed only when a column or a filter actually used them.
        if(this.searchUsesUnits)
        {
            utilDocumentSimpleParameter(params, urlParams, "units", this.units == SearchFieldUnit.UseLocation.UNIT_USER_METRIC ? "metric" : "imperial");
        }
       
        if(exportIds != null)
        {
            utilDocumentSimpleParameter(params, urlParams, "ids", org.apache.commons.lang3.StringUtils.join(exportIds, ", "));
        }
        else
        {
            utilDocumentSimpleParameter(params, urlParams, "startindex", "" + this.startindex);
            if(this.endindex == Integer.MAX_VALUE)
                utilDocumentSimpleParameter(params, urlParams, "endindex", "allresults");
            else
                utilDocumentSimpleParameter(params, urlParams, "endindex", "" + this.endindex);
        }
        
        // format is omitted for XML because XML is the default when the parameter is absent.
        if(this.format != Format.XML)
            utilDocumentSimpleParameter(params, urlParams, "format", this.format.toString().toLowerCase());
        
        if(!this.downloadasfileauto && !this.format.isAlwaysDownloadAsFile)
            utilDocumentSimpleParameter(params, urlParams, "downloadasfile", "" + this.downloadasfile);
        
        if(this.passedLangKey)
            utilDocumentSimpleParameter(params, urlParams, "lang", langKey);
        
        // The first pair starts with "?" and each later one with "&". Names and values are
        // URL-encoded as UTF-8, so filter[name].text becomes filter%5Bname%5D.text and a ", "
        // separator becomes %2C+.
        StringBuilder url = new StringBuilder();
        for(Pair<String, String> urlPair : urlParams)
        {
            if(url.length() == 0)
                url.append("?");
            else
                url.append("&");
            url.append(URLEncoder.encode(urlPair.getLeft(), "UTF-8"));
            url.append("=");
            url.append(URLEncoder.encode(urlPair.getRight(), "UTF-8"));
        }
        parameters.putNodeProperty("url", url.toString());
    }
    
    /**
     * Lists field information for the visible columns and then for the sort fields. The set keeps
     * each field to one entry, so a visible column that is also sorted on is listed once; sort
     * fields are listed for every format.
     */
    private void writeMetaDetails(FOSObject root) throws IOException
    {
        FOSObject meta = root.putObject("meta");
        FOSObjArray fields = meta.putObjectArray("fields", "field", true);
        
        Set<String> fieldsShown = new HashSet<String>();
        
        if(format.supportsColumnConfig)
        {
          for(String colFieldId : sortedVisibleColumns)
          {
              SearchField field = info.getFields().findFieldInformationByFieldId(colFieldId);
              utilDocumentFieldInformation(fields, fieldsShown, field);
          }
        }
        
        setup.getSortingCriteria().sortList();
        for(SearchSortingCriterion sortEntry : setup.getSortingCriteria().getList())
        {
          SearchField field = info.getFields().findFieldInformationByFieldId(sortEntry.getFieldId());
          utilDocumentFieldInformation(fields, fieldsShown, field);
        }
    }
    
    /**
     * Looks up a global saved search by name for the current login and refuses it when the bean is
     * unavailable, when it is missing, unloaded or deleted, or when it uses SmartNames. On success
     * it sets info and setup from the saved type and XML, drops columns, sorts and filters that
     * have no public id, and converts units to the user's preference.
     */
    private void utilReadSavedSearch(String savedSearchParam) throws SearchSDKFatalError
    {
        SavedSearchTM savedSearchTM;
        try {
            savedSearchTM = DBTMUtils.findBean(response, session, SavedSearchTM.class);
        } catch (IOException e) {
            logException(e);
            // The bean lookup failure is reported with an empty detail; the exception itself only
            // goes to the log.
            errors.fatal(Type.EJB_NOT_AVAILABLE, "");
            return;
        }

        if (savedSearchTM == null) {
            errors.fatal(Type.EJB_NOT_AVAILABLE, "");
            return;
        }

        SavedSearch savedSearch = null;
        try
        {
            savedSearch = savedSearchTM.findGlobalSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(), savedSearchParam);
        }
        catch (WebCenterRemoteException ejbEx)
        {
            logException(ejbEx);
            // A lookup exception, a null result and an unloaded or deleted search all produce the
            // same "does not exist" message.
            errors.fatal(Type.UNKNOWN_SAVED_SEARCH, "Global Saved Search with name \"" + savedSearchParam + "\" does not exist.");
            return;
        }
        if(savedSearch == null)
        {
            errors.fatal(Type.UNKNOWN_SAVED_SEARCH, "Global Saved Search with name \"" + savedSearchParam + "\" does not exist.");
            return;
        }

        if( !savedSearch.isLoaded() || savedSearch.isDeleted() ) {
            errors.fatal(Type.UNKNOWN_SAVED_SEARCH, "Global Saved Search with name \"" + savedSearchParam + "\" does not exist.");
            return;
        }
        
        if(savedSearch.isSmartNameContext())
        {
            errors.fatal(Type.SAVED_SEARCH_HAS_SMARTNAMES, "Searches with SmartNames cannot be run from SDK (saved search: \"" + savedSearchParam + "\")");
            return;
        }
        
        this.info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());
        initType(info);
        // initType runs before the setup is parsed, so a non-admin user is refused before the
        // saved XML is read.
        this.setup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(this.info, savedSearch.getXmlCriteria());
        
        //remove all not supported columns
        Iterator<SearchDisplayColumn> iterCol = this.setup.getDisplayColumns().getList().iterator();
        // Entries whose field has no public name id are dropped, because such a field could be
        // neither echoed in config nor addressed by an SDK parameter.
        while(iterCol.hasNext())
        {
            SearchDisplayColumn col = iterCol.next();
            String publicid = utilReversePublicFieldId(col.getFieldId());
            if(!StringUtils.checkForValue(publicid))
                iterCol.remove();
        }
        
        //remove all not supported sort columns
        Iterator<SearchSortingCriterion> iterSort = this.setup.getSortingCriteria().getList().iterator();
        while(iterSort.hasNext())
        {
            SearchSortingCriterion sortitem = iterSort.next();
            String publicid = utilReversePublicFieldId(sortitem.getFieldId());
            if(!StringUtils.checkForValue(publicid))
                iterSort.remove();
        }
        
        //remove all not supported filters
        Iterator<SearchCriterion> iterFilter = this.setup.getCriteriaList().getList().iterator();
        while(iterFilter.hasNext())
        {
            SearchCriterion filter = iterFilter.next();
            String publicid = utilReversePublicFieldId(filter.getFieldId());
            if(!StringUtils.checkForValue(publicid))
                iterFilter.remove();
        }
        
        // Runs after pruning, so only the entries that remain are converted to the user's unit
        // preference.
        SearchModelUtils.converUnitsToUserPreference(response, session, this.info, this.setup);
    }
    
    /**
     * Maps an internal field id to its public id using the NAME lookup kind; an empty or null
     * result marks a field that the SDK cannot address, which utilReadSavedSearch uses for
     * pruning.
     */
    private String utilReversePublicFieldId(String fieldid)
    {
        return this.info.getFields().lookupPublicFieldIdByFieldId(fieldid, SearchPublicFieldIdReverseLookupTypeEnum.NAME);
    }
    
    /**
     * Writes one parameter node holding a single value and appends the same pair to urlParams, so
     * the query string lists the parameters in the order of the nodes.
     */
    private void utilDocumentSimpleParameter(FOSObjArray params, List<Pair<String, String>> urlParams, String key, String value) throws IOException        
    {
        FOSObject paramNode = params.addObject();
        paramNode.putProperty("name", key);
        FOSObjArray values = paramNode.putObjectArray("values", "value", true);
        FOSObject valNode = values.addObject();
        valNode.putContent("value", value);
        urlParams.add(new Pair<String, String>(key, value));
    }
    
    /**
     * Filled on the first field that is documented and then reused for the rest of the call.
     */
    private Map<String, SearchLabelItem> labelItemsById;
    
    /**
     * Writes each field only once per set. The label is the translated default unless the setup
     * has a non-empty custom label for the field; for a field with units it adds the unit id for
     * the units in effect and its translation.
     */
    private void utilDocumentFieldInformation(FOSObjArray fields, Set<String> documentedFields, SearchField field) throws IOException {
        if(!documentedFields.contains(field.getFieldId()))
        {
            documentedFields.add(field.getFieldId());
            
            if(labelItemsById == null)
                labelItemsById = this.setup.getLabelItems().getLabelItemsById();
            
            String label = SearchModelUtils.getTranslatedLabelFor(langKey, field);
            SearchLabelItem labelItem = labelItemsById.get(field.getFieldId());
            if(labelItem != null && StringUtils.checkForValue(labelItem.getLabel()))
                label = LanguageMgr.resolveCustomizableLabel(langKey, labelItem.getLabel());
            
            FOSObject fieldinfo = fields.addObject();
            fieldinfo.putProperty("id", utilReversePublicFieldId(field.getFieldId()));
            fieldinfo.putNodeProperty("label", label);
            
            if(field.getUnits() != null)
            {
                String unit = field.getUnits().getUnit(this.units);
                String unitTranslated = LanguageMgr.getStr(langKey, unit);
            
                FOSObject units = fieldinfo.putObject("unit");
                units.putProperty("id", unit);
                units.putProperty("label", unitTranslated);
            }
        }
    }
  
    private void logException(Exception e)
    {
        _logger.log(Level.SEVERE, "Error occured for SDK Search call.", e);
    }
    
    /**
     * The exception is logged only when one is passed. Every format except JSON gets
     * SDKUtils.ShowError written to the JSP writer, including the case where format is still null.
     * JSON gets an object whose message is the standard text of the code, followed by ". Detail: "
     * and the message when one is given.
     */
    private void writeErrorAndLog(String code, String message, Exception e) throws IOException
    {
        if(e != null)
            _logger.log(Level.SEVERE, "Error occured for SDK Search call." + code + (message != null ? " - " + message : ""), e);
        
        if(format != Format.JSON)
        {
            if(message != null)
                jspOut.write(SDKUtils.ShowError(code, message));
            else
                jspOut.write(SDKUtils.ShowError(code));
        }
        else
        {
            try
            {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("message", SDKUtils.ErrorCodes.get(code) + (StringUtils.checkForValue(message) ? ". Detail: " + message : ""));
                JSONResponses.writeJSON(request, response, error);
            }
            catch (JSONException jsonex)
            {
                _logger.log(Level.SEVERE, "error when writing json", jsonex);
            }
        }
    }
    
    /**
     * Used for tags that carry their own user text: the code is always "000", and for JSON the
     * message is the tag rendered in the session user's language.
     */
    private void writeErrorAndLog(WebCenterRemoteException e) throws IOException
    {
        _logger.log(Level.SEVERE, "Error occured for SDK Search call", e);
        
        if(format != Format.JSON)
        {
            jspOut.write(SDKUtils.ShowError("000", e));
        }
        else
        {
            try
            {
                JSONObject error = new JSONObject();
                error.put("code", "000");
                error.put("message", e.getTag().render(LanguageMgr.getInstance().getLangMap(LoginMgr.getLoginMgr(session).getLangKey(session))));
                JSONResponses.writeJSON(request, response, error);
            }
            catch (JSONException jsonex)
            {
                _logger.log(Level.SEVERE, "error when writing json", jsonex);
            }
        }
    }
    
    /**
     * Wraps the common invalid-value report for a parameter name and the value that was passed.
     */
    private void fatalInvalidParameterValueError(String param, String value) throws SearchSDKFatalError
    {
        errors.fatal(Type.INVALID_PARAMETER_VALUE, "Value \"" + value + "\" for parameter \"" + param + "\" is not a valid option.");
    }
    
    /**
     * Always leaves context set. A value that resolves to a project id or a group id restricts the
     * search to that id, and an empty value, a value that does not resolve or any other object
     * type gives an unrestricted context.
     */
    private void processParameterContext()
    {
    	String contextParam = request.getParameter("context");
        
        if(StringUtils.checkForValue(contextParam)) 
        {
        	Pair<RFDataObjectTypeEnum, String> typedID = TypedIdEncoding.resolve(contextParam);
            if (typedID != null && RFDataObjectTypeEnum.PROJECTS == typedID.getLeft())
            {
                context = SearchExecutionContext.createPartialSearchExecutionContext(SearchExecutionContext.ContextType.projectID, typedID.getRight());
            }
            else if (typedID != null && RFDataObjectTypeEnum.GROUPS == typedID.getLeft()) 
            {
                context = SearchExecutionContext.createPartialSearchExecutionContext(SearchExecutionContext.ContextType.groupID, typedID.getRight());
            }
            else 
            {
                context = SearchExecutionContext.createPartialSearchExecutionContext();
            }
        }
        else
        {
        	context = SearchExecutionContext.createPartialSearchExecutionContext();
        }
    }
}
