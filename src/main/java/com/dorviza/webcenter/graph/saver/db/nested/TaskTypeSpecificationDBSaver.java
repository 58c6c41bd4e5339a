/*
 * Persists task type specifications. Inserts get a new site-scoped ID from the context's ID
 * generator, and removals only mark the row deleted. Updates let the parent saver process the pair
 * before writing.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.graph.saver.impl.TaskTypeSpecificationSaver;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecificationDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class TaskTypeSpecificationDBSaver extends TaskTypeSpecificationSaver {

    @Inject private WcTaskTypeSpecificationDB db;
    @Inject private AppContext ctx;

    @Override
    public void onInsert(WcTaskTypeSpecification data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getWcTaskTypeSpecificationID(ctx.getSiteID()), data);
    }

    @Override
    public void onRemove(WcTaskTypeSpecification existing) throws Exception {
        db.markAsDeleted(ctx, existing.getObjectID());
    }

    @Override
    public void onUpdate(WcTaskTypeSpecification source, WcTaskTypeSpecification existing) throws Exception {
        // The parent handling runs first, so anything it sets on the source is included in the row
        // written next.
        super.onUpdate(source, existing);
        db.update(ctx, source);
    }

}
