/*
 * Loads project documents through three single lookups and one bulk lookup. Each single lookup
 * creates an empty document object, lets ProjectDocDB fill it, and sends it through
 * filterResponse. The bulk lookup queues one fetch per version id on a shared FetchHandler, runs
 * them together, and gathers the non-empty results into a map keyed by version id.
 */
package com.dorviza.webcenter.inject.loader.db;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.data.ResolvedProjectDoc;
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ProjectDocDBLoader extends AbstractDBLoader<ProjectDoc> implements IProjectDocLoader {

	@Inject
	private ProjectDocDB db;

	@Inject
	private ProjectDocMgrDB mgrDb;

	@Override
	protected ProjectDoc loadById(String id) throws SQLException {
		var doc = new ProjectDoc();
		db.load(ctx, id, doc);
		return doc;
	}

	@Override
	public Optional<ProjectDoc> loadByProjectIdAndVersionId(String projectId, String versionId) {
		return filterResponse(() -> {
			// Only this lookup builds a ResolvedProjectDoc; it is returned typed as ProjectDoc, so
			// callers needing the subclass must cast.
			var doc = new ResolvedProjectDoc();
			db.loadByProjectIdAndVersionId(ctx, projectId, versionId, doc);
			return doc;
		});
	}

	@Override
	public Optional<ProjectDoc> loadByProjectIdAndName(String projectId, String documentName) {
		return filterResponse(() -> {
			var doc = new ProjectDoc();
			db.loadByProjectIdAndName(ctx, projectId, documentName, doc);
			return doc;
		});
	}

	@Override
	public Map<String, Collection<ProjectDoc>> loadByVersionIds(Collection<String> versionIds) {
		try {
			var fh = new FetchHandler();
			// Every queued fetch attaches its errors to this no-op result through errorsBubbleTo,
			// and it is then handed to loadAllAndGet.
			FetchResult<Void> returnValue = FetchResult.nop();

			// Versions whose docs fail CollectionUtils.checkForValue get no entry, so a missing
			// key means no documents were kept for that version.
			var projectDocs = new HashMap<String, Collection<ProjectDoc>>();

			// queue one fetch per version; results are collected once all fetches are loaded
			for(var versionId: versionIds) {
				mgrDb.loadByDocVersionId(fh, ctx, versionId)
					.errorsBubbleTo(returnValue)
					.consume(docs -> {
						if(CollectionUtils.checkForValue(docs)) {
							// A repeated version id queues a second fetch, and its put replaces
							// the first entry under the same key.
							projectDocs.put(versionId, docs);
						}
					});
			}

			fh.loadAllAndGet(returnValue);

			return projectDocs;
		} catch (Exception e) {
			// Unlike the single lookups, this path skips filterResponse, so documents here bypass
			// the filter and onDataLoad; failures are still wrapped the same way.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
}
