package com.dorviza.webcenter.contentmapping.valueloaders;

import com.dorviza.webcenter.contentmapping.resolvers.FixedValueResolver;
import com.dorviza.webcenter.contentmapping.resolvers.ISourceTypeResolver;

/**
 * Implementation of {@link ValueLoader} which simply returns the given value as transformed value.
 */
public record FixedValueLoader(String value) implements ValueLoader {

    /**
     * {@inheritDoc}
     */
    @Override
    public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
        // A new resolver is created on every call. Neither the project ID nor the document version
        // ID is needed, so both are ignored.
        return new FixedValueResolver();
    }

}
