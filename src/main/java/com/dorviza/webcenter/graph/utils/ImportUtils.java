/*
 * Rewrites a single identifier field of an imported object from its source-system id to the
 * target-system id, working only through a getter and setter pair. Each conversion reads the id,
 * asks the DependencyImporter for a target reference under one or more entity types, writes the
 * target id back, reads it again to confirm, and returns the target object when the importer holds
 * one. The try, convert and require variants differ in how they treat an empty, wrongly formatted
 * or unmapped value: they either clear it to a fallback or throw. The static factories build the
 * WebCenterRemoteException instances these paths raise.
 */
package com.dorviza.webcenter.graph.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ImportUtils {

    /**
     * Only static helpers; never instantiated.
     */
    private ImportUtils() {
    }

    /**
     * The message carries both the requested id and the value the getter returned afterwards, so a
     * setter that ignores or alters its input shows up in the error.
     */
    public static WebCenterRemoteException failedIdUpdate(EntityType type, String id, String existing, EntityReference source) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                String.format("Failed to update the entity with type %s to id '%s', referenced by %s, is currently '%s'", type,
                        id, source, existing));
    }

    public static WebCenterRemoteException failedIdClear(EntityType type, String id, EntityReference source) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                String.format("Failed to clear the entity reference value for type %s and id %s, referenced by %s", type, id, source));
    }

    public static WebCenterRemoteException invalidId(EntityType type, String id, EntityReference source) {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                String.format("Improper id format for entity with type %s and id %s, referenced by %s", type, id, source));
    }

    public static WebCenterRemoteException noTargetFound(EntityType type, String sourceId, EntityReference context) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String
                .format("The input entity with type %s and id %s referenced by %s was not mapped to the target system", type,
                        sourceId, context));
    }

    public static WebCenterRemoteException noTargetFound(EntityReference sourceReference, EntityReference context) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                String.format("The input entity %s referenced by %s was not mapped to the target system", sourceReference, context));
    }

    public static WebCenterRemoteException noTargetFound(EntityType type, String targetId) {
        return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                String.format("The input entity with type %s and id %s was not mapped to the target system", type, targetId));
    }

    /**
     * Uses the project error tag rather than the general invalid-parameter tag that the other
     * factories use.
     */
    public static WebCenterRemoteException invalidProjectManager(String project) {
        return new WebCenterRemoteException(ProjectErrorTags.INVALID_PROJECT_MANAGER,
                String.format("Invalid Project Manager. The Project Manager in the Project \"%s\" needs to be a Group or User with Project Manager rights.",
                        project));
    }

    /**
     * Same as the six-argument version with a null fallback, so a cleared field becomes null.
     */
    public static <T extends BaseObject> Optional<T> convertTargetIdentifier(EntityTypeHandler<T> handler, Supplier<String> getter,
            Consumer<String> setter, DependencyImporter importer, EntityReference source) {
        return convertTargetIdentifier(handler, getter, setter, importer, null, source);
    }

    public static <T extends BaseObject> Optional<T> tryConvertTargetIdentifier(EntityTypeHandler<T> handler,
            Supplier<String> getter, Consumer<String> setter, DependencyImporter importer, EntityReference source) {
        return tryConvertTargetIdentifier(handler, getter, setter, importer, null, source);
    }

    @SafeVarargs
    public static <T extends BaseObject> Optional<T> tryConvertTargetIdentifier(Supplier<String> getter, Consumer<String> setter,
            DependencyImporter importer, EntityReference source, EntityTypeHandler<? super T>... handlers) {
        return tryConvertTargetIdentifier(getter, setter, importer, (String) null, source, handlers);
    }

    /**
     * Lenient multi-type variant: it throws only for an empty handler list or a failed write. An
     * id-format value is looked up under each handler's type in argument order, and the first
     * mapping wins. A value that is not in id format, or that no handler maps, is replaced by
     * noValue and checked under the first handler's type.
     */
    @SafeVarargs
    public static <T extends BaseObject> Optional<T> tryConvertTargetIdentifier(Supplier<String> getter, Consumer<String> setter,
            DependencyImporter importer, String noValue, EntityReference source, EntityTypeHandler<? super T>... handlers) {
        if (handlers == null || handlers.length == 0) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No handlers specified");
        }

        String id = getter.get();

        if (IdGenerator.isIDFormat(id)) {

            for (EntityTypeHandler<? super T> handler : handlers) {

                Optional<EntityReference> reference = importer.tryGetTargetById(handler.type(), id);
                if (reference.isPresent()) {
                    return handleTarget(handler, importer, reference.get(), id, getter, setter, source);
                }
            }
        }

        clearIdentifier(handlers[0].type(), getter, setter, noValue, source);
        return Optional.empty();
    }

    /**
     * Rewrites the field only when it currently holds sourceReference's id; any other value,
     * including null, is left alone. For example, with source id X and field value X, the setter
     * receives updatedId, and the getter must then return it or failedIdUpdate is thrown.
     */
    public static void updateIdField(EntityReference sourceReference, String updatedId, Supplier<String> getter,
            Consumer<String> setter) {
        String id = getter.get();

        if (sourceReference.getId().equals(id)) {
            setter.accept(updatedId);

            String result = getter.get();
            if (!Objects.equals(updatedId, result)) {
                throw failedIdUpdate(sourceReference.getType(), updatedId, result, sourceReference);
            }
        }
    }

    /**
     * Strict multi-type variant: an id-format value that no handler maps raises
     * noSuchEntityIdException naming the first handler's type. A value not in id format is cleared
     * to noValue rather than rejected, unlike in the single-handler convertTargetIdentifier.
     */
    @SafeVarargs
    public static <T extends BaseObject> Optional<T> convertTargetIdentifier(Supplier<String> getter, Consumer<String> setter,
            DependencyImporter importer, String noValue, EntityReference source,
            EntityTypeHandler<? super T>... handlers) {
        if (handlers == null || handlers.length == 0) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No handlers specified");
        }

        String id = getter.get();

        if (IdGenerator.isIDFormat(id)) {

            for (EntityTypeHandler<? super T> handler : handlers) {

                Optional<EntityReference> reference = importer.tryGetTargetById(handler.type(), id);
                if (reference.isPresent()) {
                    return handleTarget(handler, importer, reference.get(), id, getter, setter, source);
                }

            }

            throw IndexUtils.noSuchEntityIdException(id, handlers[0].type(), source);
        }

        clearIdentifier(handlers[0].type(), getter, setter, noValue, source);
        return Optional.empty();
    }

    /**
     * Shared by every handler-based variant once a mapping exists. The target object is fetched
     * first and may be absent, in which case the field is still rewritten and an empty Optional is
     * returned. When the mapped id equals the current one, nothing is written. Otherwise the
     * mapped id must pass StringUtils.checkForValue, and is then written and read back. Example:
     * field X mapped to reference Y leads to setter(Y), after which the getter must return Y.
     */
    private static <T> Optional<T> handleTarget(EntityTypeHandler<? super T> handler, DependencyImporter importer,
            EntityReference reference, String id, Supplier<String> getter, Consumer<String> setter, EntityReference source) {
        Optional<ImportData<T>> data = importer.tryGetTargetObject(reference);

        String targetId = reference.getId();
        if (Objects.equals(targetId, id)) {
            return data.map(ImportData::getData);
        }

        if (!StringUtils.checkForValue(targetId)) {
            throw invalidId(handler.type(), targetId, source);
        }

        setter.accept(targetId);
        String result = getter.get();
        if (!Objects.equals(targetId, result)) {
            throw failedIdUpdate(handler.type(), targetId, result, source);
        }

        return data.map(ImportData::getData);
    }

    /**
     * Lenient single-type variant: an id-format value with no mapping is cleared to noValue. A
     * value in any other format that passes StringUtils.checkForValue throws invalidId, and only a
     * value failing that check is cleared without a lookup.
     */
    public static <T extends BaseObject> Optional<T> tryConvertTargetIdentifier(EntityTypeHandler<T> handler, Supplier<String> getter,
            Consumer<String> setter, DependencyImporter importer, String noValue, EntityReference source) {

        String id = getter.get();

        if (IdGenerator.isIDFormat(id)) {

            Optional<EntityReference> reference = importer.tryGetTargetById(handler.type(), id);
            if (reference.isPresent()) {
                return handleTarget(handler, importer, reference.get(), id, getter, setter, source);
            }

            clearIdentifier(handler.type(), getter, setter, noValue, source);
            return Optional.empty();
        }

        if (StringUtils.checkForValue(id)) {
            throw invalidId(handler.type(), id, source);
        }

        clearIdentifier(handler.type(), getter, setter, noValue, source);
        return Optional.empty();
    }

    /**
     * The old id is read before overwriting so that a failed clear can report it. Objects.equals
     * lets noValue be null.
     */
    private static void clearIdentifier(EntityType type, Supplier<String> getter, Consumer<String> setter, String value,
            EntityReference source) {
        String id = getter.get();
        setter.accept(value);

        if (!Objects.equals(value, getter.get())) {
            throw failedIdClear(type, id, source);
        }
    }

    /**
     * Strict single-type variant: an id-format value must be mapped, or noSuchEntityIdException is
     * thrown. A value in another format that passes StringUtils.checkForValue throws invalidId,
     * and only a value failing that check is cleared to noValue.
     */
    public static <T extends BaseObject> Optional<T> convertTargetIdentifier(EntityTypeHandler<T> handler, Supplier<String> getter,
            Consumer<String> setter, DependencyImporter importer, String noValue, EntityReference source) {

        String id = getter.get();

        if (IdGenerator.isIDFormat(id)) {

            Optional<EntityReference> reference = importer.tryGetTargetById(handler.type(), id);

            if (!reference.isPresent()) {
                throw IndexUtils.noSuchEntityIdException(id, handler.type(), source);
            }

            return handleTarget(handler, importer, reference.get(), id, getter, setter, source);
        }

        if (StringUtils.checkForValue(id)) {
            throw invalidId(handler.type(), id, source);
        }

        clearIdentifier(handler.type(), getter, setter, noValue, source);
        return Optional.empty();
    }

    /**
     * Never returns without a target object. A value not in id format, including an empty one,
     * throws invalidId. A mapping whose target object the importer lacks throws
     * noSuchEntityIdException, even though handleTarget has already rewritten the field.
     */
    public static <T> T requireTargetIdentifier(EntityTypeHandler<T> handler, Supplier<String> getter, Consumer<String> setter,
            DependencyImporter importer, EntityReference source) {

        String id = getter.get();

        if (IdGenerator.isIDFormat(id)) {

            Optional<EntityReference> reference = importer.tryGetTargetById(handler.type(), id);

            if (!reference.isPresent()) {
                throw IndexUtils.noSuchEntityIdException(id, handler.type(), source);
            }

            return handleTarget(handler, importer, reference.get(), id, getter, setter, source).orElseThrow(() -> IndexUtils.noSuchEntityIdException(id, handler.type(), source));
        }

        throw invalidId(handler.type(), id, source);
    }

    /**
     * Multi-type form of the required conversion. Handlers are tried in order, and every failure
     * reports the first handler's type, even when a later handler found the mapping.
     */
    @SafeVarargs
    public static <T extends BaseObject> T requireTargetIdentifier(Supplier<String> getter, Consumer<String> setter,
            DependencyImporter importer, EntityReference source, EntityTypeHandler<? super T>... handlers) {
        if (handlers == null || handlers.length == 0) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No handlers specified");
        }

        String id = getter.get();

        if (IdGenerator.isIDFormat(id)) {

            for (EntityTypeHandler<? super T> handler : handlers) {
                Optional<EntityReference> reference = importer.tryGetTargetById(handler.type(), id);

                if (reference.isPresent()) {
                    Optional<T> result = handleTarget(handler, importer, reference.get(), id, getter, setter, source);

                    if (!result.isPresent()) {
                        throw IndexUtils.noSuchEntityIdException(id, handlers[0].type(), source);
                    }

                    return result.get();
                }

            }

            throw IndexUtils.noSuchEntityIdException(id, handlers[0].type(), source);
        }

        throw invalidId(handlers[0].type(), id, source);
    }

    /**
     * Null fallback, so a cleared field becomes null.
     */
    public static <T extends BaseObject> Optional<T> convertTargetIdentifier(Supplier<String> getter, Consumer<String> setter,
            DependencyImporter importer, EntityReference source, EntityType... types) {
        return convertTargetIdentifier(getter, setter, importer, null, source, types);
    }

    /**
     * Works from EntityType values instead of handlers, resolving a handler from EntityTypes only
     * for the type that matched. Unmapped id-format values throw noSuchEntityIdException, and
     * other values passing StringUtils.checkForValue throw invalidId. Only a value failing that
     * check is cleared, and all cases are reported under the first type.
     */
    public static <T extends BaseObject> Optional<T> convertTargetIdentifier(Supplier<String> getter, Consumer<String> setter,
            DependencyImporter importer, String noValue, EntityReference source, EntityType... types) {

        String id = getter.get();

        if (IdGenerator.isIDFormat(id)) {

            for (EntityType type : types) {
                Optional<EntityReference> reference = importer.tryGetTargetById(type, id);
                if (reference.isPresent()) {
                    EntityTypeHandler<T> handler = EntityTypes.getHandler(type);
                    return handleTarget(handler, importer, reference.get(), id, getter, setter, source);
                }
            }

            throw IndexUtils.noSuchEntityIdException(id, types[0], source);
        }

        if (StringUtils.checkForValue(id)) {
            throw invalidId(types[0], id, source);
        }

        clearIdentifier(types[0], getter, setter, noValue, source);

        return Optional.empty();
    }

    /**
     * The fallback runs only when no mapping exists. If the source graph knows the node, the error
     * names the full source reference instead of just the type and id.
     */
    public static EntityReference getTargetById(EntityType type, String sourceId, EntityReference context,
            DependencyImporter importer) {
        return importer.tryGetTargetById(type, sourceId).orElseThrow(() -> {
            Optional<EntityReference> sourceReference = importer.getSourceGraph().getNode(type, sourceId);
            if (sourceReference.isPresent()) {
                return noTargetFound(sourceReference.get(), context);
            }

            return noTargetFound(type, sourceId, context);
        });
    }

    /**
     * Returns the first mapping in argument order, so the order of types decides which one wins
     * when an id is mapped under several.
     */
    public static Optional<EntityReference> tryGetTargetById(String sourceId, DependencyImporter importer,
            EntityType... types) {
        for (EntityType type : types) {
            Optional<EntityReference> entity = importer.tryGetTargetById(type, sourceId);

            if (entity.isPresent()) {
                return entity;
            }
        }

        return Optional.empty();
    }

    public static EntityReference getTargetById(String sourceId, EntityReference context, DependencyImporter importer,
            EntityType... types) {
        // On failure, the message names the first type whose node exists in the source graph. If
        // none does, it falls back to the first type, or to null when the array is empty.
        return tryGetTargetById(sourceId, importer, types).orElseThrow(() -> {

            if (types != null) {
                for (var t : types) {
                    Optional<EntityReference> ref = importer.getSourceGraph().getNode(t, sourceId);
                    if (ref.isPresent()) {
                        return noTargetFound(ref.get(), context);
                    }
                }
            }

            return noTargetFound(types != null && types.length > 0 ? types[0] : null, sourceId, context);
        });
    }

}
