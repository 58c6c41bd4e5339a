/*
 * Binds the DAM connection handler to the no-dependency base, so connections get their own node
 * and no edges.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.dam.DAMConnection;

/**
 * Indexes and imports DAM connections.
 */
public class DAMConnectionIndexer extends NoDependencyIndexer<DAMConnection> {

	public DAMConnectionIndexer() {
		super(EntityTypes.damConnection);
	}
}
