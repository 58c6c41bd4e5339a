/*
 * Checks and rewrites the workflow xml of an imported task type or task so it refers to
 * target-side entities. Both interface overloads funnel into one method. That method checks the
 * license, resolves the entity's source-graph links to import targets, and passes them to the
 * dependency handler through EntityReferenceItemLoader. Unresolved entries clear the xml and raise
 * warnings; otherwise the adapted bytes are stored.
 */
package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.migration.ImportTaskType;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.dorviza.webcenter.wfe.WFEngineDependencyHandler;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WorkflowXmlImporter implements IWorkflowXmlImporter{

    /**
     * The Provider fetches a WFEngineBean on each import call rather than at construction.
     */
    @Inject private Provider<WFEngineBean> workflowEngineBean;
    @Inject protected Operator operator;
    @Inject protected AppContext ctx;

    @Override
    public void importData(EntityReference taskTypeRef,
                           Supplier<byte[]> getter,
                           Consumer<byte[]> setter,
                           DependencyImporter importer) {
        // Task type import: there is no project and no separate task type, so only the entity's
        // own links are resolved.
        importData(taskTypeRef, getter, setter, importer, null, null);
    }

    @Override
    public void importData(EntityReference taskRef,
                           Supplier<byte[]> getter,
                           Consumer<byte[]> setter,
                           DependencyImporter importer, EntityReference projectRef) {
        // Task import without a task type reference: only the task's own links are resolved.
        importData(taskRef, getter, setter, importer, projectRef, null);
    }

    public void importData(EntityReference taskOrtaskTypeRef,
                           Supplier<byte[]> getter,
                           Consumer<byte[]> setter,
                           DependencyImporter importer, EntityReference projectRef, EntityReference taskTypeRef) {
        byte[] data = getter.get();
        // Without data the setter is never called, so the stored xml keeps its value.
        if (data == null || data.length == 0) {
            return; //there's nothing we can do
        }

        WFEngineBean bean = workflowEngineBean.get();
        // The license check runs before any graph work and sits outside the try, so its exceptions
        // propagate unchanged.
        bean.validateTaskManagementLicense();

        EntityGraph graph = importer.getSourceGraph();
        boolean isTask = taskOrtaskTypeRef.getType() == EntityType.TASK;
        // Each outgoing link is looked up as a target by type and ID. Links with no target are
        // dropped, and duplicates collapse in the set. The task type's links join only for a task
        // with a non-null taskTypeRef.
        Set<EntityReference> targetReferences =
                Stream.concat(graph.outgoing(taskOrtaskTypeRef)
                              , isTask && taskTypeRef != null
                                        ? graph.outgoing(taskTypeRef)
                                        : Stream.empty()
                              ).map(link -> importer.tryGetTargetById(link.getType(), link.getId()))
                        .flatMap(Optional::stream)
                        .collect(Collectors.toSet());

        try {
            WF_TIteratorLogger logger = WFEngineDependencyHandler.checkImportWorkflowXML(data, taskOrtaskTypeRef.getId(), new EntityReferenceItemLoader(targetReferences, (id) -> isDocRefAttribute(id, importer)));

            if (logger.getResultCode() != 0) {
                // The xml is cleared rather than kept with unresolved references. Warnings go out
                // only if a listener is present, reported against the project for a task and
                // against the entity itself otherwise.
                setter.accept(null);
                importer.getImportListener().ifPresent(listener -> {
                    listener.onEvent(ImportEvent.WARNING, isTask ? projectRef : taskOrtaskTypeRef, String.format("The workflow xml contains unresolved entries and was cleared from %s", taskOrtaskTypeRef.getKey())
                            .concat(isTask ? String.format(" of %s.", projectRef) : ""));

                    List<String> missingRecords = logger.getNonFoundValues();
                    if (!missingRecords.isEmpty()) {
                        for (String missingRecord : missingRecords) {
                            listener.onEvent(ImportEvent.WARNING, (isTask ? projectRef : taskOrtaskTypeRef), ImportTaskType.getErrorMesage(missingRecord));
                        }
                    }
                });
            } else {
                // With result code 0 the adapted document replaces the original bytes.
                byte[] output = logger.getAdaptedDocumentBytes();
                setter.accept(output);
            }
        } catch (Exception e) {
            // Any failure inside the try, including one thrown by the setter or the listener,
            // becomes a WebCenterRemoteException tagged UNKNOWN_EXCEPTION.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private boolean isDocRefAttribute(String id, DependencyImporter importer) {
        // True only if the attribute ID maps to an imported target whose data is a
        // document-reference type; an ID with no target gives false.
        return importer.tryGetTargetObject(EntityTypes.attribute, id).filter(attr -> attr.getData().isDocReferenceType()).isPresent();
    }
}
