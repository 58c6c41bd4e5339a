package com.dorviza.webcenter.graph.indexlistener;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.IIndexListener;
import com.google.inject.Inject;

import java.util.List;
import java.util.Map;

/**
 * This class will listen to the entity scanning by saving references of the scanned objects in memory.
 * The data can later be retrieved by calling <code>getData()</code>.
 *
 */
public class CollectingIndexListener implements IIndexListener {

	@Inject
	private DependencyCache dependencyCache;
	
	/**
	 * Nothing is stored on visit; objects enter the cache only after their dependencies have been
	 * handled.
	 */
	@Override
	public void onVisitData(Object data, EntityReference ref) {
	}

	@Override
	public void postDependencyHandling(Object data, EntityReference ref) {
		// A later object with the same type and ID replaces the earlier one.
		dependencyCache.addDependency(data, ref);
	}
	
	
	/**
	 * Collected objects grouped by entity type; types without entries are left out.
	 */
	public Map<EntityType, List<Object>> getData() {
		return dependencyCache.getData();
	}

}
