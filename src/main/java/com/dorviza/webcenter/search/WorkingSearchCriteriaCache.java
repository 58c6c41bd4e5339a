package com.dorviza.webcenter.search;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.WebServerFeatureFlags;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.shared.util.Triplet;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session scoped cache of working search criteria. It holds the setup search criteria of manage pages
 * (keyed by base page name) as well as the search criteria remembered on run pages.
 * Remembered search criteria are keyed by base page name, section, source saved search and its scope.
 * They are only restored in the context (document version or project) they were saved in,
 * unless a feature flag allows them to be restored across projects.
 */
public final class WorkingSearchCriteriaCache {

    /**
     * Prefixes keep setup-page entries and run-page entries apart in the one session map, and
     * resetAllRememberedCriteriaForSavedSearch skips entries by the edit prefix.
     */
    private static final String KEY_EDIT = "EDIT_";
    private static final String KEY_RUN = "RUN_";

    /**
     * Returns null when nothing is stored for the page; otherwise a deep copy, so callers may
     * modify the result freely.
     */
    public static SearchSetupInformation
    getSearchForSearchSetupPage(HttpServletResponse response, HttpSession session, String searchTypeBasePageName) {

        WorkingSearchCriteriaEntry entry = getWorkingSearchMap(session).get(KEY_EDIT + searchTypeBasePageName);
        if (entry == null) {
            return null;
        }

        SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);

        // pass a deep clone of remembered search to caller,
        // in order to avoid inadvertently changing the remembered setup information
        return SearchModelReadWriteUtil.deepCopy(factory, entry.setup());
    }

    /**
     * A null setup removes the page's entry. If the previous setup came from a saved search and
     * the new one has no source saved search, or one with a different name (compared by getC()),
     * every remembered run criterion from the previous saved search is dropped.
     */
    public static void setSearchForSearchSetupPage(
            HttpServletResponse response, HttpSession session, String searchTypeBasePageName,
            SearchSetupInformation setup) {

        if (setup == null) {
            getWorkingSearchMap(session).remove(KEY_EDIT + searchTypeBasePageName);
            return;
        }

        // check if previous manage search setup is related to a saved search
        // or if the new manage search setup is related to a different saved search (or none at all)
        // if user is going to use a different saved search in the pages configured by this search, 
        // we will lose all remembered criteria related to the previous search
        SearchSetupInformation previousSetupPageSearch = getSearchForSearchSetupPage(
                response, session, searchTypeBasePageName);

        SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);

        // store a deep clone of the given search,
        // in order to avoid storing any references of the provided setup information in the map
        SearchSetupInformation deepCopy = SearchModelReadWriteUtil.deepCopy(factory, setup);
        // This put must come after the previous setup is read above, or the comparison below would
        // see the new setup. Setup-page entries store an empty restore key that no code reads.
        getWorkingSearchMap(session).put(KEY_EDIT + searchTypeBasePageName, new WorkingSearchCriteriaEntry(deepCopy, ""));

        if (previousSetupPageSearch != null && previousSetupPageSearch.getSourceSavedSearch() != null &&
                (setup == null || setup.getSourceSavedSearch() == null || 
                !setup.getSourceSavedSearch().getC().equals(previousSetupPageSearch.getSourceSavedSearch().getC()))
            ) {
            // Only the name of the previous saved search is matched, so remembered criteria for
            // that name are dropped in every scope and section.
            resetAllRememberedCriteriaForSavedSearch(
                    session, previousSetupPageSearch.getSourceSavedSearch().getC());
        }
    }

    public static SearchSetupInformation getSearchForUserRememberedCriteria(
            HttpServletResponse response, HttpSession session, String searchTypeBasePageName, 
            String hpSectionId, SearchExecutionContext exexContext, Triplet<String, Short, String> savedSearchSource) {

        if (hpSectionId == null) {
            hpSectionId = "";
        }

        // without a saved search, the criteria are remembered under an empty search name
        String searchName = (savedSearchSource == null) ? null : savedSearchSource.getC();
        // The key keeps only whether the scope is 0, so two non-zero scopes share one entry. Page
        // "docs", no section, saved search "S", scope 2 gives "RUN_docs__S_false"; with no saved
        // search it gives "RUN_docs___true".
        short searchScope = (savedSearchSource == null) ? 0 : savedSearchSource.getB();
        if (!StringUtils.checkForValue(searchName)) {
            searchName = "";
            searchScope = 0;
        }

        // This key must be built exactly as in setSearchForUserRememberedCriteria, or stored
        // criteria are never found.
        WorkingSearchCriteriaEntry entry = getWorkingSearchMap(session).get(
                KEY_RUN + 
                searchTypeBasePageName + "_" + 
                hpSectionId + "_" + 
                searchName + "_" +
                (searchScope == 0));
        if (entry == null) {
            return null;
        }

        // unless the feature flag allows remembered criteria across projects,
        // only restore them in the same document version or project context they were saved in
        if (!WebServerFeatureFlags.REMEMBER_SAVED_SEARCH_FILTERS_ACROSS_PROJECTS.value() &&
                !entry.restoreAllowedKey.equals(mapExecutionContextToRestoreAllowedKey(exexContext))) {
            return null;
        }

        SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);

        // pass a deep clone of remembered search to caller,
        // in order to avoid inadvertently changing the remembered setup information
        return SearchModelReadWriteUtil.deepCopy(factory, entry.setup());
    }

    public static void setSearchForUserRememberedCriteria(
            HttpServletResponse response, HttpSession session, String basePagename, String hpSectionId,
            Triplet<String, Short, String> savedSearchSource, SearchExecutionContext exexContext, SearchSetupInformation setup) {

        if (hpSectionId == null) {
            hpSectionId = "";
        }

        // without a saved search, the criteria are remembered under an empty search name
        String searchName = (savedSearchSource == null) ? null : savedSearchSource.getC();
        // Same normalisation as in getSearchForUserRememberedCriteria; both must agree for get and
        // set to hit the same key.
        short searchScope = (savedSearchSource == null) ? 0 : savedSearchSource.getB();
        if (!StringUtils.checkForValue(searchName)) {
            searchName = "";
            searchScope = 0;
        }

        if (setup != null) {
            SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);

            // store a deep clone of the given search,
            // in order to avoid storing any references of the provided setup information in the map
            SearchSetupInformation deepCopy = SearchModelReadWriteUtil.deepCopy(factory, setup);
            // The restore key is taken from the context at save time, so exexContext must be
            // non-null whenever setup is non-null.
            getWorkingSearchMap(session).put(
                    KEY_RUN + 
                    basePagename + "_" + 
                    hpSectionId + "_" + 
                    searchName + "_" +
                    (searchScope == 0),
                    new WorkingSearchCriteriaEntry(
                            deepCopy, mapExecutionContextToRestoreAllowedKey(exexContext)));
        }
        else {
            getWorkingSearchMap(session).remove(
                    KEY_RUN + 
                    basePagename + "_" + 
                    hpSectionId + "_" + 
                    searchName + "_" +
                    (searchScope == 0));
        }
    }

    /**
     * A document version wins over a project, so docVerID "42" with projectID "7" gives
     * "docVersion:42". With neither present the key is "", which matches only another context that
     * has neither.
     */
    private static String mapExecutionContextToRestoreAllowedKey(SearchExecutionContext exexContext) {

        String docVersion = exexContext.getContextInfo(SearchExecutionContext.ContextType.docVerID);
        String project = exexContext.getContextInfo(SearchExecutionContext.ContextType.projectID);
        
        if (StringUtils.checkForValue(docVersion)) {
            return "docVersion:" + docVersion;
        }
        else if (StringUtils.checkForValue(project)) {
            return "project:" + project;
        }
        return "";
    }

    /**
     * The map is created on first use and stored in the session. A ConcurrentHashMap lets requests
     * of the same session read and write it at the same time.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, WorkingSearchCriteriaEntry> getWorkingSearchMap(HttpSession session) {

        Map<String, WorkingSearchCriteriaEntry> workingSearchMap = 
            (Map<String, WorkingSearchCriteriaEntry>) session.getAttribute("workingSearchMap");
        if (workingSearchMap == null) {
            synchronized (WorkingSearchCriteriaCache.class) {
                workingSearchMap = (Map<String, WorkingSearchCriteriaEntry>) session.getAttribute("workingSearchMap");
                if (workingSearchMap == null) {
                    workingSearchMap = new ConcurrentHashMap<String, WorkingSearchCriteriaEntry>();
                    session.setAttribute("workingSearchMap", workingSearchMap);
                }
            }
        }
        return workingSearchMap;
    }

    /**
     * Only run-page entries are removed; setup-page entries stay. savedSearchName must be
     * non-null, and scope is not compared.
     */
    public static void resetAllRememberedCriteriaForSavedSearch(HttpSession session, String savedSearchName) {
        Map<String, WorkingSearchCriteriaEntry> workingSearchMap = getWorkingSearchMap(session);

        Iterator<String> iterator = workingSearchMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(KEY_EDIT)) {
                continue;
            }
            SearchSetupInformation search = workingSearchMap.get(key).setup();
            if (search != null && search.getSourceSavedSearch() != null && 
                    savedSearchName.equals(search.getSourceSavedSearch().getC())) {
                // Removing through the key-set iterator is supported by ConcurrentHashMap and
                // throws no ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    /**
     * The restore key is empty for setup-page entries and for run contexts with no document
     * version or project.
     */
    public static record WorkingSearchCriteriaEntry(SearchSetupInformation setup, String restoreAllowedKey) {}
}
