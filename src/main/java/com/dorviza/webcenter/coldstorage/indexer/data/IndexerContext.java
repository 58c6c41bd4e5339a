/*
 * Application-wide registry that hands out a table indexer and a record mapper for each table
 * specification, alongside the injected schema definitions and graph. Both caches are filled
 * lazily under this object's lock. getIndexer also stores the indexer's own mapper in the mapper
 * cache, replacing any mapper that getMapper built earlier, so afterwards getMapper returns the
 * indexer's mapper.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

import com.dorviza.wcr.db.definition.SchemaDefinitions;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.graph.SchemaGraph;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.webcenter.coldstorage.indexer.ATableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.IIndexFactory;
import com.dorviza.webcenter.coldstorage.qdsl.QRecordMapper;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.Map;

@ApplicationScoped
public class IndexerContext {
    @Inject
    private SchemaDefinitions definitions;
    @Inject
    private SchemaGraph graph;
    @Inject
    private IIndexFactory indexerFactory;

    private Map<TableSpecification, ATableIndexer<?>> indexers = new HashMap<>();
    private Map<TableSpecification, QRecordMapper<?>> mappers = new HashMap<>();


    public SchemaGraph getGraph() {
        return graph;
    }

    public TableSpecification requireTable(QTable<?> id) {
        return requireTable(id.getTableName());
    }
    /**
     * Throws when the schema definitions have no table with this name.
     */
    public TableSpecification requireTable(String id) {
        return getDefinitions().getTableSpecification(id).orElseThrow();
    }

    public SchemaDefinitions getDefinitions() {
        return definitions;
    }


    /**
     * The mapping function writes only to the other map. Changing indexers itself inside
     * computeIfAbsent is not allowed for a HashMap.
     */
    public synchronized ATableIndexer<?> getIndexer(TableSpecification spec) {
        return indexers.computeIfAbsent(spec, key -> {
            ATableIndexer<? extends QTable<?>> indexer = indexerFactory.getIndexer(spec);
            mappers.put(spec, indexer.mapper());

            return indexer;
        });
    }

    /**
     * Builds the table through its public no-argument constructor by reflection. Any failure is
     * wrapped, and because computeIfAbsent stores nothing when the function throws, the next call
     * tries again.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized QRecordMapper<?> getMapper(TableSpecification spec) {
        return mappers.computeIfAbsent(spec, key -> {
            try {
                QTable table = spec.getTableClass().getConstructor().newInstance();
                return QRecordMapper.of(table, spec);
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to instantiate the QTable class for specification " + spec.name(), e);
            }
        });
    }
}
