/*
 * Describes a variable as a key loader and a value loader. It is valid only with a key loader and
 * a key/value source pairing that SourceTypeValidator allows; getObjectResolver builds a
 * ResolvedVariable for the mapping's object ID and registers both loaders, each with true, to set
 * its key and value.
 */
package com.dorviza.webcenter.contentmapping.generators;

import com.dorviza.webcenter.contentmapping.ObjectResolver;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedVariable;
import com.dorviza.webcenter.contentmapping.valueloaders.SourceType;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;

public record VariableTypeGeneratorDefinition(
        ValueLoader key,
        ValueLoader value
) implements GeneratorDefinition<ResolvedVariable> {
    @Override
    public boolean isValidGeneratorDefinition() {
        if (key == null) {
            return false;
        }
        return SourceTypeValidator.isCombinationAllowed(SourceType.getFromLoader(key), SourceType.getFromLoader(value));
    }

    @Override
    public ObjectResolver<ResolvedVariable> getObjectResolver(ContentMapping mapping) {
        ObjectResolver<ResolvedVariable> result = new ObjectResolver<>(new ResolvedVariable(mapping.getObjectID()));

        result.addResolver(key, ResolvedVariable::setKey, true);
        result.addResolver(value, ResolvedVariable::setValue, true);

        return result;
    }
}
