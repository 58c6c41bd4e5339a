/*
 * Indexer for QProjectWCTasksWFDataTable rows under TableSpecification.PROJECT_TASK_DATA. Unlike
 * the AIdTableIndexer subclasses in this package, it extends ATableIndexer and so supplies its own
 * id column and key predicate through idColumn and matchKey. Every outbound link goes to index,
 * and every inbound link goes to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksWFDataTable;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.coldstorage.indexer.ATableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.IDNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;
import com.querydsl.core.types.dsl.BooleanExpression;

public final class QProjectWCTasksWFDataTableIndexer extends ATableIndexer<QProjectWCTasksWFDataTable>
        implements MappingNode, IDNode {
    public QProjectWCTasksWFDataTableIndexer() {
        super(QProjectWCTasksWFDataTable.TABLE, TableSpecification.PROJECT_TASK_DATA);
    }

    /**
     * Returns the table's id column; matchKey builds on it, so changing this column changes which
     * rows a key selects.
     */
    @Override
    public ObjectIDColumn idColumn() {
        return table().id;
    }

    /**
     * Builds a QueryDSL equality predicate on the id column, so the key "A1" yields a predicate
     * matching id = "A1".
     */
    @Override
    public BooleanExpression matchKey(String objectID) {
        return idColumn().eq(objectID);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

}
