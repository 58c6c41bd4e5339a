/*
 * Implements SearchConfigAPI for one web request context: it turns IDs and names into attributes,
 * lists, categories, roles, statuses, task types, templates, restricted sets, dashboards,
 * characteristics, languages and element types. It does so through manager beans from DBTMUtils
 * and the shared caches, always passing the response, session and login ID captured by the
 * constructor. Languages and element types are loaded lazily, once per instance, into lookup maps.
 * The raw language list data also sits in a static cache shared by all instances, and it is
 * reloaded when the list's modification stamp is newer. Roles and restricted sets are memoized per
 * instance. Objects that are missing, not loaded, deleted or of the wrong kind come back as null;
 * I/O failures are either wrapped in WebCenterRemoteException with UNKNOWN_EXCEPTION or logged and
 * turned into null, an empty result or false, depending on the method.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.cache.AttributeCache;
import com.dorviza.webcenter.cache.AttributeUnitCache;
import com.dorviza.webcenter.cache.CategoryObjectCache;
import com.dorviza.webcenter.cache.DocTypeCache;
import com.dorviza.webcenter.cache.LicenseCache;
import com.dorviza.webcenter.cache.PCMLicenseCache;
import com.dorviza.webcenter.cache.ProjectStatusesCache;
import com.dorviza.webcenter.cache.StructuredContentCache;
import com.dorviza.webcenter.cache.WcTaskTypeObjectCache;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgr;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DBUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.list.data.ListRow;
import com.dorviza.webcenter.list.data.ListSelection;
import com.dorviza.webcenter.list.data.web.ListLookupOptions;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementsSearchFieldGroup;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategory;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryMgrTM;
import com.dorviza.webcenter.src.root.CategoryTM;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicMgrTM;
import com.dorviza.webcenter.src.root.ContentListTM;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ListManagerTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.group.GroupMgrTM;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.sql.Timestamp;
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
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchConfigAPIWeb implements SearchConfigAPI {

    private static final Logger log = LogMgr.getLogger(SearchConfigAPIWeb.class);

    /**
     * Request context fixed at construction; every bean and cache lookup below passes these, so an
     * instance belongs to the session it was built with.
     */
    private HttpServletResponse response;
    private HttpSession session;
    private String loginID;

    /**
     * Static, so shared by every instance and every session; keyed by "List_" plus the list name
     * and holding the list's modification time (milliseconds) next to the loaded rows.
     */
    private static final Map<String, Pair<Long, ListSelection>> cache = new ConcurrentHashMap<>();

    /**
     * Per-instance role memo; holds NOROLE for IDs already found to have no usable role, so
     * negative results are remembered too.
     */
    private final Map<String, Group> rolesCache = new ConcurrentHashMap<>();

    /**
     * Sentinel for "no role", needed because ConcurrentHashMap does not accept null values; it is
     * recognised by identity (==), never by equals.
     */
    private static final Group NOROLE = new Group();

    /**
     * Per-instance memos for restricted sets, one keyed by ID and one by name; a set fetched both
     * ways is stored in both maps independently.
     */
    private final Map<String, RestrictedSet> rsetCache = new ConcurrentHashMap<String, RestrictedSet>();
    private final Map<String, RestrictedSet> rsetNameCache = new ConcurrentHashMap<String, RestrictedSet>();

    /**
     * Returns the cached rows only when the stored stamp is at least the current one, else null.
     * Example: stored 1000 with current 1000 is a hit, but current 1500 is a miss, so the caller
     * reloads and overwrites the entry.
     */
    private static ListSelection getObjectFromCache(String id, Long currentModifiedDate) {
        Pair<Long, ListSelection> item = cache.get(id);
        if (item != null) {
            Long cachedModifiedDate = item.getLeft();
            if (cachedModifiedDate >= currentModifiedDate) {
                return item.getRight();
            }
        }
        return null;
    }

    /**
     * Replaces any earlier entry for the ID, so the newest load with its stamp always wins.
     */
    private static void putOjectInChache(String id, Long currentModifiedDate, ListSelection obj) {
        cache.put(id, new Pair<Long, ListSelection>(currentModifiedDate, obj));
    }

    /**
     * The login ID is read once here; later calls keep using it even if the session's login
     * changes.
     */
    public SearchConfigAPIWeb(HttpServletResponse response, HttpSession session) {
        this.response = response;
        this.session = session;
        this.loginID = LoginMgr.getLoginMgr(session).getLoginID();
    }

    /**
     * A null page name means every known doc type; otherwise only the doc types tied to that
     * search page are returned. Either branch returns an empty array on IOException instead of
     * throwing.
     */
    public String[] getDocTypeIdsFromBasePageName(String basePageName) {
        if(basePageName == null) {
            //get all available doc types for instance AllDocSearchInformation
            try {
                List<String> docTypeIds = new ArrayList<>();
                Vector<DocType> docTypes = DocTypeCache.getInstance().getDBObjectsCache(response, session);
                for (DocType docType : docTypes) {
                    docTypeIds.add(docType.getObjectID());
                }
                return docTypeIds.toArray(new String[docTypeIds.size()]);
            } catch (IOException e) {
                log.log(Level.WARNING, "Could not get the DocTypes for the AllDocSearchInformation object.", e);
                return new String[0];
            }
        } else {
            //get the doc type IDs of the search page
            //for instance SpecificDocSearchInformation
            try {
                // The page identifier is the base name with "search.jsp" appended, e.g. "orders"
                // becomes "orderssearch.jsp".
                String databaseGroupIdentifier = basePageName + "search.jsp";
                List<String> docTypeIds = DocTypeCache.getInstance().getSearchDocTypeIdsBySearchPageName(response, session, databaseGroupIdentifier);
                return docTypeIds.toArray(new String[docTypeIds.size()]);
            } catch (IOException e) {
                log.log(Level.WARNING, "Could not get the DocTypes for the SpecificDocSearchInformation object.", e);
                return new String[0];
            }
        }
    }

    /**
     * Set to true before loading starts, so a load that throws is not attempted again by this
     * instance and the maps stay as far as they got.
     */
    private boolean elementTypesLoaded = false;  // to trigger lazy-loading
    private final Map<String, String> elementTypeIdToReadable = new HashMap<>(); // element type definitions
    private final Map<String, String> elementTypeReadableToId = new HashMap<>(); // element type definitions inverted

    /**
     * Same one-shot rule as elementTypesLoaded; the four language structures below are filled
     * together by loadTextContentLanguages.
     */
    private boolean languagesLoaded = false;  // to trigger lazy-loading
    private final HashSet<TextContentLanguage> allLanguageSet = new HashSet<>();
    private final Map<String, TextContentLanguage> languageCodeMap = new HashMap<>();
    private final Map<String, TextContentLanguage> languageReadableMap = new HashMap<>();
    /**
     * Keyed by the fuzzified language code, so lookups must fuzzify their input the same way.
     */
    private final Map<String, TextContentLanguage> languageFuzzyMap = new HashMap<>();

    /**
     * @return a set of TextContentLanguage objects
     */
    @Override
    public Set<TextContentLanguage> getAllTextContentLanguages() {
        // Returns the instance's own set rather than a copy, so changes by a caller show up in
        // later calls.
        loadTextContentLanguages();
        return allLanguageSet;
    }

    /**
     * @param language language code or readable description
     * @return the TextContentLanguage matching the language param
     */
    @Override
    public TextContentLanguage getLanguage(String language) {
        // The language code is tried first and the descriptor second, so a value that is both a
        // code and a descriptor resolves as a code; null if neither matches.
        loadTextContentLanguages();
        if (languageCodeMap.containsKey(language)) {
            return languageCodeMap.get(language);
        } else if (languageReadableMap.containsKey(language)) {
            return languageReadableMap.get(language);
        } else {
            return null;
        }
    }

    /**
     * This method uses a fuzzy language code to find a Language
     *
     * @return a TextContentLanguage object
     */
    public TextContentLanguage getTextContentLanguageByFuzzyLangCode(String langCodeFuzzy) {
        loadTextContentLanguages();
        // The argument goes through the same fuzzifyLangCode as the stored codes did, so matching
        // happens on the normalized form.
        langCodeFuzzy = TextStatementsSearchFieldGroup.fuzzifyLangCode(langCodeFuzzy);
        return languageFuzzyMap.get(langCodeFuzzy);
    }

    /**
     * Reads one of two language lists, MASTER_TEXT_LANGUAGE when isFromMaster is true and
     * TRANSLATION_LANGUAGE otherwise, and adds one TextContentLanguage per row to the given set.
     * It adds nothing if the list cannot be found or its data fails to load with
     * WebCenterRemoteException.
     */
    private void getAllLanguages(HttpSession session, boolean isFromMaster, Set<TextContentLanguage> resultLanguageSet) {
        TextContentLanguage l = null;
        String languageAttributeName = "TRANSLATION_LANGUAGE";
        if (isFromMaster) {
            languageAttributeName = "MASTER_TEXT_LANGUAGE";
        }
        // Declaration of the list, try to get the last-modified date
        WcList wcList = getList(languageAttributeName);
        if (wcList == null) {
            return;
        }
        // The list's modification time serves as the cache version, so an edit to the list forces
        // a reload on the next call from any instance.
        long modifiedTimeStamp = wcList.getModTimeStamp().getTime();

        // Check if list is in cache
        ListSelection langListCache = getObjectFromCache("List_" + languageAttributeName, Long.valueOf(modifiedTimeStamp));
        // On a miss the rows are loaded and cached, and on a hit they are used as they are; both
        // paths then build objects in the loop below.
        if (langListCache == null) {
            try {
                ListLookupOptions options = new ListLookupOptions();
                options.setMaxRows(-1);
                // These three columns are always requested; the next three are added only when the
                // list actually has them, so lists without them still load.
                options.addColumn("LANGUAGE_CODE");
                options.addColumn("DESCRIPTOR");
                options.addColumn("FLAG_FILENAME");
                ListManagerTM listManagerTM = DBTMUtils.findBean(response, session, ListManagerTM.class);
                if (listManagerTM.validateColumnExists(loginID, languageAttributeName, "DIRECTION")) {
                    options.addColumn("DIRECTION");
                }
                if (listManagerTM.validateColumnExists(loginID, languageAttributeName, "FONT_FAMILY")) {
                    options.addColumn("FONT_FAMILY");
                }
                if (listManagerTM.validateColumnExists(loginID, languageAttributeName, "DICTIONARY_CODE")) {
                    options.addColumn("DICTIONARY_CODE");
                }
                // Only a successful load reaches the cache put; a failure in the column checks or
                // in getListData leaves the static cache unchanged.
                langListCache = listManagerTM.getListData(loginID, languageAttributeName, options);
                putOjectInChache("List_" + languageAttributeName, Long.valueOf(modifiedTimeStamp), langListCache);

                log.log(Level.INFO, "Text Content Languages loaded and cached.");
            } catch (WebCenterRemoteException e) {
                return;
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }

        // A new object is built per row on every call, including cache hits, so callers never
        // share TextContentLanguage instances taken from the cached rows.
        for (ListRow row : langListCache.getRows()) {
            l = new TextContentLanguage();
            // Missing values, such as an optional column that was not requested, become null
            // fields.
            l.setLanguageCode(row.getValue("LANGUAGE_CODE").orElse(null));
            l.setDescriptor(row.getValue("DESCRIPTOR").orElse(null));
            l.setFlagName(row.getValue("FLAG_FILENAME").orElse(null));
            l.setDirection(row.getValue("DIRECTION").orElse(null));
            l.setFontFamily(row.getValue("FONT_FAMILY").orElse(null));
            l.setDictionaryCode(row.getValue("DICTIONARY_CODE").orElse(null));
            resultLanguageSet.add(l);
        }
    }

    /**
     * Builds both directions of the code and readable-form mapping in one pass; if two element
     * types share a readable form, the last one iterated wins in the inverse map.
     */
    private void loadTextContentElementTypes() {
        if (elementTypesLoaded) {
            return;
        }
        elementTypesLoaded = true;  // to trigger lazy-loading

        ContentListTM contentListTM;
        try {
            contentListTM = DBTMUtils.findBean(response, session, ContentListTM.class);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }

        // An IOException from the bean lookup is rethrown as WebCenterRemoteException after the
        // loaded flag is already set, so later calls see empty maps.
        Map<String, ElementType> elementTypes = contentListTM.getElementTypes();
        for (ElementType elementType : elementTypes.values()) {
            elementTypeIdToReadable.put(elementType.getCode(), elementType.getReadableForm());
            elementTypeReadableToId.put(elementType.getReadableForm(), elementType.getCode());
        }
    }

    private void loadTextContentLanguages() {
        if (languagesLoaded) {
            return;
        }
        languagesLoaded = true;  // to trigger lazy-loading

        // Master languages are added first and translation languages second, all into one set.
        allLanguageSet.clear();
        getAllLanguages(session, true, allLanguageSet); // Get the master text languages
        getAllLanguages(session, false, allLanguageSet); // Get the translation languages

        // If two entries share a code or descriptor, the one iterated last stays in that map;
        // HashSet iteration order is unspecified.
        for (TextContentLanguage textContentLanguage : allLanguageSet) {
            languageCodeMap.put(textContentLanguage.getLanguageCode(), textContentLanguage);
            languageReadableMap.put(textContentLanguage.getDescriptor(), textContentLanguage);
            languageFuzzyMap.put(TextStatementsSearchFieldGroup.fuzzifyLangCode(textContentLanguage.getLanguageCode()), textContentLanguage);
        }
    }

    /**
     * Returns the live ID-to-readable map, loaded on first use.
     */
    public Map<String,String> getElementTypesMap() {
        loadTextContentElementTypes();
        return elementTypeIdToReadable;
    }

    /**
     * Delegates to AttributeCache; logs and returns null on IOException, so null can mean either
     * "unknown ID" or "load failed".
     */
    @Override
    public Attribute getAttribute(String id) {
        try {
            return AttributeCache.getAttribute(response, session, id);
        } catch (IOException e) {
            log.log(Level.WARNING, "Could not load attribute by id... Got exception.", e);
            return null;
        }
    }

    /**
     * Returns the attributes linked to the category, found by taking the category's attribute IDs
     * and keeping only those present in the full attribute map. IDs without a matching attribute
     * are dropped, and the result is empty when getAllAttributes returned null; null is returned
     * only when an IOException escapes.
     */
    @Override
    public Hashtable<String,Attribute> getAttributesByCategoryId(String categoryId) {
        try {
            Hashtable<String, Attribute> attributes = getAllAttributes();
            CategoryMgrTM categoryMgrTM = DBTMUtils.findBean(null, null, CategoryMgrTM.class);
            Map<String, AttributeCategory> attcats = categoryMgrTM.getCategoriesByCategoryId(this.loginID, categoryId, false);
            Hashtable<String, Attribute> result = new Hashtable<>();
            attcats.keySet().stream().forEach(attributeId -> {
                Attribute attribute = attributes == null ? null : attributes.get(attributeId);
                if (attribute != null) {
                    result.put(attributeId, attribute);
                }
            });

            return result;
        } catch (IOException e) {
            log.log(Level.WARNING, "Could not load attributeCategory by category id... Got exception.", e);
            return null;
        }
    }

    /**
     * Collects the task type's specifications keyed by each specification's object ID, so
     * specifications sharing an ID collapse to the last one. Hashtable rejects null keys and
     * values, so a specification without an ID would throw here.
     */
    public Hashtable<String,Attribute> getSpecificationsByTaskTypeId(String taskTypeId) {
        try {
            ProjectWcTaskMgrTM dbMgrTM = DBTMUtils.findBean(response, session, ProjectWcTaskMgrTM.class);
            List<WcTaskTypeSpecificationView> specViewList = dbMgrTM.loadWcTaskTypeSpecifications(this.loginID, taskTypeId, null);
            // An empty or absent list, as judged by CollectionUtils.checkForValue, gives an empty
            // table rather than null; null is reserved for an IOException.
            if (!CollectionUtils.checkForValue(specViewList)) {
                return new Hashtable<>();
            }

            Hashtable<String, Attribute> result = new Hashtable<>();
            specViewList.forEach(specView -> {
                result.put(specView.getSpecification().getObjectID(), specView.getSpecification());
            });

            return result;
        } catch (IOException e) {
            log.log(Level.WARNING, String.format("Could not load specifications for the taskTypeId %s. Got exception.", taskTypeId), e);
            return null;
        }
    }

    /**
     * Looks the name up in the cached name map; an unknown name gives null from the map, and an
     * IOException is logged and also gives null.
     */
    @Override
    public Attribute getAttributeByName(String name) {
        try {
            return AttributeCache.getAttributesMapByName(response, session, 28).get(name);
        } catch (IOException e) {
            log.log(Level.WARNING, "Could not load attribute by name... Got exception.", e);
            return null;
        }
    }

    /**
     * Takes either an ID or a name: strings in ID format are looked up by ID, everything else by
     * name.
     */
    @Override
    public WcList getList(String listNameOrId) {
        try {
            ListManagerTM listManagerTM = DBTMUtils.findBean(response, session, ListManagerTM.class);
            if (listManagerTM == null) {
                return null;
            }
            try {
                if (IdGenerator.isIDFormat(listNameOrId)) {
                    return listManagerTM.getListByID(this.loginID, listNameOrId);
                } else {
                    return listManagerTM.getListByName(this.loginID, listNameOrId);
                }
            } catch (WebCenterRemoteException wcre) {
                // Only the illegal-argument tag is turned into "not found" (null); every other
                // remote error reaches the caller unchanged, while an IOException is wrapped.
                if (wcre.getTag().equals(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG)) {
                    return null;
                }
                throw wcre;
            }
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Reads the category's modification stamp first; a null stamp means the category does not
     * exist and null is returned without touching the cache.
     */
    @Override
    public Category getCategory(String categoryID) {
        try {
            CategoryTM categoryTM = DBTMUtils.findBean(response, session, CategoryTM.class);
            Timestamp lastModified = categoryTM.getModifiedTimeStamp(this.loginID, categoryID);
            if (lastModified == null) {
                return null;
            }
            // The cache key carries the modification time, so after a change (e.g. stamp 1000 to
            // 2000) the lookup uses a new key instead of the older entry.
            return CategoryObjectCache.get(loginID, categoryID, new CategoryObjectCache.CacheKey(categoryID, lastModified.getTime()));
        } catch (IOException | ExecutionException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Not cached; returns null unless the found category is loaded and not deleted.
     */
    @Override
    public Category getCategoryByName(String name) {
        try {
            CategoryTM categoryTM = DBTMUtils.findBean(response, session, CategoryTM.class);
            Category category = categoryTM.findByName(loginID, name);
            if (category == null || !category.isLoaded() || category.isDeleted()) {
                return null;
            }
            return category;
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Returns a role only if it is loaded, not deleted and flagged as a role. Both hits and misses
     * are memoized per instance, so a second lookup of the same ID makes no bean call.
     */
    @Override
    public Group getRole(String roleId) {

        // The null check comes first because ConcurrentHashMap throws on a null key; a null roleId
        // is never cached and always goes to the bean.
        if (null != roleId && rolesCache.containsKey(roleId)) {
            Group role = rolesCache.get(roleId);
            if (role == NOROLE) {
                return null;
            }

            return role;
        }

        try {
            GroupTM groupTM = DBTMUtils.findBean(response, session, GroupTM.class);
            Group role = groupTM.findById(this.loginID, roleId);
            if (role == null || !role.isLoaded() || role.isDeleted() || !role.isRole()) {
                if (null != roleId) {
                    rolesCache.put(roleId, NOROLE);
                }
                return null;
            }

            if (null != roleId) {
                rolesCache.put(roleId, role);
            }
            return role;
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Same validity checks as getRole, but nothing is cached, so every call queries the bean.
     */
    @Override
    public Group getRoleByName(String roleName) {
        try {
            GroupTM groupTM = DBTMUtils.findBean(response, session, GroupTM.class);
            Group role = groupTM.findRoleByName(this.loginID, roleName);
            if (role == null || !role.isLoaded() || role.isDeleted() || !role.isRole()) {
                return null;
            }
            return role;
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Delegates straight to the shared ProjectStatusesCache; no loaded or deleted check is applied
     * here.
     */
    @Override
    public CustomProjectStatus getProjectStatus(String id) {
        try {
            return ProjectStatusesCache.getInstance().getProjectStatus(response, session, id);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Unlike the ID lookup, a status that is not loaded is reported as null.
     */
    @Override
    public CustomProjectStatus getProjectStatusByName(String name) {
        try {
            CustomProjectStatus projectStatus = ProjectStatusesCache.getInstance().getProjectStatusByName(session.getServletContext(), response, session, name);
            if (projectStatus == null || !projectStatus.isLoaded()) {
                return null;
            }
            return projectStatus;
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }


    /**
     * Returns whatever map the shared cache holds for the session.
     */
    @Override
    public Map<String,CustomProjectStatus> getProjectStatuses() {
        try {
            return ProjectStatusesCache.getInstance().getDBObjectsMapCache(response, session);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Loads the full status list on every call and returns the first status whose object ID equals
     * the argument, or null if none does or the bean is absent.
     */
    @Override
    public WcStatus getTaskStatus(String id) {
        try {
            ProjectWcTaskMgrTM taskMgrTM = DBTMUtils.findBean(response, session, ProjectWcTaskMgrTM.class);
            if (taskMgrTM == null) {
                return null;
            }

            Vector<WcStatus> taskStatusList = taskMgrTM.loadWcStatusList(this.loginID, null);
            for (WcStatus status : taskStatusList) {
                if (status.getObjectID().equals(id)) {
                    return status;
                }
            }

            return null;
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Same scan as getTaskStatus but compares status names exactly, so matching is case-sensitive
     * and the first duplicate name wins.
     */
    @Override
    public WcStatus getTaskStatusByName(String name) {
        try {
            ProjectWcTaskMgrTM taskMgrTM = DBTMUtils.findBean(response, session, ProjectWcTaskMgrTM.class);
            if (taskMgrTM == null) {
                return null;
            }

            Vector<WcStatus> taskStatusList = taskMgrTM.loadWcStatusList(this.loginID, null);
            for (WcStatus status : taskStatusList) {
                if (status.getStatusName().equals(name)) {
                    return status;
                }
            }

            return null;
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Resolves through WcTaskTypeObjectCache; a missing view gives null.
     */
    @Override
    public WcTaskType getTaskType(String id) {
        try {
            ProjectWcTaskMgrTM projectWcTaskMgrTM = DBTMUtils.findBean(response, session, ProjectWcTaskMgrTM.class);
            if (projectWcTaskMgrTM == null) {
                return null;
            }
            WcTaskTypeView view = WcTaskTypeObjectCache.get(this.loginID, id, projectWcTaskMgrTM);
            if (view == null) {
                return null;
            }
            return view.getTaskType();
        } catch (InvalidParameterException e) {
            log.log(Level.SEVERE, "Could not load task type", e);
            return null;
        } catch (ExecutionException | IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Uncached; returns null unless the task type is loaded and not deleted.
     */
    @Override
    public WcTaskType getTaskTypeByName(String name) {
        try {
            ProjectWcTaskMgrTM projectWcTaskMgrTM = DBTMUtils.findBean(response, session, ProjectWcTaskMgrTM.class);
            WcTaskType taskType = projectWcTaskMgrTM.findTaskTypeByName(loginID, name);
            if (taskType == null || !taskType.isLoaded() || taskType.isDeleted()) {
                return null;
            }
            return taskType;
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Returns the project wrapped in a new Template only when it is loaded and flagged as a
     * template; a regular project with that ID gives null.
     */
    @Override
    public Template getProjectTemplate(String id) {
        try {
            ProjectTM projectTM = DBTMUtils.findBean(response, session, ProjectTM.class);
            if (projectTM == null) {
                return null;
            }
            Project proj = projectTM.findById(this.loginID, id);
            if (proj == null || !proj.isLoaded() || !proj.isTemplate()) {
                return null;
            }
            return new Template(proj);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public Template getProjectTemplateByName(String name) {
        throw new UnsupportedOperationException("Not implemented yet...");
    }

    /**
     * Maps an element type code to its readable form, loading both maps on first use; null for an
     * unknown code.
     */
    @Override
    public String getElementType(String id) {
        loadTextContentElementTypes();
        return elementTypeIdToReadable.get(id);
    }

    /**
     * Inverse of getElementType: maps a readable form back to its code.
     */
    @Override
    public String getElementTypeByName(String name) {
        loadTextContentElementTypes();
        return elementTypeReadableToId.get(name);
    }

    /**
     * Delegates to AttributeUnitCache; logs and returns null on IOException.
     */
    @Override
    public AttributeUnit getAttributeUnitById(String unitTypeID) {
        try {
            return AttributeUnitCache.getInstance().findAttributeUnit(response, session, unitTypeID);
        } catch (IOException e) {
            log.log(Level.WARNING, "Could not load attribute unit by id... Got exception.", e);
            return null;
        }
    }

    /**
     * Only valid sets are stored, so an ID that failed to load or was missing is fetched again on
     * the next call.
     */
    @Override
    public RestrictedSet getRestrictedSetById(String rsetID) {
        if ( rsetCache.containsKey(rsetID)
        ) {
            return rsetCache.get(rsetID);
        } else {
            RestrictedSet rsetWithValues;
            try {
                rsetWithValues = DBUtils.getRestrictedSet(response, session, rsetID);
                if (rsetWithValues == null || !rsetWithValues.isLoaded() || rsetWithValues.isDeleted()) {
                    return null;
                }
                // TODO Here the rsetCache is never updated, so we don't see any changes in the GUI meanwhile!!!
            } catch (IOException e) {
                log.log(Level.SEVERE, "Could not load restricted set.", e);
                return null;
            }
            // Reached only after the validity checks passed.
            rsetCache.put(rsetID, rsetWithValues);
            return rsetWithValues;
        }
    }

    /**
     * Same pattern as the ID lookup, but with its own map, so entries found by name do not serve
     * ID lookups.
     */
    @Override
    public RestrictedSet getRestrictedSetByName(String rsetName) {
        if ( rsetNameCache.containsKey(rsetName)
        ) {
            return rsetNameCache.get(rsetName);
        } else {
            RestrictedSet rsetWithValues;
            try {
                rsetWithValues = DBUtils.getRestrictedSetByName(response, session, rsetName);
                if (rsetWithValues == null || !rsetWithValues.isLoaded() || rsetWithValues.isDeleted()) {
                    return null;
                }
            } catch (IOException e) {
                log.log(Level.SEVERE, "Could not load restricted set.", e);
                return null;
            }
            rsetNameCache.put(rsetName, rsetWithValues);
            return rsetWithValues;
        }
    }

    /**
     * Returns null on IOException rather than throwing; getAttributesByCategoryId depends on that
     * and treats null as no attributes.
     */
    @Override
    public Hashtable<String, Attribute> getAllAttributes() {
        try {
            return AttributeCache.getAttributesMap(response, session, 28);
        } catch (IOException e) {
            log.log(Level.SEVERE, "Could not load all attributes.", e);
            return null;
        }
    }

    /**
     * A null or empty filter sends no criteria; otherwise a single Criteria carrying the filter
     * text as its from-value is passed to the bean.
     */
    @Override
    public List<Group> getRolesByNameFilter(String nameFilter) {
        try {
            GroupMgrTM groupMgrTM = DBTMUtils.findBean(response, session, GroupMgrTM.class);

            Vector<Criteria> filterList = null;
            if (null != nameFilter && nameFilter.length() > 0) {
                Criteria criteria = new Criteria();
                criteria.setCategory(2);
                criteria.setField(2);
                criteria.setFromValue(nameFilter);
                filterList = new Vector<Criteria>();
                filterList.addElement(criteria);
            }
            // The login ID is fetched from the session again here rather than taken from the
            // field.
            return groupMgrTM.loadRolesList4SearchConfig(LoginMgr.getLoginMgr(session).getLoginID(), filterList);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } catch (InvalidFilterParameter e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Loads the global dashboard with the given ID; returns null unless it is loaded and not
     * deleted.
     */
    @Override
    public Dashboard getDetailsDashboard(String id) {
        Dashboard dashboard = new Dashboard();
        try {
            DashboardMgr dashboardMgr = DBTMUtils.findBean(response, session, DashboardMgr.class);
            dashboard = dashboardMgr.loadDashboard(loginID, Dashboard.Type.GLOBAL, id);
            if (dashboard == null || !dashboard.isLoaded() || dashboard.isDeleted()) {
                return null;
            }
            return dashboard;
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    @Override
    public Dashboard getDetailsDashboardByName(String name) {
        throw new UnsupportedOperationException("Not implemented yet...");
    }

    /**
     * A null result from the bean becomes an empty Optional, so callers never see null here.
     */
    @Override
    public Optional<Characteristic> getCharacteristic(String id) {
        try {
            return Optional.ofNullable((DBTMUtils.findBean(response, session, CharacteristicMgrTM.class))
                    .loadWithEncodedReadablePathById(loginID, id));
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    @Override
    public Optional<Characteristic> getCharacteristicByPath(String path) {
        throw new UnsupportedOperationException("Not implemented yet...");
    }

    /**
     * Any failure, including a remote one, is rethrown as UNKNOWN_EXCEPTION, and the original tag
     * survives only as the cause.
     */
    @Override
    public boolean hasStructuredContentLicense() {
        try {
            return StructuredContentCache.hasStructuredContentLicense(response, session);
        } catch (WebCenterRemoteException | IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } 
    }    
    /**
     * Unlike hasStructuredContentLicense, failures here are logged and reported as no license
     * (false) instead of thrown.
     */
    @Override
    public boolean hasPCMLicense() {
        try {
            return PCMLicenseCache.hasPCMLicense(response, session);
        } catch (WebCenterRemoteException | IOException e) {
            log.log(Level.SEVERE, "Could not check PCM license", e);
            return false;
        }
    }

    /**
     * True only when LicenseCache reports no counted licenses; it reads a static cache and uses no
     * request context.
     */
    public boolean doesGuaranteedAccessMakeSense() {
        return !LicenseCache.hasCountedLicenses();
    }
}
