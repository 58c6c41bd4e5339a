/*
 * Indexes the project documents table by ID as a mapping node and singleton. Outbound links are
 * indexed only through four named columns, and any other outbound column goes to reject. All
 * inbound links go to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

import jakarta.inject.Singleton;

@Singleton
public class QProjectDocsTableIndexer extends AIdTableIndexer<QProjectDocsTable> implements MappingNode {

	public QProjectDocsTableIndexer() {
		super(QProjectDocsTable.TABLE, TableSpecification.PROJECT_DOCS);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		
		// The columns are tested in order: projectId, folderId, docId, then versionId. The first
		// match indexes the link, so a link through docId passes after two failed checks.
		if (isColumn(link, t-> t.projectId))
			return index(link, state);
		else if (isColumn(link, t->t.folderId))
			return index(link, state);
		else if (isColumn(link, t->t.docId))
			return index(link, state);
		else if (isColumn(link, t->t.versionId))
			return index(link, state);
					
		// An unmatched outbound column goes to reject rather than to unsupported, as the project
		// attributes indexer does.
		return reject(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// No inbound column is accepted, whichever table the link comes from.
		return unsupported(link, state);
	}

}
