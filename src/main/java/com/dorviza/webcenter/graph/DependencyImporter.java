/*
 * Imports a graph of exported entities into the target system, depth first along the graph's
 * outgoing edges. Source objects are indexed by type and source id. Each source reference is
 * mapped in idLookup to an existing or newly saved target, or to null when it has none. Importers,
 * savers and loaders come from a Guice injector built with a binding module that receives this
 * instance. For a reference with an importer and a saver, the importer's before-dependents step
 * runs, the reference is mapped to its existing target, its dependents are imported, and then the
 * after-dependents step runs and the object is inserted or updated. A path of references still
 * being imported detects cycles, which are broken by inserting placeholders that the later save
 * overwrites.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.migration.ImportDocumentVersionStore;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.importer.ImportListener;
import com.dorviza.webcenter.graph.importer.ImportState;
import com.dorviza.webcenter.graph.loader.IEntityLoader;
import com.dorviza.webcenter.graph.module.AbstractDependencyImporterModule;
import com.dorviza.webcenter.graph.module.AbstractDependencyIndexerModule;
import com.dorviza.webcenter.graph.module.DependencyImporterBindingModule;
import com.dorviza.webcenter.graph.saver.IEntitySaver;
import com.dorviza.webcenter.graph.utils.StopCondition;
import com.dorviza.webcenter.shared.util.TripleMap;
import com.dorviza.webcenter.src.root.BaseObject;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class DependencyImporter {

    /**
     * Created in the constructor from the load and import modules plus a binding module
     * constructed with this importer.
     */
    protected Injector injector;
    /**
     * References whose import is in progress on the current recursion. A dependent found here is
     * an ancestor, so it closes a cycle and goes to handleLoop instead of being imported again.
     */
    private final Set<EntityReference> path = new HashSet<>();
    /**
     * Per-reference progress flags, created lazily by getState. popNode marks a reference handled
     * so later visits return early.
     */
    private final Map<EntityReference, ImportState> importState = new HashMap<>();
    private final EntityGraph sourceGraph;
    /**
     * Read throughout the import: skipped types, which references are persisted, and which
     * references must be kept.
     */
    private final DependencyImporterOptions options = new DependencyImporterOptions();
    private Optional<ImportListener> importListener = Optional.empty();
    /** Document versions that document references of the import graph point at but the graph does not carry. */
    private Set<EntityReference> hangingDocRefs = new HashSet<>();
    private GraphMetadata exportMetadata;
    /**
     * Source objects by type and source id, filled once by configureSourceObjects.
     */
    private final TripleMap<EntityType, String, Object> sourceObjects = new TripleMap<>(() -> new EnumMap<>(EntityType.class));
    /**
     * Target-side objects by type and target id: existing objects found during import, loaded
     * objects, placeholders and saved results.
     */
    private final TripleMap<EntityType, String, ImportData<Object>> targetObjects = new TripleMap<>(() -> new EnumMap<>(EntityType.class));
    /**
     * Source type and id to target reference. A key present with a null value means the reference
     * was mapped to nothing. loadExisting and lookupExisting use containsKey to tell that apart
     * from an absent key.
     */
    private final TripleMap<EntityType, String, EntityReference> idLookup = new TripleMap<>(() -> new EnumMap<>(EntityType.class));
    /**
     * The same mapping by source key, kept only for root types whose key passes
     * StringUtils.checkForValue.
     */
    private final TripleMap<EntityType, String, EntityReference> keyLookup = new TripleMap<>(() -> new EnumMap<>(EntityType.class));

    public DependencyImporter(ResolvedEntityGraph importGraph, AbstractDependencyIndexerModule loadModule, AbstractDependencyImporterModule importModule) {
        // The delegated constructor configures the graph and source objects first; hangingDocRefs
        // and exportMetadata are assigned afterwards.
        this(importGraph.graph(), importGraph.map(), loadModule, importModule);
        this.hangingDocRefs = importGraph.getAllHangingDocRef();
        this.exportMetadata = importGraph.getMetadata();
    }

    /**
     * Where and by whom the imported graph was exported; null when the graph carries no metadata.
     */
    public GraphMetadata getExportMetadata() {
        return exportMetadata;
    }

    public Set<EntityReference> getAllHangingDocRefReferences() {
        return hangingDocRefs;
    }

    /**
     * Takes the hanging document reference nodes out of the source graph, so that they are not
     * imported; the references to them are dropped when the referring values are saved.
     */
    public void removeHangingDocRefNodes() {
        // This only changes the source graph, so it affects the import only if called before
        // importAll or importReference reach these nodes.
        hangingDocRefs.forEach(sourceGraph::removeNode);
    }

    public DependencyImporter(EntityGraph sourceGraph, Map<EntityType, List<Object>> sourceMap, AbstractDependencyIndexerModule loadModule, AbstractDependencyImporterModule importModule) {
        this.sourceGraph = sourceGraph;
        // The injector must exist before the two configure steps, because configureSourceObjects
        // obtains ImportDocumentVersionStore from it.
        injector = Guice.createInjector(loadModule, importModule, new DependencyImporterBindingModule(this));
        // Runs before any import, so folders reach their document versions as outgoing dependents.
        configureSourceGraph();
        configureSourceObjects(sourceMap);
    }

    private void configureSourceObjects(Map<EntityType, List<Object>> sourceMap) {
        // With a null map sourceObjects stays empty, so each imported reference later takes the
        // onNoDataPresent path and is mapped to nothing.
        if (sourceMap == null) {
            return;
        }
        for (Map.Entry<EntityType, List<Object>> entry : sourceMap.entrySet()) {
            if (entry.getValue() == null) continue;

            // Document versions are also passed to storeOriginalVersionCounter, and are then
            // indexed like every other type.
            if (entry.getKey() == EntityType.DOCUMENT_VERSION) {
                ImportDocumentVersionStore docversions = getInstance(ImportDocumentVersionStore.class);
                for (Object o : entry.getValue()) {
                    docversions.storeOriginalVersionCounter(EntityTypes.documentVersion.safeCast(o));
                }
            }
            EntityTypeHandler<Object> handler = EntityTypes.getHandler(entry.getKey());
            for (Object o : entry.getValue()) {
                sourceObjects.put(entry.getKey(), handler.id(o), o);
            }
        }
    }

    private void configureSourceGraph() {
        sourceGraph.nodes(EntityType.FOLDER).forEach(folder -> {
            // Inverting the relation:
            // Currently:   DocumentVersion -> Folder
            // We need:     Folder -> DocumentVersion
            List<EntityEdge> folderEdges = sourceGraph.incomingEdges(folder)
                    .filter(e -> e.getSource().getType() == EntityType.DOCUMENT_VERSION)
                    .collect(Collectors.toList());
            // Edges are collected into a list first, so the graph is not changed while its
            // incoming-edge stream is still being read.
            for (EntityEdge edge : folderEdges) {
                sourceGraph.removeEdge(edge.getSource(), edge.getTarget());
                sourceGraph.addEdge(edge.getTarget(), edge.getSource());
            }
        });
        
    }

    private ImportState getState(EntityReference sourceReference) {
        // Creates the state on first access, so asking about an unseen reference registers it.
        return importState.computeIfAbsent(sourceReference, s -> new ImportState());
    }

    @SuppressWarnings("unchecked")
    public <T> T getInstance(Class<T> clazz) {
        return injector.getInstance(clazz);
    }

    @SuppressWarnings("unchecked")
    public <T extends ImportListener> T createListener(Class<T> importListenerClass) {
        // The created listener replaces any listener set earlier; only one listener receives
        // events at a time.
        T result = injector.getInstance(importListenerClass);
        importListener = Optional.of(result);
        return result;
    }

    public void setImportListener(ImportListener importListener) {
        // Passing null clears the listener, so later events are not delivered anywhere.
        this.importListener = Optional.ofNullable(importListener);
    }

    public Optional<ImportListener> getImportListener() {
        return importListener;
    }

    public EntityGraph getSourceGraph() {
        return sourceGraph;
    }

    public DependencyImporterOptions getOptions() {
        return options;
    }

    private <T> Optional<IImport<T>> getImporter(EntityTypeHandler<T> handler) {
        // A type without an import class is recorded as skipped through onNoImporter. After that,
        // importAll and the public importReference no longer try that type.
        if (handler.getImportClass() == null) {
            onNoImporter(handler.type());
            return Optional.empty();
        }

        return Optional.of(injector.getInstance(handler.getImportClass()));
    }

    public <T> Optional<T> getSourceObject(EntityReference sourceReference) {
        Object target = sourceObjects.get(sourceReference.getType(), sourceReference.getId());
        if (target == null) {
            return Optional.empty();
        }
        EntityTypeHandler<T> handler = EntityTypes.getHandler(sourceReference.getType());
        return handler.cast(target);
    }

    private <T> Optional<IEntitySaver<T>> getSaver(EntityTypeHandler<T> handler) {
        if (handler.getSaverClass() == null) {
            onNoSaver(handler.type());
            return Optional.empty();
        }

        return Optional.of(injector.getInstance(handler.getSaverClass()));
    }

    private <T> IEntityLoader<T> getLoader(EntityTypeHandler<T> handler) {
        return injector.getInstance(handler.getLoaderClass());
    }

    private void pushNode(EntityReference sourceReference) {
        // The path is a set, so membership is all it records. popNode removes a reference
        // entirely.
        path.add(sourceReference);
    }

    private void popNode(EntityReference sourceReference) {
        path.remove(sourceReference);
        // Leaving the path is what marks a reference handled, and this includes the rejection
        // path.
        getState(sourceReference).markHandled();
    }

    private boolean isAncestor(EntityReference sourceReference) {
        return path.contains(sourceReference);
    }

    @SuppressWarnings("unchecked")
    private <T> void mapReference(EntityReference sourceReference, EntityReference target, ImportData<T> targetData) {
        // The id entry is written even when target is null, which records that the source maps to
        // nothing.
        idLookup.put(sourceReference.getType(), sourceReference.getId(), target);
        // Key lookups are kept only for root types.
        if (sourceReference.getType().isRootType() && StringUtils.checkForValue(sourceReference.getKey())) {
            keyLookup.put(sourceReference.getType(), sourceReference.getKey(), target);
        }
        // With null targetData only the lookup entries change, and any target object already
        // cached stays.
        if (targetData != null) {
            targetObjects.put(target.getType(), target.getId(), (ImportData<Object>) targetData);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> loadTargetObject(EntityTypeHandler<T> type, String id) {
        // Checks the objects gathered during import first, then falls back to the type's loader. A
        // loaded result is cached with ImportData.of, so a second call for the same id does not
        // load again.
        Optional<ImportData<T>> data = tryGetTargetObject(type.type(), id);
        if (data.isPresent()) {
            return data.map(ImportData::getData);
        }
        Optional<T> loadedData = getInstance(type.getLoaderClass()).loadId(id);
        if (loadedData.isPresent()) {
            targetObjects.put(type.type(), id, ImportData.of(loadedData.get()));
        }
        return loadedData;
    }

    private <T> void mapReference(EntityReference sourceReference, T targetData) {
        // The target reference is derived from the data through its own handler, so it carries the
        // loaded or saved object's id. Null data maps the reference to nothing.
        EntityReference target = targetData == null ? null : EntityTypes.getHandler(targetData).reference(targetData);
        mapReference(sourceReference, target, targetData == null ? null : ImportData.of(targetData));
    }

    @SuppressWarnings("unchecked")
    public <T> void preloadReference(EntityReference sourceReference, T targetData) {
        // An existing mapping is never replaced. A null on either side returns without change, and
        // a matching id returns too. A different id throws: for example, a document already mapped
        // to target id A and preloaded with data whose id is B fails.
        if (idLookup.containsKey(sourceReference.getType(), sourceReference.getId())) {
            EntityReference targetReference = idLookup.get(sourceReference.getType(), sourceReference.getId());
            if (targetReference != null && targetData != null) {
                String targetId = EntityTypes.getHandler(sourceReference.getType()).id(targetData);
                if (!Objects.equals(targetReference.getId(), targetId)) {
                    if (sourceReference.getType() == EntityType.DOCUMENT_VERSION ||
                            sourceReference.getType() == EntityType.DOCUMENT) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                                String.format("Unsupported import scenario: The linked project document '%s' maps to multiple target documents on the system",
                                        sourceReference));
                    } else {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                                String.format("Unsupported import scenario: The source reference '%s' resolves to multiple system objects",
                                        sourceReference));
                    }
                }
            }
            return;
        }

        mapReference(sourceReference, targetData);
    }

    public Optional<EntityReference> tryGetTargetById(EntityType type, String id) {
        return Optional.ofNullable(idLookup.get(type, id));
    }

    /**
     * The source node that was mapped to the target with this id, if any.
     */
    public Optional<EntityReference> tryGetSourceByTargetId(EntityType type, String targetId) {
        // Scans every id mapping of the type, so the cost grows with the number of mapped
        // references. If several sources map to the same target, the first one the map yields
        // wins. The source node is then looked up in the graph by its source id.
        return idLookup.getMap().getOrDefault(type, Collections.emptyMap()).entrySet().stream()
                .filter(e -> e.getValue() != null && StringUtils.valueEquals(e.getValue().getId(), targetId))
                .findFirst()
                .flatMap(e -> sourceGraph.getNode(type, e.getKey()));
    }

    public Optional<EntityReference> tryGetTargetByKey(EntityType type, String key) {
        return Optional.ofNullable(keyLookup.get(type, key));
    }

    public <T> Optional<ImportData<T>> tryGetTargetObject(EntityReference targetReference) {
        return tryGetTargetObject(targetReference.getType(), targetReference.getId());
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<ImportData<T>> tryGetTargetObject(EntityType type, String id) {
        return tryGetTargetObject((EntityTypeHandler<T>) EntityTypes.getHandler(type), id);
    }

    public <T> Optional<ImportData<T>> tryGetTargetObject(EntityTypeHandler<T> type, String id) {
        ImportData<Object> target = targetObjects.get(type.type(), id);
        if (target == null) {
            return Optional.empty();
        }
        // Data of another class under the same type and id counts as absent instead of failing on
        // a cast.
        if (type.isInstance(target.getData())) {
            @SuppressWarnings("unchecked")
            Optional<ImportData<T>> result = Optional.of((ImportData<T>) target);
            return result;
        } else {
            return Optional.empty();
        }
    }

    public <T> List<ImportData<T>> tryGetTargetObjects(EntityTypeHandler<T> type) {
        // An unseen type yields an empty list. Null entries and data the handler does not accept
        // are left out.
        Map<String, ImportData<Object>> map = targetObjects.getMap().getOrDefault(type.type(), new HashMap<>());
        List<ImportData<T>> result = new ArrayList<>();
        for (ImportData<Object> data : map.values()) {
            if (data == null || !type.isInstance(data.getData())) continue;

            @SuppressWarnings("unchecked")
            ImportData<T> imported = (ImportData<T>) data;
            result.add(imported);
        }
        return result;
    }

    public <T> Optional<T> tryGetSourceObject(EntityTypeHandler<T> type, String id) {
        Object target = sourceObjects.get(type.type(), id);
        if (target == null) {
            return Optional.empty();
        }
        return type.cast(target);
    }

    public void importAll() {
        // Without a stop condition, every root node of every non-skipped type is visited.
        importAll(null);
    }

    public void importAll(StopCondition condition) {
        // Only root types are started here. Non-root nodes are imported as dependents of the nodes
        // that point at them.
        for (EntityType type : getSourceGraph().types()) {
            if (condition != null && condition.shouldStop()) {
                return;
            }
            if (options.isSkippedType(type) || !type.isRootType()) {
                continue;
            }

            EntityTypeHandler<Object> handler = EntityTypes.getHandler(type);
            Optional<IImport<Object>> importer = getImporter(handler);
            if (!importer.isPresent()) {
                continue;
            }
            // filter is used for its side effect: each node is imported before the condition is
            // checked, and findAny ends the stream at the first node after which the condition
            // asks to stop.
            Optional<EntityReference> stopped = getSourceGraph()
                    .nodes(type)
                    .filter(node -> {
                        importReference(importer.get(), node);
                        return condition != null && condition.shouldStop();
                    })
                    .findAny();
            if (stopped.isPresent()) {
                return;
            }
        }
    }

    public void importReference(EntityReference sourceReference) {
        ImportState state = getState(sourceReference);
        // Returns early for a finished reference, for one already on the current path (which would
        // otherwise recurse into a cycle), and for a skipped type.
        if (state.isHandled() ||
                isAncestor(sourceReference) ||
                options.isSkippedType(sourceReference.getType())) {
            return;
        }

        EntityTypeHandler<BaseObject> handler = EntityTypes.getHandler(sourceReference.getType());
        Optional<IImport<BaseObject>> importer = getImporter(handler);
        if (!importer.isPresent()) {
            return;
        }

        // A non-root reference needs its root context's before-dependents step first. loadExisting
        // throws for a non-root reference that has no id mapping.
        handleRootContext(sourceReference, importer.get());
        importReference(importer.get(), sourceReference);
    }

    /**
     * Prepares the root context of a non-root reference, as importReference does before importing
     * it; a reference whose type has no importer, or a root reference, needs nothing.
     */
    public void handleRootContext(EntityReference sourceReference) {
        EntityTypeHandler<BaseObject> handler = EntityTypes.getHandler(sourceReference.getType());
        getImporter(handler).ifPresent(importer -> handleRootContext(sourceReference, importer));
    }

    private void handleRootContext(EntityReference sourceReference, IImport<BaseObject> importer) {
        // A root reference is its own context and needs nothing here.
        if (!sourceReference.getType().isRootType()) {
            Optional<EntityReference> contextReference = importer.getSourceContext(sourceReference, this);
            if (!contextReference.isPresent()) {
                // throwNoRootContext always throws, so the get below is reached only when a
                // context is present.
                throwNoRootContext(sourceReference);
            }
            EntityReference rootContext = contextReference.get();
            EntityTypeHandler<BaseObject> contextHandler = EntityTypes.getHandler(rootContext.getType());
            IImport<BaseObject> contextImporter = getImporter(contextHandler)
                    .orElseThrow(() -> new WebCenterRemoteException(
                            GeneralErrorTags.UNKNOWN_EXCEPTION, String.format(
                            "Context handler for type %s has no importer class",
                            rootContext.getType())));
            ImportState contextstate = getState(rootContext);
            // The state flag makes this run once per root context, however many of its non-root
            // references are imported.
            if (!contextstate.isBeforeDependentsDone()) {
                Optional<ImportData<BaseObject>> existing = handleBeforeDependents(rootContext, contextHandler, contextImporter);
                // map the root context to its existing target, or to nothing
                getSourceObject(rootContext).ifPresent(ob -> mapReference(rootContext,
                        existing.map(ImportData::getData).orElse(null)));
            }
        }
    }

    private <T> Optional<ImportData<T>> handleBeforeDependents(EntityReference sourceReference, EntityTypeHandler<T> handler, IImport<T> importer) {
        // The existing target is looked up on every call, even after the importer step has run, so
        // callers always get it back.
        Optional<ImportData<T>> existing = loadExisting(sourceReference, handler);
        ImportState state = getState(sourceReference);
        if (state.isBeforeDependentsDone()) {
            return existing;
        }
        // Runs at most once per reference. The flag is set only after the importer returns, so an
        // exception leaves it unset.
        importer.beforeImportDependents(sourceReference, existing, this);
        state.markBeforeDependentsDone();
        return existing;
    }

    private <T> void importReference(IImport<T> importer, EntityReference sourceReference) {
        ImportState state = getState(sourceReference);
        if (state.isHandled()) {
            return;
        }

        EntityTypeHandler<T> handler = EntityTypes.getHandler(sourceReference.getType());
        // Without a saver the reference is marked skipped and never pushed, so none of its
        // dependents are reached through it.
        Optional<IEntitySaver<T>> optionalSaver = getSaver(handler);
        if (!optionalSaver.isPresent()) {
            state.markSkipped();
            return;
        }

        // Pushed before its dependents are visited, so a dependent that points back here is seen
        // as an ancestor.
        pushNode(sourceReference);

        Optional<ImportData<T>> existing = handleBeforeDependents(sourceReference, handler, importer);

        Optional<T> objectRef = getSourceObject(sourceReference);

        // Rejection needs source data. A rejected reference is mapped to nothing and popped, so
        // its dependents are not imported and no old target is linked.
        if (objectRef.isPresent() && !acceptImport(importer, objectRef.get(), existing)) {
            state.markRejected();
            mapReference(sourceReference, null);
            popNode(sourceReference);
            return;
        }

        // The reference is mapped before its dependents are imported, because lookupExisting, used
        // by handleLoop and peristData, throws when there is no id mapping. The target keeps the
        // source key and type with the existing object's id.
        if (existing.isPresent()) {
            EntityReference target = new EntityReference(sourceReference.getKey(), sourceReference.getType(), handler.id(existing.get().getData()));
            mapReference(sourceReference, target, existing.get());
        } else {
            mapReference(sourceReference, null);
        }

        importDependents(sourceReference);

        if (objectRef.isPresent()) {
            importer.afterImportDependents(sourceReference, objectRef.get(), this);
            // afterImportDependents sees the object only after all dependents were visited, and
            // persisting comes last.
            peristData(sourceReference, optionalSaver.get(), handler, objectRef.get());
        } else {
            onNoDataPresent(sourceReference);
        }

        popNode(sourceReference);
    }

    private <T> boolean acceptImport(IImport<T> importer, T data,
            Optional<ImportData<T>> existing) {
        // Only handleLoop creates placeholders, so overwriting one needs no approval. Only a real
        // existing object is put to the importer.
        if (!existing.isPresent()) {
            return true;
        }
        ImportData<T> ip = existing.get();
        if (ip.isPlaceHolder()) {
            return true;
        }
        return importer.acceptImportUpdate(data, ip.getData(), this);
    }

    private <T> Optional<ImportData<T>> loadExisting(EntityReference sourceReference,
            EntityTypeHandler<T> handler) {
        // A null mapping means no target. A mapped target whose object was never cached also
        // yields empty.
        if (idLookup.containsKey(sourceReference.getType(), sourceReference.getId())) {
            EntityReference target = idLookup.get(sourceReference.getType(), sourceReference.getId());
            if (target == null) {
                return Optional.empty();
            }
            return tryGetTargetObject(target);
        } else {
            // Without a mapping, only a root reference may be searched for, by its key through the
            // type's loader; a non-root reference throws.
            if (!sourceReference.getType().isRootType()) {
                throwNoRootContext(sourceReference);
            }
        }
        return getLoader(handler).loadKey(sourceReference.getKey()).map(data -> ImportData.of(data));
    }

    private void throwNoRootContext(EntityReference sourceReference) {
        getImportListener().ifPresent(l -> l.onEvent(ImportEvent.ERROR, sourceReference, "Root context not loaded for record"));
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Root context not loaded for record");
    }

    private <T> Optional<ImportData<T>> lookupExisting(EntityReference sourceReference) {
        if (idLookup.containsKey(sourceReference.getType(), sourceReference.getId())) {
            EntityReference target = idLookup.get(sourceReference.getType(), sourceReference.getId());
            if (target == null) {
                return Optional.empty();
            }
            return tryGetTargetObject(target);
        }
        // importReference maps each reference before its dependents are imported and before it is
        // persisted.
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not find back reference");
    }

    private <T> void mapNoPersistType(EntityReference sourceReference, Optional<ImportData<T>> existing) {
        if (existing.isPresent()) {
            String eventMessage;
            if (sourceReference.getType().equals(EntityType.USER)) {
                eventMessage = "Found existing user, it will be preserved and will be relinked only in case the user is a Salesperson or Group Representative in Project Members";
            } else {
                eventMessage = "Found existing item, existing data will be preserved and will be relinked where applicable";
            }
            getImportListener().ifPresent(l -> l.onEvent(ImportEvent.KEEP, sourceReference, eventMessage));
            // relink
            mapReference(sourceReference, existing.get().getData());
        } else {
            // map to null (nothing), to clear references if possible
            if (options.isKeepReference(sourceReference)) {
                getImportListener().ifPresent(l ->
                        l.onEvent(ImportEvent.ERROR, sourceReference,
                                sourceReference.getType() + " '" + sourceReference.getKey() + "' was marked as 'keep', but does not exist on the target system"));
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        sourceReference.getType() + " '" + sourceReference.getKey() + "' marked as 'keep' did not exist on the target system");
            }
            getImportListener().ifPresent(l ->
                    l.onEvent(ImportEvent.WARNING, sourceReference,
                            "No existing " + sourceReference.getType() + " '" + sourceReference.getKey() + "' found, it is skipped from import. Links to it are cleared where applicable."));
            mapReference(sourceReference, null);
        }
    }

    private <T> void updateId(T obj, Optional<ImportData<T>> existing, EntityTypeHandler<T> handler) {
        // Only BaseObject instances carry an id. The existing target's id is copied onto the
        // source object before it is saved or left unsaved.
        if (existing.isPresent() && obj instanceof BaseObject) {
            ((BaseObject) obj).setObjectID(handler.id(existing.get().getData()));
        }
    }

    private <T> void peristData(EntityReference sourceReference, IEntitySaver<T> saver, EntityTypeHandler<T> handler, T obj) {
        // Looked up again after the dependents ran, because handleLoop may have mapped this
        // reference to a placeholder in the meantime.
        Optional<ImportData<T>> existing = lookupExisting(sourceReference);
        if (!options.shouldPersist(sourceReference)) {
            // Not persisted: relink the sourceReference with the existing non-placeholder target, if any
            mapNoPersistType(sourceReference, existing.filter(e -> !e.isPlaceHolder()));
            updateId(obj, existing, handler);
            return;
        }
        if (existing.isPresent()) {
            ImportData<T> existingobj = existing.get();
            // Saving over a placeholder counts as a creation: it fires onCreate and marks the
            // reference inserted. For example, in a cycle A to B to A, A gets a placeholder, so
            // A's own save updates it and is reported as INSERT.
            boolean isUpdate = !existingobj.isPlaceHolder();
            updateId(obj, existing, handler);
            T result;
            try {
                result = saver.update(sourceReference, obj, existingobj);
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.forException(e), e);
            }
            // A null result fires no callbacks or events, and the mapping made before the
            // dependents stays in place.
            if (result != null) {
                if (isUpdate) {
                    saver.onUpdate(result, existingobj.getData());
                } else {
                    saver.onCreate(result);
                }
                onDataSaved(sourceReference, result, isUpdate, handler);
            }
        } else {
            if (obj instanceof BaseObject) {
                ((BaseObject) obj).setObjectID(null); // ensure we do not try to persist with old id!
            }
            T result;
            try {
                result = saver.insert(sourceReference, obj);
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.forException(e), e);
            }
            if (result != null) {
                saver.onCreate(result);
                onDataSaved(sourceReference, result, false, handler);
            }
        }
    }

    private <T> void onDataSaved(EntityReference sourceReference, T result, boolean isUpdate,
            EntityTypeHandler<T> handler) {
        if (isUpdate) {
            getState(sourceReference).markUpdated();
        } else {
            getState(sourceReference).markInserted();
        }
        // The reference is taken from the saved result, so the event carries the new target id.
        // mapReference replaces the earlier mapping and caches the result.
        EntityReference newReference = handler.reference(result);
        mapReference(sourceReference, result);
        getImportListener().ifPresent(l -> l.onEvent(isUpdate ? ImportEvent.UPDATE : ImportEvent.INSERT, sourceReference, newReference));
    }

    private void onNoDataPresent(EntityReference ref) {
        getImportListener().ifPresent(l -> l.onEvent(ImportEvent.MISSING_DATA, ref));
        mapReference(ref, null);
    }

    private void onNoImporter(EntityType type) {
        // addSkippedType decides whether to report: when it returns false, no event is raised.
        // Either way the type is then treated as skipped.
        if (!options.addSkippedType(type)) {
            return;
        }
        getImportListener().ifPresent(l ->
                l.onEvent(ImportEvent.NO_IMPORTER, String.format("No importer available for objects of type %s", type)));
    }

    private void onNoSaver(EntityType type) {
        if (!options.addSkippedType(type)) {
            return;
        }
        getImportListener().ifPresent(l ->
                l.onEvent(ImportEvent.NO_SAVER, String.format("No saver available for objects of type %s", type)));
    }

    private <T> void handleLoop(EntityTypeHandler<T> childHandler, EntityReference child) {
        // The child is still on the current path and cannot be imported now. When it has no target
        // yet, a placeholder is inserted and mapped so nodes saved meanwhile can reference it.
        // Later the ancestor's own peristData writes over the placeholder.
        Optional<IEntitySaver<T>> childSaver = getSaver(childHandler);
        if (childSaver.isPresent()) {
            IEntitySaver<T> saver = childSaver.get();
            Optional<ImportData<T>> existing = lookupExisting(child);
            if (!existing.isPresent()) {
                // No-persist types get no placeholder, and the reference stays mapped to nothing.
                if (options.isNoPersistType(child.getType())) {
                    return;
                }
                T placeholder;
                try {
                    placeholder = saver.insertPlaceholder(child, getSourceObject(child));
                } catch (WebCenterRemoteException e) {
                    throw e;
                } catch (Exception e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.forException(e), e);
                }
                ImportData<T> data = ImportData.placeholder(placeholder);
                getImportListener().ifPresent(l -> l.onEvent(ImportEvent.INSERT_PLACEHOLDER, child));
                // The mapped target uses the child's source key and type with the placeholder's
                // id.
                EntityReference target = new EntityReference(child.getKey(), child.getType(), childHandler.id(data.getData()));
                mapReference(child, target, data);
            }
        }
    }

    private void importDependents(EntityReference sourceReference) {
        getSourceGraph()
                .outgoing(sourceReference)
                .forEach(sourceChild -> {
                    // Edges from a node to itself are skipped, compared by identity, so a node
                    // never treats itself as a cycle.
                    if (sourceChild == sourceReference) return;
                    if (getState(sourceChild).isHandled()) {
                        return;
                    }
                    EntityTypeHandler<BaseObject> childHandler = EntityTypes.getHandler(sourceChild.getType());
                    if (isAncestor(sourceChild)) {
                        handleLoop(childHandler, sourceChild);
                        return;
                    }

                    Optional<IImport<BaseObject>> childImporter = getImporter(childHandler);
                    // Children whose type has no importer are not imported; getImporter has
                    // already recorded that type as skipped.
                    if (childImporter.isPresent()) {
                        importReference(childImporter.get(), sourceChild);
                    }
                });
    }
}
