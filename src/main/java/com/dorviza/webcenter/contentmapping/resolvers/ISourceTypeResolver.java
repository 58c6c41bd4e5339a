package com.dorviza.webcenter.contentmapping.resolvers;

import com.dorviza.webcenter.contentmapping.ValueResolver;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the {@link ValueResolver} which are fetching the value for a {@link ValueLoader}. Using
 * {@link #addValueLoader(ValueResolver)} the responsible resolver can track the value loaders for which
 * he must fetch the values.
 */
public abstract class ISourceTypeResolver<T extends ValueLoader> {

    /**
     * Resolvers collect here until resolve(beans) runs. The list is never cleared, so a second
     * call resolves the same resolvers again.
     */
    private List<ValueResolver<T>> valueLoaders = new ArrayList<>();

    /**
     * Add the given value loader for which this resolver must fetch the necessary value.
     */
    public final void addValueLoader(ValueResolver<?> valueLoader) {
        // Callers must add only resolvers whose loader matches T. The generic cast is not checked
        // at runtime, so a mismatch only appears later, where the loader is used as T.
        valueLoaders.add((ValueResolver<T>) valueLoader);
    }

    /**
     * Default implementation which simply pass the pending loaders.
     */
    public void resolve(ResolverBeansHolder beans) {
        // This passes the accumulated list itself, not a copy, to the subclass hook.
        resolve(valueLoaders, beans);
    }

    /**
     * Abstract resolve hook which allows for fine grained control over the loading, e.g. batch reading
     * of the necessary data.
     *
     * @param valueResolvers The resolver which are created in the response of a loader, which are the contexts used
     *                       to provide the loader and document information on which the loader should work on.
     * @param beans          The ejb beans holder, which may be used to access the ejb beans
     */
    protected abstract void resolve(List<ValueResolver<T>> valueResolvers, ResolverBeansHolder beans);

}
