/*
 * Maps entity IDs to rows of the named-configuration-item table, keyed on more than one column.
 * Outbound links go to the inherited ignore helper and inbound links to unsupported, so no link is
 * followed from here. The real work is findRecords, which queries this table for named root types
 * only.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QNamedConfigurationItemTable;
import com.dorviza.webcenter.coldstorage.indexer.AMultiKeyTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

import io.jsonwebtoken.lang.Collections;

import java.util.List;

public final class QNamedConfigurationItemTableIndexer extends AMultiKeyTableIndexer<QNamedConfigurationItemTable> implements MappingNode {

	public QNamedConfigurationItemTableIndexer() {
		super(QNamedConfigurationItemTable.TABLE, TableSpecification.NAMED_CONFIGURATION_ITEM);
	}

	
	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return ignore(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		return unsupported(link, state);
	}

	/**
	 * Returns the mapped rows whose itemID equals id and whose itemType equals the type's database
	 * type. An id shared by two types therefore yields only the rows of the requested type.
	 */
	public List<QRecord> findRecords(EntityType type, String id, IndexState state) {
		// only look for records for named root types
		if (type.isRootType() && type.isNamedType()) {
			final QNamedConfigurationItemTable table = table();
			state.getStats().incrementQueryCount();
			return query().select(q-> q.select(mapper())
								.from(table)
								.where(table.itemID.eq(id)
											.and(table.itemType.eq(type.getDatabaseType()))));
		}
		
		// Any other type gets an empty list, without a query or a stats increment; a root type
		// that is not named is one example.
		return Collections.emptyList();
	}


}
