package com.dorviza.webcenter.search;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.cache.CategoryListCache;
import com.dorviza.webcenter.cache.DocTypeCache;
import com.dorviza.webcenter.cache.ProjectStatusesCache;
import com.dorviza.webcenter.cache.WcStatusCache;
import com.dorviza.webcenter.cache.WcTaskLicenseCache;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DateUtils;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LogUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProfileMgr;
import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.jsp.ThumbnailMgr;
import com.dorviza.webcenter.jsp.XSLUtils;
import com.dorviza.webcenter.jsp.wizard.StatusImage;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.translationsearching.SearchTranslationCriterionVisitor;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.io.SectionContextJsonIO;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.fields.types.TaskSearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueAttributeCategoryName;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueCheckTaskStatusIcon;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueDocumentThumbnail;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueFolderThumbnail;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueImageMetadata;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueProjectStatusData;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueUserAvatar;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.servlets.AvatarStreamer;
import com.dorviza.webcenter.servlets.DocVersionThumbnailStreamer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.StaticSmartNameXmlParser;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchMgrTM;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;
import com.dorviza.webcenter.src.util.AvatarType;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.SavedSearchListXml;
import com.dorviza.webcenter.src.xml.SavedSearchXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Holds static helpers only. It implements the two constant interfaces so their constants, such as
 * LuceneWcTaskConfigurationSessionParameter used in getSearchResultsModXML, can be used without
 * qualification.
 */
public class SearchUtils implements SearchConstants, IndexConstants {

    private static final Logger log = LogMgr.getLogger(SearchUtils.class);
    /**
     * Used only for the warning about a global saved search that can no longer be opened. Most
     * other messages in this class go through log.
     */
    private static final Logger _logger = LogMgr.getLogger(SearchUtils.class);

    /**
     * Session attribute that caches the combined personal and global saved-search XML. Appending
     * "_hasDashboardFlag" gives the name of its marker attribute.
     */
    private static final String ALLSAVEDSEARCHESSESSIONVAR = "savedSearchesXML";
    /**
     * Session attribute that caches the global-only saved-search XML. It gets a
     * "_hasDashboardFlag" marker attribute in the same way.
     */
    private static final String GLOBALSAVEDSEARCHESSESSIONVAR = "globalSavedSearchesXML";

    /**
     * Path relative to the web application root. getImageProperties uses it both to find the real
     * directory and as the URL prefix written into the returned properties.
     */
    public static final String CUSTOMATTRIBUTEIMAGESPATH = "custom/AttributeValueImages";

    /**
     * getImageProperties tries the extensions in this order for each requested name and stops at
     * the first match. When files with several extensions match one name, the earlier extension in
     * this list wins.
     */
    public static final List<String> ALLOWEDIMAGEEXTENSIONS = Arrays.asList("svg", "png", "jpg", "jpeg", "gif");

    /**
     * Removes both cached XML strings so the next cached getter rebuilds them. The marker
     * attributes can stay, because getSavedSearchesXMLImpl removes the marker itself before every
     * rebuild.
     */
    public static void invalidateSessionCache(HttpSession session) {
        session.removeAttribute(ALLSAVEDSEARCHESSESSIONVAR);
        session.removeAttribute(GLOBALSAVEDSEARCHESSESSIONVAR);
    }

    /**
     * Builds only the global section, with smart names. This wraps it in saved_search_list and
     * emits only DOCUMENTS-type searches, each with the smart names collected from its criteria.
     * The result is not cached, and any IO, XML or parameter failure returns "".
     */
    public static String getGlobalSavedSearchesWithSmartNamesXML(HttpSession session, HttpServletResponse response) {
        String savedSearchesXML;
        try {
            savedSearchesXML = buildSavedSearchesXML(session, response, true, true, null, true, false);
        } catch (java.io.IOException | XmlException | InvalidParameterException e) {
            savedSearchesXML = "";
        }
        return savedSearchesXML;
    }

    /**
     * Filters the personal list (unless globalOnly) and the global list to one information type.
     * The dashboard flag is passed as true, so global searches are loaded with their criteria XML.
     * The result is not cached, and a failure returns "".
     */
    public static String getSavedSearchesOfTypeXML(HttpSession session, HttpServletResponse response, boolean globalOnly,
                                                   SearchInformationTypeEnum type) {
        String savedSearchesXML;
        try {
            savedSearchesXML = buildSavedSearchesXML(session, response, globalOnly, false, type, true, false);
        } catch (java.io.IOException | XmlException | InvalidParameterException e) {
            savedSearchesXML = "";
        }
        return savedSearchesXML;
    }

    /**
     * With a names array, buildSavedSearchesXML skips the personal list entirely and loads only
     * the named globals, so globalOnly makes no difference to the result here. A failure returns
     * "".
     */
    public static String getSavedSearchesByNames(HttpSession session, HttpServletResponse response, boolean globalOnly,
                                                 String[] names) {
        String savedSearchesXML;
        try {
            savedSearchesXML = buildSavedSearchesXML(session, response, names, globalOnly, false, null, true, false);
        } catch (java.io.IOException | XmlException | InvalidParameterException e) {
            savedSearchesXML = "";
        }
        return savedSearchesXML;
    }

    /**
     * Returns the cached personal plus global XML without the dashboard flag.
     */
    public static String getSavedSearchesXML(HttpSession session, HttpServletResponse response) {
        return SearchUtils.getSavedSearchesXML(session, response, false);
    }

    /**
     * Returns the personal plus global XML through the session cache. When includeDashboardFlag is
     * true, a cached copy built without the flag is rebuilt.
     */
    public static String getSavedSearchesXML(HttpSession session, HttpServletResponse response,
                                             boolean includeDashboardFlag) {
        return getSavedSearchesXMLImpl(session, response, false, includeDashboardFlag);
    }

    /**
     * Returns global searches only, uncached. The given rights are checked together with SEARCH,
     * and if the user is admin for any of them the per-user visibility filter on globals is
     * skipped.
     */
    public static String getSavedSearchesForFlexAdminXML(HttpSession session, HttpServletResponse response,
                                             boolean includeDashboardFlag, SearchInformationTypeEnum type, FlexibleAdminRight... flexAdminRights) {
        try {
            return buildSavedSearchesXML(session, response, true, false, type, includeDashboardFlag, false, flexAdminRights);
        } catch (java.io.IOException | XmlException | InvalidParameterException e) {
            return "";
        }
    }

    /**
     * Returns the cached global-only XML, always built without the dashboard flag.
     */
    public static String getGlobalSavedSearchesXML(HttpSession session, HttpServletResponse response) {
        return getSavedSearchesXMLImpl(session, response, true, false);
    }

    /**
     * Returns personal and global searches, keeping only those that report conditional formatting.
     * The result is uncached, and a failure returns "".
     */
    public static String getSavedSearchesWithConditionalFormatting(HttpSession session, HttpServletResponse response) {
        try {
            return buildSavedSearchesXML(session, response, false, false, null,
                    false, true);
        } catch (InvalidParameterException | IOException | XmlException e) {
            return "";
        }
    }

    /**
     * Rebuilds when nothing is cached, or when the caller wants dashboard flags and the cache has
     * no marker. For example, a first call without the flag caches XML with no marker, a later
     * call with the flag rebuilds and sets the marker, and further calls without the flag reuse
     * that flagged XML. An empty build result or a failure is cached as "", which is non-null, so
     * plain calls return "" until the cache is invalidated.
     */
    private static String getSavedSearchesXMLImpl(HttpSession session, HttpServletResponse response, boolean globalOnly,
                                                  boolean includeDashboardFlag, FlexibleAdminRight... flexAdminRights) {
        String sessionVarName = globalOnly ? GLOBALSAVEDSEARCHESSESSIONVAR : ALLSAVEDSEARCHESSESSIONVAR;
        String targetSavedSearchesXML = (String) session.getAttribute(sessionVarName);

        if (targetSavedSearchesXML == null ||
                (includeDashboardFlag && session.getAttribute(sessionVarName + "_hasDashboardFlag") == null)) {
            // The marker is dropped before the rebuild so it never describes XML left from an
            // earlier build when this build fails or comes back empty.
            session.removeAttribute(sessionVarName + "_hasDashboardFlag");
            try {
                targetSavedSearchesXML = buildSavedSearchesXML(session, response, globalOnly, false, null,
                        includeDashboardFlag, false, flexAdminRights);
                // Only a result accepted by checkForValue is cached as real XML. Otherwise "" is
                // stored, so the next plain call does not rebuild.
                if (StringUtils.checkForValue(targetSavedSearchesXML)) {
                    session.setAttribute(sessionVarName, targetSavedSearchesXML);
                    if (includeDashboardFlag) {
                        // The marker is cleared on every rebuild and set here, so a cache built
                        // with dashboard flags also serves later callers that do not ask for them.
                        session.setAttribute(sessionVarName + "_hasDashboardFlag", "1");
                    }
                } else {
                    session.setAttribute(sessionVarName, "");
                    targetSavedSearchesXML = "";
                }
            } catch (java.io.IOException | XmlException | InvalidParameterException e) {
                session.setAttribute(sessionVarName, "");
                targetSavedSearchesXML = "";
            }
        }

        return targetSavedSearchesXML;
    }

    /**
     * Same as the names overload with names set to null, which means the personal list plus all
     * globals.
     */
    private static String buildSavedSearchesXML(HttpSession session, HttpServletResponse response,
                                                boolean globalOnly, boolean addSmartNames, SearchInformationTypeEnum type,
                                                boolean includeDashboardFlag, boolean conditionalFormattingOnly,
                                                FlexibleAdminRight... flexAdminRights)
            throws java.io.IOException, InvalidParameterException, XmlException {
        return buildSavedSearchesXML(session, response, null, globalOnly, addSmartNames, type,
                                     includeDashboardFlag, conditionalFormattingOnly, flexAdminRights);
    }

    /**
     * Returns an empty string when the SavedSearchMgrTM bean cannot be found or the session has no
     * login ID. Otherwise the output is the personal list XML, if that section was built and is
     * non-empty, followed by one global list element. The global element is always written, even
     * when it holds no entries.
     */
    private static String buildSavedSearchesXML(HttpSession session, HttpServletResponse response, String[] names,
                                                boolean globalOnly, boolean addSmartNames, SearchInformationTypeEnum type,
                                                boolean includeDashboardFlag, boolean conditionalFormattingOnly,
                                                FlexibleAdminRight... flexAdminRights)
                                                throws java.io.IOException, InvalidParameterException, XmlException {
        String savedSearchesXML = new String();

        // Global searches are loaded with their criteria XML only when smart names or the
        // dashboard flag are requested. The smart-name branch below reads those criteria.
        boolean loadCriteriaXML = addSmartNames || includeDashboardFlag;

        SavedSearchMgrTM savedSearchMgrTM = DBTMUtils.findBean(response, session, SavedSearchMgrTM.class);
        if (savedSearchMgrTM != null) {
            StringBuffer savedSearchesStringBuffer = new StringBuffer();

            Vector<SavedSearch> savedSearchesList = new Vector<SavedSearch>();
            Vector<SavedSearch> globalSavedSearchesList = new Vector<SavedSearch>();

            Vector<SavedSearch> savedSearchesListFinal = null;
            Vector<SavedSearch> globalSavedSearchesListFinal = null;

            String loginID = LoginMgr.getLoginMgr(session).getLoginID();
            if (loginID != null) {
                SavedSearchListXml listXml = new SavedSearchListXml();
                String personalSearchesXML = "";
                String globalSearchesXML = "";

                // Filter task related if no module is present
                boolean includeTaskSeacrhes = WcTaskLicenseCache.hasTaskManagementLicense(response, session);
                // If user doesn't have Users right, omit "user_search" savedsearches
                boolean isAdminOrHasUsersRight = LoginMgr.getLoginMgr(session).isAdminForRight(FlexibleAdminRight.USERS);

                // The personal section is built only for a full listing. Both globalOnly and a
                // names lookup skip it.
                if (!globalOnly && names == null) {
                    // load personal saved searches
                    savedSearchesList = savedSearchMgrTM.loadList(loginID, null);

                    // Filter task related if no module is present
                    if (!VectorUtils.isEmptyOrNull(savedSearchesList) && !includeTaskSeacrhes) {
                        // Without the task management license, personal searches of type
                        // "wctask_search" (case-insensitive) are dropped. Order is kept.
                        Vector<SavedSearch> savedSearchesListTemp = new Vector<SavedSearch>(savedSearchesList.size());
                        for (SavedSearch curPersonalSS : savedSearchesList) {
                            String curSSTypeString = curPersonalSS.getType();
                            if (!curSSTypeString.equalsIgnoreCase("wctask_search")) {
                                savedSearchesListTemp.add(curPersonalSS);
                            }
                        }
                        savedSearchesList = savedSearchesListTemp;
                    }

                    // Users who are neither admin nor hold the USERS right lose "user_search"
                    // searches. The comparison ignores case.
                    if (!VectorUtils.isEmptyOrNull(savedSearchesList) && !isAdminOrHasUsersRight) {
                        savedSearchesList = savedSearchesList.stream().filter(curPersonalSS -> {
                            String curSSTypeString = curPersonalSS.getType();
                            return !curSSTypeString.equalsIgnoreCase("user_search");
                        }).collect(Collectors.toCollection(Vector::new));
                    }

                    // Type filtering compares each search's provider information type with the
                    // requested one.
                    if (type != null) {
                        savedSearchesListFinal = filterByType(session, response, savedSearchesList, type);
                    } else {
                        savedSearchesListFinal = savedSearchesList;
                    }

                    // Applied after the type filter, so both conditions must hold.
                    if (conditionalFormattingOnly) {
                        savedSearchesListFinal = filterConditionalFormattingOnly(savedSearchesListFinal);
                    }

                    // An empty or null personal list adds nothing, so no personal list element
                    // appears at all.
                    if (!VectorUtils.isEmptyOrNull(savedSearchesListFinal)) {
                        personalSearchesXML = listXml.getInXml(savedSearchesListFinal);
                        savedSearchesStringBuffer.append(personalSearchesXML);
                    }
                }

                if (names != null) {
                    // load global saved searches with given names
                    globalSavedSearchesList = savedSearchMgrTM.loadGlobalListByNames(loginID, VectorUtils.createStringVector(names));
                } else {
                    // load global saved searches
                    globalSavedSearchesList = savedSearchMgrTM.loadGlobalsList(loginID, loadCriteriaXML);
                }

                // Filter task related if no module is present
                if (!VectorUtils.isEmptyOrNull(globalSavedSearchesList) && !includeTaskSeacrhes) {
                    // Same license filter as the personal list, applied to the global searches.
                    Vector<SavedSearch> globalSavedSearchesListTemp = new Vector<SavedSearch>(globalSavedSearchesList.size());
                    for (SavedSearch curGlobalSS : globalSavedSearchesList) {
                        String curSSTypeString = curGlobalSS.getType();
                        if (!curSSTypeString.equalsIgnoreCase("wctask_search")) {
                            globalSavedSearchesListTemp.add(curGlobalSS);
                        }
                    }
                    globalSavedSearchesList = globalSavedSearchesListTemp;
                }

                // Same USERS-right filter as the personal list, applied to the global searches.
                if (!VectorUtils.isEmptyOrNull(globalSavedSearchesList) && !isAdminOrHasUsersRight) {
                    globalSavedSearchesList = globalSavedSearchesList.stream().filter(curGlobalSS -> {
                        String curSSTypeString = curGlobalSS.getType();
                        return !curSSTypeString.equalsIgnoreCase("user_search");
                    }).collect(Collectors.toCollection(Vector::new));
                }

                // isFlexAdminContextForSearch always adds SEARCH to the rights it checks, so a
                // search admin skips visibility filtering even when the caller passes no rights.
                if (!isFlexAdminContextForSearch(session, flexAdminRights)) {
                    // filter by visibility
                    globalSavedSearchesList = savedSearchMgrTM.filterGlobalSavedSearchesByVisibility(loginID, globalSavedSearchesList);
                }

                // Type filtering for the global list works the same way as for the personal list.
                if (type != null) {
                    globalSavedSearchesListFinal = filterByType(session, response, globalSavedSearchesList, type);
                } else {
                    globalSavedSearchesListFinal = globalSavedSearchesList;
                }

                if (conditionalFormattingOnly) {
                    globalSavedSearchesListFinal = filterConditionalFormattingOnly(globalSavedSearchesListFinal);
                }

                StringBuffer buf = new StringBuffer();
                SavedSearchXml savedSearchXml = new SavedSearchXml();
                // The smart-names variant uses a different root element than the plain global
                // list, so consumers can tell the two formats apart.
                String xmlTag = addSmartNames ? "saved_search_list" : "global_saved_search_list";
                buf.append(Xml.getBeginTag(xmlTag) + "\r\n");
                // Each global search is serialized on its own. A provider lookup or criteria parse
                // that throws is logged and that search is skipped, so one broken search does not
                // empty the list. In smart-name mode, searches whose type is not DOCUMENTS are
                // left out without any log entry.
                for (SavedSearch savedSearch : globalSavedSearchesListFinal) {
                    try {
                        SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, session)
                                .getSearchInformationProvider(savedSearch.getType());
                        if (addSmartNames) {
                            if (info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
                                SearchSetupInformation searchSetup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(info,
                                        savedSearch.getXmlCriteria());
                                Set<String> smartnames = SearchModelUtils.collectAllSmartNamesInSearch(searchSetup);
                                buf.append(savedSearchXml.getInXmlWithSmartNames(savedSearch, smartnames));
                            }
                        } else {
                            buf.append(savedSearchXml.getInXml(savedSearch, info.getInformationType()));
                        }
                    } catch (Exception e) {
                        // Logs only the name of the search that failed.
                        _logger.log(Level.WARNING,
                                "System contains a saved search which can no longer be opened: " + savedSearch.getName());
                    }
                }
                buf.append(Xml.getEndTag(xmlTag) + "\r\n");
                globalSearchesXML = buf.toString();

                savedSearchesStringBuffer.append(globalSearchesXML);

                savedSearchesXML = savedSearchesStringBuffer.toString();
            }
        }

        return savedSearchesXML;
    }

    /**
     * Combines the caller's rights with SEARCH in a set, which also drops duplicates. The method
     * returns true when the user is admin for any of them. With no rights passed, only SEARCH is
     * checked.
     */
    private static boolean isFlexAdminContextForSearch(HttpSession session, FlexibleAdminRight... flexAdminRights) {
        Set<FlexibleAdminRight> flexAdminRightsToCheck = new HashSet<>(Arrays.asList(flexAdminRights));
        flexAdminRightsToCheck.add(FlexibleAdminRight.SEARCH);
        return LoginMgr.getLoginMgr(session).isAdminForAnyOfRights(flexAdminRightsToCheck.toArray(new FlexibleAdminRight[0]));
    }

    /**
     * Returns a new vector in input order. A saved search is kept only when its provider's
     * information type equals type. The provider collection is looked up again for each element.
     */
    private static Vector<SavedSearch> filterByType(HttpSession session, HttpServletResponse response,
            Vector<SavedSearch> savedSearchesList, SearchInformationTypeEnum type) {
        Vector<SavedSearch> savedSearchesListFiltered = new Vector<SavedSearch>(savedSearchesList.size());
        for (SavedSearch savedSearch : savedSearchesList) {
            SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, session)
                                                                      .getSearchInformationProvider(savedSearch.getType());
            if (info.getInformationType() == type) {
                savedSearchesListFiltered.add(savedSearch);
            }
        }
        return savedSearchesListFiltered;
    }

    /**
     * Keeps, in order, only the searches whose hasConditionalFormatting is true.
     */
    private static Vector<SavedSearch> filterConditionalFormattingOnly(Vector<SavedSearch> savedSearchesList) {
        Vector<SavedSearch> filteredSavedSearchesList = new Vector<SavedSearch>();
        for (SavedSearch savedSearch : savedSearchesList) {
            if (savedSearch.hasConditionalFormatting()) {
                filteredSavedSearchesList.add(savedSearch);
            }
        }
        return filteredSavedSearchesList;
    }

    /**
     * Returns the menu item that shows the search results entry only while project, document or
     * task results are stored in the session. Otherwise it returns an empty string.
     */
    public static String getSearchResultsModXML(HttpSession session) {
        if (session.getAttribute("luceneProjResults") == null
                && session.getAttribute("luceneDocResults") == null
                && session.getAttribute(LuceneWcTaskConfigurationSessionParameter) == null) {
            return "";
        } else {
            return "<moitem menuitemname=\"SEARCHRESULTS\"  show=\"TRUE\"/>";
        }
    }

    /**
     * Returns the session attribute's string form, or "0" when the attribute is absent or its
     * string is empty. For example, a stored Integer 1 gives "1".
     */
    public static String getExpanded(HttpSession session, String parmName) {
        String expanded = "0";
        Object obj = session.getAttribute(parmName);
        if (obj != null) {
            if (!obj.toString().equals("")) {
                expanded = obj.toString();
            }
        }
        return expanded;
    }

    /**
     * Walks every facet list under the "db_facet" key of the results and edits the facet values in
     * place. Each facet id is mapped to its field, and ids with no field or no facet configuration
     * are skipped. Then labels, translations and colors are added according to the field's facet
     * value format. Project and task status caches are loaded at most once per call, and only when
     * a value with an id needs them. A cache IOException aborts the call as a
     * WebCenterRemoteException, while a RuntimeException for one value is logged and the loop
     * continues.
     */
    private static void fillFacetDataGaps(HttpSession session, HttpServletResponse response, SearchResultsData resultsData,
            SearchInformationProvider info) {

        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);
        Hashtable<String, CustomProjectStatus> statusesMap = null;
        Vector<WcStatus> taskStatuses = null;
        int timezoneOffset = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
        String timezoneOffsetString = timezoneOffset + "";

        // The zone takes the user's offset as its raw offset so the month, week and year computed
        // below are in the user's local time. Week numbering follows the profile defaults for the
        // first day of week and the minimal days in the first week.
        TimeZone timezone = TimeZone.getTimeZone("");
        timezone.setRawOffset(timezoneOffset);
        ProfileDefault profileDef = ProfileMgr.getInstance().getProfileDefault(session.getServletContext());
        Calendar calendar = new GregorianCalendar(timezone);
        calendar.setFirstDayOfWeek(profileDef.getWeekNumbersFirstDayOfWeek());
        calendar.setMinimalDaysInFirstWeek(profileDef.getWeekNumbersMinDaysFirstWeek());

        // Results without facet data are left untouched.
        if (resultsData.getAdditionalFieldDataMap().containsKey("db_facet")) {
            RFDataValue allFacetData = resultsData.getAdditionalFieldDataMap().get("db_facet");
            Set<String> facetedIDs = allFacetData.getKeysOfSubLists();

            for (String facetID : facetedIDs) {

                // A facet id can carry more than a field id, so the actual field id is split out
                // before the field lookup.
                FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
                String fieldId = facetIdData.getActualFieldId();
                SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);

                if (null == facetedField) {
                    continue; // facet without a related field
                }
                if (!facetedField.hasFacetInfo()) {
                    continue; // related field has no facet configuration
                }
                SearchFieldFacetConfig.FacetValueFormat valueFormat = facetedField.getFacetInfo().getFacetValueType();

                List<RFDataValue> facetVals = allFacetData.getSubList(facetID);
                if (facetVals == null) {
                    continue;
                }

                // For each project status found in the map, the value gets a translation (the
                // status name when no translation exists) and the status color.
                if (SearchFieldFacetConfig.FacetValueFormat.PROJECT_STATUS == valueFormat) {
                    for (RFDataValue curFacetVal : facetVals) {
                        if (curFacetVal.getString("id") != null) {
                            if (statusesMap == null) {
                                try {
                                    statusesMap = ProjectStatusesCache.getInstance().getDBObjectsMapCache(response, session, true);
                                } catch (java.io.IOException e) {
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                }
                            }
                            try {
                                CustomProjectStatus facetProjStatusObj = statusesMap.get(curFacetVal.getString("id"));
                                if (facetProjStatusObj != null) {
                                    String translationtag = facetProjStatusObj.getTranslationTag();
                                    String translation = LanguageMgr.getStrFallback(userLang, translationtag, facetProjStatusObj.getStatusName());
                                    String colorrgb = facetProjStatusObj.getColorRGB();
                                    curFacetVal.setValue("translation", translation);
                                    curFacetVal.setValue("color_rgb", colorrgb);
                                }
                            } catch (RuntimeException ex) {
                                log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - project status for id \""
                                        + curFacetVal.getString("id") + "\"", ex);
                            }
                        }
                    }

                } else if (SearchFieldFacetConfig.FacetValueFormat.TASK_STATUS == valueFormat) {
                    // A known task status sets both the raw status name as "value" and its
                    // translation. An unknown id is tried as a stage-approver status: the lookup
                    // key is "STAGEAPPROVERSTATUS_" plus the id, with "" as fallback, and
                    // translation and color are set only when a string is found.
                    for (RFDataValue curFacetVal : facetVals) {
                        if (curFacetVal.getString("id") != null) {
                            if (taskStatuses == null) {
                                try {
                                    taskStatuses = WcStatusCache.getInstance().getDBObjectsCache(response, session);
                                } catch (java.io.IOException e) {
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                }
                            }
                            try {
                                WcStatus facetTaskStatusObj = BaseObject.getObjectByID(taskStatuses, curFacetVal.getString("id"));
                                if (facetTaskStatusObj != null) {
                                    String translationtag = facetTaskStatusObj.getLanguageTag();
                                    String taskStatusNameTranslated = LanguageMgr.getStrFallback(userLang, translationtag, facetTaskStatusObj.getStatusName());
                                    curFacetVal.setValue("value", facetTaskStatusObj.getStatusName());
                                    curFacetVal.setValue("translation", taskStatusNameTranslated);
                                } else {
                                    // could be a stage approval status value
                                    String id = curFacetVal.getString("id");
                                    String approvalLangStr = LanguageMgr.getStrBundleFallback(userLang, "SearchInputs", "STAGEAPPROVERSTATUS_" + id, "");
                                    if (StringUtils.checkForValue(approvalLangStr)) {
                                        curFacetVal.setValue("translation", approvalLangStr);
                                        curFacetVal.setValue("color_rgb", TaskSearchInformationProvider.getColorForStageApproverStatus(id));
                                    }
                                }
                            } catch (RuntimeException ex) {
                                log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - task status for id \""
                                        + curFacetVal.getString("id") + "\"", ex);
                            }
                        }
                    }

                } else if (SearchFieldFacetConfig.FacetValueFormat.TASK_TYPE == valueFormat) {
                    for (RFDataValue curFacetVal : facetVals) {
                        if (curFacetVal.getString("id") != null) {
                            // The id is compared with the lower-cased constant, so only the exact
                            // id "all_approvals" gets the approval-task label.
                            if ("ALL_APPROVALS".toLowerCase().equals(curFacetVal.getString("id"))) {
                                curFacetVal.setValue("translation", LanguageMgr.getStr(userLang, "APPROVAL_TASK"));
                            } else {
                                try {
                                    // Other ids are resolved through the provider's config API.
                                    // Only the task type name is set, without translation.
                                    WcTaskType wcTaskType = info.getConfigApi().getTaskType(curFacetVal.getString("id"));
                                    if (wcTaskType != null) {
                                        String taskTypeName = wcTaskType.getTaskTypeName();
                                        curFacetVal.setValue("translation", taskTypeName);
                                    }
                                } catch (RuntimeException ex) {
                                    log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - task type for id \""
                                            + curFacetVal.getString("id") + "\"", ex);
                                }
                            }
                        }
                    }

                } else if (SearchFieldFacetConfig.FacetValueFormat.DOC_TYPE == valueFormat) { // there are hardcoded doc types, not based on cache
                    // Only the three listed ids get a label. Any other document type id keeps its
                    // values as they are.
                    for (RFDataValue curFacetVal : facetVals) {
                        String docType = curFacetVal.getString("id");
                        if (docType != null) {
                            if ("text_segment".equals(docType)) {
                                curFacetVal.setValue("label", LanguageMgr.getStr(userLang, "TEXT_SEGMENT"));
                            } else if ("text_content".equals(docType)) {
                                curFacetVal.setValue("label", LanguageMgr.getStr(userLang, "TEXT_CONTENT"));
                            } else if ("structured_content".equals(docType)) {
                                curFacetVal.setValue("label", LanguageMgr.getStr(userLang, "STRUCTURED_CONTENT"));
                            }
                        }
                    }

                } else if (SearchFieldFacetConfig.FacetValueFormat.DATE == valueFormat) {
                    // A date facet id has the form "<period>#<index>". For "month#-1", periodType
                    // is "MONTH" and the index "-1" gives the key
                    // SEARCH_DATE_FACET_LABEL_MONTH_LAST. Indexes other than 0, -1 and 1 fall
                    // through to a label built from periodmillisstart. An id without '#' makes
                    // substring throw, which is caught below, and the label stays unset.
                    for (RFDataValue curFacetVal : facetVals) {
                        if (curFacetVal.getString("id") != null) {
                            try {
                                String id = curFacetVal.getString("id");
                                String millis = curFacetVal.getString("periodmillisstart");
                                // Remains the label when the index has no fixed wording and the
                                // period is not day, month or week.
                                String label = "??";
                                int splitChar = id.indexOf('#');
                                String periodIndex = id.substring(splitChar + 1);
                                String periodType = id.substring(0, splitChar).toUpperCase();
                                String langKeySuffixWhen = null;
                                if ("0".equals(periodIndex)) {
                                    langKeySuffixWhen = "NOW";
                                } else if ("-1".equals(periodIndex)) {
                                    langKeySuffixWhen = "LAST";
                                } else if ("1".equals(periodIndex)) {
                                    langKeySuffixWhen = "NEXT";
                                }

                                if (langKeySuffixWhen != null) {
                                    label = LanguageMgr.getStr(userLang, "SEARCH_DATE_FACET_LABEL_"
                                            + periodType + "_" + langKeySuffixWhen);
                                } else if (id.startsWith("day#")) {
                                    label = DateUtils.HumanReadableDate(millis, timezoneOffsetString, userLang);
                                } else if (id.startsWith("month#")) {
                                    // Month labels use a one-based month key plus the year. For
                                    // example, Calendar.MONTH 0 gives the key "MONTH1" followed by
                                    // a space and the calendar year. A missing or non-numeric
                                    // millis value throws and is caught below.
                                    calendar.setTimeInMillis(Long.parseLong(millis));
                                    int monthidx = calendar.get(Calendar.MONTH) + 1;
                                    int year = calendar.get(Calendar.YEAR);
                                    label = LanguageMgr.getStr(userLang, "MONTH" + monthidx) + " " + year;
                                } else if (id.startsWith("week#")) {
                                    // The week index depends on the first-day and minimal-days
                                    // settings applied to calendar above.
                                    calendar.setTimeInMillis(Long.parseLong(millis));
                                    int weekidx = calendar.get(Calendar.WEEK_OF_YEAR);
                                    int year = calendar.get(Calendar.YEAR);
                                    label = LanguageMgr.getStr(userLang, "SEARCH_DATE_FACET_LABEL_WEEK_PREFIX") + " " + weekidx + ", " + year;
                                }

                                curFacetVal.setValue("label", label);
                            } catch (RuntimeException ex) {
                                log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - date for id \""
                                        + curFacetVal.getString("id") + "\"", ex);
                            }

                        }
                    }

                }

            }
        }

    }

    /**
     * Runs in three stages. First it collects what the rows need (category ids, task status names,
     * project status ids, image names), so each cache is loaded at most once and only when used.
     * Next it resolves each function value class into plain values on its owner. Last it goes
     * through the rows to add the project active flag, project thumbnails and action permission
     * tags. A cache IOException aborts the call as a WebCenterRemoteException.
     */
    private static void fillTableDataGaps(HttpSession session, HttpServletResponse response,
            ServletContext application, SearchInformationProvider info,
            VisibleColumns columns, SearchResultsData resultsData, boolean withThumbnails) {
        //add various attributes which can be easily resolved from e.g. caches for the various columns based on the persisted generic props

        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);
        Hashtable<String, Category> categoriesHashtable = null;
        Set<String> needsToLoadAttributeCategories = new HashSet<>();
        // resolve hands each function value of the given class to the callback together with its
        // owner and key. Here it only gathers category ids so the category cache is fetched only
        // when at least one is present.
        resultsData.resolve(FunctionValueAttributeCategoryName.class, (owner, key, funcval) -> {
            needsToLoadAttributeCategories.add(funcval.attributeCategoryId);
        });
        if (needsToLoadAttributeCategories.size() > 0) {
            try {
                categoriesHashtable = CategoryListCache.getCategoriesHashtable(response, session);
            } catch (java.io.IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
        // The lambda further down needs an effectively final variable, and categoriesHashtable is
        // reassigned.
        Hashtable<String, Category> categoriesHashtableFinal = categoriesHashtable;

        Set<String> usedStatuses = new HashSet<>();
        // Task status names used by icon checks decide whether the status cache and status images
        // are loaded at all.
        resultsData.resolve(FunctionValueCheckTaskStatusIcon.class, (owner, key, funcval) -> {
            usedStatuses.add(funcval.taskStatusName);
        });
        Map<String, StatusImage> statusImageMap = new HashMap<String, StatusImage>();
        if (usedStatuses.size() > 0) {
            WcStatusCache wcstatusCache = WcStatusCache.getInstance();
            Vector<WcStatus> allWcStatuses = null;
            try {
                allWcStatuses = wcstatusCache.getDBObjectsCache(response, session);
            } catch (java.io.IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            Vector<WcStatus> selectedWcStatuses = new Vector<WcStatus>();
            // Only statuses that appear in the results are turned into images, which keeps the
            // conversion limited to what this page shows.
            for (WcStatus wcStatus : allWcStatuses) {
                if (usedStatuses.contains(wcStatus.getStatusName())) {
                    selectedWcStatuses.add(wcStatus);
                }
            }

            Vector<StatusImage> statusImageList;
            try {
                statusImageList = StatusImage.convertWcStatusListIntoImageList(application, selectedWcStatuses);
            } catch (java.io.IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            // Images are keyed by name. The icon check below looks them up by task status name.
            for (StatusImage statusImage : statusImageList) {
                statusImageMap.put(statusImage.getName(), statusImage);
            }
        }

        Set<String> usedProjectStatuses = new HashSet<>();
        // Project status ids are gathered from both the function values and the "projectinfo"
        // cells, because both are resolved against the same map.
        resultsData.resolve(FunctionValueProjectStatusData.class, (owner, key, funcval) -> {
            usedProjectStatuses.add(funcval.projectStatusId());
        });
        for (Map.Entry<String, RFDataRow> entry : resultsData.getRowDisplayInformationList().entrySet()) {
            RFDataRow rowData = entry.getValue();
            List<RFDataValue> projectInfoList = rowData.getDataCell("projectinfo").getValues();
            if (projectInfoList != null) {
                for (RFDataValue columnentry : projectInfoList) {
                    usedProjectStatuses.add(columnentry.getString("status_id"));
                }
            }
        }
        //fetch project statuses
        ProjectStatusesCache statusesCache = ProjectStatusesCache.getInstance();
        // Starts as an empty table, so when no status is used every lookup below simply finds
        // nothing.
        Hashtable<String, CustomProjectStatus> statusesMap = new Hashtable<String, CustomProjectStatus>();
        if (usedProjectStatuses.size() > 0) {
            try {
                statusesMap = statusesCache.getDBObjectsMapCache(response, session, true);
            } catch (java.io.IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
        // Effectively final copy for the lambda. It refers to the same table as statusesMap, which
        // the row loop uses later.
        Hashtable<String, CustomProjectStatus> statusesMapFinal = statusesMap;

        resultsData.resolve(FunctionValueTranslated.class, (owner, key, funcval) -> {
            // Each translatable label is replaced by its resolved text in the user's language.
            owner.setValue(key, LanguageMgr.resolveCustomizableLabel(userLang, funcval.labelentries));
        });

        Set<String> imagesToBeLoaded = new HashSet<>();
        // Image names are gathered first so the image directory is scanned only once, inside
        // getImageProperties.
        resultsData.resolve(FunctionValueImageMetadata.class, (owner, key, funcval) -> {
            if (StringUtils.checkForValue(funcval.imgName)) {
                imagesToBeLoaded.add(funcval.imgName);
            }
        });

        if (!imagesToBeLoaded.isEmpty()) {
            HashMap<String, Properties> nameImageMetadata = SearchUtils.getImageProperties(application, imagesToBeLoaded);
            // Names for which no image file was found keep their original value and get no width
            // or height.
            resultsData.resolve(FunctionValueImageMetadata.class, (owner, key, funcval) -> {
                Properties imgProps = nameImageMetadata.get(funcval.imgName);
                if (imgProps != null) {
                    //set the 3 properties: url, with width and height
                    owner.setValue(key, imgProps.getProperty("url"));
                    owner.setValue(key + "_width", imgProps.getProperty("width"));
                    owner.setValue(key + "_height", imgProps.getProperty("height"));
                }
            });
        }

        resultsData.resolve(FunctionValueCheckTaskStatusIcon.class, (owner, key, funcval) -> {
            StatusImage statusImage = statusImageMap.get(funcval.taskStatusName);
            String statusPath = null;
            if (statusImage != null) {
                statusPath = statusImage.getPath();
            }
            // Writes "1" when a status image with a non-empty path exists for the status name, and
            // "0" otherwise.
            owner.setValue(key, StringUtils.checkForValue(statusPath) ? "1" : "0");
        });

        resultsData.resolve(FunctionValueUserAvatar.class, (owner, key, funcval) -> {
            // The avatar URL is cleared first so a value with no stream URL ends up null instead
            // of keeping an older value.
            owner.setValue("user_avatar_url", (String) null);
            AvatarStreamer.getStreamURLByAvatarId(session, AvatarType.USER, funcval.filename)
                    .ifPresent(streamUrl -> owner.setValue("user_avatar_url", streamUrl));
        });

        resultsData.resolve(FunctionValueAttributeCategoryName.class, (owner, key, funcval) -> {
            Category category = categoriesHashtableFinal.get(funcval.attributeCategoryId);
            owner.setValue(key, category.getName());
        });

        // An external thumbnail URL is used even when thumbnails are off. Generated thumbnail URLs
        // are produced only when withThumbnails is true. A RuntimeException is logged with the
        // version id and that value is skipped.
        resultsData.resolve(FunctionValueDocumentThumbnail.class, (owner, key, funcval) -> {
            try {
                String docId = funcval.documentId;
                if (funcval.isExternalThumbnail) {
                    //external thumbnail overrules any 'logic'
                    owner.setValue("thumbnail_url", funcval.encodedUrl);
                } else if (withThumbnails) {
                    generateDocumentThumbnailURLs(session, docId, funcval.docVersionId, funcval.documentName, funcval.documentTypeId,
                            funcval.documentIsUrl, funcval.encodedUrl, funcval.docTaskSuccessful, funcval.isLatestVersion, owner, "thumbnail_url");
                }
            } catch (RuntimeException ex) {
                log.log(Level.SEVERE, "SearchUtils failed to generate table data - docversion thumbnail for docversionid \""
                        + ((funcval != null && funcval.docVersionId != null) ? funcval.docVersionId : "unknown") + "\"", ex);
            }
        });

        resultsData.resolve(FunctionValueFolderThumbnail.class, (owner, key, funcval) -> {
            try {
                // An IOException leaves the folder value unchanged and is logged with the folder
                // name.
                String url = ThumbnailMgr.getFolderThumbnail(session, funcval.folder);
                owner.setValue(key, url);
            } catch (java.io.IOException e) {
                log.log(Level.SEVERE, "SearchUtils failed to generate table data - folder thumbnail for folder \""
                        + ((funcval != null && funcval.folder.getName() != null) ? funcval.folder.getName() : "unknown") + "\"", e);
            }
        });

        // Sets six keys on the owner. For an unknown status id all of them are empty strings.
        // "value" repeats the status name so the same key works for display and filtering.
        resultsData.resolve(FunctionValueProjectStatusData.class, (owner, key, funcval) -> {
            try {
                String statusId = funcval.projectStatusId();
                String translationtag = "";
                String translation = "";
                String statusname = "";
                String iconurl = "";
                String colorrgb = "";
                CustomProjectStatus status = null;
                if (statusesMapFinal.containsKey(statusId)) {
                    status = statusesMapFinal.get(statusId);
                    translationtag = status.getTranslationTag();
                    translation = LanguageMgr.getStrFallback(userLang, translationtag, status.getStatusName());
                    statusname = status.getStatusName();
                    iconurl = status.getIconURL();
                    colorrgb = status.getColorRGB();
                }
                owner.setValue("translation_tag", translationtag);
                owner.setValue("translation", translation);
                owner.setValue("status_name", statusname);
                owner.setValue("value", statusname);
                owner.setValue("icon_url", iconurl);
                owner.setValue("color_rgb", colorrgb);
            } catch (RuntimeException ex) {
                log.log(Level.SEVERE, "SearchUtils failed to generate table data - proj status \"" + funcval.projectStatusId() + "\"", ex);
            }

        });

        Set<Map.Entry<String, RFDataRow>> rowEntries = resultsData.getRowDisplayInformationList().entrySet();

        // look for projectinfo -> is_active
        Map<String, DocType> docTypesMap = null; //lazy load: only load the whole cache list when the first row to be updated is found
        for (Map.Entry<String, RFDataRow> entry : rowEntries) {
            RFDataRow rowData = entry.getValue();
            /*  Get projects columns  */
            List<RFDataValue> projectInfoList = rowData.getDataCell("projectinfo").getValues();
            // Rows without project information skip the active flag and thumbnail steps.
            if (projectInfoList != null) {
                for (RFDataValue columnentry : projectInfoList) {

                    try {

                        String projStatus = columnentry.getString("status_id");
                        // Uses the same table as statusesMapFinal. "is_active" is written only for
                        // known statuses, as "1" or "0".
                        CustomProjectStatus customProjectStatus = statusesMap.get(projStatus);
                        if (customProjectStatus != null) {
                            columnentry.setValue("is_active", customProjectStatus.isIsActive() ? "1" : "0");
                        }

                        // Project thumbnail generation if configured
                        if (withThumbnails && info.getInformationType() == SearchInformationTypeEnum.PROJECTS) { // is project search data?
                            Project tempThumbProj = new Project();
                            tempThumbProj.setName(columnentry.getString("name"));
                            tempThumbProj.setEncodedThumbnailUrl(columnentry.getString("proj_encoded_thumb_url"));
                            tempThumbProj.setObjectID(columnentry.getString("proj_thumb_project_id"));
                            tempThumbProj.setLoaded(true);
                            String thumbUrl = "";
                            try {
                                thumbUrl = ThumbnailMgr.getProjectThumbnail(session, tempThumbProj);
                            } catch (java.io.IOException ex) {
                                log.log(Level.SEVERE, "Could not load document thumbnail for search results." , ex);
                            }
                            columnentry.setValue("thumbnail_url", thumbUrl);
                        }
                    } catch (RuntimeException ex) {
                        log.log(Level.SEVERE, "SearchUtils failed to generate table data - proj active status / thumbnail for id \""
                                + ((columnentry != null) ? columnentry.getString("id", "unknown") : "unknown") + "\"", ex);
                    }

                }

            }

            // Action tags are a semicolon-separated list. They are split into a mutable list,
            // extended below and joined back into "tags".
            List<RFDataValue> actionData = rowData.getDataCell("actionsdata").getValues();

            if (actionData != null) {
                for (RFDataValue valueData : actionData) {

                    String tagsStr = valueData.getString("tags");
                    List<String> tags = new ArrayList<String>(Arrays.asList(tagsStr.split(";")));

                    // For document and stage-approver rows, an open mode other than "None" adds
                    // the open-type tag, stores the mode and adds the view JSP of one fixed
                    // document type id taken from the doc type cache.
                    if (tags.contains("type_doc") || tags.contains("type_stageapprover")) {
                        String acadOpenModeVal = XSLUtils.getACADOpenModeVal(valueData.getString("doctype_id"), "1",
                                                                             LoginMgr.getLoginMgr(session).getACADOpenType(session));
                        if (!"None".equals(acadOpenModeVal)) {
                            tags.add("doc_hasArtiosCADOpenType");
                            valueData.setValue("acad_openmode", acadOpenModeVal);
                            if (docTypesMap == null) {
                                try {
                                    // The doc type cache is turned into an id map at most once per
                                    // call, on the first row that needs it.
                                    docTypesMap = new HashMap<>();
                                    Vector<DocType> docTypes = DocTypeCache.getInstance().getDBObjectsCache(response, session);
                                    for (int i = 0; i < docTypes.size(); i++) {
                                        DocType docType = docTypes.elementAt(i);
                                        docTypesMap.put(docType.getObjectID(), docType);
                                    }
                                } catch (java.io.IOException e) {
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                }
                            }
                            DocType docType = docTypesMap.get("00001_0000000005");
                            valueData.setValue("acad_viewjsp", docType.getViewJSP());
                        }
                    }

                    // Permission tags need at least one project entry. Its "is_active" value was
                    // written earlier in this same row iteration, so the project loop must stay
                    // before this block.
                    if ((tags.contains("type_doc") || tags.contains("type_stageapprover")) && projectInfoList != null && projectInfoList.size() > 0) {

                        boolean projIsActive = "1".equals(projectInfoList.get(0).getString("is_active"));

                        //check if can upload for document
                        if (LoginMgr.getLoginMgr(session).isAdmin()
                                || tags.contains("doc_mgrInOneOfProjects")
                                || projIsActive) {
                            tags.add("proj_projectCanUpload");
                        }

                        //check if can edit / check-in/out for document
                        if (tags.contains("doc_notLocked") || valueData.getString("doc_lockedby").equals(LoginMgr.getLoginMgr(session).getLoginUserID())) {
                            tags.add("doc_notLockedByCurrentUser");
                        }

                        //check if can delete document
                        if (LoginMgr.getLoginMgr(session).isAdmin()
                                || projIsActive
                                || !"1".equals(
                                        ProfileMgr.getInstance().getDefPharmaNoDocumentOperationsInactiveProj(application))) {
                            tags.add("doc_canDelete");
                        }
                    }

                    valueData.setValue("tags", org.apache.commons.lang3.StringUtils.join(tags, ";"));

                }
            }
        }
    }

    /**
     * Scans the custom image directory once per allowed extension. Then, for each requested name,
     * it takes the first regular file whose short name matches, trying the extensions in list
     * order. Width and height come from ImageIO, from the SVG reader for SVG files, or stay at
     * 50x50. Names with no match are absent from the returned map.
     */
    public static HashMap<String, Properties> getImageProperties(ServletContext application, Collection<String> imagesToBeLoaded) {
        String realImagesPath = application.getRealPath(CUSTOMATTRIBUTEIMAGESPATH);
        HashMap<String, List<File>> imgFilesByExt = new HashMap<>();
        for (String fileExt : ALLOWEDIMAGEEXTENSIONS) {
            List<File> imgFiles = FileUtils.locateAllFilesWithExtension(new File(realImagesPath), fileExt);
            imgFilesByExt.put(fileExt, imgFiles);
        }

        HashMap<String, Properties> nameImageMetadata = new HashMap<>(imagesToBeLoaded.size());
        for (String imgName : imagesToBeLoaded) {
            for (String fileExt : ALLOWEDIMAGEEXTENSIONS) {
                boolean imgFound = false;
                for (File imgFile : imgFilesByExt.get(fileExt)) {
                    if (imgName.equals(FileUtils.getFileShortName(imgFile.getName())) && imgFile.isFile()) {
                        // image found
                        int width = 50;
                        int height = 50;
                        try {
                            BufferedImage image = ImageIO.read(imgFile);
                            // ImageIO.read returns null when no reader handles the format. In that
                            // case only SVG files get a measured size, and any other format keeps
                            // the default 50x50.
                            if (image != null) {
                                width = image.getWidth();
                                height = image.getHeight();
                            } else if (fileExt.equalsIgnoreCase("svg")) {
                                Pair<Integer, Integer> imgSize = SearchUtils.getSVGImageSize(imgFile);
                                width = imgSize.getLeft();
                                height = imgSize.getRight();
                            }
                        } catch (IOException ex) {
                            log.log(Level.INFO, "Cannot process image with URL: " + CUSTOMATTRIBUTEIMAGESPATH + "/" + imgFile.getName(), ex);
                            // This break leaves only the file loop. imgFound is still false, so
                            // the next extension is tried for the same name.
                            break;
                        }

                        Properties imgProps = new Properties();
                        imgProps.setProperty("url", CUSTOMATTRIBUTEIMAGESPATH + "/" + imgFile.getName());
                        imgProps.setProperty("width", String.valueOf(width));
                        imgProps.setProperty("height", String.valueOf(height));
                        nameImageMetadata.put(imgName, imgProps);
                        imgFound = true;
                        break;

                    }
                }
                // Stops trying further extensions once this name has been resolved.
                if (imgFound) {
                    break;
                }
            }
        }
        return nameImageMetadata;
    }

    /**
     * Sizes are read from the root element. A width alone also sets the height, and a height alone
     * also sets the width. When neither is present, the viewBox is split on spaces and its third
     * and fourth numbers are used, so "0 0 24 16" gives 24x16. When the width is still -1 at the
     * end, the finally block sets 50x50. Parser errors are rethrown as IOException.
     */
    private static Pair<Integer, Integer> getSVGImageSize(File imgFile) throws IOException {
        int width = -1;
        int height = -1;
        try {
            Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(imgFile);
            String widthAttr = doc.getDocumentElement().getAttribute("width");
            if (StringUtils.checkForValue(widthAttr)) {
                width = Integer.parseInt(widthAttr);
                height = width;
            }
            String heightAttr = doc.getDocumentElement().getAttribute("height");
            if (StringUtils.checkForValue(heightAttr)) {
                height = Integer.parseInt(heightAttr);
                if (width == -1) {
                    width = height;
                }
            }
            if (width == -1) {
                String viewBox = doc.getDocumentElement().getAttribute("viewBox");
                if (StringUtils.checkForValue(viewBox)) {
                    String[] viewBoxValues = viewBox.split(" ");
                    if (viewBoxValues.length > 3) {
                        width = Integer.parseInt(viewBoxValues[2]);
                        height = Integer.parseInt(viewBoxValues[3]);
                    }
                }
            }
        } catch (java.lang.NumberFormatException ex) {
            // ignore
        } catch (SAXException | ParserConfigurationException ex) {
            throw new IOException(ex);
        } finally {
            if (width == -1) {
                height = 50;
                width = 50;
            }
        }
        return new Pair<Integer, Integer>(width, height);
    }

    /**
     * Writes the base thumbnail URL under thumbnailKey. When the document task succeeded, it adds
     * fixed-size and max-dimension stream URLs for sizes 50, 100, 200 and 500, plus an AUTO URL
     * for each size. For thumbnailKey "thumbnail_url" and size 100, the keys are
     * thumbnail_url_THUMBNAIL_100, thumbnail_url_MAXDIM_100 and thumbnail_url_AUTO_100.
     */
    private static void generateDocumentThumbnailURLs(HttpSession session, String documentId, String docVersionId,
            String documentName, String docType, boolean isUrl, String encodedThumbnailUrl, boolean isDocTaskSuccessful,
            boolean isLatestVersion, RFDataValue columnentry, String thumbnailKey) {
        // A Document filled only from row values and marked as loaded is enough for ThumbnailMgr
        // to build the URL. An IOException leaves the URL as "".
        com.dorviza.webcenter.src.root.Document tempThumbDoc = new com.dorviza.webcenter.src.root.Document();
        tempThumbDoc.setIsUrl(isUrl);
        tempThumbDoc.setName(documentName);
        tempThumbDoc.setEncodedThumbnailUrl(encodedThumbnailUrl);
        tempThumbDoc.setObjectID(documentId);
        tempThumbDoc.setLoaded(true);
        String thumbUrl = "";
        try {
            thumbUrl = ThumbnailMgr.getDocumentThumbnail(session, tempThumbDoc, docType);
        } catch (java.io.IOException ex) {
            log.log(Level.SEVERE, "Could not load document thumbnail for search results." , ex);
        }
        columnentry.setValue(thumbnailKey, thumbUrl);
        if (isDocTaskSuccessful) {
            String[] sizes = new String[] {"50", "100", "200", "500"};
            for (String size : sizes) {
                // Replaces the size in the template name. For size "200" this gives
                // "THUMBNAIL_200", and the same is done below for "MAXDIM_200".
                String type = "THUMBNAIL_50".replace("50", size);
                String thumbUrlSpecificSize = DocVersionThumbnailStreamer.docVersionThumbnailStreamURL(session, docVersionId, type);
                columnentry.setValue(thumbnailKey + "_" + type, thumbUrlSpecificSize);
                type = "MAXDIM_50".replace("50", size);
                String maxHeightthumbUrlSpecificSize = DocVersionThumbnailStreamer.docVersionThumbnailStreamURL(session, docVersionId, type);
                columnentry.setValue(thumbnailKey + "_" + type, maxHeightthumbUrlSpecificSize);
                // The AUTO entry points to the base document thumbnail for the latest version, and
                // to this version's fixed-size stream URL otherwise.
                if (isLatestVersion) {
                    columnentry.setValue(thumbnailKey + "_AUTO_" + size, thumbUrl);
                } else {
                    columnentry.setValue(thumbnailKey + "_AUTO_" + size, thumbUrlSpecificSize);
                }
            }
        }
    }


    /*
     * Returns the result of the search
     */
    public static SearchResultsData doSearchWithResults(HttpSession session, HttpServletResponse response,
            ServletContext application, SearchConfiguration searchConfiguration, SearchExecutionContext searchContext,
            VisibleColumns columns, boolean doSdkDump, boolean isShowThumbnails,
            boolean loadFacetCounts, boolean lateSmartNameResolving, SearchTimingInfo timings) throws IOException, WebCenterRemoteException {
        // Returns null when the data bean cannot be found.
        RenderFrameworkDataApi rfDataApi = DBTMUtils.findBean(response, session, RenderFrameworkDataApi.class);
        if (rfDataApi == null) {
            return null;
        }

        //do thumbnails if asked, but also always if the results display style needs them
        boolean loadThumbnails = isShowThumbnails || searchConfiguration.getResultsDisplayStyle().getModeAlwaysNeedsThumbnails();

        try {
            return runSearchWithResults(session, response, application, searchConfiguration, searchContext,
                    columns, doSdkDump, loadThumbnails, loadFacetCounts, lateSmartNameResolving, rfDataApi, timings);
        } catch (WebCenterRemoteException ejbEx) {
            // An uninitialized searcher is reported with the SEARCHNOTINITIALIZED tag. Other
            // remote errors are rethrown as they are. Runtime errors are logged and wrapped
            // together with their cause.
            UninitializedSearcherRemoteException uninitEx = DBTMUtils.isUninitializedSearcherRemoteException(ejbEx);
            if (uninitEx != null) {
                throw new WebCenterRemoteException(SearchErrorTags.SEARCHNOTINITIALIZED);
            } else {
                throw ejbEx;
            }
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Unknown error occured when searching", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unknown error occured when searching", e);
        }

    }

    /**
     * Order matters: the provider and the setup read from the configuration come first, then
     * optional smart-name resolution, then the translation criterion visitor, then the remote
     * search. After that, table gaps are filled before facet gaps. Each timing label is started
     * and stopped around its step. An exception skips the stop call for that step.
     */
    private static SearchResultsData runSearchWithResults(HttpSession session, HttpServletResponse response,
            ServletContext application, SearchConfiguration searchConfiguration, SearchExecutionContext searchContext,
            VisibleColumns columns, boolean SDKSearch, boolean loadThumbnails,
            boolean loadFacetCounts, boolean lateSmartNameResolving, RenderFrameworkDataApi rfDataApi, SearchTimingInfo timings)
                    throws IOException, WebCenterRemoteException {

        timings.startTimer("SearchInfoProvider");
        SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);
        SearchInformationProvider info = factory.getSearchInformationProvider(searchConfiguration.getSavedSearchType());
        timings.stopTimer("SearchInfoProvider");

        timings.startTimer("Read Search xml");
        SearchSetupInformation setupInfo = SearchModelReadWriteUtil.readSearchSetupInformationFromConfigObj(factory, searchConfiguration);
        timings.stopTimer("Read Search xml");

        if (lateSmartNameResolving) {
            timings.startTimer("SmartName Resolving");

            setupInfo = rfDataApi.resolveSmartNames(LoginMgr.getLoginMgr(session).getLoginID(), searchContext,
                    setupInfo, LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis());

            timings.stopTimer("SmartName Resolving");
        }

        // Translation criteria are applied to the setup after smart names are resolved and before
        // the setup is sent to the application server.
        new SearchTranslationCriterionVisitor().apply(session, response, info, setupInfo, timings);

        timings.startTimer("to AppServer");
        SearchResultsData searchResultsReturnData = rfDataApi.searchWithResults(
                LoginMgr.getLoginMgr(session).getLoginID(), setupInfo, searchContext, columns, LoginMgr.getLoginMgr(session)
                        .getTimezoneOffsetMillis(), SDKSearch, searchConfiguration.getStartIndex(), searchConfiguration.getResultsPerPage(),
                loadFacetCounts);
        timings.stopTimer("to AppServer");

        timings.startTimer("access WebServer caches");
        SearchUtils.fillTableDataGaps(session, response, application, info, columns, searchResultsReturnData, loadThumbnails);
        SearchUtils.fillFacetDataGaps(session, response, searchResultsReturnData, info);
        timings.stopTimer("access WebServer caches");

        return searchResultsReturnData;
    }

    /**
     * Loads result rows for the given ids instead of running criteria. Unlike doSearchWithResults,
     * loadThumbnails is used exactly as passed, without a display-style override, and a wrapped
     * runtime error does not carry its cause.
     */
    public static SearchResultsData doLoadResults(HttpSession session, HttpServletResponse response, ServletContext application,
            SearchConfiguration searchConfiguration, VisibleColumns columns, Vector<String> ids, boolean loadSdkDump,
            boolean loadThumbnails, SearchTimingInfo timings) throws java.io.IOException, WebCenterRemoteException {

        RenderFrameworkDataApi rfDataApi = DBTMUtils.findBean(response, session, RenderFrameworkDataApi.class);
        if (rfDataApi == null) {
            return null;
        }

        try {
            return runLoadResults(session, response, application, searchConfiguration, columns, ids,
                   loadSdkDump, loadThumbnails, rfDataApi, timings);
        } catch (WebCenterRemoteException ejbEx) {
            UninitializedSearcherRemoteException uninitEx = DBTMUtils.isUninitializedSearcherRemoteException(ejbEx);
            if (uninitEx != null) {
                throw new WebCenterRemoteException(SearchErrorTags.SEARCHNOTINITIALIZED);
            } else {
                throw ejbEx;
            }
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Unknown error occured when searching", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unknown error occured when searching");
        }
    }

    /**
     * Uses no smart names, translation visitor or facets. The remote call gets only the search
     * type, columns, ids and the conditional formatting configuration, and only table gaps are
     * filled afterwards. Callers must supply the data bean themselves.
     */
    public static SearchResultsData runLoadResults(HttpSession session, HttpServletResponse response, ServletContext application,
            SearchConfiguration searchConfiguration, VisibleColumns columns, Vector<String> ids, boolean loadSdkDump,
            boolean loadThumbnails, RenderFrameworkDataApi rfDataApi, SearchTimingInfo timings)
            throws java.io.IOException, WebCenterRemoteException {

        timings.startTimer("SearchInfoProvider");
        SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);
        SearchInformationProvider info = factory.getSearchInformationProvider(searchConfiguration.getSavedSearchType());
        timings.stopTimer("SearchInfoProvider");

        timings.startTimer("Read Search xml");
        SearchSetupInformation setupInfo = SearchModelReadWriteUtil.readSearchSetupInformationFromConfigObj(factory, searchConfiguration);
        timings.stopTimer("Read Search xml");

        timings.startTimer("to AppServer");
        SearchResultsData searchResultsReturnData = rfDataApi.getResults(LoginMgr.getLoginMgr(session).getLoginID(),
                setupInfo.getSearchType(),
                columns,
                ids,
                setupInfo.getConditionalFormattingConfiguration(),
                LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis(),
                loadSdkDump);
        timings.stopTimer("to AppServer");

        timings.startTimer("access WebServer caches");
        SearchUtils.fillTableDataGaps(session, response, application, info, columns, searchResultsReturnData, loadThumbnails);
        timings.stopTimer("access WebServer caches");

        return searchResultsReturnData;
    }

    /**
     *
     * @param session
     * @param response
     * @param application
     * @param searchConfiguration
     * @param searchContext
     * @param out
     * @return the search results, or null if the search failed, found no items or the start index is out of range
     * @throws java.io.IOException
     */
    public static SearchResultsData submitSearchSDKXmlDump(HttpSession session, HttpServletResponse response,
            ServletContext application, SearchConfiguration searchConfiguration, SearchExecutionContext searchContext,
            JspWriter out) throws IOException {
        // Stays null unless the search returns. Every failure writes an SDK error to out and
        // returns null.
        SearchResultsData searchResultsReturnData = null;

        RenderFrameworkDataApi rfDataApi = DBTMUtils.findBean(response, session, RenderFrameworkDataApi.class);
        if (rfDataApi == null) {
            return null;
        }

        try {
            // Fixed flags: SDK dump on, thumbnails off, facet counts off, late smart-name
            // resolution on, and no timings. The columns object is empty.
            searchResultsReturnData = runSearchWithResults(session, response, application, searchConfiguration, searchContext, new VisibleColumns(),
                    true, false, false, true, rfDataApi, SearchTimingInfo.NO_TIMINGS);

        } catch (WebCenterRemoteException ejbEx) {
            UninitializedSearcherRemoteException uninitEx = DBTMUtils.isUninitializedSearcherRemoteException(ejbEx);
            if (uninitEx != null) {
                out.write(SDKUtils.ShowError("511", "SEARCHNOTINITIALIZED", session));
                return null;
            } else {
                out.write(SDKUtils.ShowError("521", ejbEx));
                return null;
            }
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Unknown error occured when searching", e);
            out.write(SDKUtils.ShowError("000", "Unknown error occured when searching"));
            return null;
        } finally {
            // Runs on every path out of the try, including error returns, so "Search completed" is
            // logged even after a failure.
            LogUtils.LogSDK(LoginMgr.getLoginMgr(session).getUserName(), "SDKSearch", "Search completed");
        }

        if (searchResultsReturnData == null) {
            LogUtils.LogSDK(LoginMgr.getLoginMgr(session).getUserName(), "Document/Project Search", "Search failed");
            out.write(SDKUtils.ShowError("521"));
            return null;

        } else if (searchResultsReturnData.getSearchResults().getNumHits() == 0) {
            out.write(SDKUtils.ShowError("512", "SEARCHNOITEMSFOUND", session));
            return null;

        } else if (searchResultsReturnData.getSearchResults().getStartDoc() > searchResultsReturnData.getSearchResults().getNumHits()) {
            out.write(SDKUtils.ShowError("513", "SEARCHIDOUTOFRANGE", session));
            return null;
        }

        return searchResultsReturnData;
    }

    /**
     * Wraps each id in a search_result_id field inside search_result_id_list, keeping vector
     * order. An empty vector yields only the begin and end tags.
     */
    public static String getResultIdListInXml(Vector<String> resultIdList) throws XmlException, InvalidParameterException {
        final String XMLTAG = "search_result_id_list";

        StringBuffer xmlBuffer = new StringBuffer();

        xmlBuffer.append(Xml.getBeginTag(XMLTAG)).append("\r\n");
        for (int i = 0; i < resultIdList.size(); i++) {
            xmlBuffer.append(Xml.getFieldXml("search_result_id", resultIdList.elementAt(i)));
        }

        xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
        return xmlBuffer.toString();
    }

    /**
     *
     * Renders the error tag
     *
     * @param response
     * @param session
     * @param searchConfiguration
     * @param errorLanguageTag
     * @throws java.io.IOException
     */
    public static void showErrorTag(HttpServletResponse response, HttpSession session, SearchConfiguration searchConfiguration, String errorLanguageTag) throws java.io.IOException {

        // Delegates with the configuration's saved search type.
        showErrorTag(response, session, searchConfiguration.getSavedSearchType(), errorLanguageTag);
    }

    /**
     *
     * Renders the error tag
     *
     * @param response
     * @param session
     * @param savedSearchType
     * @param errorLanguageTag
     * @throws java.io.IOException
     */
    private static void showErrorTag(HttpServletResponse response, HttpSession session, String savedSearchType, String errorLanguageTag)
            throws java.io.IOException {

        // Rendering is done by JSPUtils, which receives the search type and language tag.
        JSPUtils.showSearchErrorTag(response, session, savedSearchType, errorLanguageTag);
    }


    /**
     * Returns false when the searchName parameter or the SavedSearchTM bean is missing, or when a
     * search with the same name and scope has a different type. A new name creates a new saved
     * search that copies type and criteria. An existing name of the same type only gets its
     * criteria replaced and is saved with a changed-by-SDK history comment.
     */
    public static boolean storeSavedSearchCriteria(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            SavedSearch savedSearch) throws java.io.IOException, TransformerException, WebCenterRemoteException {

        String searchName = request.getParameter("searchName");
        if (searchName == null) {
            return false;
        }

        // 1 = personal, 0 = global
        short scopeCode = 1;
        // Only "global" (case-insensitive) gives scope 0. A missing value, "personal" or any other
        // value, including group, gives scope 1.
        String searchScope = request.getParameter("SelSearchScope");
        if (StringUtils.checkForValue(searchScope)
                && !searchScope.equalsIgnoreCase("personal")) {
            if (searchScope.equalsIgnoreCase("global")) {
                scopeCode = 0;
            } else { // == group
                scopeCode = 1;
            }
        } else {
            scopeCode = 1;
        }

        SavedSearchTM savedSearchTM = DBTMUtils.findBean(response, session, SavedSearchTM.class);
        if (savedSearchTM == null) {
            return false;
        }

        SavedSearch savedSearchSameName = null;
        if (scopeCode == 1) {
            savedSearchSameName = savedSearchTM.findPersonalSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(), searchName);
        } else if (scopeCode == 0) {
            savedSearchSameName = savedSearchTM.findGlobalSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(), searchName);
        }

        String sourceSavedSearchName = request.getParameter("ss_source_name");

        if (savedSearchSameName == null) { // savedsearch with this name and scope can't be found -> new saved search
            SavedSearch newSavedSearch = new SavedSearch();
            newSavedSearch.setName(searchName);
            newSavedSearch.setUserID(LoginMgr.getLoginMgr(session).getLoginUserID());
            newSavedSearch.setType(savedSearch.getType());
            newSavedSearch.setXmlCriteria(savedSearch.getXmlCriteria());
            newSavedSearch.setScopeType(scopeCode);

            //implement generic updating of the data fields
            SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());
            // Derived data fields of the saved search are refreshed from its criteria before it is
            // saved.
            SearchModelReadWriteUtil.updateSavedSearchInfo(info, newSavedSearch);

            savedSearchTM.save(LoginMgr.getLoginMgr(session).getLoginID(), newSavedSearch, new HistoryVersionComment(), sourceSavedSearchName);

            // Setting a null value removes the session attribute, so the cached personal list is
            // rebuilt. The global cache is cleared only for a global save.
            session.setAttribute(ALLSAVEDSEARCHESSESSIONVAR, null);
            if (scopeCode == 0) {
                session.setAttribute(GLOBALSAVEDSEARCHESSESSIONVAR, null);
            }

            return true;
        } else { // savedsearch with this scope and name found -> replace search criteria

            if (savedSearchSameName.getType().equalsIgnoreCase(savedSearch.getType())) { // same type -> replace XML

                savedSearchSameName.setXmlCriteria(savedSearch.getXmlCriteria());

                //implement generic updating of the data fields
                SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());
                SearchModelReadWriteUtil.updateSavedSearchInfo(info, savedSearchSameName);

                savedSearchTM.save(LoginMgr.getLoginMgr(session).getLoginID(), savedSearchSameName, HistoryVersionComment.createChangedBySDK(), sourceSavedSearchName);
                return true;
            } else { // different type can't replace -> return false
                return false;
            }

        }

    }

    /**
     * Group entries come first, then company and location entries. A null input list counts as
     * empty. "C1,L2" gives company C1 and location L2, "C1" gives company only, and "C1," also
     * gives company only because split drops the trailing empty token. Values with three or more
     * tokens are skipped.
     */
    public static Vector<SavedSearchVisibility> generateSavedSearchVisibilityList(String savedSearchID, Vector<String> groupIDs,
            Vector<String> companyAndLocationIDs) {

        int finalListSize = 0;
        if (groupIDs != null) {
            finalListSize += groupIDs.size();
        }
        if (companyAndLocationIDs != null) {
            finalListSize += companyAndLocationIDs.size();
        }

        // Pre-sized to the total input count. Skipped entries only leave capacity unused.
        Vector<SavedSearchVisibility> result = new Vector<SavedSearchVisibility>(finalListSize);

        if (groupIDs != null) {
            for (String curGroupID : groupIDs) {
                SavedSearchVisibility newSSVisItem = new SavedSearchVisibility(savedSearchID, curGroupID, null, null);
                result.add(newSSVisItem);
            }
        }
        if (companyAndLocationIDs != null) {
            for (String curCompanyAndLocationID : companyAndLocationIDs) {
                String company = null;
                String location = null;
                String[] companyAndLocationTokens = curCompanyAndLocationID.split(",");
                if (companyAndLocationTokens.length == 1) {
                    company = companyAndLocationTokens[0];
                } else if (companyAndLocationTokens.length == 2) {
                    company = companyAndLocationTokens[0];
                    location = companyAndLocationTokens[1];
                } else {
                    continue;
                }
                SavedSearchVisibility newSSVisItem = new SavedSearchVisibility(savedSearchID, null, company, location);
                result.add(newSSVisItem);
            }
        }

        return result;
    }


    /**
     * Selects one boolean from the current crawl configuration, for example through a method
     * reference, so one XML builder serves any such flag.
     */
    @FunctionalInterface
    public interface IndexCrawlFlagPicker {
        public boolean getValue(IndexCrawlConfig config);
    }

    /**
     * Produces an element named nodeName whose text is "true" or "false". It is false when the
     * crawl bean or its current setting is missing.
     */
    public static String getIndexCrawlFlagXML(HttpSession session, HttpServletResponse response, String nodeName, IndexCrawlFlagPicker flagPicker)
            throws java.io.IOException {
        StringBuilder sb = new StringBuilder();

        sb.append("<" + nodeName + ">");

        boolean val = false;
        CrawlSingletonTM cs = DBTMUtils.findBean(response, session, CrawlSingletonTM.class);
        if (cs != null) {
            IndexCrawlConfig currentSettings = cs.getCurrentSetting();
            if (currentSettings != null) {
                if (flagPicker.getValue(currentSettings)) {
                    val = true;
                }
            }
        }
        sb.append(val);

        sb.append("</" + nodeName + ">\r\n");
        return sb.toString();
    }

    /**
     * Unlike getIndexCrawlFlagXML, this defaults to true. It is false only when a current setting
     * exists and disables workflow task indexing.
     */
    public static String getIndexWorkflowTasksXML(HttpSession session, HttpServletResponse response) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();

        sb.append("<search_index_workflows>");

        boolean val = true;
        CrawlSingletonTM cs = DBTMUtils.findBean(response, session, CrawlSingletonTM.class);
        if (cs != null) {
            IndexCrawlConfig currentSettings = cs.getCurrentSetting();
            if (currentSettings != null) {
                if (!currentSettings.isIndexWorkflowTasks()) {
                    val = false;
                }
            }
        }
        sb.append(val);

        sb.append("</search_index_workflows>\r\n");
        return sb.toString();
    }


    /**
     * Request ids that fail the id-format check become null. With a document id but no version id,
     * the latest version's id is loaded, and on IOException the version id stays null. Static
     * smart names come from a one-time session attribute named by staticSmartNamesId, or else from
     * the request parameter, and are parsed as JSON or XML.
     */
    public static SearchExecutionContext createSearchContext(HttpSession session, HttpServletRequest request,
            HttpServletResponse response) {

        String projectId = request.getParameter("projectID");
        if (!IdGenerator.isIDFormat(projectId)) {
            projectId = null;
        }

        String docVersionId = request.getParameter("docVerID");
        if (!IdGenerator.isIDFormat(docVersionId)) {
            docVersionId = null;
        }

        String documentId = request.getParameter("documentID");
        if (!IdGenerator.isIDFormat(documentId)) {
            documentId = null;
        }

        if ((docVersionId == null || docVersionId.length() == 0) && (documentId != null && documentId.length() > 0)) {
            //We got no docversionId but a documentId..
            /* get docversion from document */
            try {
                DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
                DocVersion version = documentMgrTM.loadLatestVersion(LoginMgr.getLoginMgr(session).getLoginID(), documentId);
                docVersionId = version.getObjectID();
            } catch (java.io.IOException e) {
                Logger.getLogger(SearchUtils.class.getName()).log(Level.SEVERE, "Could not load latest document version", e);
            }

        }

        Map<String, Collection<String>> fixedSmartNames = new HashMap<>();

        //static ones
        String staticSmartNames = request.getParameter("staticSmartNames");
        String staticSmartNamesId = request.getParameter("staticSmartNamesId");
        // The session value takes priority over the request parameter and is removed after
        // reading, so a second request with the same id falls back to the parameter.
        if (staticSmartNamesId != null && session.getAttribute(staticSmartNamesId) != null) {
            staticSmartNames = session.getAttribute(staticSmartNamesId).toString();
            session.removeAttribute(staticSmartNamesId);
        }
        if (staticSmartNames != null) {
            // A leading "{" selects the JSON parser. Any other text is parsed as XML.
            if (staticSmartNames.startsWith("{")) {
                //Json representation
                fixedSmartNames = SectionContextJsonIO.parseStaticSmartNamesFromJson(staticSmartNames);
            } else {
                //Xml representation
                try {
                    fixedSmartNames = StaticSmartNameXmlParser.parseFromXml(staticSmartNames, new StaticSmartNameXmlParser.CallBack() {
                        @Override
                        public List<String> getServerValue(List<String> clientvalues, String conversiontype) {
                            // Only the "!username" conversion gives a server value, the current
                            // user name. Every other conversion type resolves to an empty list.
                            if ("!username".equals(conversiontype)) {
                                List<String> newValues = new ArrayList<>();
                                newValues.add(LoginMgr.getLoginMgr(session).getUserName());
                                return newValues;
                            } else {
                                return new ArrayList<>();
                            }
                        }
                    });

                } catch (ParserConfigurationException | SAXException | java.io.IOException e) {
                    // On a parse failure, fixedSmartNames stays the empty map created above.
                    Logger.getLogger(SearchUtils.class.getName()).log(Level.SEVERE, "Could not parse static SmartNames", e);
                }
            }
        }

        return SearchExecutionContext.createPartialSearchExecutionContext(projectId, docVersionId, fixedSmartNames);
    }

    /**
     * A field can be remapped when the target search type has the same field id and, if the source
     * gives it a public name, the target gives it the same name. For example, field "x" named
     * "Name" in the source and "Title" in the target is not remapped.
     */
    private static boolean canRemapFieldBetweenSearches(SearchInformationProvider infoFrom, SearchInformationProvider infoTo, String fieldid) {
        SearchField fieldInNewSearchType = infoTo.getFields().findFieldInformationByFieldId(fieldid);
        if (fieldInNewSearchType == null) {
            return false;
        } else {
            //also check that having the same field id, they do have the same public field name
            String publicFieldNameFrom = infoFrom.getFields().lookupPublicFieldIdByFieldId(fieldid, SearchPublicFieldIdReverseLookupTypeEnum.NAME);
            if (publicFieldNameFrom != null) {
                String publicFieldNameTo = infoTo.getFields().lookupPublicFieldIdByFieldId(fieldid, SearchPublicFieldIdReverseLookupTypeEnum.NAME);
                if (!publicFieldNameFrom.equals(publicFieldNameTo)) {
                    return false;
                }
            }
        }
        return true;
    }

    //takes into account that the other search type might not need the exact same sort/display layout columns
    public static SearchSetupInformation useLayoutFrom(SearchInformationProvider info, SavedSearch savedSearch,
            SearchInformationProvider infoFrom, SearchSetupInformation setupInformationFrom, HttpServletResponse response, HttpSession session) {
        // The criteria come from the saved search XML. The display columns are replaced by the
        // source layout in sequence order, and fields that cannot be remapped become new db_empty
        // columns. The sort criteria are replaced by the source criteria that can be remapped, in
        // number order. Instance configurations of fields shown in either layout are removed first
        // and then re-added only from the source.
        if (info == null) {
            info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());
        }

        //criteria are taken from the savedsearch xml; only the layout changes
        SearchSetupInformation savedSearchSetup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(info, savedSearch.getXmlCriteria());

        //prepare list of fieldids whose instance config is removed before taking over the layout of setupInformationFrom
        HashSet<String> fieldidsToRemove = new HashSet<>();
        // Only fields that have an instance configuration in the saved search and appear as a
        // column in either layout are removed, so the remaining configurations stay attached.
        HashSet<String> fieldidsWithConfig = new HashSet<>(savedSearchSetup.getInstancedFieldConfiguration().getInstancedFieldIDs());
        for (SearchDisplayColumn displayColumn : setupInformationFrom.getDisplayColumns().getList()) {
            if (fieldidsWithConfig.contains(displayColumn.getFieldId())) {
                fieldidsToRemove.add(displayColumn.getFieldId());
            }
        }
        for (SearchDisplayColumn displayColumn : savedSearchSetup.getDisplayColumns().getList()) {
            if (fieldidsWithConfig.contains(displayColumn.getFieldId())) {
                fieldidsToRemove.add(displayColumn.getFieldId());
            }
        }

        //Handle columns display layout changes
        savedSearchSetup.getDisplayColumns().getList().clear();

        // Sorting a copy leaves the source setup's own column list unchanged.
        List<SearchDisplayColumn> sortedDisplayColumns = new ArrayList<>(setupInformationFrom.getDisplayColumns().getList());
        Collections.sort(sortedDisplayColumns, new Comparator<SearchDisplayColumn>() {
            @Override
            public int compare(SearchDisplayColumn o1, SearchDisplayColumn o2) {
                return Integer.compare(o1.getSequence(), o2.getSequence());
            }

        });

        //remove fields to take over and their config from old layout
        for (String fieldidwithconfig : fieldidsToRemove) {
            savedSearchSetup.getInstancedFieldConfiguration().removeFieldInstanceConfiguration(fieldidwithconfig);
        }
        //columns that cannot be remapped are replaced by new db_empty column instances
        int nextEmptyColumnInstance = setupInformationFrom.getInstancedFieldConfiguration().getMaxInstanceNumber("db_empty") + 1;
        for (SearchDisplayColumn displayColumn : sortedDisplayColumns) {
            if (canRemapFieldBetweenSearches(infoFrom, info, displayColumn.getFieldId())) {
                savedSearchSetup.addDisplayColumn(displayColumn.getFieldId());
                // add instanceConfigs (custom queries)
                SearchInstanceConfig instanceConfig = setupInformationFrom.getInstancedFieldConfiguration().getFieldInstanceConfiguration(displayColumn.getFieldId());
                if (instanceConfig != null) {
                    savedSearchSetup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(instanceConfig);
                }
            } else {
                String newEmptyColumnId = "db_empty" + "~" + nextEmptyColumnInstance;
                nextEmptyColumnInstance++;
                savedSearchSetup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(new BasicSearchInstanceConfig(newEmptyColumnId));
                savedSearchSetup.addDisplayColumn(newEmptyColumnId);
            }
        }

        //handle sort column changes
        List<SearchSortingCriterion> sortedSortingCriterion = new ArrayList<>(setupInformationFrom.getSortingCriteria().getList());
        Collections.sort(sortedSortingCriterion, new Comparator<SearchSortingCriterion>() {
            @Override
            public int compare(SearchSortingCriterion o1, SearchSortingCriterion o2) {
                return Integer.compare(o1.getNumber(), o2.getNumber());
            }
        });
        // The old sort criteria are cleared, so only source criteria that can be remapped remain.
        savedSearchSetup.getSortingCriteria().getList().clear();
        for (SearchSortingCriterion sortingCriterion : sortedSortingCriterion) {
            if (canRemapFieldBetweenSearches(infoFrom, info, sortingCriterion.getFieldId())) {
                savedSearchSetup.getSortingCriteria().getList().add(sortingCriterion);
                // we don't take over custom queries for sort columns...
            }
        }

        return savedSearchSetup;
    }

    /**
     * Throws ILLEGALSTATEEXCEPTION_TAG when the data bean is missing. Remote errors are rethrown
     * unchanged, and runtime errors are logged and wrapped without their cause.
     */
    public static SaveFeedback saveForm(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            EditFormSubmit form, SearchTimingInfo timings) throws java.io.IOException, WebCenterRemoteException {

        RenderFrameworkDataApi rfDataApi = DBTMUtils.findBean(response, session, RenderFrameworkDataApi.class);
        if (rfDataApi == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
        }

        try {
            String loginId = LoginMgr.getLoginMgr(session).getLoginID();
            int timeZoneMillis = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
            timings.startTimer("to AppServer");
            SaveFeedback feedback = rfDataApi.saveForm(loginId, form, timeZoneMillis);
            timings.stopTimer("to AppServer");
            return feedback;
        } catch (WebCenterRemoteException ejbEx) {
            throw ejbEx;
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Unknown error occured when searching", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unknown error occured when searching");
        }

    }


    /**
     * Resolves smart names through the data bean using the session's login id and timezone offset.
     * The error handling is the same as in saveForm, and the data bean must be available.
     */
    public static SearchSetupInformation resolveSmartNames(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            SearchSetupInformation setupInfo, SearchExecutionContext execContext) throws java.io.IOException, WebCenterRemoteException {

        RenderFrameworkDataApi rfDataApi = DBTMUtils.findBean(response, session, RenderFrameworkDataApi.class);
        if (rfDataApi == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
        }

        try {
            return rfDataApi.resolveSmartNames(LoginMgr.getLoginMgr(session).getLoginID(),
                    execContext,
                    setupInfo,
                    LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis()
                    );
        } catch (WebCenterRemoteException ejbEx) {
            throw ejbEx;
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Unknown error occured when trying to resolve SmartNames", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unknown error occured when searching");
        }
    }

}
