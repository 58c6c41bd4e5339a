/*
 * Writes imported task specifications to the database. Insert passes the data straight to the
 * migration DB without drawing an ID from the context. Removal and update first run the parent
 * saver's handling. Removal then destroys the row by object ID, where the sibling savers mark rows
 * deleted. Update also syncs document reference attributes before writing the source.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.configuration.migration.db.TaskSpecificationMigrationDB;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.graph.saver.impl.TaskSpecificationSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class TaskSpecificationDBSaver extends TaskSpecificationSaver {

    @Inject private TaskSpecificationMigrationDB db;
    @Inject private AppContext ctx;
    @Inject protected EventBusBean eventBus;
    @Inject protected Operator operator;
    
    @Inject protected DocumentReferenceViewDBSaver documentRefererenceSaver;
    
    @Override
    public void onInsert(ProjectWcTaskSpecification data) throws Exception {
        db.insert(ctx, data);
    }

    @Override
    public void onRemove(ProjectWcTaskSpecification existing) throws Exception {
        super.onRemove(existing);
        db.destroy(ctx, existing.getObjectID());
    }

    @Override
    public void onUpdate(ProjectWcTaskSpecification source, ProjectWcTaskSpecification existing) throws Exception {
        super.onUpdate(source, existing);
        
        // The document reference attributes of the incoming specification are reconciled against
        // the existing ones before the specification row itself is written. If this call throws,
        // the row update does not happen.
        documentRefererenceSaver.updateDocRefAttributes(source.getDocReferences(), existing.getDocReferences());

        db.update(ctx, source);
    }

}
