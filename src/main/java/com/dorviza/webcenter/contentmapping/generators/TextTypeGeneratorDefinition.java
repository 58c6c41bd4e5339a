/*
 * Describes a text built from three loaders for type, value and language. Validation requires the
 * type and language loaders and checks only the type/value source pairing against
 * SourceTypeValidator; getObjectResolver fills a new ResolvedText for the mapping's object ID
 * through three resolvers, all registered with true.
 */
package com.dorviza.webcenter.contentmapping.generators;

import com.dorviza.webcenter.contentmapping.ObjectResolver;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedText;
import com.dorviza.webcenter.contentmapping.valueloaders.SourceType;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;

/**
 * @param type     loader for the text type
 * @param value    loader for the text value
 * @param language loader for the text language
 */
public record TextTypeGeneratorDefinition(
        ValueLoader type,
        ValueLoader value,
        ValueLoader language
) implements GeneratorDefinition<ResolvedText> {

    @Override
    public boolean isValidGeneratorDefinition() {
        if (type == null) {
            return false;
        }
        // Language takes no part in the source-pairing check below, so only its presence is
        // required.
        if (language == null) {
            return false;
        }
        return SourceTypeValidator.isCombinationAllowed(SourceType.getFromLoader(type), SourceType.getFromLoader(value));
    }

    @Override
    public ObjectResolver<ResolvedText> getObjectResolver(ContentMapping mapping) {
        ObjectResolver<ResolvedText> result = new ObjectResolver<>(new ResolvedText(mapping.getObjectID()));

        result.addResolver(type, ResolvedText::setType, true);
        result.addResolver(value, ResolvedText::setValue, true);
        result.addResolver(language, ResolvedText::setLanguage, true);

        return result;
    }
}
