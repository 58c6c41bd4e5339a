/*
 * Persists task type checklist items. Inserts draw a fresh site-scoped ID from the context's ID
 * generator. Removals only mark the row deleted by its object ID. Updates write the incoming item
 * under the ID of the item already stored.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.graph.saver.impl.TaskTypeCheckListSaver;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItemDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class TaskTypeCheckListDBSaver extends TaskTypeCheckListSaver {

    @Inject private WcTaskTypeChecklistItemDB checkListItemDB;    
    @Inject private AppContext ctx;
    

    @Override
    public void onInsert(WcTaskTypeChecklistItem data) throws Exception {
        checkListItemDB.insert(ctx, ctx.getIdGenerator().getWcTaskTypeCheckID(ctx.getSiteID()), data);
    }

    @Override
    public void onRemove(WcTaskTypeChecklistItem existing) throws Exception {
        checkListItemDB.markAsDeleted(ctx, existing.getObjectID());        
    }

    @Override
    public void onUpdate(WcTaskTypeChecklistItem source, WcTaskTypeChecklistItem existing) throws Exception {
        // The incoming item takes the existing item's object ID so the update targets the stored
        // row. It is also flagged as loaded before the write.
        source.setObjectID(existing.getObjectID());
        source.setLoaded(true);
        checkListItemDB.update(ctx, source);
    }
    
}
