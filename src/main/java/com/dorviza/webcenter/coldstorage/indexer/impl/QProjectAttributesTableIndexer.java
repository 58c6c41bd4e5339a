/*
 * Indexes the project attributes table by ID as a mapping node, accepting links only through named
 * columns. Outbound links through projectId or attrId are indexed, and inbound links only through
 * the doc-ref attributes table's projAttrId column. Anything else goes to unsupported. The
 * @Singleton annotation lets a jakarta.inject container share one instance.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectAttributesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

import jakarta.inject.Singleton;

@Singleton
public class QProjectAttributesTableIndexer extends AIdTableIndexer<QProjectAttributesTable> implements MappingNode {

	public QProjectAttributesTableIndexer() {
		super(QProjectAttributesTable.TABLE, TableSpecification.PROJECT_ATTRIBUTES);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// A link through projectId or attrId is indexed. A link through any other column of this
		// table falls through to the unsupported call below.
		if (isColumn(link, t-> t.projectId))
			return index(link, state);
		else if (isColumn(link, t->t.attrId))
			return index(link, state);
		
		return unsupported(link, state);
	}


	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// The column is given directly from QDocRefAttributesTable, not as a lambda over this
		// table, so projAttrId on that table is the only inbound column that qualifies.
		if (isColumn(link, QDocRefAttributesTable.TABLE.projAttrId))
			return index(link, state);
				
		return unsupported(link, state);
	}

	
}
