/*
 * Loads Attribute entities by id or key, with nothing beyond IEntityLoader.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Attribute;

public interface IAttributeLoader extends IEntityLoader<Attribute> {
}
