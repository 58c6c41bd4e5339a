/*
 * Turns the document-version attribute-change records held in the import audit store into
 * event-bus events. Each DocumentVersionAttributeChanges record marked initial becomes an
 * InitialDocumentAttributesByImportEvent that carries only the new values. Every other record
 * becomes a DocumentAttributesChangedByImportEvent that carries both the old and the new values.
 * Both kinds carry the project's object ID, the document and the version's object ID.
 */
package com.dorviza.webcenter.graph.saver.db.audit;

import com.dorviza.webcenter.configuration.migration.ImportAuditStore;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesByImportEvent;
import com.dorviza.webcenter.graph.saver.diff.result.DocumentVersionAttributeChanges;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class DocumentAttibuteAuditTrailHandler {

    @Inject
    private Provider<ImportAuditStore> auditStore;
    @Inject
    private EventBusBean eventBus;
    @Inject
    private AppContext ctx;
    @Inject
    private Operator operator;

    public <T extends Project> void handleEvents(T data, DocVersion version, Document document) {
        // Events are submitted in the order the store returns the records. A version with no
        // stored records submits nothing.
        auditStore.get().getEvents(version, DocumentVersionAttributeChanges.class)
                .forEach(event -> {
                    if(event.isInitialEvent()) {
                        eventBus.submitEvent(new InitialDocumentAttributesByImportEvent(
                                ctx, operator, data.getObjectID(), document, version.getObjectID(), event.getNewValues()
                        ));
                    } else {
                        eventBus.submitEvent(new DocumentAttributesChangedByImportEvent(
                                ctx, operator, data.getObjectID(), document, version.getObjectID(),
                                event.getOldValues(), event.getNewValues()
                        ));
                    }
                });
    }
}
