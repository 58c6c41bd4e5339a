package com.dorviza.webcenter.graph;

/**
 * Receives the entities a DependencyIndexer scans: each one when it is visited and again after its
 * dependencies were handled, and the references the indexer drops again at the end.
 */
public interface IIndexListener {

	void onVisitData(Object data, EntityReference ref);

	void postDependencyHandling(Object data, EntityReference ref);

	/**
	 * The indexer ignores this reference after all; a listener that reports what it collected
	 * leaves it out. Listeners that report nothing per reference need not act.
	 */
	default void removeDependency(EntityReference ref) {
	}
}
