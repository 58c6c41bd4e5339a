/*
 * Loads Icon entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Icon;

public interface IIconLoader extends IEntityLoader<Icon> {
}
