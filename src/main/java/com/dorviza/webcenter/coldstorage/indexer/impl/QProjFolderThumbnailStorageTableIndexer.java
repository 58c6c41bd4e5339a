/*
 * Indexes the project-folder thumbnail storage table by ID as a mapping node. The outbound handler
 * passes every link to the inherited index helper with no column check, and the inbound handler
 * passes every link to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjFolderThumbnailStorageTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QProjFolderThumbnailStorageTableIndexer extends AIdTableIndexer<QProjFolderThumbnailStorageTable> implements MappingNode {

	public QProjFolderThumbnailStorageTableIndexer() {
		super(QProjFolderThumbnailStorageTable.TABLE, TableSpecification.PROJ_FOLDER_THUMBNAIL_STORAGE);
	}


	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}
	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Inbound links always end here, whatever column they arrive through.
		return unsupported(link, state);
	}

	
}
