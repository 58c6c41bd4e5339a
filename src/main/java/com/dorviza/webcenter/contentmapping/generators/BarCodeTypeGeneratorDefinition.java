/*
 * Describes how a bar code is built from value loaders: one for the type, one for the value and
 * any number of named technical-specification loaders. isValidGeneratorDefinition rejects a
 * missing type loader and any type/value source pairing that SourceTypeValidator forbids.
 * getObjectResolver wraps a new ResolvedBarCode, keyed by the mapping's object ID, in an
 * ObjectResolver and registers one resolver per loader, each writing its result into that bar
 * code.
 */
package com.dorviza.webcenter.contentmapping.generators;

import com.dorviza.webcenter.contentmapping.ObjectResolver;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedBarCode;
import com.dorviza.webcenter.contentmapping.valueloaders.SourceType;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;

import jakarta.annotation.Nullable;

import java.util.Map;

/**
 * @param type                    loader for the bar code type
 * @param value                   loader for the bar code value
 * @param technicalSpecifications optional loaders for technical specifications, keyed by specification name
 */
public record BarCodeTypeGeneratorDefinition(
        ValueLoader type,
        ValueLoader value,
        @Nullable Map<String, ValueLoader> technicalSpecifications
) implements GeneratorDefinition<ResolvedBarCode> {

    @Override
    public boolean isValidGeneratorDefinition() {
        if (type == null) {
            return false;
        }
        return SourceTypeValidator.isCombinationAllowed(SourceType.getFromLoader(type), SourceType.getFromLoader(value));
    }

    @Override
    public ObjectResolver<ResolvedBarCode> getObjectResolver(ContentMapping mapping) {
        ObjectResolver<ResolvedBarCode> objResolver = new ObjectResolver<>(new ResolvedBarCode(mapping.getObjectID()));

        // Type and value are registered with true, while each technical specification below is
        // registered with false.
        objResolver.addResolver(type, ResolvedBarCode::setType, true);
        objResolver.addResolver(value, ResolvedBarCode::setValue, true);

        if (null != technicalSpecifications) {
            for (Map.Entry<String, ValueLoader> tmp : technicalSpecifications.entrySet()) {
                String techSpecKey = tmp.getKey();
                ValueLoader loader = tmp.getValue();

                // The key sits in a per-iteration local, so each lambda stores its value under its
                // own specification name; a null map registers no specification resolvers at all.
                objResolver.addResolver(loader, (r, s) -> r.addTechnicalSpecification(techSpecKey, s), false);
            }
        }

        return objResolver;
    }

}
