/*
 * Keeps two caches for cascading dropdowns in the attribute renderer: the list configurations
 * loaded from the database, and per attribute category or task type, the settings parsed from its
 * layout XML. getParsedTaskTypeAndCache and getParsedAttributeCategoryAndCache load the XML, pass
 * it to getParsedCategoryImpl and store the resulting ParsedCategory. The parser matches list
 * names in the XML against the cached list configurations, so parsed entries depend on that cache.
 * The event handlers inherited from the bus watcher evict entries. Any list or list-config change
 * clears both caches, while a category or task type change drops only that one key.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributes;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListCreatedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListDeletedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigDeletedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeSpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.list.cascadingconfig.ColumnToAttributeLink;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CascadingDropdownsCache extends EventBusWatcherSpecificEvents {

    private final Logger log = LogMgr.getLogger(CascadingDropdownsCache.class);

    /**
     * Created eagerly when the class loads, so every getInstance caller shares the same two caches
     * and the same stored context.
     */
    private static CascadingDropdownsCache instance = new CascadingDropdownsCache();

    public static CascadingDropdownsCache getInstance() {
        return instance;
    }

    /**
     * Context of the most recent getListConfigs call. The memoizing supplier takes no arguments,
     * so fetchListConfigs reads the database through this field, and it must be set before
     * listConfigs.get() runs a load.
     */
    private AppContext storedCtx = null;

    /*
     * listconfigs cache
     */
    private Supplier<Vector<WcList>> listConfigs = Suppliers.memoizeWithExpiration(this::fetchListConfigs, 20, TimeUnit.MINUTES);

    /*
     * cascadingconfigs cache
     */
    private static String KEY_CATEGORY = "category";
    private static String KEY_TASKTYPE = "tasktype";
    /**
     * Keys pair a kind constant with an object ID, so a task type and a category with the same ID
     * get separate entries. An entry expires after 60 minutes with no reads, unlike the list
     * cache, which reloads 20 minutes after each load whether or not it is read.
     */
    private Cache<Pair<String, String>, ParsedCategory> cascadingConfigs = CacheBuilder.newBuilder()
        .expireAfterAccess(60, TimeUnit.MINUTES)
        .build();

    /**
     * Stores the caller's context first, because a load triggered by the supplier uses storedCtx.
     * While the memoized value is fresh, the context passed here is not used to load anything.
     */
    public Vector<WcList> getListConfigs(AppContext ctx) {
        storedCtx = ctx;
        return listConfigs.get();
    }

    /**
     * A load failure is logged and yields an empty vector. That empty vector is not kept, so the
     * next call loads again.
     */
    public Vector<WcList> fetchListConfigs() {
        WcListMgrDB wcListMgrDB = new WcListMgrDB();
        try {
            return wcListMgrDB.loadLists(storedCtx, null);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load List Configurations from Database", e);
            listConfigs = Suppliers.memoizeWithExpiration(this::fetchListConfigs, 20, TimeUnit.MINUTES);
            return new Vector<>();
        }
    }

    /**
     * Installs a new supplier rather than clearing the old one, so the next getListConfigs reloads
     * from the database. Every parsed category is also dropped, because its configs hold list IDs
     * resolved by name from the old list set.
     */
    public void clearLists() {
        listConfigs = Suppliers.memoizeWithExpiration(this::fetchListConfigs, 20, TimeUnit.MINUTES);
        cascadingConfigs.invalidateAll();
    }

    /**
     * Each list and list-config event, including import events, runs the full clear, because any
     * parsed category may refer to the changed list by name.
     */
    @Override
    public void onListCreatedEvent(ListCreatedEvent event) {
        clearLists();
    }

    @Override
    public void onListDeletedEvent(ListDeletedEvent event) {
        clearLists();
    }

    @Override
    public void onListConfigCreatedEvent(ListConfigCreatedEvent event) {
        clearLists();
    }

    @Override
    public void onListConfigChangedEvent(ListConfigChangedEvent event) {
        clearLists();
    }

    @Override
    public void onListConfigDeletedEvent(ListConfigDeletedEvent event) {
        clearLists();
    }

    @Override
    public void onListConfigCreatedByImportEvent(ListConfigCreatedByImportEvent event) {
        clearLists();
    }

    @Override
    public void onListConfigChangedByImportEvent(ListConfigChangedByImportEvent event) {
        clearLists();
    }

    /**
     * Only this category's parsed entry is evicted. The list-config cache and other categories
     * stay as they are.
     */
    @Override
    public void onAttributeCategoryChangedEvent(AttributeCategoryChangedEvent event) {
        // flush item from cache
        Category acat = event.getAttributeCategory();
        cascadingConfigs.invalidate(new Pair<>(KEY_CATEGORY, acat.getObjectID()));
    }

    @Override
    public void onAttributeCategoryChangedByImportEvent(AttributeCategoryChangedByImportEvent event) {
        // flush item from cache
        Category acat = event.getAttributeCategory();
        cascadingConfigs.invalidate(new Pair<>(KEY_CATEGORY, acat.getObjectID()));
    }

    /**
     * Evicts only the task type's own entry, under the task type key, so a category with the same
     * ID keeps its entry.
     */
    @Override
    public void onTaskTypeSpecificationChangedEvent(TaskTypeSpecificationChangedEvent event) {
        // flush item from cache
        WcTaskType tt = event.getTaskType();
        cascadingConfigs.invalidate(new Pair<>(KEY_TASKTYPE, tt.getObjectID()));
    }

    @Override
    public void onTaskTypeSpecificationChangedByImportEvent(TaskTypeSpecificationChangedByImportEvent event) {
        // flush item from cache
        WcTaskType tt = event.getTaskType();
        cascadingConfigs.invalidate(new Pair<>(KEY_TASKTYPE, tt.getObjectID()));
    }

    /**
     * Returns the cached parse for this task type, or loads its layout XML and parses it on a
     * miss. A missing or empty layout parses to an empty ParsedCategory, and that empty result is
     * cached too.
     */
    public ParsedCategory getParsedTaskTypeAndCache(AppContext ctx, String userSessionId, String taskTypeId) {
        Pair<String, String> cacheKey = new Pair<>(KEY_TASKTYPE, taskTypeId);
        try {
            // The Guava cache runs the loader only on a miss, and concurrent callers asking for
            // the same key wait for that single load.
            return cascadingConfigs.get(cacheKey, new Callable<ParsedCategory>() {

                @Override
                public ParsedCategory call() throws Exception {
                    byte[] typeLayoutXML = new WcTaskTypeDB().loadLayoutXML(ctx, taskTypeId);
                    return getParsedCategoryImpl(ctx, typeLayoutXML);
                }
            });
        } catch (ExecutionException e1) {
            // A checked exception thrown by the loader reaches here wrapped in ExecutionException.
            // The cache stores nothing for a failed load, so the returned empty result is not kept
            // and the next call tries again.
            log.log(Level.SEVERE, "Failed to load Cascading Configurations for Task Type " + taskTypeId, e1);
            return new ParsedCategory();
        }
    }

    /**
     * Like the task type variant, but it loads the category object and parses its category XML.
     */
    public ParsedCategory getParsedAttributeCategoryAndCache(AppContext ctx, String userSessionId, String catId) {
        Pair<String, String> cacheKey = new Pair<>(KEY_CATEGORY, catId);
        try {

            return cascadingConfigs.get(cacheKey, new Callable<ParsedCategory>() {

                @Override
                public ParsedCategory call() throws Exception {
                    Category cat = new Category();
                    new CategoryDB().load(ctx, catId, cat);
                    // A category that could not be loaded yields an empty result, which is cached
                    // until an event or expiry removes it.
                    if (!cat.isLoaded()) {
                        return new ParsedCategory();
                    }
                    return getParsedCategoryImpl(ctx, cat.getCategoryXML());
                }
            });

        } catch (ExecutionException e1) {
            log.log(Level.SEVERE, "Failed to load Cascading Configurations for Attribute Category " + catId, e1);
            return new ParsedCategory();
        }
    }

    /**
     * Parses XML that the caller already holds, without storing the result. It still goes through
     * the shared list-config cache to resolve list names.
     */
    public ParsedCategory getParsedCategoryNoCache(AppContext ctx, byte[] xml) throws Exception {
        return getParsedCategoryImpl(ctx, xml);
    }

    /**
     * Result of one parse, with attribute IDs as keys or members. The same-context map links an
     * attribute to the attribute that restricts it. The parent-context map links an attribute to
     * its restricting parent attribute. restrictedAttributesToCorrect holds cells flagged
     * correctRestrictedAttributes.
     */
    public class ParsedCategory {

        public final List<CascadingListConfig> cascadingConfigs;
        public final HashSet<String> multiValue;
        public final HashSet<String> restrictedAttributesToCorrect;
        public final boolean migrated;
        public final Map<String, String> restrictedByAttributesInSameContext;
        public final Map<String, String> restrictedRefPropByAttributesInParentContext;
        public final List<String> documentReferenceAttributes;

        public ParsedCategory(List<CascadingListConfig> cascadingConfigs, HashSet<String> multiValue, HashSet<String> restrictedAttributesToCorrect,
            boolean migrated, Map<String, String> restrictedByAttributesInSameContext,
            Map<String, String> restrictedRefPropByAttributesInParentContext, List<String> documentReferenceAttributes) {
            super();
            this.cascadingConfigs = cascadingConfigs;
            this.multiValue = multiValue;
            this.restrictedAttributesToCorrect = restrictedAttributesToCorrect;
            this.migrated = migrated;
            this.restrictedByAttributesInSameContext = restrictedByAttributesInSameContext;
            this.restrictedRefPropByAttributesInParentContext = restrictedRefPropByAttributesInParentContext;

            this.documentReferenceAttributes = documentReferenceAttributes;
        }

        /**
         * Empty result with no configs, no flagged attributes and migrated set to false. It is
         * returned for missing XML, unloaded categories and failed cached loads.
         */
        public ParsedCategory() {
            this(new ArrayList<>(), new HashSet<>(), new HashSet<>(), false, new HashMap<>(), new HashMap<>(), new ArrayList<>());
        }

    }

    /**
     * Runs two passes over the XML. The first reads the Default view cells and the second reads
     * the lists node, and the order matters because the list pass checks column attributes against
     * the driving attributes the cell pass collected. Parser, SAX and IO failures are logged, and
     * whatever was collected before the failure is still returned. Other exceptions, for example
     * from XPath evaluation, propagate to the caller.
     */
    private ParsedCategory getParsedCategoryImpl(AppContext ctx, byte[] xml) throws Exception {
        // Null or zero-length XML returns an empty result without touching the database-backed
        // list cache.
        if (xml == null || xml.length == 0) {
            return new ParsedCategory();

        }

        // Loaded up front because the list pass resolves each list's name to its ID against these
        // configurations.
        Vector<WcList> wclists = getListConfigs(ctx);
        List<CascadingListConfig> configs = new ArrayList<>();
        HashSet<String> multiValueAttributes = new HashSet<>();
        HashSet<String> cascadingAttributes = new HashSet<>();
        Map<String, String> restrictedByAttributesInSameContext = new HashMap<>();
        Map<String, String> restrictedRefPropByAttributesInParentContext = new HashMap<>();
        List<String> documentReferenceAttributes = new ArrayList<>();
        // Filled by the cell pass and read by the list pass. A list keeps only those of its column
        // attributes that appear here as its driving attributes.
        List<String> allDrivingAttributes = new ArrayList<>();
        // Attribute IDs linked by a non-additional column in any list, used by the final pass over
        // the configs.
        Set<String> attributesWithMainList = new HashSet<>();

        boolean migrated = false;
        try {
            Document document =
                SecureXmlProcessingFactoryProvider.parseXMLDocument(new ByteArrayInputStream(xml));
            XPath xPath = XPathFactory.newInstance().newXPath();
            NodeList ismigrated = (NodeList) xPath.evaluate("/attributeCategory/migrated", document, XPathConstants.NODESET);
            // Only the first migrated node counts, and only the exact text "1" sets the flag. The
            // texts "true" and " 1" leave it false.
            if (ismigrated.getLength() > 0 && "1".equals(ismigrated.item(0).getTextContent())) {
                migrated = true;
            }

            // Restricted-attributes
            NodeList nodesRestricted = (NodeList) xPath.evaluate("/attributeCategory/view[name='Default']/cell", document, XPathConstants.NODESET);
            // Each cell of the view named Default describes one attribute. Cells in other views
            // are ignored.
            for (int i = 0; i < nodesRestricted.getLength(); i++) {
                Node cell = nodesRestricted.item(i);
                NodeList cellItems = cell.getChildNodes();

                // read out the cell
                String attributeID = null;
                String restrictType = null;
                String restrictAttributeId = null;
                String restrictRefPropParentAttributeId = null;
                boolean allowMultipleValues = false;
                boolean correctRestrictedAttributes = false;
                boolean drivingAttribute = false;
                // If a child element appears twice in a cell, the later one wins. Flags accept "1"
                // or "true" in any case, and any other text leaves the flag false.
                for (int j = 0; j < cellItems.getLength(); j++) {
                    Node cellItem = cellItems.item(j);
                    String nodeName = cellItem.getNodeName();
                    if ("id".equals(nodeName)) {
                        attributeID = cellItem.getTextContent();
                    } else if ("restrictType".equals(nodeName)) {
                        restrictType = cellItem.getTextContent();
                    } else if ("restrictAttributeId".equals(nodeName)) {
                        restrictAttributeId = cellItem.getTextContent();
                    } else if ("restrictRefPropByParentAttrId".equals(nodeName)) {
                        restrictRefPropParentAttributeId = cellItem.getTextContent();
                    } else if ("allowMultipleValues".equals(nodeName) && ("1".equals(cellItem.getTextContent()) || "true".equalsIgnoreCase(cellItem.getTextContent()))) {
                        allowMultipleValues = true;
                    } else if ("correctRestrictedAttributes".equals(nodeName)
                        && ("1".equals(cellItem.getTextContent()) || "true".equalsIgnoreCase(cellItem.getTextContent()))) {
                        correctRestrictedAttributes = true;
                    } else if ("drivingAttribute".equals(nodeName) && ("1".equals(cellItem.getTextContent()) || "true".equalsIgnoreCase(cellItem.getTextContent()))) {
                        drivingAttribute = true;
                    }
                }

                // add read data to the result
                if ("Attribute".equals(restrictType) && StringUtils.checkForValue(restrictAttributeId) && StringUtils.checkForValue(attributeID)) {
                    // Recorded only when restrictType is exactly "Attribute" and both IDs are
                    // non-empty. A second cell with the same ID overwrites the earlier entry.
                    restrictedByAttributesInSameContext.put(attributeID, restrictAttributeId);
                }
                if (StringUtils.checkForValue(attributeID) && allowMultipleValues) {
                    multiValueAttributes.add(attributeID);
                }
                if (StringUtils.checkForValue(attributeID) && correctRestrictedAttributes) {
                    cascadingAttributes.add(attributeID);
                }
                if (StringUtils.checkForValue(attributeID) && drivingAttribute) {
                    allDrivingAttributes.add(attributeID);
                }
                // Independent of restrictType, so a cell can appear both here and in the
                // same-context map.
                if (StringUtils.checkForValue(attributeID) && StringUtils.checkForValue(restrictRefPropParentAttributeId)) {
                    restrictedRefPropByAttributesInParentContext.put(attributeID, restrictRefPropParentAttributeId);

                }
                // Document reference attributes go into a list, so a repeated cell ID appears
                // twice.
                if ("DocumentReference".equals(restrictType) && StringUtils.checkForValue(attributeID)) {
                    documentReferenceAttributes.add(attributeID);
                }
            }

            // Takes the document's first child node as the category root and scans its direct
            // children for lists.
            Node attributeCategory = document.getChildNodes().item(0);
            NodeList upper = attributeCategory.getChildNodes();

            // iterate upper-levels looking for the lists-node
            for (int i = 0; i < upper.getLength(); i++) {
                Node upperItem = upper.item(i);

                if ("lists".equals(upperItem.getNodeName())) {

                    // iterate the list-items
                    NodeList lists = upperItem.getChildNodes();
                    // Children of lists also include whitespace text nodes. These have no
                    // children, so they never get column links and are never added.
                    for (int j = 0; j < lists.getLength(); j++) {
                        Node list = lists.item(j);

                        // read list items
                        NodeList listItems = list.getChildNodes();
                        CascadingListConfig cascadingConfig = new CascadingListConfig();
                        Set<String> drivingAttributes = new HashSet<>();
                        boolean isDBList = false;
                        List<ColumnToAttributeLink> cascadingAttrLinks = new ArrayList<>();

                        for (int k = 0; k < listItems.getLength(); k++) {
                            Node item = listItems.item(k);

                            if ("name".equals(item.getNodeName())) {
                                // Compares against every cached list name, so if several lists
                                // share a name the last one wins. With no match the list ID stays
                                // unset and the list is dropped below.
                                wclists.forEach(wclist -> {
                                    if (wclist.getName().equals(item.getTextContent())) {
                                        cascadingConfig.setWcListID(wclist.getObjectID());
                                    }
                                });
                            } else if ("type".equals(item.getNodeName())) {
                                // Only the exact text "database" marks a database list. Other list
                                // types are parsed but never added.
                                isDBList = "database".equals(item.getTextContent());
                            } else if ("invalidateAutomatically".equals(item.getNodeName())) {
                                // These flags need the exact lowercase text "true", unlike the
                                // cell flags, which also accept "1" or any case.
                                cascadingConfig.setCorrectWhenInvalid("true".equals(item.getTextContent()));
                            } else if ("allowOtherValues".equals(item.getNodeName())) {
                                cascadingConfig.setAllowOtherVals("true".equals(item.getTextContent()));
                            } else if ("autofillExternalValue".equals(item.getNodeName())) {
                                cascadingConfig.setAutoselectMatchingVals("true".equals(item.getTextContent()));
                            } else if ("column".equals(item.getNodeName())) {

                                // read/process one list item
                                NodeList columnItems = item.getChildNodes();

                                ColumnToAttributeLink attrLink = new ColumnToAttributeLink();
                                for (int l = 0; l < columnItems.getLength(); l++) {
                                    Node columnItem = columnItems.item(l);

                                    if ("columnName".equals(columnItem.getNodeName())) {
                                        attrLink.setColumnName(columnItem.getTextContent());
                                    } else if ("attributeId".equals(columnItem.getNodeName())) {
                                        String attributeId = columnItem.getTextContent();
                                        attrLink.setAttributeID(attributeId);
                                    } else if ("isAdditional".equals(columnItem.getNodeName())) {
                                        String isAdditional = columnItem.getTextContent();
                                        // Boolean.parseBoolean treats "true" in any case as true
                                        // and everything else, including a missing element, as
                                        // false.
                                        attrLink.setAdditional(Boolean.parseBoolean(isAdditional));
                                    }
                                }

                                // check for valid config. set
                                if (StringUtils.checkForValue(attrLink.getAttributeID())) {
                                    // A column without an attribute ID is skipped entirely, even
                                    // if it has a column name.
                                    cascadingAttrLinks.add(attrLink);
                                    // Uses the driving flags from the cell pass. For example, a
                                    // column for attribute A in a list becomes driving only if A's
                                    // Default cell has drivingAttribute set.
                                    if (allDrivingAttributes.contains(attrLink.getAttributeID())) {
                                        drivingAttributes.add(attrLink.getAttributeID());
                                    }
                                    // Recorded for columns of every list, including lists that are
                                    // not added, and the final pass reads it.
                                    if (!attrLink.isAdditional()) {
                                        attributesWithMainList.add(attrLink.getAttributeID());
                                    }
                                }
                            }
                        }

                        // add the db-list
                        if (isDBList && StringUtils.checkForValue(cascadingConfig.getListID()) && cascadingAttrLinks.size() > 0) {
                            // Reached only for a database list whose name resolved to a list ID
                            // and that has at least one valid column.
                            cascadingConfig.setColumnToAttrLinks(cascadingAttrLinks);
                            cascadingConfig.setDrivingAttributes(drivingAttributes);
                            configs.add(cascadingConfig);
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            log.log(Level.SEVERE, "Failed to load Cascading Configurations for Attribute Category", e);
        }

        // An additional column becomes driving when some list links the same attribute as a main
        // column. For example, list A maps X as a main column and list B maps X as an additional
        // column, so X is added to B's driving attributes.
        configs.forEach(config -> {

            config.getColumnToAttrLinks().ifPresent(links -> {

                links.forEach(link -> {
                    if (link.isAdditional() && attributesWithMainList.contains(link.getAttributeID())) {
                        config.addDrivingAttribute(link.getAttributeID());
                    }
                });
            });
        });

        // The configs list and flag sets are handed to the result as they are, and the cache may
        // then share this result across callers.
        return new ParsedCategory(configs, multiValueAttributes, cascadingAttributes, migrated, restrictedByAttributesInSameContext,
            restrictedRefPropByAttributesInParentContext, documentReferenceAttributes);
    }

}
