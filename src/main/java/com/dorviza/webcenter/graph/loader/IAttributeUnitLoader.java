/*
 * Loads AttributeUnit entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.AttributeUnit;

public interface IAttributeUnitLoader extends IEntityLoader<AttributeUnit> {
}
