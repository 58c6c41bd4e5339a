package com.dorviza.webcenter.graph.searchconfig;

import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;

/**
 * Names the ids of search setup values by the entities the indexer visited, so that a setup can
 * be written with names instead of the ids of this system. The parent class gets no data of its
 * own.
 */
public class GraphDependenciesRemapData extends SearchDependenciesRemapData {

    private final DependencyIndexer indexer;

    public GraphDependenciesRemapData(DependencyIndexer indexer) {
        super(null, null, null);
        this.indexer = indexer;
    }

    /**
     * The key of the visited entity with this id; null for a field without an entity type or an id
     * the indexer has not visited.
     */
    @Override
    public String lookupName(SearchFieldDatabaseReference type, String id) {
        return type.getEntityType().flatMap(entityType -> indexer.getVisitedId(id, entityType))
                .map(EntityReference::getKey).orElse(null);
    }
}
