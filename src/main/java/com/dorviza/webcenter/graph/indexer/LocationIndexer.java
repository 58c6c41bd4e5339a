package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Location;

/**
 * Indexes and imports locations (the import maps them onto the target's, it writes none).
 */
public class LocationIndexer extends NoDependencyIndexer<Location> {

	public LocationIndexer() {
		super(EntityTypes.location);
	}
}
