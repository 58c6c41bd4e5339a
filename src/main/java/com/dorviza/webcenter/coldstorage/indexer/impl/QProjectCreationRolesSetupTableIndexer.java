/*
 * Indexes the project creation roles setup table by ID as a mapping node. Outbound links of every
 * column go to the inherited index helper, while inbound links of every column go to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectCreationRolesSetupTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QProjectCreationRolesSetupTableIndexer extends AIdTableIndexer<QProjectCreationRolesSetupTable> implements MappingNode {

	public QProjectCreationRolesSetupTableIndexer() {
		super(QProjectCreationRolesSetupTable.TABLE, TableSpecification.PROJECT_CREATION_ROLES_SETUP);
	}


	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}
	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// All inbound links reach this call, so none are indexed from that side.
		return unsupported(link, state);
	}

	
}
