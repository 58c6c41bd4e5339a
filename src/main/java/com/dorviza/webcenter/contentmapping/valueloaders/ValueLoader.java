package com.dorviza.webcenter.contentmapping.valueloaders;

import com.dorviza.webcenter.contentmapping.resolvers.ISourceTypeResolver;

import java.io.Serializable;

/**
 * A value loader defines which value has to be read out, and the source from which it must be loaded.
 * Each value loader provides a {@link ISourceTypeResolver} which is responsible to retrieve the value
 * for the loader.
 */
public sealed interface ValueLoader extends Serializable permits FixedValueLoader, AttributeValueLoader, DocRefAttributeValueLoader, DocRefPropertyValueLoader, DocReferenceValueLoader {

    /**
     * Gets an implementation of {@link ISourceTypeResolver} which is responsible to provide and resolve the loader.
     *
     * @param projectID    The project which may be required to execute the loading operation.
     * @param docVersionID The document version ID which may be required to execute the loading operation.
     */
    ISourceTypeResolver<?> getResolver(String projectID, String docVersionID);

}
