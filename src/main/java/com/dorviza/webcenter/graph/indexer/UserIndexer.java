package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.User;

/**
 * Indexes and imports users (the import maps them onto the target's, it writes none).
 */
public class UserIndexer extends NoDependencyIndexer<User> {

	public UserIndexer() {
		super(EntityTypes.user);
	}
}
