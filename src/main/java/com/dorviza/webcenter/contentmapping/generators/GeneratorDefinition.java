package com.dorviza.webcenter.contentmapping.generators;

import com.dorviza.webcenter.contentmapping.ObjectResolver;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;

import java.io.Serializable;

/**
 * Interface for generator definitions, to get the resolved type from a content mapping
 *
 * @param <T> resolved type which implements the IResolvedType
 */
public interface GeneratorDefinition<T extends IResolvedType<T>> extends Serializable {

    /**
     * Method to check if a generator definition is valid
     *
     * @return Returns true if a generator definition is valid
     */
    boolean isValidGeneratorDefinition();

    /**
     * Method to get the corresponding ObjectResolver by a content mapping
     *
     * @param mapping ContentMapping for which the resolver is prepared
     * @return Returns a prepared ObjectResolver
     */
    ObjectResolver<T> getObjectResolver(ContentMapping mapping);
}
