package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Default indexer for the {@link docref_attributes} table.
 *
 */
public class QDocRefAttributesTableIndexer
        extends AIdTableIndexer<QDocRefAttributesTable> {

    /**
     * This class is not final, so it may be subclassed. It pairs the table with its
     * DOCREF_ATTRIBUTES specification.
     */
    public QDocRefAttributesTableIndexer() {
        super(QDocRefAttributesTable.TABLE, TableSpecification.DOCREF_ATTRIBUTES);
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
     * Put all non-soft outbound references between document references attributes
     * into the cold storage index.
     *
     * @param link The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // Five outbound columns are indexed: docRefVersionId and the four attribute id columns
        // below. Any other column reaches unsupported.
        if (this.<QDocRefAttributesTable>isColumn(link, t -> t.docRefVersionId)) {
            return this.index(link, state);
        }

        // The doc attributes indexer accepts this same column as inbound, so both ends of this
        // reference are indexed.
        if (this.<QDocRefAttributesTable>isColumn(link, t -> t.docAttrId)) {
            return this.index(link, state);
        }

        if (this.<QDocRefAttributesTable>isColumn(link, t -> t.projAttrId)) {
            return this.index(link, state);
        }

        if (this.<QDocRefAttributesTable>isColumn(link, t -> t.taskAttrId)) {
            return this.index(link, state);
        }

        if (this.<QDocRefAttributesTable>isColumn(link, t -> t.subVersionAttrId)) {
            return this.index(link, state);
        }

        // Any outbound column not listed above falls through to unsupported, including columns
        // added to the table later.
        return this.unsupported(link, state);
    }

    /**
     * Put all inbound references from document reference attribute properties
     * into the cold storage index.
     *
     * @param link The inbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Only references from the properties table's docRefAttrID are accepted, matching that
        // indexer's outbound check. Other inbound columns are unsupported.
        if (this.isColumn(link, QDocRefAttrPropertiesTable.TABLE.docRefAttrID)) {
            return this.index(link, state);
        }

        return this.unsupported(link, state);
    }
}
