/*
 * Maps each content mapping Type to the generator definition record that handles it; the switch
 * expression has no default, so every Type constant needs its own case.
 */
package com.dorviza.webcenter.contentmapping.generators;

import com.dorviza.webcenter.contentmapping.pojo.Type;

public class TypeUtil {

    public static Class<? extends GeneratorDefinition<?>> getGeneratorClass(Type type) {
        return switch (type) {
            case BARCODE -> BarCodeTypeGeneratorDefinition.class;
            case TEXT -> TextTypeGeneratorDefinition.class;
            case VARIABLE -> VariableTypeGeneratorDefinition.class;
            case CONTENTSHEET -> ContentSheetTypeGeneratorDefinition.class;
        };
    }
}
