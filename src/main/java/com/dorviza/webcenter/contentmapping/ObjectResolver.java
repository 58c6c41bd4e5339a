/*
 * Builds one or more instances of a resolved type from a template instance, wiring each mapped
 * field to a ValueResolver whose callback writes that field. Fixed and attribute loaders get
 * single-value resolvers that write to the template and every copy. Document-reference loaders get
 * multi-value resolvers that keep one copy per referenced document version key. After an outside
 * resolver has fed values through resolvers(), getResolvedInstances returns the template or those
 * copies whose mandatory fields are all resolved.
 */
package com.dorviza.webcenter.contentmapping;

import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.contentmapping.valueloaders.AttributeValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.DocRefAttributeValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.DocRefPropertyValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.DocReferenceValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.FixedValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class ObjectResolver<T extends IResolvedType<T>> {
    private final T defaultInstance;
    /**
     * Copies keyed by referenced document version in first-seen order; a null key is allowed and
     * stands for the starting document version.
     */
    private final Map<String, T> contextInstancesBeingResolved = new LinkedHashMap<>();
    private final List<ValueResolver<?>> resolvers = new ArrayList<>();

    public ObjectResolver(T instanceBeingResolved) {
        this.defaultInstance = instanceBeingResolved;
    }

    public void addResolver(
            ValueLoader loader,
            BiConsumer<T, String> objectSetter,
            boolean resolveMandatoryVariable) {
        resolvers.add(switch(loader) {
            case FixedValueLoader fixedLoader -> singleValueResolver(
                    fixedLoader,
                    objectSetter,
                    resolveMandatoryVariable);
            case AttributeValueLoader attrLoader -> singleValueResolver(
                    attrLoader,
                    objectSetter,
                    resolveMandatoryVariable);
            case DocRefAttributeValueLoader docRefAttrLoader -> multiValueResolver(
                    docRefAttrLoader,
                    objectSetter,
                    resolveMandatoryVariable);
            case DocRefPropertyValueLoader docRefPropLoader -> multiValueResolver(
                    docRefPropLoader,
                    objectSetter,
                    resolveMandatoryVariable);
            case DocReferenceValueLoader docRefLoader -> multiValueResolver(
                    docRefLoader,
                    objectSetter,
                    resolveMandatoryVariable);
        });
    }

    private ValueResolver<?> singleValueResolver(
            ValueLoader loader,
            BiConsumer<T, String> objectSetter,
            boolean resolveMandatoryVariable) {
        // A single value reaches only the template and the copies that already exist; copies made
        // later start from defaultInstance.copy() and carry the value only as far as copy()
        // carries it.
        return new SingleValueResolver<>(
                loader,
                resolvedValue -> {
                    // Only have 1 instance to update, no need to copy
                    objectSetter.accept(defaultInstance, resolvedValue);
                    // a single value could be applied several times if several
                    // instances are being resolved. Additional instances are created when multiple references operators are used
                    contextInstancesBeingResolved.values().forEach(instance ->
                            objectSetter.accept(instance, resolvedValue));
                },
                resolveMandatoryVariable);
    }

    private ValueResolver<?> multiValueResolver(
            ValueLoader loader,
            BiConsumer<T, String> objectSetter,
            boolean resolveMandatoryVariable) {
        // The first value for a key clones the template; later values for the same key, from other
        // multi resolvers, land on that same copy.
        return new MultiValueResolver<>(
                loader,
                (resolverKey, resolvedValue) -> {
                    // We might need to create more instance. If this resolver resolves
                    // 3 instances for the objectSetter, then we have 3 copies of this object
                    // that will be set with 3 different values
                    T instance = contextInstancesBeingResolved.computeIfAbsent(
                            resolverKey,
                            key -> defaultInstance.copy()
                    );
                    objectSetter.accept(instance, resolvedValue);
                },
                resolveMandatoryVariable);
    }

    /**
     * With no copies the template is returned only if every mandatory resolver counts as resolved
     * for the null key; once any copy exists the template itself is never returned.
     */
    public List<T> getResolvedInstances() {
        if(contextInstancesBeingResolved.isEmpty()) {
            if(isResolved(null)) {
                return Collections.singletonList(defaultInstance);
            } else {
                return Collections.emptyList();
            }
        } else {
            ArrayList<T> result = new ArrayList<>();
            // For example, if mandatory multi resolvers A and B exist and A resolves for documents
            // X and Y but B only for X, copies exist for X and Y, yet only the copy for X is
            // returned.
            for(var entry : contextInstancesBeingResolved.entrySet()) {
                if(isResolved(entry.getKey())) {
                    result.add(entry.getValue());
                }
            }
            return result;
        }
    }

    /**
     * Single resolvers ignore the key and report whether they ran, multi resolvers answer per key,
     * and optional resolvers never block.
     */
    private boolean isResolved(@Nullable String referencedDocVersionID) {
        for (ValueResolver<?> resolver : resolvers) {
            if(resolver.mustResolve() && !resolver.isResolved(referencedDocVersionID))
                return false;
        }
        return true;
    }

    /**
     * A read-only view; resolvers are added only through addResolver.
     */
    public List<ValueResolver<?>> resolvers() {
        return Collections.unmodifiableList(resolvers);
    }
}
