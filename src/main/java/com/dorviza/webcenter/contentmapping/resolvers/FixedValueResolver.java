/*
 * Resolves fixed-value loaders without touching any bean: each pending value resolver is completed
 * with the constant held by its own FixedValueLoader, and the beans holder goes unused.
 */
package com.dorviza.webcenter.contentmapping.resolvers;

import com.dorviza.webcenter.contentmapping.ValueResolver;
import com.dorviza.webcenter.contentmapping.valueloaders.FixedValueLoader;

import java.util.List;

/**
 * Implementation of {@link ISourceTypeResolver} which simply returns its fixed value.
 */
public class FixedValueResolver extends ISourceTypeResolver<FixedValueLoader> {

    /**
     * {@inheritDoc}
     */
    @Override
    public void resolve(List<ValueResolver<FixedValueLoader>> valueLoaders, ResolverBeansHolder beans) {
        // An empty list resolves nothing.
        valueLoaders.forEach(valueResolver -> {
            FixedValueLoader loader = valueResolver.loader();
            valueResolver.resolve(loader.value());
        });
    }
}
