/*
 * Loads Menu entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Menu;

public interface IMenuLoader extends IEntityLoader<Menu> {
}
