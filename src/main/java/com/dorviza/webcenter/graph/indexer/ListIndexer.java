/*
 * Indexes and imports list records. indexDependencies first calls canIndexList, which records a
 * warning and stops in three cases: a document-based list without flush data, a database-view
 * list, or a missing list manager project. It also stops when the list is broken, meaning its
 * recorded last version differs from its source document's current version. Otherwise it links the
 * list manager project or template, the creator user, the source document, the last document
 * version and the folder of the log-file document. After import, unless the reference is kept, the
 * document and version identifiers are converted and the log-file document ID is recomputed.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;
import com.dorviza.webcenter.enums.ListType;
import com.dorviza.webcenter.enums.WarningType;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.indexer.nested.ListImportHandler;
import com.dorviza.webcenter.graph.loader.IListLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListIndexer implements IIndex<WcList>, IImport<WcList> {

	@Inject
	IListLoader listLoader;

	/**
	 * This message key is passed to failedIdLookup when a list is found to be broken.
	 */
	private static final String LIST_BROKEN_MESSAGE = "LIST_BROKEN_MESSAGE";

	@Override
	public EntityReference getReference(WcList list) {
		return EntityTypes.list.reference(list);
	}

	@Override
	public void indexDependencies(WcList data, EntityReference sourceReference, DependencyIndexer indexer) {

		// Left tells whether indexing may go on. Right is the list manager project: null when the
		// list was skipped or no manager exists, and set when the list is broken.
		Pair<Boolean, Project> canIndexListMgrPair = canIndexList(data, sourceReference, indexer);
		if (Boolean.FALSE.equals(canIndexListMgrPair.getLeft())) {
			return;
		}

		Project listMgrProject = canIndexListMgrPair.getRight();

		// Both the project and template entity types are passed when linking the manager's ID.
		if (IdGenerator.isIDFormat(listMgrProject.getObjectID())) {
			IndexUtils.linkTargetByID(sourceReference, listMgrProject.getObjectID(), indexer, EntityTypes.project, EntityTypes.template);
		}

		if (IdGenerator.isIDFormat(data.getCreatorID())) {
			EntityTypes.user.linkTargetByID(sourceReference, data.getCreatorID(), EdgeType.CREATOR, indexer);
		}

		if (IdGenerator.isIDFormat(data.getSourceDocumentId())) {
			EntityTypes.document.linkTargetByID(sourceReference, data.getSourceDocumentId(), indexer);
		}

		if (IdGenerator.isIDFormat(data.getLastDocVersion())) {
			// The version is recorded under the list manager project's ID, not under the list's
			// own ID.
			indexer.getInstance(IndexDocumentStore.class).includeDocumentVersion(sourceReference, listMgrProject.getObjectID(), data.getLastDocVersion());
		}

		// The log-file document is looked up inside the list manager project. If it is not found,
		// no folder edge is added.
		listLoader.loadByProjectIdAndDocId(listMgrProject.getObjectID(), data.getLogFileDocumentId()).ifPresent(projectDoc -> {

			if (IdGenerator.isIDFormat(projectDoc.getFolderID())) {
				EntityTypes.folder.linkTargetByID(sourceReference, projectDoc.getFolderID(), indexer);
			}
		});

	}

	private Pair<Boolean, Project> canIndexList(WcList data, EntityReference sourceReference, DependencyIndexer indexer) {

		if (shouldSkipIndexing(data, sourceReference, indexer)) {
			return new Pair<>(false, null);
		}

		Optional<Project> listMgrProject = listLoader.getListManager();
		if (!listMgrProject.isPresent()) {
			indexer.addListWarning(WarningType.ListWarningType.MISSING_LIST_MANAGER, sourceReference);
			return new Pair<>(false, null);
		}

		if (isListBroken(data, indexer, listMgrProject.get(), sourceReference)) {
			return new Pair<>(false, listMgrProject.get());
		}

		return new Pair<>(true, listMgrProject.get());
	}

	private boolean shouldSkipIndexing(WcList data, EntityReference sourceReference, DependencyIndexer indexer) {

		List<WarningType.ListWarningType> warningTypes = new ArrayList<>();
		// Every reason that applies is collected first, so a skipped list reports each of its
		// warnings before true is returned.
		if (!data.getFlushData() && data.getListType() == ListType.DOCUMENT_BASED_LIST) {
			warningTypes.add(WarningType.ListWarningType.FLUSH_DATA);
		}

		if (data.getListType() == ListType.DATABASE_VIEW_BASED_LIST) {
			warningTypes.add(WarningType.ListWarningType.ADVANCED_LIST);
		}

		if (!warningTypes.isEmpty()) {
			for (WarningType.ListWarningType warningType : warningTypes) {
				indexer.addListWarning(warningType, sourceReference);
			}
			return true;
		}

		return false;
	}

	private boolean isListBroken(WcList data, DependencyIndexer indexer, Project listMgrProject, EntityReference sourceReference) {

		// A list counts as broken only when three things hold: its source document loads from the
		// manager project, its last version is in ID format, and that version differs from the
		// document's version ID. In that case a SEVERE failed lookup is recorded and the reference
		// is ignored. For example, last version "A" against current version "B" is broken, while a
		// document that cannot be loaded yields false.
		return listLoader.loadByProjectIdAndDocId(listMgrProject.getObjectID(), data.getSourceDocumentId()).filter(
		    projectDoc -> IdGenerator.isIDFormat(data.getLastDocVersion()) && !StringUtils.valueEquals(projectDoc.getVersionID(), data.getLastDocVersion())).map(projectDoc -> {
			    indexer.failedIdLookup(data.getObjectID(), data.getName(), EntityType.LIST, null, FailedLookup.Level.SEVERE, LIST_BROKEN_MESSAGE);
			    indexer.ignoreReference(sourceReference);
			    return true;
		    }).orElse(false);
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, WcList data, DependencyImporter importer) {

		// Kept references keep their identifiers, so no conversion is done for them.
		if (importer.getOptions().isKeepReference(sourceReference)) {
			return;
		}

		// Each conversion reads the old identifier through the getter and writes the result back
		// into data through the setter.
		ImportUtils.convertTargetIdentifier(EntityTypes.document, data::getSourceDocumentId, data::setSourceDocumentId, importer, sourceReference);
		ImportUtils.convertTargetIdentifier(EntityTypes.documentVersion, data::getLastDocVersion, data::setLastDocVersion, importer, sourceReference);

		ListImportHandler handler = importer.getInstance(ListImportHandler.class);
		// The log-file document ID is replaced with whatever ListImportHandler derives for this
		// reference and import.
		data.setLogFileDocumentId(handler.getLogFileDocId(sourceReference, data, importer));

	}

}
