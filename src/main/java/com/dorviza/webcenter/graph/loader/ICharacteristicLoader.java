/*
 * Loads Characteristic entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Characteristic;

public interface ICharacteristicLoader extends IEntityLoader<Characteristic> {
}
