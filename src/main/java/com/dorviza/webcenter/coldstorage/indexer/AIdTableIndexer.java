/*
 * Indexes tables whose rows are keyed by a single object-ID column. `offload` looks the row up by
 * ID and hands it to `handleData` as a MOVE with full indexing, which then walks its links through
 * the base class. Each node is marked deleted when the row's deleted column is true. When the
 * subclass is also an `EntityNode`, inbound search adds rows of the named configuration item table
 * that point at this row.
 */
package com.dorviza.webcenter.coldstorage.indexer;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraphNode;
import com.dorviza.webcenter.coldstorage.indexer.impl.QNamedConfigurationItemTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.IDNode;
import com.dorviza.webcenter.coldstorage.qdsl.QRecordMapper;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;
import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.List;
import java.util.Optional;

public abstract class AIdTableIndexer<T extends QIdTable<T>> extends ATableIndexer<T> implements IDNode {


    protected AIdTableIndexer(T table, TableSpecification definition) {
        super(table, definition);
    }

    /**
     * If no row matches the ID, nothing is entered or offloaded. MOVE with INDEX is one of the
     * combinations that `handleData`'s checks accept.
     */
    public final void offload(ObjectID id, IndexState state) {
        // The lookup goes through `findRecord`, which uses `matchKey` below, so the row is found
        // by comparing the id column with the ID string.
        Optional<QRecord> data = findRecord(id.id());
        data.ifPresent(d -> {
            TableReference ref = new TableReference(type(), id.id());
            handleData(ref, d, state, OffloadAction.MOVE, IndexAction.INDEX);
        });
    }


    @Override
    public ObjectIDColumn idColumn() {
        return table().id;
    }

    @Override
    public BooleanExpression matchKey(String key) {
        // The key is matched as a string against the id column. This is the predicate `findRecord`
        // uses for this table.
        return idColumn().eq(key);
    }

    @Override
    protected void onNode(IndexGraphNode node, QRecord data) {
        // The flag is only ever set to true here, never cleared.
        if(data.asBoolean(table().deleted)) {
            node.setDeleted(true);
        }
    }

    @Override
    protected List<InboundEntry> findInbound(IndexGraphNode node, QRecord data, IndexState state) {
        // Starts from the foreign-key based inbound entries and appends to that same list.
        List<InboundEntry> results = super.findInbound(node, data, state);
        // Only subclasses that implement `EntityNode` get the extra entries. The entity type is
        // derived from the current row.
        if(this instanceof EntityNode eNode) {
            EntityType type = eNode.getEntityType(data);
            ATableIndexer<? extends QTable<?>> itemIndexer = factory.getIndexer(TableSpecification.NAMED_CONFIGURATION_ITEM);
            // If the factory returns any other indexer type for that specification, no extra
            // entries are added.
            if(itemIndexer instanceof QNamedConfigurationItemTableIndexer ncIndexer) {
                QRecordMapper<? extends QTable<?>> mapper = itemIndexer.mapper();
                // Each added entry carries a soft link from the item's itemID column to this
                // table's id column.
                QLink link = QLink.softLink(ncIndexer.table().itemID,
                        table().id).build();
                // Items are looked up by entity type and this node's key. Each one becomes an
                // `InboundEntry` keyed through the item table's mapper.
                ncIndexer.findRecords(type, node.getReference().key(), state).stream().map(  t ->
                    new InboundEntry(mapper, link, mapper.getKey(t), t)).forEach(results::add);
            }
        }
        return results;
    }
}
