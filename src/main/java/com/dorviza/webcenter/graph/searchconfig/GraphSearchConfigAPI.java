/*
 * Answers search-configuration lookups from the entity graph and a dependency cache instead of a
 * database. By-name lookups resolve the name to a reference through the graph's ID cache, then
 * delegate to the matching by-ID getter, so they yield null when either the name or the cached
 * entity is missing. Bulk getters walk every graph reference of a type and keep only entries the
 * dependency cache can supply. Characteristic lookups return Optionals, and the element-type and
 * single-language operations throw.
 */
package com.dorviza.webcenter.graph.searchconfig;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.indexlistener.DependencyCache;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implementation of the SearchConfigAPI based on the Entity Graph.
 */
public class GraphSearchConfigAPI implements SearchConfigAPI {

    /**
     * The graph supplies identity and relations such as names, IDs and incoming edges, while the
     * dependency cache supplies the full entity objects.
     */
    private final EntityGraph graph;
    private final DependencyCache dependencyCache;

    public GraphSearchConfigAPI(EntityGraph graph, DependencyCache dependencyCache) {
        this.graph = graph;
        this.dependencyCache = dependencyCache;
    }

    @Override
    public Set<TextContentLanguage> getAllTextContentLanguages() {
        // Builds each language straight from its graph reference, with the ID as language code and
        // the key as descriptor, and never touches the dependency cache.
        return graph.idCache.getReferences(EntityType.LANGUAGE).map(e -> {
            TextContentLanguage l = new TextContentLanguage();
            l.setLanguageCode(e.getId());
            l.setDescriptor(e.getKey());
            return l;
        }).collect(Collectors.toSet());
    }

    @Override
    public Attribute getAttribute(String id) {
        // By-ID lookups read the dependency cache and return null when nothing is cached.
        return dependencyCache.getDependency(EntityTypes.attribute, id).orElse(null);
    }

    @Override
    public Attribute getAttributeByName(String name) {
        // Two-step resolution: the name must match a reference key of type ATTRIBUTE, and that
        // reference's ID must then be present in the dependency cache.
        return graph.idCache.getReferenceByKey(name, EntityType.ATTRIBUTE).map(r -> getAttribute(r.getId()))
                .orElse(null);
    }

    @Override
    public WcList getList(String id) {
        return dependencyCache.getDependency(EntityTypes.list, id).orElse(null);
    }

    @Override
    public Category getCategory(String categoryID) {
        return dependencyCache.getDependency(EntityTypes.category, categoryID).orElse(null);
    }

    @Override
    public Category getCategoryByName(String name) {
        return graph.idCache.getReferenceByKey(name, EntityType.CATEGORY).map(r -> getCategory(r.getId()))
                .orElse(null);
    }

    @Override
    public Group getRole(String roleId) {
        return dependencyCache.getDependency(EntityTypes.role, roleId).orElse(null);
    }

    @Override
    public Group getRoleByName(String roleName) {
        return graph.idCache.getReferenceByKey(roleName, EntityType.ROLE).map(r -> getRole(r.getId())).orElse(null);
    }

    @Override
    public List<Group> getRolesByNameFilter(String nameFilter) {
        // Not supported by the graph; always returns null.
        return null;
    }

    @Override
    public CustomProjectStatus getProjectStatus(String id) {
        return dependencyCache.getDependency(EntityTypes.projectStatus, id).orElse(null);
    }

    @Override
    public CustomProjectStatus getProjectStatusByName(String name) {
        return graph.idCache.getReferenceByKey(name, EntityType.PROJECT_STATUS).map(r -> getProjectStatus(r.getId()))
                .orElse(null);
    }

    @Override
    public Map<String, CustomProjectStatus> getProjectStatuses() {
        Map<String, CustomProjectStatus> result = new HashMap<>();
        // Entries the cache cannot resolve are skipped, so the map can hold fewer statuses than
        // the graph has references; the map is keyed by status ID.
        for (EntityReference ref : graph.getReferencesOfType(EntityType.PROJECT_STATUS)) {
            CustomProjectStatus status = getProjectStatus(ref.getId());
            if (null != status) {
                result.put(ref.getId(), status);
            }
        }
        return result;
    }

    @Override
    public WcStatus getTaskStatus(String id) {
        return dependencyCache.getDependency(EntityTypes.taskStatus, id).orElse(null);
    }

    @Override
    public WcStatus getTaskStatusByName(String name) {
        return graph.idCache.getReferenceByKey(name, EntityType.TASK_STATUS).map(r -> getTaskStatus(r.getId()))
                .orElse(null);
    }

    @Override
    public WcTaskType getTaskType(String id) {
        return dependencyCache.getDependency(EntityTypes.taskType, id).orElse(null);
    }

    @Override
    public WcTaskType getTaskTypeByName(String name) {
        return graph.idCache.getReferenceByKey(name, EntityType.TASK_TYPE).map(r -> getTaskType(r.getId()))
                .orElse(null);
    }

    @Override
    public Template getProjectTemplate(String id) {
        return dependencyCache.getDependency(EntityTypes.template, id).orElse(null);
    }

    @Override
    public Template getProjectTemplateByName(String name) {
        return graph.idCache.getReferenceByKey(name, EntityType.TEMPLATE).map(r -> getProjectTemplate(r.getId()))
                .orElse(null);
    }

    /**
     * Element types cannot be served here, and both lookups throw UnsupportedOperationException.
     */
    @Override
    public String getElementType(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getElementTypeByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, String> getElementTypesMap() {
        // Unlike its neighbours, this raises a WebCenterRemoteException tagged with a search error
        // tag rather than UnsupportedOperationException.
        throw new WebCenterRemoteException(SearchErrorTags.PCM_SEARCH_TOO_OLD_TO_EXPORT);
    }

    @Override
    public AttributeUnit getAttributeUnitById(String unitTypeID) {
        return dependencyCache.getDependency(EntityTypes.attributeUnit, unitTypeID).orElse(null);
    }

    @Override
    public RestrictedSet getRestrictedSetById(String id) {
        return dependencyCache.getDependency(EntityTypes.restrictedSet, id).orElse(null);
    }

    @Override
    public RestrictedSet getRestrictedSetByName(String name) {
        return graph.idCache.getReferenceByKey(name, EntityType.RESTRICTED_SET)
                .map(r -> getRestrictedSetById(r.getId())).orElse(null);
    }

    @Override
    public Hashtable<String, Attribute> getAllAttributes() {
        Hashtable<String, Attribute> result = new Hashtable<>();
        // The null check also matters for storage, because a Hashtable rejects null values;
        // uncached attributes are left out.
        for (EntityReference ref : graph.getReferencesOfType(EntityType.ATTRIBUTE)) {
            Attribute value = getAttribute(ref.getId());
            if (null != value) {
                result.put(ref.getId(), value);
            }
        }
        return result;
    }

    @Override
    public Hashtable<String, Attribute> getAttributesByCategoryId(String categoryId) {
        Hashtable<String, Attribute> result = new Hashtable<>();
        // An unknown category ID leaves the table empty. Otherwise the attributes are those graph
        // references of type ATTRIBUTE with an edge into the category, each kept only if cached.
        graph.idCache.getReferenceByID(categoryId, EntityType.CATEGORY)
                .ifPresent(ref -> graph.incoming(ref).filter(EntityType.ATTRIBUTE).forEach(r -> {
                    Attribute value = getAttribute(r.getId());
                    if (null != value) {
                        result.put(r.getId(), value);
                    }
                }));
        return result;
    }

    @Override
    public Dashboard getDetailsDashboard(String id) {
        return dependencyCache.getDependency(EntityTypes.dashboard, id).orElse(null);
    }

    @Override
    public Dashboard getDetailsDashboardByName(String name) {
        return graph.idCache.getReferenceByKey(name, EntityType.DASHBOARD).map(r -> getDetailsDashboard(r.getId()))
                .orElse(null);
    }

    @Override
    public TextContentLanguage getLanguage(String language) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Characteristic> getCharacteristic(String id) {
        // Returns the cache's Optional unchanged, so a missing characteristic is an empty Optional
        // instead of null.
        return dependencyCache.getDependency(EntityTypes.characteristic, id);
    }

    @Override
    public Optional<Characteristic> getCharacteristicByPath(String path) {
        // flatMap keeps the result a single Optional, which is empty when the path has no
        // reference or the referenced characteristic is not cached.
        return graph.idCache.getReferenceByKey(path, EntityType.CHARACTERISTIC)
                .flatMap(r -> getCharacteristic(r.getId()));
    }

}
