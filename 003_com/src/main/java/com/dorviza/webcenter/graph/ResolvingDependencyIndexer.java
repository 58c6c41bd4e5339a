package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.graph.indexlistener.ResolverIndexListener;
import com.dorviza.webcenter.graph.module.AbstractDependencyIndexerModule;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.List;

/**
 * This class creates a EntityGraph and resolves (populates) all objects in a list.
 * 
 */
public class ResolvingDependencyIndexer {

	/**
	 * Field initializers run before the constructor body, so graph is set when handed to the
	 * indexer.
	 */
	final private EntityGraph graph = new EntityGraph();
	final private DependencyIndexer indexer;
	
	/**
	 * Resolves (populates) the given objects in a list.
	 * 
	 * @param module Webcenter module
	 * @param entityClass Class of the list
	 * @param objects Objects in a list
	 * @return list of resolved objects
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends BaseObject>List<T> resolve(AbstractDependencyIndexerModule module, Class<T> entityClass,
		List<T> objects) {
		ResolvingDependencyIndexer helper = new ResolvingDependencyIndexer(
			new DependencyIndexer.Options().addLimitedDependencyClasses(entityClass), module);
		for (T obj : objects)
			EntityTypes.getHandler(entityClass).indexObject(obj, helper.indexer);
		// Returns the caller's own list, not a copy; an empty list comes back untouched.
		return objects;
	}

	protected ResolvingDependencyIndexer(DependencyIndexer.Options opts, AbstractDependencyIndexerModule module) {
		this.indexer = new DependencyIndexer(graph, module, opts);
		// Attached here so the listener exists before resolve indexes any object.
		indexer.createListener(ResolverIndexListener.class);
	}
}
