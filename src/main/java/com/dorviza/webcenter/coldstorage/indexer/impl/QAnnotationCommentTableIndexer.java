/*
 * Routes the annotation comment table's links by direction: every outbound entry goes to index,
 * and every inbound entry goes to unsupported. The class is marked MappingNode, and the compiler
 * picks the handleLink overload from the entry's static type.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QAnnotationCommentTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QAnnotationCommentTableIndexer extends AIdTableIndexer<QAnnotationCommentTable> implements MappingNode {

    public QAnnotationCommentTableIndexer() {
        // Passes this table and its TableSpecification to the base class, which ties the indexer
        // to exactly one table.
        super(QAnnotationCommentTable.TABLE, TableSpecification.ANNOTATION_COMMENT);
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
