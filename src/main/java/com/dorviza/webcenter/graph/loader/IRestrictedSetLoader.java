package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.RestrictedSet;

public interface IRestrictedSetLoader extends IEntityLoader<RestrictedSet> {

	/**
	 * Loads the values of the set into it.
	 */
	void loadValues(RestrictedSet data);
}
