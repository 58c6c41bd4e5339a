/*
 * Common view of a row reached through a link from either side, giving its id, record, owning
 * table and the link.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;

public sealed interface LinkEntry permits InboundEntry, OutboundEntry {


    String id();
    QRecord data();

    TableSpecification tableReference();

    QLink link();

    /**
     * Always the link's own source column, whichever side the entry is on.
     */
    default IColumn<?,?> sourceColumn() {
        return link().sourceColumn();
    }
}
