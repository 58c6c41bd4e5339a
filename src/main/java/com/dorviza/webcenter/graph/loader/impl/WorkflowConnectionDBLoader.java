/*
 * Loads workflow connections, which are PushThroughconfig objects, through PushThroughconfigDB by
 * object ID or by name.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IWorkflowConnectionLoader;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;

import java.sql.SQLException;

public class WorkflowConnectionDBLoader extends AbstractDBLoader<PushThroughconfig> implements IWorkflowConnectionLoader {

    private final PushThroughconfigDB db;

    public WorkflowConnectionDBLoader() {
        db = new PushThroughconfigDB();
    }

    @Override
    protected PushThroughconfig loadById(String objectId) throws SQLException {
        // The ID path fills a new object and never returns null.
        PushThroughconfig result = new PushThroughconfig();
        db.load(ctx, objectId, result);
        return result;
    }

    @Override
    protected PushThroughconfig loadByKey(String key) throws SQLException {
        // The name path returns findByName's own result instead of filling a new instance.
        return db.findByName(ctx, key);
    }
}
