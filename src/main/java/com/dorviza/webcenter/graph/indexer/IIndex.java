/*
 * Defines the indexing contract: an implementation supplies the graph reference for an item and
 * adds edges to its dependencies, while index() runs the fixed sequence. That sequence adds the
 * node to the indexer's graph and lets the indexer decide whether the data is visited. Only then,
 * and only if the options allow dependency handling for the reference, does it call
 * indexDependencies followed by postDependencyHandling. updateFailedLookupSource is a shared
 * helper that attaches a parent reference as a source to matching failed lookups.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;

import java.util.List;
import java.util.Objects;

public interface IIndex<T> {

	default EntityReference index(T data, DependencyIndexer indexer) {
		EntityReference sourceRef = getReference(data, indexer);
		// From here on, the reference returned by addNode is used and returned, not sourceRef.
		EntityReference ref = indexer.getGraph().addNode(sourceRef);
		// When visitData returns false, the node stays in the graph, but neither indexDependencies
		// nor postDependencyHandling runs.
		if (!indexer.visitData(data, ref)) {
			return ref;
		}

		if (indexer.getOptions().shouldHandleDependencies(ref)) {
			indexDependencies(data, ref, indexer);
			indexer.postDependencyHandling(data, ref);
		}
		return ref;
	}

	EntityReference getReference(T data);

	void indexDependencies(T data, EntityReference ref, DependencyIndexer indexer);

	/**
	 * This overload gives an implementation the indexer when building its reference; by default it
	 * ignores the indexer.
	 */
	default EntityReference getReference(T data, DependencyIndexer indexer) {
		return getReference(data);
	}

	/**
	 * Nothing happens unless the child's type equals targetType. If the child has a key value,
	 * lookups are matched on key; otherwise they are matched on ID. For example, a child with no
	 * key and ID "X" matches every failed lookup whose target ID is "X", whatever that target's
	 * key is.
	 */
	default void updateFailedLookupSource(EntityType targetType, EntityReference parentRef, EntityReference childRef, DependencyIndexer indexer) {
		if (childRef.getType() != targetType) {
			return;
		}
		String childKey = childRef.getKey();
		String childId = childRef.getId();
		List<FailedLookup> failedLookUps = indexer.getFailedLookupsAsList();
		for (FailedLookup lookup : failedLookUps) {
			String targetKey = lookup.getTarget().getKey();
			String targetId = lookup.getTarget().getId();
	
			if (	(StringUtils.checkForValue(childKey) && Objects.equals(targetKey, childKey)) ||
					(!StringUtils.checkForValue(childKey) && Objects.equals(targetId, childId))
			) {
				lookup.addSource(parentRef);
			}
		}
	}
}
