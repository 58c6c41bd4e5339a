/*
 * Builds an entity graph while indexers walk entity objects, and records what went wrong along the
 * way. Loaders, indexers and listeners all come from a Guice injector built from the caller's
 * module plus a binding module that is handed this indexer. During a run it answers load-limit,
 * edge-filter and visited-id questions, and it stores preloaded data, failed key and id lookups,
 * ignored references and document, menu and list warnings; the strict and lenient options decide
 * whether a failed lookup throws or is stored. cleanIgnoredNodesAndWarnings is meant to run after
 * indexing: it prunes the warnings, then drops ignored nodes from the graph, the visited cache and
 * the listener, after which results are read through the getters.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.WarningType;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.indexer.IIndex;
import com.dorviza.webcenter.graph.loader.IEntityLoader;
import com.dorviza.webcenter.graph.module.AbstractDependencyIndexerModule;
import com.dorviza.webcenter.graph.module.DependencyIndexerBindingModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.TripleMap;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class DependencyIndexer {
    private static final Logger logger = LogMgr.getLogger(DependencyIndexer.class);
    private final EntityGraph graph;
    private final Options options;
    private Injector injector;
    private IIndexListener indexListener;

    /** Indexer statistics */
    private TripleMap<EntityType, String, FailedLookup> failedKeys =
        new TripleMap<>(() -> new EnumMap<>(EntityType.class));
    /**
     * Failed id lookups, grouped by entity type (an EnumMap per type) and then by id; failedKeys
     * above does the same by key. Only one FailedLookup is kept per pair, so repeated failures
     * merge their sources and level into it.
     */
    private TripleMap<EntityType, String, FailedLookup> failedIds =
        new TripleMap<>(() -> new EnumMap<>(EntityType.class));
    /**
     * Maps object ids to the references already visited: loadBaseGraph and visitData fill it,
     * cleanup removes ignored references, and getVisitedId and getVisitedKey read it.
     */
    private final IdCache visitedCache = new IdCache();

    /* Entity types that exceeded the import limit and so anything else of that type will not be loaded. */
    private Map<EntityType, Integer> overflowMap = new EnumMap<>(EntityType.class);

    /* Ignored or invalid references (to be removed from final graph) */
    private Set<EntityReference> ignoredReferences = new HashSet<>();

    /**
     * Stays null until preloadData first stores an entry, which is why getPreloadedData returns an
     * Optional.
     */
    private PreloadedEntityObjectCache preloadedData = null; //create on first add
    
    /** Document reference warnings.*/
    private DocumentReferenceWarnings documentReferenceWarnings;
    
    /**
     * getMenuWarnings turns an empty set of these warnings into null.
     */
    private MenuWarnings menuWarnings;
    
    private ListWarnings listWarnings;

    /** The references the caller asked to index. */
    private Collection<EntityReference> remoteReferences = Collections.emptyList();
    
    public DependencyIndexer(AbstractDependencyIndexerModule module, @Nullable Options options) {
        graph = new EntityGraph();
        // Every loader, indexer, listener and other instance this class hands out comes from this
        // injector, so their scope follows the bindings of these two modules.
        injector = Guice.createInjector(new Module[]{module, new DependencyIndexerBindingModule(this)});
        // A null argument falls back to default Options, so getOptions never returns null.
        this.options = options == null ? new Options() : options;
        documentReferenceWarnings = new DocumentReferenceWarnings();
        menuWarnings = new MenuWarnings();
        listWarnings = new ListWarnings();
    }

    public Map<WarningType.ListWarningType, Set<EntityReference>> getListWarningsMap() {
        return listWarnings.getListWarningsMap();
    }

    public void addListWarning(WarningType.ListWarningType type, EntityReference sourceReference) {
        listWarnings.addListWarning(type, sourceReference);
    }
    
    public Set<OldDocVersionWarning> getOldDocVersionWarnings() {
        return documentReferenceWarnings.getOldDocVersionWarnings();
    }

    /**
     * Replaces the whole set held by the document warnings; later additions go into the given set.
     */
    public void setOldDocVersionWarnings(Set<OldDocVersionWarning> oldDocVersionWarnings) {
        documentReferenceWarnings.setOldDocVersionWarnings(oldDocVersionWarnings);
    }

    public void addOldDocVersionWarning(EntityReference sourceReference, EntityReference docVerReference,
                                        String documentName, int version) {
        documentReferenceWarnings.addOldDocVersionWarning(sourceReference, docVerReference, documentName, version);
    }

    /** Adds nodes to the existing graph and marks them as visited. Edges are not loaded. */
    public void loadBaseGraph(Stream<EntityReference> nodes) {
        // Each node is keyed in the visited cache by its id, so getVisitedId finds it later, but
        // no edges are created.
        nodes.forEach(node -> {
            getGraph().addNode(node);
            visitedCache.mapId(node.getId(), node);
        });
    }

    /**
     * Handling of ignored references. Ignored references are removed from the graph on cleanup.
     */
    public void ignoreReference(EntityReference reference) {
        // Adding a reference twice has no effect; it stays in the graph until
        // cleanIgnoredNodesAndWarnings runs.
        ignoredReferences.add(reference);
    }

    public boolean isIgnoredReference(EntityReference reference) {
        return ignoredReferences.contains(reference);
    }

    /**
     * Register loader fail for the given key without an id
     */
    public void failedKeyLookup(String key, EntityType type, EntityReference source, FailedLookup.Level level) {
        // The id is null, so a new entry's reference carries only the key.
        failedKeyLookup(key, null, type, source, level);
    }

    /**
     * Register loader fail for the given key
     */
    public void failedKeyLookup(String key, String id, EntityType type, EntityReference source, FailedLookup.Level level) {
        // Once a type has overflowed, its failures are never recorded: strict mode reports the
        // limit instead of a missing key, and otherwise the call does nothing.
        if (overflowMap.containsKey(type)) {
            if (options.isStrict()) {
                throw IndexUtils.tooManyRecords(type, options.getLimit(type));
            }
        } else {
            // Strict mode throws on any failure; otherwise only SEVERE throws, and only when not
            // lenient. For example SEVERE with lenient false throws, while SEVERE with lenient
            // true is recorded.
            if (options.isStrict()) {
                throw IndexUtils.noSuchEntityKeyException(key, type, source);
            }

            if (level == FailedLookup.Level.SEVERE && !options.isLenient()) {
                throw IndexUtils.noSuchEntityKeyException(key, type, source);
            }
            // The first failure for a type and key creates the entry; later ones for the same pair
            // reuse it, filling in a non-null id, adding the source and passing the level to
            // updateLevel.
            FailedLookup lookup = failedKeys.computeIfAbsent(type, key, s -> new FailedLookup(new EntityReference(s, type, id)));
            if (id != null) {
                lookup.updateId(id);
            }
            if (source != null) {
                lookup.addSource(source);
            }
            lookup.updateLevel(level);
        }
    }

    /**
     * Register loader fail for the given id without a message
     */
    public void failedIdLookup(String id, String key, EntityType type, EntityReference source, FailedLookup.Level level) {
        // The message is null, so an entry created here has no message.
        failedIdLookup(id, key, type, source, level, null);
    }

    /**
     * Register loader fail for the given id
     * @param message failed lookup message
     */
    public void failedIdLookup(String id, String key, EntityType type, EntityReference source, FailedLookup.Level level, String message) {
        // Same rules as failedKeyLookup, except entries are keyed by id; the message only reaches
        // an entry when it is first created, so later messages for the same id are dropped.
        if (overflowMap.containsKey(type)) {
            if (options.isStrict()) {
                throw IndexUtils.tooManyRecords(type, options.getLimit(type));
            }
        } else {
            if (options.isStrict()) {
                throw IndexUtils.noSuchEntityIdException(id, type, source);
            }
            if (level == FailedLookup.Level.SEVERE && !options.isLenient()) {
                throw IndexUtils.noSuchEntityIdException(id, type, source);
            }
            FailedLookup lookup = failedIds.computeIfAbsent(type, id, s -> new FailedLookup(new EntityReference(key, type, s), message));
            if (key != null) {
                lookup.updateKey(key);
            }
            if (source != null) {
                lookup.addSource(source);
            }
            lookup.updateLevel(level);
        }
    }

    public void failedIdLookup(String id, EntityType type, EntityReference source, FailedLookup.Level level) {
        // Delegates with a null key, so nothing is passed to updateKey.
        failedIdLookup(id, null, type, source,level);
    }

    /**
     * Register loader fail for the given reference
     */
    public void failedLookup(EntityReference reference, EntityReference source, FailedLookup.Level level) {
        // A reference whose key passes StringUtils.checkForValue is recorded as a key failure with
        // its id attached; only if the key fails that check and the id has the generated id format
        // is it recorded by id, and otherwise nothing is recorded.
        if (StringUtils.checkForValue(reference.getKey())) {
            failedKeyLookup(reference.getKey(), reference.getId(), reference.getType(), source, level);

        } else if (IdGenerator.isIDFormat(reference.getId())) {
            failedIdLookup(reference.getId() , reference.getKey(), reference.getType(), source, level);

        }
    }

    /**
     * Preload data. In case the given objectId does not match the reference id then we won't preload the data.
     */
    protected <T> void preloadData(EntityReference reference, T data) {

        // The handler is picked by the reference's type and reads the object id from the data
        // before any check runs.
        final EntityTypeHandler<T> handler = EntityTypes.getHandler(reference.getType());
        String objectId = handler.id(data);

        // References whose id does not have the generated id format are only logged, never cached.
        if(!IdGenerator.isIDFormat(reference.getId())) {
            logger.warning(() -> String.format("Preloaded data reference without id, data objectid: %s", data == null ? null : objectId));
            return;
        }
        // Null data passes this check and is stored under the reference; non-null data must report
        // exactly the reference's id.
        if (data != null && (!reference.getId().equals(objectId))) {
            logger.warning(() -> String.format("Preloaded data id mismatch, reference id %s, data objectid: %s", reference.getId(), objectId));
            return;
        }

        if (preloadedData == null) {
            preloadedData = new PreloadedEntityObjectCache();
        }
        preloadedData.put(reference, data);
    }

    public <T> EntityReference index(final T object, Class<? extends IIndex<T>> indexerClass) {
        try {
            // The indexer instance is requested from the injector on every call.
            return getIndexer(indexerClass).index(object, this);
        } catch (WebCenterRemoteException ex) {
            // Remote exceptions pass through unchanged; any other exception is wrapped with the
            // UNKNOWN_EXCEPTION tag.
            throw ex;
        } catch (Exception e) {
            EntityReference tgt = null;
            // If the handler cannot build a reference for the object, that error is swallowed so
            // the original one is still reported, only without the entity in the message.
            try {
                tgt = EntityTypes.getHandler(object).reference(object);
            } catch (Exception e2) {
            }
            if (tgt != null) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, String.format("Indexing of the entity '%s' failed with error", tgt), e);

            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
    }

    private <T> IEntityLoader<T> getLoader(Class<? extends IEntityLoader<T>> loaderClass) {
        return injector.getInstance(loaderClass);
    }

    protected <T> Optional<T> loadId(final Class<? extends IEntityLoader<T>> loaderClass, String id) {
        IEntityLoader<T> loader = getLoader(loaderClass);
        return loader.loadId(id);
    }

    protected <T> Optional<T> loadKey(final Class<? extends IEntityLoader<T>> loaderClass, String key) {
        IEntityLoader<T> loader = getLoader(loaderClass);
        return loader.loadKey(key);
    }

    protected <T> IIndex<T> getIndexer(Class<? extends IIndex<T>> indexerClass) {
        return injector.getInstance(indexerClass);
    }
    /**
     * Returns true if the given load is not over the limit of the supported load amount.<br>
     * The check is performed on each load request; once the limit is reached the type is registered as overflowed.
     */
    public boolean acceptLoad(EntityType type) {
        // Overflow is permanent for the run: once a type is in the map it is refused without
        // counting nodes again.
        if (overflowMap.containsKey(type)) {
            return false;
        } else {
            int nodeCount = graph.getNodeCount(type);
            Integer maxCount = options.getLimit(type);
            // A negative limit means unlimited. With a limit of 100, a graph holding 100 nodes of
            // the type gives 100 <= 100, so the type is recorded with 100 and the load refused; at
            // 99 nodes it is accepted.
            if (maxCount >= 0 && maxCount <= nodeCount) {
                overflowMap.put(type, maxCount);
                return false;
            } else {
                return true;
            }
        }
    }

    public EntityGraph getGraph() {
        return graph;
    }
    
    /**
     * Warnings are cleaned first because that step can call ignoreReference for unreached nodes,
     * so the emptiness check has to come after it.
     */
    public void cleanIgnoredNodesAndWarnings() {
        documentReferenceWarnings.cleanDocumentReferenceWarnings(this);
        if (ignoredReferences.isEmpty()) {
            return;
        }

        // Each ignored reference leaves the graph, the visited cache and the listener; clearing
        // the set afterwards means a second cleanup does no repeated work.
        for (EntityReference ref : ignoredReferences) {
            graph.removeNode(ref);
            visitedCache.removeReference(ref);
            if (indexListener != null) {
                indexListener.removeDependency(ref);
            }
        }
        ignoredReferences.clear();

    }

    public <T extends IIndexListener> T createListener(Class<T> indexListenerClass) {
        T result = injector.getInstance(indexListenerClass);
        // Replaces any earlier listener; visitData, postDependencyHandling and cleanup only notify
        // the latest one.
        this.indexListener = result;
        return result;
    }

    public IIndexListener getIndexListener() {
        return indexListener;
    }

    public <T> T getInstance(Class<T> clazz) {
        return injector.getInstance(clazz);
    }
    
    /**
     * Returns the preloaded data cache, if any data was preloaded
     */
    public Optional<PreloadedEntityObjectCache> getPreloadedData() {
        return Optional.ofNullable(preloadedData);
    }

    /**
     * Marks the data as visited by the indexer
     * @return  False if the object could not be mapped.
     */
    public boolean visitData(Object data, EntityReference ref) {

        final EntityTypeHandler<Object> handler = EntityTypes.getHandler(ref.getType());
        String objectId = handler.id(data);

        // The return value is whatever mapId reports; the listener is told only when mapping
        // succeeds, a listener exists and the reference is not a boundary.
        boolean canMap = visitedCache.mapId(objectId, ref);
        if (canMap && indexListener != null && !getOptions().isBoundary(ref)) {
            indexListener.onVisitData(data, ref);
        }
        return canMap;
    }

    public void setRemoteReferences(Collection<EntityReference> remoteReferences) {
        this.remoteReferences = remoteReferences;
    }

    public Options getOptions() {
        return options;
    }

    public void postDependencyHandling(Object data, EntityReference ref) {
        // Ignored references get no post handling from the listener.
        if (isIgnoredReference(ref)) {
            return;
        }

        if (indexListener != null) {
            indexListener.postDependencyHandling(data, ref);
        }
    }

    public Map<EntityType, Integer> getOverflowMap() {
        return overflowMap;
    }

    /**
     * Returns the live map, so changes by the caller affect what getFailedLookupsAsList reports
     * later.
     */
    public TripleMap<EntityType, String, FailedLookup> getFailedIds() {
        return failedIds;
    }

    public TripleMap<EntityType, String, FailedLookup> getFailedKeys() {
        return failedKeys;
    }

    public Map<EntityReference, Set<EntityReference>> getDocRefWarningMap() {
        return documentReferenceWarnings.getDocRefWarningMap();

    }

    public void addExternalProjectWarning(EntityReference projectReference, EntityReference docVerReference) {
        documentReferenceWarnings.addExternalProjectWarning(projectReference, docVerReference);
    }

    /**
     * Id failures come first and key failures second; the combined list is sorted by the natural
     * order of FailedLookup, and with no failures at all the shared immutable empty list is
     * returned.
     */
    public List<FailedLookup> getFailedLookupsAsList() {
        List<FailedLookup> failedLookups = null;

        Map<EntityType, Map<String, FailedLookup>> failedIdMap = getFailedIds().getMap();
        for (Map.Entry<EntityType, Map<String, FailedLookup>> entry : failedIdMap.entrySet()) {
            Collection<FailedLookup> failed = entry.getValue().values();
            for (FailedLookup fail : failed) {
                if (failedLookups == null) {
                    failedLookups = new ArrayList<>();
                }
                failedLookups.add(fail);
            }
        }

        Map<EntityType, Map<String, FailedLookup>> failedKeyMap = getFailedKeys().getMap();
        for (Map.Entry<EntityType, Map<String, FailedLookup>> entry : failedKeyMap.entrySet()) {
            Collection<FailedLookup> failed = entry.getValue().values();
            for (FailedLookup fail : failed) {
                if (failedLookups == null) {
                    failedLookups = new ArrayList<>();
                }
                failedLookups.add(fail);
            }
        }

        if (failedLookups != null) {
            Collections.sort(failedLookups);
            return failedLookups;
        }else {
            return Collections.emptyList();
        }
    }

    /** Applies the edge type filter of the options, if one is set. */
    public boolean acceptEdge(EntityReference source, EntityType target) {
        // Without a filter in the options every edge is accepted.
        if (options.getEdgeTypeFilter() != null) {
            return options.getEdgeTypeFilter().test(source, target);
        } else {
            return true;
        }
    }

    /**
     * Only finds references recorded by loadBaseGraph or visitData that cleanup has not removed.
     */
    public Optional<EntityReference> getVisitedId(String id, EntityType type) {
        return visitedCache.getReferenceByID(id, type);
    }

    public Optional<EntityReference> getVisitedKey(String key, EntityType type) {
        return visitedCache.getReferenceByKey(key, type);
    }
    
    public void addMenuWarning(EntityReference sourceReference, List<String> scriptButtonNames) {
        menuWarnings.addMenuWarning(sourceReference, scriptButtonNames);
    }
    
    public Set<MenuJavascriptIDWarning> getMenuWarnings() {
        // Returns null rather than an empty set when there are no menu warnings, so callers must
        // check for null.
        if (menuWarnings.getMenuWarnings().isEmpty()) {
            return null;
        }
        return menuWarnings.getMenuWarnings();
    }
}
