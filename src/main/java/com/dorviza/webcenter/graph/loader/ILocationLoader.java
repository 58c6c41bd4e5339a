/*
 * Loads Location entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Location;

public interface ILocationLoader extends IEntityLoader<Location> {
}
