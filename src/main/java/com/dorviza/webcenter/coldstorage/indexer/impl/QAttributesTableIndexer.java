/*
 * Indexer for the attributes table, marked BoundaryNode and EntityNode. It is the only non-final
 * class among these indexers, so it can be subclassed. Outbound entries on unitTypeId, rSetId or
 * referenceCategoryId go to index, any other outbound column goes to unsupported, and every
 * inbound entry goes to ignore.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

public class QAttributesTableIndexer extends AIdTableIndexer<QAttributesTable> implements BoundaryNode, EntityNode {

    public QAttributesTableIndexer() {
        super(QAttributesTable.TABLE, TableSpecification.ATTRIBUTES);
    }

    @Override
    public EntityType getEntityType(QRecord data) {
        // The data argument is ignored: every attributes row reports ATTRIBUTE.
        return EntityType.ATTRIBUTE;
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        // Each lambda picks one column of the attributes table. For example, an outbound entry on
        // rSetId fails this check, passes the next one and returns index. An entry on any other
        // column passes all three checks without a match and reaches unsupported.
        if (isColumn(link, t -> t.unitTypeId)) return index(link, state);
        if (isColumn(link, t -> t.rSetId)) return index(link, state);
        if (isColumn(link, t -> t.referenceCategoryId)) return index(link, state);

        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }

}
