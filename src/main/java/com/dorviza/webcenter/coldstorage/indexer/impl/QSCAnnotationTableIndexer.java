/*
 * Wires the SC annotation table into cold-storage indexing. The constructor binds the generated
 * table descriptor to its table specification. Rows default to the INDEX index action and the MOVE
 * offload action. Links in both directions go to the inherited index helper, so neither outbound
 * nor inbound references are ignored or treated as unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QSCAnnotationTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QSCAnnotationTableIndexer extends AIdTableIndexer<QSCAnnotationTable> {

    public QSCAnnotationTableIndexer() {
        super(QSCAnnotationTable.TABLE, TableSpecification.SC_ANNOTATION);
    }

    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    /**
     * MOVE is the offload action used when nothing more specific is chosen. The share secure link
     * and users indexers choose COPY instead.
     */
    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.MOVE;
    }
    
    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }

    /**
     * Inbound references are indexed as well. This differs from the annotation version indexer,
     * which routes inbound references to the unsupported helper.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return index(link, state);
    }
   


}
