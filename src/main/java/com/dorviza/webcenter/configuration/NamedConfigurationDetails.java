/*
 * Holds the result of indexing a named configuration: the configuration together with either its
 * entity graph and the indexer's warnings, or an index error message. Each constructor fills one
 * of these shapes, and fields a constructor does not set stay null. The indexer-based constructor
 * stores failed lookups, overflow counts and old document version warnings as null when they are
 * empty. Their getters turn a null failed-lookup list and a null overflow map into empty
 * collections, while the other warning getters return whatever is stored, including null. The
 * graph and document reference warnings use custom Gson adapters for their JSON form.
 */
package com.dorviza.webcenter.configuration;

import com.dorviza.webcenter.enums.WarningType;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.MenuJavascriptIDWarning;
import com.dorviza.webcenter.graph.OldDocVersionWarning;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.json.DocRefWarningMapAdapter;
import com.dorviza.webcenter.graph.json.EntityGraphJsonAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class NamedConfigurationDetails implements Serializable{

    private static final long serialVersionUID = 1L;

    private final NamedConfiguration configuration;

    @JsonAdapter(EntityGraphJsonAdapter.class)
    private final EntityGraph graph;

    private final String indexError;

    /**
     * Null stands for "no failures"; getFailedLookups turns it into an empty list.
     */
    private List<FailedLookup> failedLookups;

    /**
     * Per entity type count kept by the indexer; null stands for an empty map, and getOverflow
     * returns an empty map in that case.
     */
    private Map<EntityType, Integer> overflow;

    @JsonAdapter(DocRefWarningMapAdapter.class)
    private Map<EntityReference, Set<EntityReference>> docRefWarningMap;

    private Set<OldDocVersionWarning> oldDocVersionWarnings;

    private Set<MenuJavascriptIDWarning> menuWarnings;

    private Map<WarningType.ListWarningType, Set<EntityReference>> listWarningsMap;


    /**
     * Copies the graph and every warning collection from the indexer and leaves indexError null.
     * The menu warnings and the list-warnings map are stored as the indexer returns them, without
     * the empty-to-null step used for the other three.
     */
    public NamedConfigurationDetails(NamedConfiguration configuration, DependencyIndexer indexer) {
        this.configuration = configuration;
        this.indexError = null;
        this.graph = indexer.getGraph();
        List<FailedLookup> failures = indexer.getFailedLookupsAsList();
        this.failedLookups = failures.isEmpty() ? null : failures;
        Map<EntityType, Integer> overflowMap = indexer.getOverflowMap();
        this.overflow = overflowMap.isEmpty() ? null : overflowMap;
        setDocRefWarningMap(indexer.getDocRefWarningMap());
        Set<OldDocVersionWarning> oldDocVerWarnings = indexer.getOldDocVersionWarnings();
        this.oldDocVersionWarnings = oldDocVerWarnings.isEmpty() ? null : oldDocVerWarnings;
        this.menuWarnings = indexer.getMenuWarnings();
        setListWarningsMap(indexer.getListWarningsMap());
    }

    /**
     * Carries only a graph; every warning field stays null, so only failed lookups and overflow
     * read back as empty through their getters.
     */
    public NamedConfigurationDetails(NamedConfiguration configuration, EntityGraph graph) {
        this.configuration = configuration;
        this.graph = graph;
        this.indexError = null;
    }

    /**
     * Used when indexing could not produce a graph: getGraph returns an empty Optional and all
     * warning fields stay null.
     */
    public NamedConfigurationDetails(NamedConfiguration configuration, String indexError) {
        this.configuration = configuration;
        this.graph = null;
        this.indexError = indexError;
    }

    public List<FailedLookup> getFailedLookups() {
        if(failedLookups == null) return Collections.emptyList();
        return failedLookups;
    }

    public String getIndexError() {
        return indexError;
    }

    /**
     * Wraps the graph in an Optional, so the error-only shape yields an empty Optional instead of
     * null.
     */
    public Optional<EntityGraph> getGraph() {
        return Optional.ofNullable(graph);
    }

    public NamedConfiguration getConfiguration() {
        return configuration;
    }

    public Map<EntityType, Integer> getOverflow() {
        if(overflow == null) return Collections.emptyMap();
        return overflow;
    }

    /**
     * May return null, for example after the graph-only or error-only constructors, since no empty
     * default is applied here.
     */
    public Map<EntityReference, Set<EntityReference>> getDocRefWarningMap() {
        return docRefWarningMap;
    }

    public void setDocRefWarningMap(Map<EntityReference, Set<EntityReference>> refs) {
        this.docRefWarningMap = refs;
    }

    public Set<OldDocVersionWarning> getOldDocVersionWarnings() {
        return oldDocVersionWarnings;
    }

    public void setOldDocVersionWarnings(Set<OldDocVersionWarning> oldDocVersionWarnings) {
        this.oldDocVersionWarnings = oldDocVersionWarnings;
    }

    public Set<MenuJavascriptIDWarning> getMenuWarnings() {
        return menuWarnings;
    }

    public void setMenuWarnings(Set<MenuJavascriptIDWarning> refs) {
        this.menuWarnings = refs;
    }

    /**
     * May return null when no list warnings were set, as with the graph-only and error-only
     * constructors.
     */
    public Map<WarningType.ListWarningType, Set<EntityReference>> getListWarningsMap() {
        return listWarningsMap;
    }

    public void setListWarningsMap(Map<WarningType.ListWarningType, Set<EntityReference>> listWarningsMap) {
        this.listWarningsMap = listWarningsMap;
    }




}
