/*
 * Database hooks for DocumentCharacteristicSaver. An insert stores the characteristic under a
 * newly generated, site-scoped ID. A removal marks the record as deleted instead of destroying it.
 * An update runs the parent's update step before writing the source record.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.saver.impl.DocumentCharacteristicSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.DocumentCharacteristicDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class DocumentCharacteristicDBSaver extends DocumentCharacteristicSaver {
    @Inject
    protected AppContext ctx;
    @Inject
    protected EventBusBean eventBus;
    @Inject
    protected Operator operator;   
    
    @Inject
    DocumentCharacteristicDB db;
    
    @Inject
    DependencyImporter importer;
    
    
    @Override
    public void onInsert(DocumentCharacteristic data) throws Exception {
        // Each insert draws a new document-characteristic index for the current site from the
        // context's ID generator.
        String id = ctx.getIdGenerator().getNextDocCharIndex(ctx.getSiteID());
        db.insert(ctx, id, data);
    }

    @Override
    public void onRemove(DocumentCharacteristic existing) throws Exception {
        // The row is only flagged as deleted by its object ID. Unlike the reference and attribute
        // savers, this one does not destroy it.
        db.markAsDeleted(ctx, existing.getObjectID());
    }

    @Override
    public void onUpdate(DocumentCharacteristic source, DocumentCharacteristic existing) throws Exception{
        // The superclass step runs first. If it throws, the database update is skipped.
        super.onUpdate(source, existing);
        db.update(ctx, source);
    }    
    
}
