/*
 * Persists template config setups. Inserts use the next site-scoped template config index from the
 * ID generator as the row ID. Updates run the parent saver first and then write the source.
 * Removals mark the row deleted by object ID.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.graph.saver.impl.TemplateConfigSetupSaver;
import com.dorviza.webcenter.src.root.TemplateConfigSetup;
import com.dorviza.webcenter.src.root.TemplateConfigSetupDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class TemplateConfigSetupDBSaver extends TemplateConfigSetupSaver {

    @Inject private TemplateConfigSetupDB db;
    @Inject protected AppContext ctx;

    @Override
    public void onInsert(TemplateConfigSetup data) throws Exception {
        String id = ctx.getIdGenerator().getNextTemplateConfSetupIndex(ctx.getSiteID());
        db.insert(ctx, id, data);
    }

    @Override
    public void onUpdate(TemplateConfigSetup source, TemplateConfigSetup existing) throws Exception {
        super.onUpdate(source, existing);
        db.update(ctx, source);
    }

    @Override
    public void onRemove(TemplateConfigSetup existing) throws Exception {
        db.markAsDeleted(ctx, existing.getObjectID());
    }

}
