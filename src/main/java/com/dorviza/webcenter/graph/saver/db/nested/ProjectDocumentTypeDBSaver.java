/*
 * Saves document type autonaming entries from a project diff. Inserts use a newly generated site
 * index, removals destroy the row in the autonaming table, and updates run the inherited hook
 * before writing the source.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.graph.saver.impl.ProjectDocumentTypeSaver;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocTypeAutonamingDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class ProjectDocumentTypeDBSaver extends ProjectDocumentTypeSaver {

	@Inject
	private AppContext ctx;
	@Inject
	private DocTypeAutonamingDB docTypeDB;

	@Override
	public void onInsert(DocTypeAutonaming data) throws Exception {
		docTypeDB.insert(ctx, ctx.getIdGenerator().getNextDocTypeAutoNamingIndex(ctx.getSiteID()), data);
	}

	@Override
	public void onRemove(DocTypeAutonaming existing) throws Exception {
		docTypeDB.destroy(ctx, existing.getObjectID(), DocTypeAutonamingDB.TABLENAME);
	}

	@Override
	public void onUpdate(DocTypeAutonaming source, DocTypeAutonaming existing) throws Exception {
		super.onUpdate(source, existing);
		// The deleted flag is cleared on the source before the write, so an updated entry is
		// always stored as not deleted.
		source.setDeleted(false);
		docTypeDB.update(ctx, source);
	}
}
