/*
 * Narrows the generic entity saver to characteristics without adding members.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.Characteristic;

public interface ICharacteristicSaver extends IEntitySaver<Characteristic> {
}
