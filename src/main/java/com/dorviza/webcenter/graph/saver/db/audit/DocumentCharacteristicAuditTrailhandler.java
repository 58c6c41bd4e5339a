/*
 * For every DocumentCharacteristicChanges record that the import audit store holds for a document,
 * submits one DocumentCharacteristicsChangedByImportEvent. Each event lists the projects the
 * document is linked in. It also carries the old characteristics, loaded by ID from the target
 * system through the characteristic loader. The new characteristics are resolved through the
 * importer's source-to-target mapping. Any failure, including a characteristic that cannot be
 * resolved, is rethrown as a WebCenterRemoteException, which stops processing of the remaining
 * records.
 */
package com.dorviza.webcenter.graph.saver.db.audit;

import com.dorviza.webcenter.configuration.migration.ImportAuditStore;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedByImportEvent;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.graph.saver.diff.result.DocumentCharacteristicChanges;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;
import java.util.stream.Collectors;

public class DocumentCharacteristicAuditTrailhandler {

    @Inject
    private Provider<ImportAuditStore> auditStore;

    @Inject
    private EventBusBean eventBus;
    @Inject
    private AppContext ctx;
    @Inject
    private Operator operator;
    @Inject
    private Provider<DocumentMgrTMBean> documentMgrTM;
    @Inject
    private ICharacteristicLoader charLoader;

    @Inject
    private DependencyImporter importer;

    public void handleEvents(DocVersion version, Document document) {
        auditStore.get().getEvents(document, DocumentCharacteristicChanges.class)
                .forEach(event -> {
                    try {
                        //TODO: the use of a factory would make it more understandable how the input objects are used.
                        List<Project> projects = documentMgrTM.get().getProjectsWhereDocIsLinkedIn(ctx, document.getObjectID());

                        // Old values are loaded directly by characteristic ID. New values have
                        // their IDs translated through the importer mapping first, so the two
                        // lists use different lookups.
                        List<Characteristic> oldValues = mapTargetCharacteristics(event.getOldValues());
                        List<Characteristic> newValues = mapSourceCharacteristics(event.getNewValues());

                        eventBus.submitEvent(
                                new DocumentCharacteristicsChangedByImportEvent(ctx, operator, document, version.getObjectID(), projects, oldValues, newValues)
                        );
                    } catch (Exception e) {
                        // The mapping methods throw WebCenterRemoteException from inside stream
                        // lambdas, so it must be unchecked. It is therefore caught here too and
                        // rewrapped, and callers see the UNKNOWN_EXCEPTION tag with the original
                        // exception as cause.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                });
    }

    /**
     * Resolves each characteristic ID to the target Characteristic that the importer recorded for
     * it, keeping input order. An empty list gives an empty result, and the first unmapped ID
     * throws with the illegal-argument tag.
     */
    private List<Characteristic> mapSourceCharacteristics(List<DocumentCharacteristic> docChars) {
        return docChars.stream()
                .map(docChar -> importer.tryGetTargetObject(EntityTypes.characteristic, docChar.getCharacteristicID())
                        .map(ImportData::getData)
                        .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unable to find a mapped import characteristic")))
                .collect(Collectors.toList());
    }

    /**
     * Loads each characteristic ID straight from the target system, keeping input order. The first
     * ID not found there throws with the illegal-argument tag.
     */
    private List<Characteristic> mapTargetCharacteristics(List<DocumentCharacteristic> docChars) {
        return docChars.stream()
                .map(docChar -> charLoader.loadId(docChar.getCharacteristicID())
                            .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unable to find a characteristic in the target system"))
                )
                .collect(Collectors.toList());
    }
}
