/*
 * Holds a list of templates that is filled through a self-typed builder. The builder takes one
 * working instance from its factory and collects elements into it. Each build copies that list
 * into a fresh instance from the same factory, so later builder calls don't change responses
 * already built. templates() returns the live list of a response, and equality looks at the
 * runtime class and that list.
 */
package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * A list of templates, as names or as template data (the subclasses).
 */
public abstract class TemplateListResponse<T> implements SDKData {

    /**
     * Starts empty, so a response built without templates returns an empty list, not null.
     */
    private List<T> templates = new ArrayList<>();

    protected TemplateListResponse() {
    }

    public List<T> templates() {
        return templates;
    }

    public abstract static class Builder<T, R extends TemplateListResponse<T>, B extends Builder<T, R, B>> {
        private final Supplier<R> factory;
        /**
         * The working instance; build() never returns it, only a copy of its list.
         */
        private final R instance;

        protected Builder(Supplier<R> factory) {
            this.factory = factory;
            // Made once here, so every call on this builder fills the same list.
            this.instance = factory.get();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            // The unchecked cast holds while each subclass passes itself as B, as
            // SimpleTemplateListResponse.Builder does.
            return (B) this;
        }

        /**
         * Replaces the collected list with a copy of the argument, so later changes to the
         * argument don't reach the builder; a null collection throws NullPointerException.
         */
        public B templates(Collection<? extends T> templates) {
            ((TemplateListResponse<T>) instance).templates = new ArrayList<>(templates);
            return self();
        }

        public B addTemplates(T element) {
            instance.templates().add(element);
            return self();
        }

        public B addAllTemplates(Collection<? extends T> elements) {
            instance.templates().addAll(elements);
            return self();
        }

        public R build() {
            // A second factory call gives the result its own list. Building twice yields two equal
            // but separate responses.
            R copy = factory.get();
            ((TemplateListResponse<T>) copy).templates = new ArrayList<>(instance.templates());
            return copy;
        }
    }

    /** Equal to a response of this class (or a subclass of it) with the same templates. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!getClass().isInstance(o)) return false;
        return Objects.equals(templates, ((TemplateListResponse<?>) o).templates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(templates);
    }

    @Override
    public String toString() {
        // Prefixes the text from toJSON() with the runtime class name, for example
        // SimpleTemplateListResponse.
        return getClass().getSimpleName() + toJSON();
    }
}
