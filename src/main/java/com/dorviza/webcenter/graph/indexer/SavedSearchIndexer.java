/*
 * Indexes saved searches by linking their visibility entries and the entities referenced in their
 * criteria XML, and remaps both on import. For indexing, visibility rows come from the loader, and
 * their company, group and location IDs are linked. The criteria are parsed into an
 * EntityCollector whose references are dispatched by type, with document versions needing a
 * project or template context. For import, beforeImportDependents loads any existing visibility
 * rows. afterImportDependents then converts the visibility IDs, reports companies and locations
 * that could not be converted, and rewrites the criteria XML through remapping.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.ISavedSearchLoader;
import com.dorviza.webcenter.graph.searchconfig.ImporterDependenciesRemapData;
import com.dorviza.webcenter.graph.searchconfig.ImporterSearchConfigAPI;
import com.dorviza.webcenter.graph.searchconfig.IndexingSearchFactory;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.search.model.io.SearchModelXmlReader;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.visitors.EntityCollector;
import com.dorviza.webcenter.search.model.visitors.SearchModelExternalReferencesVisitor;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.ErrorTag;
import com.google.inject.Inject;

import java.util.Optional;

public class SavedSearchIndexer implements IIndex<SavedSearch>, IImport<SavedSearch> {

	@Inject
	private IndexingSearchFactory factory;

	@Inject
	private ISavedSearchLoader savedSearchLoader;

	@Override
	public EntityReference getReference(SavedSearch data) {
		return EntityTypes.savedSearch.reference(data);
	}

	@Override
	public void indexDependencies(SavedSearch data, EntityReference source, DependencyIndexer indexer) {

		// During indexing, visibility is loaded through the loader. During import it is read from
		// data.getSavedSearchVisibility.
		for (SavedSearchVisibility visibility : savedSearchLoader.loadSavedSearchVisibility(data)) {
			if (IdGenerator.isIDFormat(visibility.getCompanyID())) {
				EntityTypes.company.linkTargetByID(source, visibility.getCompanyID(), indexer);
			}

			if (IdGenerator.isIDFormat(visibility.getGroupID())) {
				EntityTypes.group.linkTargetByID(source, visibility.getGroupID(), indexer);
			}

			if (IdGenerator.isIDFormat(visibility.getLocationID())) {
				EntityTypes.location.linkTargetByID(source, visibility.getLocationID(), indexer);
			}
		}

		String fullCriteriaXmlString = data.getXmlCriteria();
		if (StringUtils.checkForValue(fullCriteriaXmlString)) {

			// The saved search type decides how the criteria XML is read into referenced entities.
			EntityCollector collector = factory.collectSavedSearchDependencies(data.getType(), fullCriteriaXmlString);
			for (EntityReference target : collector.getValues()) {
				// A document version is not linked directly. It needs a known project or template
				// context to be recorded.
				if (target.getType() == EntityType.DOCUMENT_VERSION) {
					// A context of any other type counts as missing.
					Optional<EntityReference> context = collector.getContext(target).filter(r -> r.getType() == EntityType.PROJECT || r.getType() == EntityType.TEMPLATE);
					if (!context.isPresent()) {
						// documentversion without (known) project context
						indexer.failedLookup(target, source, FailedLookup.Level.WARNING);
						continue;
					}

					EntityReference projectContext = context.get();
					// The edge goes to the context itself, with the project or template entity
					// type picked from the context's type.
					IndexUtils.linkTarget(source, projectContext, indexer, projectContext.getType() == EntityType.PROJECT ? EntityTypes.project : EntityTypes.template);

					// The version is recorded under the context's ID, not under the saved search.
					indexer.getInstance(IndexDocumentStore.class).includeDocumentVersion(source, projectContext.getId(), target.getId());

				} else if (target.getType() == EntityType.TEMPLATE) {
					IndexUtils.tryLinkTarget(source, target, indexer, EntityTypes.project);
				} else if (target.getType() == EntityType.PROJECT) {
					IndexUtils.tryLinkTarget(source, target, indexer, EntityTypes.template);
				} else if (target.getType() == EntityType.LIST) {
					IndexUtils.tryLinkTarget(source, target, indexer, EntityTypes.list);
					// After the link attempt, this search is also added as a source to failed list
					// lookups whose target key, or ID when there is no key, matches this list.
					updateFailedLookupSource(target.getType(), source, target, indexer);
				} else if (target.getType() != null) {
					// References with a null type are dropped.
					IndexUtils.tryLinkTarget(source, target, indexer);
				}
			}
		}
	}

	@Override
	public void beforeImportDependents(EntityReference sourceReference, Optional<ImportData<SavedSearch>> existingData, DependencyImporter importer) {
		// make sure existing visibility data is loaded for clean up
		existingData.map(ImportData::getData).ifPresent(savedSearchLoader::loadSavedSearchVisibility);
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, SavedSearch data, DependencyImporter importer) {

		for (SavedSearchVisibility vis : data.getSavedSearchVisibility()) {
			if (IdGenerator.isIDFormat(vis.getCompanyID())) {
				// The original ID is captured before conversion, because conversion writes through
				// the setter. It is then used to find the company node in the source graph for the
				// message.
				String company = vis.getCompanyID();
				if (!ImportUtils.tryConvertTargetIdentifier(EntityTypes.company, vis::getCompanyID, vis::setCompanyID, importer, sourceReference).isPresent()) {
					// An INFO event is sent only when three things hold: conversion returned
					// empty, the company exists as a node in the source graph, and an import
					// listener is present. The event names the company node's key.
					importer.getSourceGraph().getNode(EntityType.COMPANY, company)
							.ifPresent(p -> importer.getImportListener().ifPresent(l ->
									l.onEvent(ImportEvent.INFO, sourceReference, String.format("Company <%s> doesn't exist in target system. Cleared from Saved Search Visibility of %s", p.getKey(), sourceReference.getKey()))));
				}
			}

			if (IdGenerator.isIDFormat(vis.getLocationID())) {
				String location = vis.getLocationID();
				if (!ImportUtils.tryConvertTargetIdentifier(EntityTypes.location, vis::getLocationID, vis::setLocationID, importer, sourceReference).isPresent()) {
					importer.getSourceGraph().getNode(EntityType.LOCATION, location)
							.ifPresent(p -> importer.getImportListener().ifPresent(l ->
									l.onEvent(ImportEvent.INFO, sourceReference, String.format("Location <%s> doesn't exist in target system. Cleared from Saved Search Visibility of %s", p.getKey(), sourceReference.getKey()))));
				}
			}

			// Groups are converted too, but a failed group conversion sends no event.
			ImportUtils.tryConvertTargetIdentifier(EntityTypes.group, vis::getGroupID, vis::setGroupID, importer, sourceReference);
		}

		// The search config API is built on the importer, so the provider resolves search fields
		// through the importer's view.
		SearchInformationProviderFactory searchInfofactory = new SearchInformationProviderFactory() {
			@Override
			public SearchConfigAPI getSearchConfigAPI() {
				return new ImporterSearchConfigAPI(importer);
			}
		};

		SearchInformationProvider provider = searchInfofactory.getSearchInformationProvider(data.getType());
		ImporterDependenciesRemapData remapData = new ImporterDependenciesRemapData(importer, sourceReference);
		if (StringUtils.checkForValue(data.getXmlCriteria())) {
			// Remapping errors and warnings become ERROR and WARNING events for this saved search.
			// When there is no listener, they are dropped.
			RemapErrorHandler errorHandler = new RemapErrorHandler() {
				@Override
				public void publishError(ErrorTag error) {
					importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.ERROR, sourceReference, error.render(null)));
				}

				@Override
				public void publishWarning(ErrorTag warning) {
					importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.WARNING, sourceReference, warning.render(null)));
				}
			};
			// The criteria are first read with remapping, then the visitor remaps values in the
			// model. Only after both passes is the model written back and the XML replaced.
			SearchSetupInformation info = SearchModelXmlReader.readWithRemapping(provider, data.getXmlCriteria(), remapData, errorHandler);
			SearchModelExternalReferencesVisitor visitor = new SearchModelExternalReferencesVisitor(provider, info, errorHandler);
			visitor.remapDependenciesInValues(remapData);
			String searchCriteriaXml = SearchModelReadWriteUtilShared.writeSearchSetupInformationToXml(provider, info);
			data.setXmlCriteria(searchCriteriaXml);
		}

	}

}
