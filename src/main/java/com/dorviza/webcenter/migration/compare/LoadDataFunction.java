/*
 * Loads a list of items for a context and a DependencyIndexer, letting any exception escape.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

@FunctionalInterface
public interface LoadDataFunction<B> {
	public List<B> apply(AppContext ctx, DependencyIndexer indexer) throws Exception;
}
