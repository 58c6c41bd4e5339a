package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Default indexer for the {@link DOCATTRIBUTES} table.
 *
 */
public class QDocAttributesTableIndexer
        extends AIdTableIndexer<QDocAttributesTable> {

    /**
     * This class is not final, unlike most indexers here, so it may be subclassed and its handlers
     * overridden.
     */
    public QDocAttributesTableIndexer() {
        super(QDocAttributesTable.TABLE, TableSpecification.DOC_ATTRIBUTES);
    }

    /**
     * Overrides the inherited default so that rows of this table are indexed.
     */
    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.MOVE;
    }

    /**
     * Put all soft references between document attributes into the cold storage
     * index.
     *
     * @param link  The inbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // The inbound column checked belongs to the docref attributes table, not this one. That
        // indexer also indexes its outbound docAttrId, so both ends of that reference are indexed.
        if (this.isColumn(link, QDocRefAttributesTable.TABLE.docAttrId)) {
            return this.index(link, state);
        }
        return this.unsupported(link, state);
    }

    /**
     * Put all non-soft references between document attributes into the cold storage
     * index.
     *
     * @param link  The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // The docId, versionId and attrId columns are each indexed. The checks are independent, so
        // reordering them changes nothing. Any other outbound column is unsupported.
        if (this.<QDocAttributesTable>isColumn(link, t -> t.docId)) {
            return this.index(link, state);
        }
        if (this.<QDocAttributesTable>isColumn(link, t -> t.versionId)) {
            return this.index(link, state);
        }
        if (this.<QDocAttributesTable>isColumn(link, t -> t.attrId)) {
            return this.index(link, state);
        }
        return this.unsupported(link, state);
    }
}
