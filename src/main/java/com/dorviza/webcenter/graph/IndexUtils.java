/*
 * Builds the lookup-failure exceptions and the edge-linking steps used while indexing dependencies
 * into an entity graph. The public linkTarget and tryLinkTarget entry points all funnel into one
 * private linkTarget. It chooses an ID or key lookup, asks the target type's handler and then any
 * extra handlers to visit the target, and adds a source-to-target edge on the first hit. When
 * nothing resolves, the miss is reported to the indexer at SEVERE for linkTarget and at WARNING
 * for the try variants.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Optional;

/**
 * Utilities to help to recreate an entity graph during dependency indexing
 */
public class IndexUtils {

    /**
     * Private constructor, since the class holds only static helpers and is not meant to be
     * instantiated.
     */
    private IndexUtils(){

    }

    /**
     * Each noSuch factory returns the WebCenterRemoteException instead of throwing it, so the
     * caller decides whether to throw; all of them use the INVALIDPARAMETER tag and embed the
     * references through their string form.
     */
    public static WebCenterRemoteException noSuchEntityException(final EntityReference reference) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity %s was not found",
                reference));
    }

    /**
     * Names the referring entity too, giving "The entity X referenced by Y was not found" for
     * target X and source Y.
     */
    public static WebCenterRemoteException noSuchEntityException(final EntityReference target, final EntityReference source) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity %s referenced by %s was not found",
                target,
                source));
    }

    /**
     * Parameters arrive as identifier then type, but the message prints the type first.
     */
    public static WebCenterRemoteException noSuchEntityIdException(final String identifier, final EntityType type) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and id %s was not found",
                type,
                identifier));
    }

    public static WebCenterRemoteException noSuchEntityKeyException(final String identifier, final EntityType type) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and key %s was not found",
                type,
                identifier));
    }

    public static WebCenterRemoteException noSuchEntityKeyException(final String key, final EntityType type, final EntityReference source) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and key %s referenced by %s was not found",
                type,
                key,
                source));
    }

    public static WebCenterRemoteException noSuchEntityIdException(final String id, final EntityType type, final EntityReference source) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and id %s referenced by %s was not found",
                type,
                id,
                source));
    }

    /**
     * Look for an entity reference using the ID cache, trying each of the given types in order.
     */
    public static Optional<EntityReference> findReferenceByID(final String id, final EntityGraph graph, final EntityType... types) {
        // Types are tried in argument order and the first cache hit wins: with types A and B, a
        // miss for A and a hit for B returns B's reference, and no types or no hits give an empty
        // Optional.
        for (final EntityType type : types) {
            final Optional<EntityReference> target = graph.idCache.getReferenceByID(id, type);
            if (target.isPresent()) return target;
        }

        return Optional.empty();
    }

    public static void linkTarget(final EntityReference source, final EntityReference target, final DependencyIndexer indexer) {
        // Casting null to the handler array passes a null array rather than an empty one, which is
        // why the private helpers check additionalHandlers for null.
        linkTarget(source, target, indexer, FailedLookup.Level.SEVERE, (EntityTypeHandler<?>[]) null);
    }

    public static void linkTarget(final EntityReference source, final EntityReference target, final DependencyIndexer indexer,
                                  final EntityTypeHandler<?>... additionalHandlers) {
        linkTarget(source, target, indexer, FailedLookup.Level.SEVERE, additionalHandlers);
    }

    /**
     * Same lookup as linkTarget, but a miss is recorded at WARNING instead of SEVERE.
     */
    public static void tryLinkTarget(final EntityReference source, final EntityReference target, final DependencyIndexer indexer) {
        linkTarget(source, target, indexer, FailedLookup.Level.WARNING, (EntityTypeHandler<?>[]) null);
    }

    public static void tryLinkTarget(final EntityReference source, final EntityReference target, final DependencyIndexer indexer,
                                     final EntityTypeHandler<?>... additionalHandlers) {
        linkTarget(source, target, indexer, FailedLookup.Level.WARNING, additionalHandlers);
    }

    /**
     * Create an edge between the source and the target entity, looking the target up by ID or by key.
     * A failed lookup is reported to the indexer with the given level.
     */
    private static void linkTarget(final EntityReference source, final EntityReference target, final DependencyIndexer indexer,
                                   final FailedLookup.Level level, final EntityTypeHandler<?>... additionalHandlers) {
        // The primary handler comes from the target's declared type; extra handlers are only
        // consulted after it misses.
        final EntityTypeHandler<?> handler = EntityTypes.getHandler(target.getType());

        // Look up by ID when the target's ID has the ID format, otherwise by key
        if (IdGenerator.isIDFormat(target.getId())) {
            // On success the edge has already been added, so returning here skips the failure
            // report.
            if (tryLinkTargetByID(source, target.getId(), handler, indexer, additionalHandlers)) return;
            // Reached only when the primary and every additional handler missed; the report uses
            // the primary handler's type.
            indexer.failedIdLookup(target.getId(), handler.type(), source, level);
        }
        else {
            if (tryLinkTargetByKey(source, target.getKey(), handler, indexer, additionalHandlers)) return;
            indexer.failedKeyLookup(target.getKey(), handler.type(), source, level);
        }
    }

    private static boolean tryLinkTargetByKey(final EntityReference source, final String key, final EntityTypeHandler<?> handler,
                                              final DependencyIndexer indexer, final EntityTypeHandler<?>... additionalHandlers) {
        // Order matters: the primary handler wins over any additional handler that could also
        // resolve the key.
        if (tryLinkTargetByKey(source, key, handler, indexer)) return true;

        if (additionalHandlers != null) {
            for (final EntityTypeHandler<?> addedHandler : additionalHandlers) {
                // An additional handler that is the same object as the primary is skipped so it is
                // not asked twice.
                if (addedHandler == handler) continue;
                if (tryLinkTargetByKey(source, key, addedHandler, indexer)) return true;
            }
        }

        return false;
    }

    private static boolean tryLinkTargetByKey(final EntityReference source, final String key, final EntityTypeHandler<?> handler, final DependencyIndexer indexer) {
        // The handler visits the key through the indexer, and a present result is linked from the
        // source with a new graph edge.
        final Optional<EntityReference> target = handler.tryVisitKey(key, indexer);
        if (target.isPresent()) {
            indexer.getGraph().addEdge(source, target.get());
            return true;
        }

        return false;
    }

    private static boolean tryLinkTargetByID(final EntityReference source, final String id, final EntityTypeHandler<?> handler,
                                             final DependencyIndexer indexer, final EntityTypeHandler<?>... additionalHandlers) {
        // Mirrors the key path: primary handler first, then additional handlers in order, skipping
        // the primary by identity.
        if (tryLinkTargetByID(source, id, handler, indexer)) return true;

        if (additionalHandlers != null) {
            for (final EntityTypeHandler<?> addedHandler : additionalHandlers) {
                if (addedHandler == handler) continue;
                if (tryLinkTargetByID(source, id, addedHandler, indexer)) return true;
            }
        }

        return false;
    }

    private static boolean tryLinkTargetByID(final EntityReference source, final String id, final EntityTypeHandler<?> handler, final DependencyIndexer indexer) {
        // Single-handler ID step, which adds the source-to-target edge only when tryVisitId
        // returns a reference.
        final Optional<EntityReference> target = handler.tryVisitId(id, indexer);
        if (target.isPresent()) {
            indexer.getGraph().addEdge(source, target.get());
            return true;
        }

        return false;
    }

    /**
     * No type is derived from a reference here; the given handlers are tried in order and the
     * first that resolves the ID wins. At least one handler is required, because with none the
     * loop is skipped and handlers[0] throws ArrayIndexOutOfBoundsException.
     */
    public static void linkTargetByID(final EntityReference source, final String id, final DependencyIndexer indexer,
                                      final EntityTypeHandler<?>... handlers) {
        for (final EntityTypeHandler<?> handler : handlers) {
            if (tryLinkTargetByID(source, id, handler, indexer)) return;
        }

        // If we got here, none of the handler types are valid. For the error, use the first one
        indexer.failedIdLookup(id, handlers[0].type(), source, FailedLookup.Level.SEVERE);
    }

    /**
     * Same as linkTargetByID but reports the miss at WARNING; it too needs at least one handler
     * for the handlers[0] report.
     */
    public static void tryLinkTargetByID(final EntityReference source, final String id, final DependencyIndexer indexer,
                                         final EntityTypeHandler<?>... handlers) {
        for (final EntityTypeHandler<?> handler : handlers) {
            if (tryLinkTargetByID(source, id, handler, indexer)) return;
        }

        // If we got here, none of the handler types are valid. For the warning, use the first one
        indexer.failedIdLookup(id, handlers[0].type(), source, FailedLookup.Level.WARNING);
    }
}
