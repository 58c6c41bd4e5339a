package com.dorviza.webcenter.contentmapping;

import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;

import jakarta.annotation.Nullable;

public abstract class ValueResolver<T extends ValueLoader> {
    private final T loader;
    private final boolean resolveMandatoryVariable;

    ValueResolver(T loader, boolean resolveMandatoryVariable) {
        this.loader = loader;
        this.resolveMandatoryVariable = resolveMandatoryVariable;
    }

    public abstract void resolve(String resolvedValue);

    public abstract void resolveWithReferencedDocVersion(String referencedDocVersionID, String value);

    /**
     * Null means the docversion that resolving started from.
     */
    public abstract boolean isResolved(@Nullable String referencedDocVersionID);

    public T loader() {
        return loader;
    }

    /**
     * Only mandatory resolvers decide whether an object instance counts as resolved. Optional ones
     * may stay unresolved without dropping it.
     */
    public boolean mustResolve() {
        return resolveMandatoryVariable;
    }

    @FunctionalInterface
    interface ValueResolverCallback {
        /**
         * accepts a referenced document version id
         * @param referencedDocVersionID the attribute or doc reference value will be used to update an object.
         *                               If provided, then this denotes the reference
         *                               If null, it is the same document
         * @param value The value to receive
         */
        void accept(String referencedDocVersionID, String value);
    }
}
