/*
 * Binds the characteristic handler to the no-dependency base, so characteristics get their own
 * node and no edges.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Characteristic;

/**
 * Indexes and imports characteristics.
 */
public class CharacteristicIndexer extends NoDependencyIndexer<Characteristic> {

	public CharacteristicIndexer() {
		super(EntityTypes.characteristic);
	}
}
