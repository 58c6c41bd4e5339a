package com.dorviza.webcenter.coldstorage.indexer.traits;

import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;

import java.util.Collection;

/**
 * Provides additional links not represented in the columns of the table
 */
public interface HiddenLinksNode extends IndexerNode {

	/**
	 * These links are in addition to those derived from the table's columns.
	 */
	Collection<OutboundEntry> getHiddenLinks(QRecord data);

}
