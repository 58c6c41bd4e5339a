/*
 * Indexes a dashboard's dependencies into the graph and rewrites the dashboard during import.
 * indexDependencies first links the categories owned by the dashboard. It then migrates the stored
 * JSON configuration and links every entity reference a DashboardVisitor collects from it. Last,
 * it links the dependencies the search factory finds, with document versions deferred until the
 * end. afterImportDependents swaps category links for target-system category IDs and remaps the
 * three item display context search clusters through the importer. DashboardRemapper then remaps
 * the rest, and the configuration is written back as a string. Both paths stop after the category
 * step when the configuration is null.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.dashboard.DashboardRemapper;
import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedDashboard;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.IDashboardLoader;
import com.dorviza.webcenter.graph.resolver.DashboardVisitor;
import com.dorviza.webcenter.graph.searchconfig.ImporterDependenciesRemapData;
import com.dorviza.webcenter.graph.searchconfig.ImporterSearchConfigAPI;
import com.dorviza.webcenter.graph.searchconfig.IndexingSearchFactory;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelJsonReader;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.model.utils.SearchExternalReferenceUtils;
import com.dorviza.webcenter.search.model.visitors.EntityCollector;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.ErrorTag;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Index dashboards
 */
public class DashboardIndexer implements IIndex<Dashboard>, IImport<Dashboard> {
    /**
     * Supplies the category assignments of a dashboard while indexing.
     */
    @Inject
    private IDashboardLoader dashboardLoader;
    /**
     * Finds the render-framework dependencies in the migrated configuration, separately from the
     * visitor walk.
     */
    @Inject
    private IndexingSearchFactory factory;

    /**
     * Takes document version references, which need a project or template context rather than a
     * plain link.
     */
    @Inject
    private DocumentVersionIndexer documentVersionIndexer;

    @Override
    public EntityReference getReference(Dashboard data) {
        return EntityTypes.dashboard.reference(data);
    }

    @Override
    public void indexDependencies(Dashboard data, EntityReference source, DependencyIndexer indexer) {
        // Only categories whose type owner is DASHBOARD are linked, and a category ID that is not
        // in ID format is skipped rather than reported.
        dashboardLoader.loadCategories(data).stream()
                .filter(categoryDashboard -> categoryDashboard.getType().getOwner().equals(EntityType.DASHBOARD))
                .forEach(categoryDashboard -> {
                if (IdGenerator.isIDFormat(categoryDashboard.getCategoryID())) {
                    EntityTypes.category.linkTargetByID(source, categoryDashboard.getCategoryID(), indexer);
                }
            });

        // The category links are already recorded at this point, so a dashboard without a
        // configuration still keeps them.
        if (data.getConfiguration() == null) {
            return;
        }

        // Migrating first lets both the visitor and the search factory see the same current JSON
        // structure, whatever format was stored.
        JSONObject dashboardConfig = DashboardMigration.migrateDashboardJSON(new JSONObject(data.getConfiguration()));

        // Collect the entity references within the config
        DashboardVisitor visitor = new DashboardVisitor();
        DashboardConfiguration.searchDashboardConfig(dashboardConfig, visitor);
        // The visitor fills this collector while it walks, and the collector also keeps a context
        // reference for each collected value.
        EntityCollector collector = visitor.getCollector();

        for (EntityReference target : collector.getValues()) {
            if (target.getType() == EntityType.DOCUMENT_VERSION) {
                // Only a project or template context is passed on. Any other context becomes
                // empty, and DocumentVersionIndexer reports that as a warning-level failed lookup.
                Optional<EntityReference> context = collector.getContext(target).filter(r ->
                        r.getType() == EntityType.PROJECT || r.getType() == EntityType.TEMPLATE);
                documentVersionIndexer.indexExternalDocumentVersion(indexer, source, target, context);
            } else if (target.getType() == EntityType.TEMPLATE) {
                // Templates pass EntityTypes.project and projects pass EntityTypes.template as the
                // extra type, so the link follows on to the counterpart entity.
                IndexUtils.linkTarget(source, target, indexer, EntityTypes.project);
            } else if (target.getType() == EntityType.PROJECT) {
                IndexUtils.linkTarget(source, target, indexer, EntityTypes.template);
            } else {
                IndexUtils.linkTarget(source, target, indexer);
            }
        }

        // Also link the dependencies collected by the search factory
        visitRenderFrameworkDependencies(source, indexer, dashboardConfig);
    }

    /**
     * Uses tryLinkTarget instead of linkTarget for everything the search factory yields. Document
     * versions are gathered in a HashSet, so a version reported twice is linked once, in no set
     * order.
     */
    private void visitRenderFrameworkDependencies(EntityReference source,
                                                  DependencyIndexer indexer, JSONObject dashboardConfig) {
        Set<EntityReference> delayedVisits = new HashSet<>();
        factory.collectDashboardDependencies(dashboardConfig).forEach(dependency -> {
            if (dependency.getType() == EntityType.TEMPLATE) {
                // dashboard -> template -> project
                IndexUtils.tryLinkTarget(source, dependency, indexer, EntityTypes.project);
            } else if (dependency.getType() == EntityType.PROJECT) {
                // dashboard -> project -> template
                IndexUtils.tryLinkTarget(source, dependency, indexer, EntityTypes.template);
            } else if (dependency.getType() == EntityType.DOCUMENT_VERSION) {
                // document versions are linked after all other dependencies
                delayedVisits.add(dependency);
            } else {
                IndexUtils.tryLinkTarget(source, dependency, indexer);
            }
        });

        // Runs only after the forEach has linked every template, project and other dependency.
        for (EntityReference target : delayedVisits) {
            IndexUtils.tryLinkTarget(source, target, indexer);
        }
    }

    /**
     * Returns a new map from each key under itemDisplayContext to its JSON object, or an empty
     * HashMap when that key is absent. For example, {"itemDisplayContext":{"task":{}}} yields one
     * entry, "task". A value that is not a JSON object makes getJSONObject throw.
     */
    public static Map<String, JSONObject> getDisplayContextMap(JSONObject dashboardConfig) {
        JSONObject displayContextJSON = dashboardConfig.optJSONObject("itemDisplayContext");

        return displayContextJSON == null ? new HashMap<>() : displayContextJSON.keySet().stream()
                .collect(Collectors.toMap(key -> key, displayContextJSON::getJSONObject));
    }

    @Override
    public void afterImportDependents(EntityReference sourceReference, Dashboard data, DependencyImporter importer) {
        // Present only when the data resolves to a ResolvedDashboard; otherwise the category step
        // is skipped entirely.
        Optional<ResolvedDashboard> optionalResolvedNewDashboard = EntityTypes.dashboard.castResolved(data);
        if (optionalResolvedNewDashboard.isPresent()) {
            ResolvedDashboard resolvedDashboard = optionalResolvedNewDashboard.get();
            // Builds the new list from dashboard-owned categories only, so categories with another
            // owner type are not carried into the replacement list.
            List<CategoryDashboard> newCategories = resolvedDashboard.getCategories().stream()
                    .filter(categoryDashboard -> categoryDashboard.getType().getOwner().equals(EntityType.DASHBOARD))
                    .map(categoryDashboard -> {
                        CategoryDashboard newCategoryDashboard = new CategoryDashboard();
                        newCategoryDashboard.setDashboardID(null); // the current dashboard is not imported yet so it's id is empty
                        // Resolves the source category ID through the importer to the matching
                        // category in the target system and keeps that entity's ID.
                        String newCategoryID = ImportUtils.getTargetById(EntityType.CATEGORY, categoryDashboard.getCategoryID(), sourceReference, importer).getId();
                        newCategoryDashboard.setCategoryID(newCategoryID);
                        newCategoryDashboard.setType(categoryDashboard.getType());
                        return newCategoryDashboard;
                    }).toList();

            resolvedDashboard.setCategories(newCategories);
        }

        // Categories are already rewritten above, so the import still carries them when there is
        // no configuration.
        if (data.getConfiguration() == null) {
            return;
        }

        DashboardConfiguration dashboard = DashboardConfigurationFactory.parseDashboard(new JSONObject(data.getConfiguration()));
        JSONObject displayContext = dashboard.getDisplayContext();
        // Remapping runs only when the display context exists and has at least one key.
        if (displayContext != null && displayContext.length() > 0) {
            // Gives the search model reader an ImporterSearchConfigAPI, so field lookups during
            // remapping go through the importer.
            SearchInformationProviderFactory searchInfofactory = new SearchInformationProviderFactory(){
                @Override
                public SearchConfigAPI getSearchConfigAPI() {
                    return new ImporterSearchConfigAPI(importer);
                }
            };
            // Forwards remap problems to the import listener as ERROR or WARNING events on the
            // dashboard's source reference; with no listener they are dropped.
            RemapErrorHandler errorHandler = new RemapErrorHandler() {
                @Override
                public void publishError(ErrorTag error) {
                    importer.getImportListener().ifPresent(l ->
                            l.onEvent(ImportEvent.ERROR, sourceReference, error.render(null)));
                }
                @Override
                public void publishWarning(ErrorTag warning) {
                    importer.getImportListener().ifPresent(l ->
                            l.onEvent(ImportEvent.WARNING, sourceReference, warning.render(null)));
                }
            };
            ImporterDependenciesRemapData remapData = new ImporterDependenciesRemapData(importer, sourceReference);

            // Each sub-context is remapped with its own search type. Because getJSONObject throws
            // on a missing key, a non-empty display context must hold document, task and project.
            displayContext.put("document", remapItemDisplaySubContext(searchInfofactory, "alldoc",
                    displayContext.getJSONObject("document"), remapData, errorHandler));
            displayContext.put("task", remapItemDisplaySubContext(searchInfofactory, "wctask",
                    displayContext.getJSONObject("task"), remapData, errorHandler));
            displayContext.put("project", remapItemDisplaySubContext(searchInfofactory, "proj",
                    displayContext.getJSONObject("project"), remapData, errorHandler));

            // Stores the remapped context back under itemDisplayContext, the key
            // getDisplayContextMap reads.
            JSONObject extraProperties = dashboard.parseExtraProperties();
            extraProperties.put("itemDisplayContext", displayContext);
            dashboard.setExtraProperties(extraProperties);
        }

        DashboardRemapper remapper = new DashboardRemapper(importer);
        // Runs after the display context update, so the configuration serialized below holds both
        // remappings.
        remapper.remapDashboard(sourceReference, dashboard);
        data.setConfiguration(dashboard.getJSONConfiguration().toString());
    }

    private JSONObject remapItemDisplaySubContext(SearchInformationProviderFactory searchInfofactory, String searchType,
                                                  JSONObject displayContext, SearchDependenciesRemapData remapData,
                                                  RemapErrorHandler errorHandler) {
        // Reads the stored cluster and remaps references while parsing. The cluster's external
        // dependencies are then remapped as well, and the cluster is written back with the same
        // STORAGE origin.
        SetupInfoCluster cluster = SearchModelJsonReader.readClusterWithRemapping(searchInfofactory, displayContext,
                remapData, errorHandler, SearchDataEntryOriginEnum.STORAGE);

        SearchExternalReferenceUtils.remapDependencies(searchInfofactory, cluster, remapData, errorHandler);

        return SearchModelReadWriteUtilShared.writeSearchSetupInfoClusterToJson(searchInfofactory,
                cluster, SearchDataEntryOriginEnum.STORAGE);
    }
}
