/*
 * Specializes DependencyIndexer by always supplying a DBBackedIndexerModule built from the given
 * AppContext, with default Options unless the caller passes its own.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.src.util.AppContext;

public class DBBackedDependencyIndexer extends DependencyIndexer {

    public DBBackedDependencyIndexer(EntityGraph graph, AppContext ctx) {
        super(graph, new DBBackedIndexerModule(ctx), new Options());
    }

    public DBBackedDependencyIndexer(EntityGraph graph, AppContext ctx, Options options) {
        super(graph, new DBBackedIndexerModule(ctx), options);
    }

}
