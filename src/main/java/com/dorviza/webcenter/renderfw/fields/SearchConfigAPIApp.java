/*
 * Answers lookups from search field configuration by turning ids or names into domain objects such
 * as doc types, languages, element types, groups, statuses, restricted sets, dashboards and
 * license flags. Each lookup goes either through a bean obtained from LocalBeanFinder or through a
 * DB helper that needs an AppContext. That context is taken from the injected provider and handed
 * back in a finally block. Doc types, languages, element types and attribute units are loaded in
 * full on first use. Roles, groups, dashboard scripts and restricted sets are cached per key once
 * found. Nothing in the class removes cache entries, so cached objects live as long as the
 * instance.
 */
package com.dorviza.webcenter.renderfw.fields;

import com.dorviza.wcr.db.schemas.definition.table.QDashboardScriptsTable;
import com.dorviza.webcenter.applications.S2Application;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.dashboardscript.DashboardScriptTMBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.enums.DatabaseConstant;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApiBean;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementsSearchFieldGroup;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitMgrTMBean;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryTMBean;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentListTMBean;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeMgrTMBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ListManagerTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetTMBean;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.group.GroupTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchConfigAPIApp implements SearchConfigAPI {
    private static final Logger log = LogMgr.getLogger(SearchConfigAPIApp.class);

    /**
     * Used only by the DB-helper lookups. Every method that calls requestAppContext also calls
     * releaseAppContext in a finally block, so a context is returned even when the query throws.
     */
    private AppContextProvider ctxProvider; //TODO: handle connection sharing correctly..

    /**
     * Per-id caches filled by getRole, getGroup and getDashboardScript. ConcurrentHashMap rejects
     * null keys, which is why those methods check for a null id before calling containsKey.
     */
    private final Map<String, Group> rolesCache = new ConcurrentHashMap<>();
    private final Map<String, Group> groupsCache = new ConcurrentHashMap<>();
    private final Map<String, DashboardScript> dashboardScriptsCache = new ConcurrentHashMap<>();

    /**
     * Restricted sets keyed by id. Only getRestrictedSetById fills this map.
     */
    private final Map<String, RestrictedSet> rsetCache = new ConcurrentHashMap<>();
    /**
     * Restricted sets keyed by name. Both restricted-set lookups fill it, so a set loaded by id is
     * also found later by name.
     */
    private final Map<String, RestrictedSet> rsetNameCache = new ConcurrentHashMap<>();

    /**
     * Set to true only after both element-type maps are filled. If the load throws partway, the
     * flag stays false and the next call reloads, overwriting the same keys.
     */
    private boolean elementTypesLoaded = false;
    private final Map<String, String> elementTypeIdToReadable = new HashMap<>(); //Warning: readableToId is not an injective inverse, readable may be non unique.
    /**
     * When two codes share a readable form, the entry written last in the iteration over
     * getElementTypes().values() is kept.
     */
    private final Map<String, String> elementTypeReadableToId = new HashMap<>();

    /**
     * Null means the languages have not been loaded yet. It is assigned before languageFuzzyMap is
     * filled.
     */
    private TextContentLanguageSet textContentLanguageSet = null;

    /**
     * Keyed by the fuzzified language code, so lookups must fuzzify their input the same way.
     * Languages whose codes fuzzify to the same key overwrite each other, and the last one wins.
     */
    private final Map<String, TextContentLanguage> languageFuzzyMap = new HashMap<>();

    /**
     * Null until a DocTypeMgrTMBean is found and its list is loaded. After that the list is reused
     * for the life of the instance.
     */
    private Vector<DocType> docTypesList = null;

    public SearchConfigAPIApp(AppContextProvider ctxProvider) {
        this.ctxProvider = ctxProvider;
    }

    /**
     * Returns the ids of doc types whose advanced-search JSP equals the base page name followed by
     * "search.jsp", compared ignoring case. For example, "text" matches a doc type whose JSP is
     * "TextSearch.jsp". A null base page name returns every doc type id. If no list could be
     * loaded, the result is an empty array.
     */
    @Override
    public String[] getDocTypeIdsFromBasePageName(String basePageName) {
        //init docTypesList
        final DocTypeMgrTMBean docTypeMgr = LocalBeanFinder.find(DocTypeMgrTMBean.class);
        // Loads only once. If the bean lookup fails on the first call, a later call can still load
        // the list.
        if (null != docTypeMgr && null == docTypesList) {
            docTypesList = docTypeMgr.loadList(null);
        }
        if (null == docTypesList) {
            return new String[0];
        }

        final List<String> matchingIds = new ArrayList<>();

        if (basePageName != null) {
            // The suffix is appended directly, with no separator, so the caller's base page name
            // must already end where "search.jsp" should begin.
            final String databaseGroupIdentifier = basePageName + "search.jsp";

            for (DocType docType : docTypesList) {
                if (docType.getAdvSearchJSP().equalsIgnoreCase(databaseGroupIdentifier)) {
                    matchingIds.add(docType.getObjectID());
                }
            }
        } else {
            for (DocType docType : docTypesList) {
                matchingIds.add(docType.getObjectID());
            }
        }

        return matchingIds.toArray(new String[matchingIds.size()]);
    }

    /**
     * Lazily loads every content language once and indexes each by its fuzzified code. The method
     * is not synchronized, so concurrent first calls may each run the load.
     */
    private void loadTextContentLanguages() {
        if (null == textContentLanguageSet) {
            final ContentLanguagesTMBean contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);
            textContentLanguageSet = contentLanguagesTMBean.getAllLanguages();

            for (TextContentLanguage textContentLanguage : textContentLanguageSet) {
                languageFuzzyMap.put(TextStatementsSearchFieldGroup.fuzzifyLangCode(textContentLanguage.getLanguageCode()), textContentLanguage);
            }
        }
    }

    /**
     * Returns a new HashSet built from the set's list, so callers can change the result without
     * touching the cached language set.
     */
    public Set<TextContentLanguage> getAllTextContentLanguages() {
        loadTextContentLanguages();
        return new HashSet<>(textContentLanguageSet.asList());
    }

    /**
     * Delegates to TextContentLanguageSet.findLanguage after making sure the set is loaded.
     */
    @Override
    public TextContentLanguage getLanguage(String language) {
        loadTextContentLanguages();
        return textContentLanguageSet.findLanguage(language);
    }

    /**
     * Returns null when no loaded language has the same fuzzified code.
     */
    public TextContentLanguage getTextContentLanguageByFuzzyLangCode(String langCodeFuzzy) {
        loadTextContentLanguages();
        // The input is fuzzified with the same function used to build the map keys, so spelling
        // variants that fuzzify alike find the same language.
        langCodeFuzzy = TextStatementsSearchFieldGroup.fuzzifyLangCode(langCodeFuzzy);
        return languageFuzzyMap.get(langCodeFuzzy);
    }

    /**
     * Synchronized together with the flag check, so concurrent first callers do not fill the maps
     * twice.
     */
    private synchronized void loadTextContentElementTypes() {
        if (elementTypesLoaded) {
            return;
        }

        final ContentListTMBean contentListTMBean = LocalBeanFinder.find(ContentListTMBean.class);

        final Map<String, ElementType> elementTypes = contentListTMBean.getElementTypes();
        for (ElementType elementType : elementTypes.values()) {
            elementTypeIdToReadable.put(elementType.getCode(), elementType.getReadableForm());
            elementTypeReadableToId.put(elementType.getReadableForm(), elementType.getCode());
        }
        elementTypesLoaded = true;
    }

    /**
     * Returns the live internal map, not a copy. Changes made by a caller would also show up in
     * getElementType.
     */
    public Map<String, String> getElementTypesMap() {
        loadTextContentElementTypes();
        return elementTypeIdToReadable;
    }

    @Override
    public Attribute getAttribute(String id) {
        return AttributeDB.getAttribute(id);
    }

    public Attribute getAttributeByName(String name) {
        return AttributeDB.findAttributeByName(name);
    }

    /**
     * Chooses the lookup by the shape of the argument. A string in id format is always looked up
     * as an id, even if a list has that string as its name.
     */
    public WcList getList(String listNameOrId) {
        final ListManagerTMBean listManagerTMBean = LocalBeanFinder.find(ListManagerTMBean.class);
        try {
            if (IdGenerator.isIDFormat(listNameOrId)) {
                return listManagerTMBean.getListByIDLocal(listNameOrId);
            } else {
                return listManagerTMBean.getListByNameLocal(listNameOrId);
            }
        } catch (WebCenterRemoteException wcre) {
            // an illegal argument means no such list; anything else is rethrown
            if (wcre.getTag() == GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG) {
                return null;
            }
            throw wcre;
        }
    }

    /**
     * Unlike getCategoryByName, this applies no loaded or deleted check and returns whatever the
     * bean finds.
     */
    public Category getCategory(String categoryID) {
        final CategoryTMBean categoryTMBean = LocalBeanFinder.find(CategoryTMBean.class);
        return categoryTMBean.findByIdLocal(categoryID);
    }

    /**
     * Returns null when the name is not found, the category did not load, or the category is
     * marked deleted.
     */
    public Category getCategoryByName(String name) {
        final CategoryDB categoryDB = new CategoryDB();
        final Category attrCategory = new Category();

        try {
            // The request sits inside the try, so the finally block calls releaseAppContext even
            // if the request itself throws.
            final AppContext ctx = ctxProvider.requestAppContext();
            if (!categoryDB.findByName(ctx, name, attrCategory) || !attrCategory.isLoaded() || attrCategory.isDeleted()) {
                return null;
            }

            return attrCategory;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }
    }

    /**
     * Serves from rolesCache when possible. Otherwise it asks the bean and caches the group only
     * if it is loaded, not deleted and flagged as a role.
     */
    public Group getRole(String roleId) {
        if (null != roleId && rolesCache.containsKey(roleId)) {
            return rolesCache.get(roleId);
        }

        final GroupTMBean groupTMBean = LocalBeanFinder.find(GroupTMBean.class);

        final Group role = groupTMBean.findByIdLocal(roleId);
        // A group that is not a role yields null and is not cached, so repeated misses go to the
        // bean each time.
        if (null != role && role.isLoaded() && !role.isDeleted() && role.isRole()) {
            rolesCache.put(roleId, role);
            return role;
        }

        return null;
    }

    /**
     * Applies the same role filter as getRole but caches nothing.
     */
    public Group getRoleByName(String roleName) {
        final GroupTMBean groupTMBean = LocalBeanFinder.find(GroupTMBean.class);

        final Group role = groupTMBean.findRoleByNameLocal(roleName);
        if (null != role && role.isLoaded() && !role.isDeleted() && role.isRole()) {
            return role;
        }

        return null;
    }

    /**
     * Works like getRole with the role flag inverted: only non-role groups are returned and
     * cached.
     */
    public Group getGroup(String groupId) {
        if (null != groupId && groupsCache.containsKey(groupId)) {
            return groupsCache.get(groupId);
        }

        final GroupTMBean groupTMBean = LocalBeanFinder.find(GroupTMBean.class);

        final Group group = groupTMBean.findByIdLocal(groupId);
        if (null != group && group.isLoaded() && !group.isDeleted() && !group.isRole()) {
            groupsCache.put(groupId, group);
            return group;
        }

        return null;
    }

    /**
     * Applies the same filter as getGroup but caches nothing.
     */
    public Group getGroupByName(String groupName) {
        final GroupTMBean groupTMBean = LocalBeanFinder.find(GroupTMBean.class);

        final Group group = groupTMBean.findGroupByNameLocal(groupName);
        if (null != group && group.isLoaded() && !group.isDeleted() && !group.isRole()) {
            return group;
        }

        return null;
    }

    /**
     * Unlike the role and group lookups, this applies no loaded or deleted check. Any non-null
     * script from the bean is cached and returned.
     */
    public DashboardScript getDashboardScript(String dashboardScriptId) {
        if (null != dashboardScriptId && dashboardScriptsCache.containsKey(dashboardScriptId)) {
            return dashboardScriptsCache.get(dashboardScriptId);
        }

        final DashboardScriptTMBean dashboardScriptTMBean = LocalBeanFinder.find(DashboardScriptTMBean.class);

        final DashboardScript dashboardScript = dashboardScriptTMBean.loadById(dashboardScriptId);
        if (null != dashboardScript) {
            dashboardScriptsCache.put(dashboardScriptId, dashboardScript); // a null result is not cached
        }
        return dashboardScript;
    }

    /**
     * Goes straight to the bean each time and never reads or fills dashboardScriptsCache.
     */
    public DashboardScript getDashboardScriptByName(String dashboardScriptName) {
        final DashboardScriptTMBean dashboardScriptTMBean = LocalBeanFinder.find(DashboardScriptTMBean.class);
        return dashboardScriptTMBean.loadByName(dashboardScriptName);
    }

    /**
     * Returns null when the load fails or the status is not loaded. There is no deleted check
     * here, unlike getTaskStatus.
     */
    public CustomProjectStatus getProjectStatus(String id) {
        final ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
        final CustomProjectStatus projectStatus = new CustomProjectStatus();

        try {
            final AppContext ctx = ctxProvider.requestAppContext();

            if (!projectStatusesDB.load(ctx, id, projectStatus) || !projectStatus.isLoaded()) {
                return null;
            }

            return projectStatus;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }
    }

    /**
     * Returns the helper's result unchanged, with no loaded or deleted filtering.
     */
    public CustomProjectStatus getProjectStatusByName(String name) {
        final ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();

        try {
            final AppContext ctx = ctxProvider.requestAppContext();
            return projectStatusesDB.findCustomProjectStatusByName(ctx, name, false);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }
    }

    /**
     * The same pattern as getCategoryByName: null for not found, not loaded or deleted. SQL errors
     * and other errors are wrapped under different tags.
     */
    public WcStatus getTaskStatus(String id) {
        final WcStatusDB wcStatusDB = new WcStatusDB();

        try {
            final AppContext ctx = ctxProvider.requestAppContext();

            final WcStatus status = new WcStatus();
            if (!wcStatusDB.load(ctx, id, status) || !status.isLoaded() || status.isDeleted()) {
                return null;
            }

            return status;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }
    }

    /**
     * The single catch wraps every exception, including a WebCenterRemoteException, under
     * UNKNOWN_EXCEPTION.
     */
    public WcStatus getTaskStatusByName(String name) {
        final WcStatusDB wcStatusDB = new WcStatusDB();
        // Declared outside the try so the loaded and deleted check runs after the context has been
        // released. The compiler accepts the later read because the catch always throws.
        final WcStatus status;

        try {
            final AppContext ctx = ctxProvider.requestAppContext();

            status = wcStatusDB.findStatusByName(ctx, name, true);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }

        if (null != status && status.isLoaded() && !status.isDeleted()) {
            return status;
        }

        return null;
    }

    /**
     * Mirrors getTaskStatus: null for not found, not loaded or deleted.
     */
    public WcTaskType getTaskType(String id) {
        final WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();

        try {
            final AppContext ctx = ctxProvider.requestAppContext();

            final WcTaskType taskType = new WcTaskType();

            if (!wcTaskTypeDB.load(ctx, id, taskType) || !taskType.isLoaded() || taskType.isDeleted()) {
                return null;
            }

            return taskType;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }
    }

    /**
     * Like getTaskStatusByName, this filters the result after releasing the context and wraps
     * every failure under UNKNOWN_EXCEPTION.
     */
    public WcTaskType getTaskTypeByName(String name) {
        final WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
        final WcTaskType taskType;

        try {
            final AppContext ctx = ctxProvider.requestAppContext();

            taskType = wcTaskTypeDB.findByName(ctx, name);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }

        if (null != taskType && taskType.isLoaded() && !taskType.isDeleted()) {
            return taskType;
        }

        return null;
    }

    public Template getProjectTemplate(String id) {
        //TODO: implement time permitting.. or decide getProjectTemplate is not needed

        throw new UnsupportedOperationException("Not implemented yet...");
    }

    /**
     * Loads a project by name and returns it wrapped in a Template only when the project is
     * flagged as a template. No deleted check is applied.
     */
    public Template getProjectTemplateByName(String name) {
        Project projTemplate = new Project();

        try {
            final AppContext ctx = ctxProvider.requestAppContext();

            if (!new ProjectDB().findByName(ctx, name, projTemplate) || !projTemplate.isTemplate()) {
                return null;
            }

            return new Template(projTemplate);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }
    }

    /**
     * Maps an element-type code to its readable form, or returns null for an unknown code.
     */
    public String getElementType(String id) {
        loadTextContentElementTypes();
        return elementTypeIdToReadable.get(id);
    }

    /**
     * Maps a readable form back to a code. When several codes share a readable form, this returns
     * only one of them.
     */
    public String getElementTypeByName(String name) {
        loadTextContentElementTypes();
        return elementTypeReadableToId.get(name);
    }

    /**
     * Null until the first getAttributeUnitById call loads every unit with its conversions, keyed
     * by object id.
     */
    private Map<String, AttributeUnit> attributeUnitsMap = null;

    /**
     * Returns null for an unknown id.
     */
    @Override
    public AttributeUnit getAttributeUnitById(String unitTypeID) {
        AttributeUnit result = null;

        // Loads all units once. Later calls only read the map.
        if (null == attributeUnitsMap) {
            AttributeUnitMgrTMBean unitBean = LocalBeanFinder.find(AttributeUnitMgrTMBean.class);
            List<AttributeUnit> list = unitBean.loadListWithCoversionsLocal(null);
            attributeUnitsMap = new HashMap<>();
            for (AttributeUnit unit : list) {
                attributeUnitsMap.put(unit.getObjectID(), unit);
            }
        }

        if (attributeUnitsMap.containsKey(unitTypeID)) {
            result = attributeUnitsMap.get(unitTypeID);
        }

        return result;
    }

    /**
     * Cache hits return at once. On a miss, a found set is stored under both its id and its name.
     */
    public RestrictedSet getRestrictedSetById(String rsetID) {
        if (rsetCache.containsKey(rsetID)) {
            return rsetCache.get(rsetID);
        }

        RestrictedSet restrictedSet;
        final RestrictedSetTMBean restrictedSetTM = LocalBeanFinder.find(RestrictedSetTMBean.class);
        // When the bean cannot be found, this returns null without requesting a context.
        if (null != restrictedSetTM) {
            // Requested before the try, so the finally block releases it only after a successful
            // request.
            final AppContext ctx = ctxProvider.requestAppContext();

            try {
                restrictedSet = restrictedSetTM.loadRestrictedSetWithValuesImpl(ctx, rsetID);
                // A missing, unloaded or deleted set is logged as SEVERE, returns null and is not
                // cached, so the next call queries again.
                if (null == restrictedSet || !restrictedSet.isLoaded() || restrictedSet.isDeleted()) {
                    log.log(Level.SEVERE, "Restricted set does not exist.");
                    return null;
                }

                rsetCache.put(rsetID, restrictedSet);
                // Seeding the name cache lets a later getRestrictedSetByName hit without a query.
                rsetNameCache.put(restrictedSet.getName(), restrictedSet);
                return restrictedSet;
            } catch (WebCenterRemoteException remEx) {
                // Load failures are logged and rethrown, so callers do not take them for a
                // missing set.
                log.log(Level.SEVERE, "Could not load restricted set.", remEx);
                throw remEx;
            } finally {
                ctxProvider.releaseAppContext();
            }
        } else {
            return null;
        }
    }

    /**
     * Caches only by the requested name. rsetCache is not filled, so a later id lookup still
     * queries.
     */
    public RestrictedSet getRestrictedSetByName(String rsetName) {
        if (rsetNameCache.containsKey(rsetName)) {
            return rsetNameCache.get(rsetName);
        }

        RestrictedSet restrictedSet;
        final RestrictedSetTMBean restrictedSetTM = LocalBeanFinder.find(RestrictedSetTMBean.class);
        if (null != restrictedSetTM) {
            final AppContext ctx = ctxProvider.requestAppContext();

            try {
                restrictedSet = restrictedSetTM.loadRestrictedSetByNameImpl(ctx, rsetName);
                if (null == restrictedSet || !restrictedSet.isLoaded() || restrictedSet.isDeleted()) {
                    log.log(Level.SEVERE, "Restricted set does not exist.");
                    return null;
                }

                rsetNameCache.put(rsetName, restrictedSet);
                return restrictedSet;
            } catch (WebCenterRemoteException remEx) {
                log.log(Level.SEVERE, "Could not load restricted set.", remEx);
                throw remEx;
            } finally {
                ctxProvider.releaseAppContext();
            }
        } else {
            return null;
        }
    }

    public Hashtable<String, Attribute> getAllAttributes() {
        //TODO: implement time permitting.. or decide getAllAttributes is not needed

        throw new UnsupportedOperationException("Not implemented yet...");
    }

    public Hashtable<String, Attribute> getAttributesByCategoryId(String categoryId) {
        //TODO: implement time permitting.. or decide not needed

        throw new UnsupportedOperationException("Not implemented yet...");
    }

    public List<Group> getRolesByNameFilter(String nameFilter) {
        //TODO: implement time permitting.. or decide not needed

        throw new UnsupportedOperationException("Not implemented yet...");
    }

    public Map<String, CustomProjectStatus> getProjectStatuses() {
        //TODO: implement time permitting.. or decide getProjectStatuses is not needed

        throw new UnsupportedOperationException("Not implemented yet...");
    }

    public Dashboard getDetailsDashboard(String id) {
        //TODO: implement time permitting.. or decide getDetailsDashboard is not needed

        throw new UnsupportedOperationException("Not implemented yet...");
    }

    /**
     * The initial Dashboard is always replaced by the helper's result. A null result or a deleted
     * dashboard returns null.
     */
    public Dashboard getDetailsDashboardByName(String name) {
        final DashboardMgrDB dashboardMgrDB = new DashboardMgrDB();
        Dashboard dashboard = new Dashboard();

        try {
            final AppContext ctx = ctxProvider.requestAppContext();

            dashboard = dashboardMgrDB.loadDashboardByName(ctx, name, false);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }

        if (dashboard != null && !dashboard.isDeleted()) {
            return dashboard;
        }

        return null;
    }

    /**
     * Same pattern as getDetailsDashboardByName: the placeholder is replaced, and null or deleted
     * results map to null.
     */
    public DAMConnection getDamConnectionByName(String name) {
        final DAMConnectionDB damDB = new DAMConnectionDB();
        DAMConnection dam = new DAMConnection();

        try {
            final AppContext ctx = ctxProvider.requestAppContext();

            dam = damDB.findByName(ctx, name);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            ctxProvider.releaseAppContext();
        }

        if (dam != null && !dam.isDeleted()) {
            return dam;
        }

        return null;
    }

    public Optional<Characteristic> getCharacteristic(String id) {
        //TODO: only lookup by readable path is supported, see getCharacteristicByPath
        throw new UnsupportedOperationException("Not implemented yet...");
    }

    /**
     * Returns the helper's Optional as is. An encoding failure is tagged as an IO exception and an
     * SQL failure as an SQL exception.
     */
    public Optional<Characteristic> getCharacteristicByPath(String path) {
        try {
            return new CharacteristicDB().loadByReadablePath(ctxProvider.requestAppContext(), path);
        } catch (UnsupportedEncodingException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            ctxProvider.releaseAppContext();
        }
    }

    public boolean hasStructuredContentLicense() {
        return StructuredContentLicense.hasLicense();
    }

    public boolean hasPCMLicense() {
        return PCMLicense.hasLicense();
    }

    /**
     * True only when the license manager reports no counted licenses.
     */
    public boolean doesGuaranteedAccessMakeSense() {
        return !LicenseMgr.hasCountedLicenses();
    }

    // Maps a database constant to the actual table or column name.
    public String resolveDatabaseTableConstant(DatabaseConstant constant) {

        // The table name is a fixed literal. The column names are read from the generated table
        // metadata, so they follow that metadata.
        final String s;
        switch (constant) {
            case TABLE_DASHBOARDSCRIPTS:
                s = "Dashboard_Scripts";
                break;
            case DASHBOARDSCRIPTS_COLUMN_NAME:
                s = QDashboardScriptsTable.TABLE.name.getMetadata().columnName();
                break;
            case DASHBOARDSCRIPTS_COLUMN_CONTEXT:
                s = QDashboardScriptsTable.TABLE.context.getMetadata().columnName();
                break;
            case DASHBOARDSCRIPTS_COLUMN_TYPE:
                s = QDashboardScriptsTable.TABLE.type.getMetadata().columnName();
                break;
            // Any constant not listed above is rejected with IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unknown DatabaseConstant: " + constant);
        }

        return s;
    }

    /**
     * Delegates to RenderFrameworkDataApiBean each time, with no caching.
     */
    public List<S2Application> getS2Applications() {
        final RenderFrameworkDataApiBean renderFrameworkDataApiBean = LocalBeanFinder.find(RenderFrameworkDataApiBean.class);
        return renderFrameworkDataApiBean.getAllS2Applications();
    }
}
