/*
 * Builds entity dependency graphs for remote callers. Most public methods first turn the user
 * identity into an Operator and run inside an application context, which
 * resolveInMemoryDependencyGraph skips. Each then creates a DependencyIndexer over the database,
 * or over an in-memory model, sets up link-map filtering and visits the root-type references. The
 * graph is returned together with whatever a listener collected. The nested IndexHandler holds
 * these create, configure and index steps, and listeners are attached before indexing and read
 * after it. The remaining methods check the list objects of a graph against the database and the
 * schema filter, and return warnings or blockings.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLinkMap;
import com.dorviza.webcenter.configuration.diff.EditConfiguration;
import com.dorviza.webcenter.configuration.diff.NamedConfigurationAction;
import com.dorviza.webcenter.configuration.diff.NamedConfigurationEditRequest;
import com.dorviza.webcenter.configuration.diff.NamedConfigurationEditResponse;
import com.dorviza.webcenter.configuration.diff.NamedConfigurationInfo;
import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlExporter;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.ListType;
import com.dorviza.webcenter.enums.NamedConfigurationMode;
import com.dorviza.webcenter.graph.CustomListWarning;
import com.dorviza.webcenter.graph.DeniedListInfo;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.InMemoryModel;
import com.dorviza.webcenter.graph.ResolveRequest;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.graph.indexlistener.CollectingIndexListener;
import com.dorviza.webcenter.graph.indexlistener.ResolverIndexListener;
import com.dorviza.webcenter.graph.module.DBBackedIndexerModule;
import com.dorviza.webcenter.graph.module.FileBasedIndexerModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.system.SchemaFilter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Stateless session bean for the Dependency Indexer.
 */
@Stateless(name = "DependencyIndexerTM")
@LocalBean
@Remote(DependencyIndexerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
@SuppressWarnings("squid:S1192") // String-literals should not be duplicated
public class DependencyIndexerTMBean implements DependencyIndexerTM {

    /**
     * Maps the caller's identity string to the Operator that each database-backed indexer module
     * receives.
     */
    @Inject
    private AccessControlMgr acoMgr;


    /**
     * Static helper class for handling requests.
     */
    public static final class IndexHandler {

        /**
         * Builds the indexer in the request's tolerance and mode and attaches the resolver
         * listener. It loads the request's project documents into the indexer's document store and
         * applies the optional auto-boundary map and the excluded boundaries. All of this setup
         * happens before index() runs, so it is in place for every visit. The listener's data is
         * read only after indexing finishes.
         */
        public ResolvedEntityGraph getResolvedDependencyGraph(AppContext ctx, ResolveRequest request, Operator operator) {
            DependencyIndexer indexer = createIndexer(ctx, request.isTolerateMissingEntries(), operator, request.getMode());
            ResolverIndexListener listener = indexer.createListener(ResolverIndexListener.class);

            var documentStore = indexer.getInstance(IndexDocumentStore.class);
            documentStore.setDocsFromSource(request.getProjectDocsToIndex());
            request.getProjectToAutoBoundaryDocMap().ifPresent(indexer.getOptions()::setProjectToAutoBoundaryDocMap);
            indexer.getOptions().addAutomaticallyExcludedBoundaries(request.getAutoBoundaries());
            configureFilter(indexer, request.getReferences(), request.getLinkMaps());

            index(indexer, request.getReferences(), request.isTolerateMissingEntries());
            return new ResolvedEntityGraph(indexer, listener.getResolvedData());
        }

        /**
         * Visits each reference in turn, then tidies the indexer once at the end. Non-root
         * references are passed over here, and the indexer may still reach them while it walks the
         * root references.
         */
        private void index(DependencyIndexer indexer, Collection<EntityReference> references, boolean nullTolerant) {
            for (EntityReference ref : references) {
                // Only root types are used as starting points
                if (!ref.getType().isRootType()) {
                    continue;
                }
                // In tolerant mode a root reference that cannot be visited, and that has a key, is
                // retried under the other of the two types. For example, a PROJECT with key "A"
                // that is not found is tried as template "A", and a TEMPLATE is tried as a
                // project. No other root type gets a second try.
                if (nullTolerant) {
                    Optional<EntityReference> reference = EntityTypes.tryVisit(ref, indexer);
                    if (!reference.isPresent() && StringUtils.checkForValue(ref.getKey())) {
                        if (ref.getType() == EntityType.PROJECT) {
                            EntityTypes.template.tryVisitKey(ref.getKey(), indexer);
                        } else if (ref.getType() == EntityType.TEMPLATE) {
                            EntityTypes.project.tryVisitKey(ref.getKey(), indexer);
                        }
                    }
                } else {
                    EntityTypes.visit(ref, indexer);
                }
            }
            // Runs once after every starting reference has been visited, so the cleanup sees the
            // whole graph.
            indexer.cleanIgnoredNodesAndWarnings();
        }

        /**
         * A null mode leaves the mode that a new Options already has, and false for lenient
         * likewise leaves the default.
         */
        private DependencyIndexer createIndexer(AppContext ctx, boolean lenient, Operator operator, NamedConfigurationMode mode) {
            Options options = new Options();
            if (lenient) {
                options.setLenient();
            }
            if (mode != null) {
                options.setMode(mode);
            }
            return new DependencyIndexer(new DBBackedIndexerModule(ctx, operator), options);
        }

        private DependencyIndexer createIndexer(AppContext ctx, boolean lenient, Operator operator) {
            return createIndexer(ctx, lenient, operator, null);
        }

        /**
         * Sets the remote references, then configures link maps. Explicit link maps are used when
         * checkForValue accepts them. Otherwise the maps come from the references of type
         * NAMED_CONFIGURATION that preload, and any that do not preload are dropped. Because the
         * stream is lazy, the preloads run only as configureLinkMaps consumes it.
         */
        private void configureFilter(DependencyIndexer indexer, Collection<EntityReference> references, Collection<NamedConfigurationLinkMap> linkMaps) {
            indexer.setRemoteReferences(references);

            if (CollectionUtils.checkForValue(linkMaps)) {
                indexer.getOptions().configureLinkMaps(linkMaps.stream());
            } else {
                indexer.getOptions().configureLinkMaps(
                                references
                                        .stream()
                                        .filter(ref -> ref.getType() == EntityType.NAMED_CONFIGURATION)
                                        .map(ref -> EntityTypes.namedConfiguration.preload(ref, indexer))
                                        .filter(Optional::isPresent)
                                        .map(Optional::get)
                                        .map(NamedConfiguration::getNamedConfigurationLinks)
                );
            }
        }

    }

    /**
     * IndexHandler has no fields, so sharing one instance across calls keeps no state between
     * requests.
     */
    private final IndexHandler handler = new IndexHandler();


    @Override
    @WCRUser
    public String calculateDependencies(String userIdentity, Collection<EntityReference> references) throws WebCenterRemoteException {
        // Serialises with GSONProvider.graphJson, not the general gson instance used elsewhere in
        // this class.
        return GSONProvider.graphJson.toJson(getDependencyGraph(userIdentity, references));
    }


    @Override
    @WCRAdmin
    public EntityGraph getDependencyGraph(String userIdentity, Collection<EntityReference> references) throws WebCenterRemoteException {
        final Operator operator = acoMgr.getOperator(userIdentity);
        // Strict run: the indexer is not lenient, the visits are not tolerant and the link maps
        // are derived from the references. No listener is attached, so only the indexer's graph is
        // returned.
        return EjbSetup.<EntityGraph> withContext(ctx -> {
            DependencyIndexer indexer = handler.createIndexer(ctx, false, operator);
            handler.configureFilter(indexer, references, null);
            handler.index(indexer, references, false);
            return indexer.getGraph();
        });
    }


    @Override
    @WCRAdmin
    public String calculateEditingImpact(String userIdentity, String namedConfigurationEditRequest) {
        // Applies the actions one after another. After each one, the request's graph, named
        // configuration and failed lookups are replaced with that response's values. Action n
        // therefore starts from the result of action n-1, which relies on the sequential, ordered
        // stream over the action list.
        NamedConfigurationEditRequest request = NamedConfigurationEditRequest.fromJSON(namedConfigurationEditRequest);
        final Operator operator = acoMgr.getOperator(userIdentity);

        return EjbSetup.withContext(ctx -> {
            List<NamedConfigurationAction> actions = request.getActions();
            List<NamedConfigurationEditResponse> responseList = actions.stream()
                    .map(action -> {
                        // A supplier is passed instead of an indexer, so applyAction decides when
                        // to create one. Each get() builds a new lenient indexer in PREVIEW mode.
                        Supplier<DependencyIndexer> indexer = () -> handler.createIndexer(ctx, true, operator, NamedConfigurationMode.PREVIEW);
                        NamedConfigurationInfo info = new NamedConfigurationInfo(request.getGraph(), request.getNamedConfiguration(),
                                request.getFailedLookups());
                        NamedConfigurationEditResponse response = EditConfiguration.applyAction(info, action, indexer);
                        request.setGraph(response.getGraph());
                        request.setNamedConfiguration(response.getNamedConfiguration());
                        request.setFailedLookups(response.getFailedLookups());
                        return  response;
                    }).toList();
            // The responses are serialised as a JSON array in the same order as the actions.
            return GSONProvider.gson.toJson(responseList);
        });
    }


    @Override
    @WCRAdmin
    public ResolvedEntityGraph getResolvedDependencyGraph(String userIdentity, ResolveRequest request) {
        final Operator operator = acoMgr.getOperator(userIdentity);
        // Delegates to the handler, which takes tolerance, mode, link maps and boundaries from the
        // request.
        return EjbSetup.withContext(ctx -> handler.getResolvedDependencyGraph(ctx, request, operator));
    }


    @Override
    @WCRAdmin
    public ResolvedEntityGraph resolveInMemoryDependencyGraph(ResolvedEntityGraph inMemoryGraph) {
        // Resolves a graph with no database or user. A lenient indexer reads from an in-memory
        // model of the given graph. All of the model's nodes are added before indexing. The link
        // maps come from the graph's own named configurations, and its automatically excluded
        // references become boundaries.
        InMemoryModel model = new InMemoryModel(inMemoryGraph);
        DependencyIndexer indexer = new DependencyIndexer(new FileBasedIndexerModule(model), new Options().setLenient());
        model.getGraph().nodes().forEach(ref -> indexer.getGraph().addNode(ref));
        indexer.getOptions().configureLinkMaps(inMemoryGraph.getObjects(EntityTypes.namedConfiguration).map(NamedConfiguration::getNamedConfigurationLinks));
        indexer.getOptions().addAutomaticallyExcludedBoundaries(inMemoryGraph.getAutoExcludedReferences());

        ResolverIndexListener listener = indexer.createListener(ResolverIndexListener.class);
        // Indexes every cached object of each root type through that type's handler. Non-root
        // types, and types with no registered handler, are passed over.
        for (Map.Entry<EntityType, InMemoryModel.EntityCache<?>> entry : model.getData().entrySet()) {
            if (!entry.getKey().isRootType()) {
                continue;
            }

            EntityTypeHandler<Object> entityHandler = EntityTypes.getHandler(entry.getKey());
            if (entityHandler == null) {
                continue;
            }

            for (Object ob : entry.getValue().values()) {
                entityHandler.index(ob, indexer);
            }
        }

        ResolvedEntityGraph graph = new ResolvedEntityGraph(indexer, listener.getResolvedData());
        // Stores denied tables and columns on the graph itself through setDeniedLists, so the null
        // return value is ignored.
        populateDeniedListBlockings(graph);
        return graph;
    }


    @Override
    @WCRAdmin
    public ResolvedEntityGraph getUnmodifiedDependencyGraph(String userIdentity, Collection<EntityReference> references, boolean tolerateMissingEntries) {
        final Operator operator = acoMgr.getOperator(userIdentity);
        return EjbSetup.withContext(ctx -> {
            // The tolerance flag sets both lenient Options and tolerant visiting. Link maps are
            // derived from the references.
            DependencyIndexer indexer = handler.createIndexer(ctx, tolerateMissingEntries, operator);
            // Uses a collecting listener instead of the resolver listener, so the returned data is
            // what indexing gathered, not resolved.
            CollectingIndexListener listener = indexer.createListener(CollectingIndexListener.class);
            handler.configureFilter(indexer, references, null);
            handler.index(indexer, references, tolerateMissingEntries);
            return new ResolvedEntityGraph(indexer, listener.getData());
        });
    }


    @Override
    @WCRAdmin
    public ResolvedEntityGraph getExportDependencyGraph(String userIdentity, Collection<EntityReference> references) {
        // Export always tolerates missing entries. The workflow pass opens a second context only
        // when the graph holds at least one task type or task.
        ResolvedEntityGraph graph = getUnmodifiedDependencyGraph(userIdentity, references, true);
        // Update the workflow XMLs of task types and tasks
        if (graph.getObjectCount(EntityTypes.taskType) > 0 || graph.getObjectCount(EntityTypes.task) > 0) {
            EjbSetup.withContextNoReturn(ctx -> {
                WorkflowXmlExporter exporter = new WorkflowXmlExporter(ctx);
                graph.getObjects(EntityTypes.taskType).forEach(taskType -> {
                    EntityReference ref = EntityTypes.taskType.reference(taskType);
                    // The getter and setter let the exporter rewrite the workflow XML inside the
                    // graph object. A task type passes its own id as the last argument.
                    exporter.exportData(ref, taskType::getWorkflowXML, taskType::setWorkflowXML, graph.graph(), ref.getId());
                });
                graph.getObjects(EntityTypes.task).forEach(task -> {
                    // A task passes its task type's id instead of its own, unlike the task-type
                    // loop above.
                    exporter.exportData(EntityTypes.task.reference(task), task::getWorkflowXML, task::setWorkflowXML, graph.graph(), task.getTaskTypeID());
                });
            });
        }
        return graph;
    }


    @Override
    @WCRAdmin
    public Map<String, Set<EntityReference>> getImpactedListPreImportWarnings(ResolvedEntityGraph sourceGraph) {
        // Returns null, not an empty map, both when the graph has no lists and when no list
        // produces a warning. Keys are source list names.
        return EjbSetup.<Map<String, Set<EntityReference>>> withContext(ctx -> {
            List<WcList> listObjects = sourceGraph.getObjects(EntityTypes.list).toList();

            if (!CollectionUtils.checkForValue(listObjects)) {
                return null;
            }

            // Names of lists that are already part of the graph. Lists with these names are left
            // out of the warnings.
            Set<String> listsInNamedConfiguration = listObjects.stream().map(WcList::getName).collect(Collectors.toSet());
            Map<String, Set<EntityReference>> impactedListWarnings = new HashMap<>();

            for (WcList sourceList : listObjects) {
                collectImpactedRefs(ctx, sourceList, listsInNamedConfiguration, impactedListWarnings);
            }

            return impactedListWarnings.isEmpty() ? null : impactedListWarnings;
        });
    }


    /**
     * Only document-based lists whose flush-data flag is set and which name a source document are
     * checked. A list with no impacted lists adds no map entry.
     */
    private void collectImpactedRefs(AppContext ctx, WcList sourceList, Set<String> listsInNamedConfiguration, Map<String, Set<EntityReference>> impactedListWarnings) {
        if (sourceList.getFlushData() && sourceList.getListType() == ListType.DOCUMENT_BASED_LIST) {
            String sourceDocumentName = sourceList.getSourceDocumentId();
            if (!StringUtils.checkForValue(sourceDocumentName)) {
                return;
            }
            Set<EntityReference> impactedListRefs = findImpactedListRefs(ctx, sourceDocumentName, sourceList.getName(), listsInNamedConfiguration);
            if (CollectionUtils.checkForValue(impactedListRefs)) {
                impactedListWarnings.put(sourceList.getName(), impactedListRefs);
            }
        }
    }


    /**
     * The database query excludes the source list by name. The result is then narrowed to
     * document-based lists that are not in the graph and turned into LIST references. An
     * SQLException is rethrown as a WebCenterRemoteException carrying the unknown-SQL tag.
     */
    private Set<EntityReference> findImpactedListRefs(AppContext ctx, String sourceDocumentName, String ignoredListName, Set<String> listsInNamedConfiguration) {
        try {
            WcListMgrDB wcListMgrDB = new WcListMgrDB();
            List<WcList> impactedLists = wcListMgrDB.getListsUsingSameSourceDocument(ctx, sourceDocumentName, ignoredListName);
            return impactedLists
                    .stream()
                    .filter(list -> !listsInNamedConfiguration.contains(list.getName()) && list.getListType() == ListType.DOCUMENT_BASED_LIST)
                    .map(list -> new EntityReference(list.getName(), EntityType.LIST, list.getObjectID()))
                    .collect(Collectors.toSet());
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }


    @Override
    @WCRAdmin
    public Set<CustomListWarning> getCustomListDatabaseBlockings(ResolvedEntityGraph sourceGraph) {
        // Collects the custom lists of the graph whose database table is reported as absent. Null
        // stands for both "no lists" and "no blockings".
        return EjbSetup.<Set<CustomListWarning>> withContext(ctx -> {
            Set<CustomListWarning> customListDatabaseBlockings = new HashSet<>();
            Collection<WcList> listObjects = sourceGraph.getObjects(EntityTypes.list).collect(Collectors.toList());
            if (!CollectionUtils.checkForValue(listObjects)) {
                return null;
            }

            WcListMgrDB wcListMgrDB = new WcListMgrDB();

            for (WcList sourceList : listObjects) {
                if (sourceList.getListType() != ListType.CUSTOM_LIST) {
                    continue;
                }
                String customListDatabaseName = sourceList.getWcrDatabaseTable();
                CustomListWarning affectedList =
                        new CustomListWarning(new EntityReference(sourceList.getName(), EntityType.LIST, sourceList.getObjectID()),
                                customListDatabaseName);

                boolean isDatabaseTablePresent = wcListMgrDB.checkDatabaseTable(ctx, customListDatabaseName);
                if (!isDatabaseTablePresent) {
                    customListDatabaseBlockings.add(affectedList);
                }
            }

            return customListDatabaseBlockings.isEmpty() ? null : customListDatabaseBlockings;
        });
    }

    /**
     * Runs with an injected SchemaFilter over the custom lists of the graph. If no custom lists
     * exist it returns before setDeniedLists, so the graph keeps whatever denied lists it had. The
     * method always returns null.
     */
    private Set<DeniedListInfo> populateDeniedListBlockings(ResolvedEntityGraph sourceGraph) {
        return EjbSetup.withInjection(SchemaFilter.class, schemaFilter  -> {
            Collection<WcList> customLists = sourceGraph.getObjects(EntityTypes.list)
                .toList()
                .stream()
                .filter(list -> list.getListType() == ListType.CUSTOM_LIST)
                .toList();
            if (!CollectionUtils.checkForValue(customLists)) {
                return null;
            }

            Set<DeniedListInfo> deniedLists = new HashSet<>();
            for (WcList list : customLists) {
                String tableName = list.getWcrDatabaseTable();
                EntityReference entityRef = new EntityReference(list.getName(), EntityType.LIST, list.getObjectID());
                // A denied table gives an entry with the table name and null columns, and its
                // columns are not checked.
                if(!schemaFilter.isAllowedTable(tableName)) {
                    deniedLists.add(new DeniedListInfo(entityRef, tableName, null));
                    continue;
                }

                Set<String> deniedColumns = list.getListColumns()
                    .stream()
                    .filter(column -> !schemaFilter.isAllowedColumn(tableName, column))
                    .collect(Collectors.toSet());

                // An allowed table gives an entry, with null table name, only when at least one of
                // its columns is denied.
                if(CollectionUtils.checkForValue(deniedColumns)) {
                    deniedLists.add(new DeniedListInfo(entityRef, null, deniedColumns));
                }
            }

            sourceGraph.setDeniedLists(deniedLists);
            return null;
        });
    }
}
