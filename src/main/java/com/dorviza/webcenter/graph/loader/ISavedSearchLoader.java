/*
 * Loader contract for SavedSearch entities, adding one lookup that returns the visibility entries
 * of a given search.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Collection;

public interface ISavedSearchLoader extends IEntityLoader<SavedSearch> {

	Collection<SavedSearchVisibility> loadSavedSearchVisibility(SavedSearch search);
}
