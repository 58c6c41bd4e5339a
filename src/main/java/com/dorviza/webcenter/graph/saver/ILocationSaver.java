/*
 * Narrows the generic entity saver to locations, adding no members.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.Location;

public interface ILocationSaver extends IEntitySaver<Location> {
}
