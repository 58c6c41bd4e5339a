package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.graph.indexlistener.ResolverIndexListener;
import com.dorviza.webcenter.graph.module.AbstractDependencyIndexerModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.List;

/**
 * This class creates a EntityGraph and resolves (populates) all objects in a list.
 * 
 */
public class ResolvingDependencyIndexer {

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
			new Options().addLimitedDependencies(EntityTypes.getHandler(entityClass)), module);
		for (T obj : objects)
			EntityTypes.getHandler(entityClass).indexObject(obj, helper.indexer);
		// Returns the caller's own list, not a copy; an empty list comes back untouched.
		return objects;
	}

	protected ResolvingDependencyIndexer(Options opts, AbstractDependencyIndexerModule module) {
		// The indexer builds the graph in which the objects are resolved.
		this.indexer = new DependencyIndexer(module, opts);
		// Attached here so the listener exists before resolve indexes any object.
		indexer.createListener(ResolverIndexListener.class);
	}
}
