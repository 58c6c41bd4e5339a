/*
 * Resolving dependency indexer entry point whose resolve call supplies a database-backed module
 * built from the given context.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.graph.module.AbstractDependencyIndexerModule;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DBBackedResolvingDependencyIndexer extends ResolvingDependencyIndexer
{
    /**
     * Builds a fresh DBBackedIndexerModule for this context and passes it to the inherited resolve
     * along with the class and objects.
     */
    public static <T extends BaseObject> List<T> resolve(AppContext ctx, Class<T> clazz,
        List<T> objects)
    {
        return resolve(new DBBackedIndexerModule(ctx), clazz, objects);
    }

    /**
     * Hands the options and module to the superclass.
     */
    protected DBBackedResolvingDependencyIndexer(AppContext ctx, DependencyIndexer.Options options,
        AbstractDependencyIndexerModule module)
    {
        super(options, module);
    }
}
