/*
 * Describes a content sheet whose only input is a document reference loader. It is valid only when
 * that loader is a DocReferenceValueLoader; getObjectResolver builds a ResolvedContentSheet for
 * the mapping's object ID and registers the loader to fill in the referenced document version ID.
 */
package com.dorviza.webcenter.contentmapping.generators;

import com.dorviza.webcenter.contentmapping.ObjectResolver;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedContentSheet;
import com.dorviza.webcenter.contentmapping.valueloaders.DocReferenceValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;

/**
 * @param reference loader for the referenced document version; must be a {@link DocReferenceValueLoader}
 */
public record ContentSheetTypeGeneratorDefinition(
        ValueLoader reference
) implements GeneratorDefinition<ResolvedContentSheet> {


    @Override
    public boolean isValidGeneratorDefinition() {
        if (reference == null) {
            return false;
        }
        // Any loader that is not a DocReferenceValueLoader makes the whole definition invalid.
        return reference instanceof DocReferenceValueLoader;
    }

    @Override
    public ObjectResolver<ResolvedContentSheet> getObjectResolver(ContentMapping mapping) {
        ObjectResolver<ResolvedContentSheet> objResolver = new ObjectResolver<>(new ResolvedContentSheet(mapping.getObjectID()));
        objResolver.addResolver(reference, ResolvedContentSheet::setDocVersionId, true);
        return objResolver;
    }
}
