/*
 * Indexes QDocSubversionCharTable as a mapping node. Each outbound link from its rows is passed to
 * the inherited index step, and each inbound link pointing at it goes to the inherited unsupported
 * handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionCharTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QDocSubversionCharTableIndexer extends
		AIdTableIndexer<QDocSubversionCharTable> implements MappingNode {

	/**
	 * Binds the generated table object to TableSpecification.DOC_SUBVERSION_CHAR in the base
	 * class, whose helpers this indexer relies on.
	 */
	public QDocSubversionCharTableIndexer() {
		super(QDocSubversionCharTable.TABLE,
				TableSpecification.DOC_SUBVERSION_CHAR);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// No column is singled out, so every outbound link is indexed the same way and index's
		// boolean is returned unchanged.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// A row referencing this table is never indexed here; the result of unsupported becomes
		// the method's result.
		return unsupported(link, state);
	}


}
