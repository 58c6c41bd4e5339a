/*
 * A link entry on the target side of a link. Its table is the target mapper's definition, and it
 * carries that row's id and record.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.webcenter.coldstorage.qdsl.QRecordMapper;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;

public record OutboundEntry(QLink link, QRecordMapper<?> target, String id, QRecord data) implements LinkEntry {
    @Override
    public TableSpecification tableReference() {
        return target.getDefinition();
    }
}
