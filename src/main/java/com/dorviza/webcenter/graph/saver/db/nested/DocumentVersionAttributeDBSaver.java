/*
 * Database hooks for document version attribute values. An insert writes the value as given, with
 * no generated ID. A removal runs the parent step and then destroys the record. An update runs the
 * parent step, reconciles the value's document references through DocumentReferenceViewDBSaver,
 * and only then writes the source value.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.configuration.migration.db.DocumentVersionAttributeMigrationDB;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.graph.saver.impl.DocumentVersionAttributeSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class DocumentVersionAttributeDBSaver extends DocumentVersionAttributeSaver {

    @Inject
    protected AppContext ctx;
    @Inject
    protected EventBusBean eventBus;
    @Inject
    protected Operator operator;

    @Inject
    private DocumentVersionAttributeMigrationDB db;

    @Inject
    protected DocumentReferenceViewDBSaver documentRefererenceSaver;

    @Override
    public void onInsert(DocVerAttrValue data) throws Exception {
        db.insert(ctx, data);
    }

    @Override
    public void onRemove(DocVerAttrValue existing) throws Exception {
        super.onRemove(existing);
        db.destroy(ctx, existing.getObjectID());
    }

    @Override
    public void onUpdate(DocVerAttrValue source, DocVerAttrValue existing) throws Exception {
        super.onUpdate(source, existing);
        // References are reconciled before the attribute row is updated. If reconciliation throws,
        // the attribute row stays unchanged.
        documentRefererenceSaver.updateDocRefAttributes(source.getDocReferences(), existing.getDocReferences());
        db.update(ctx, source);
    }


}
