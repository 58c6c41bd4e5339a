/*
 * Indexes and imports tasks as nodes of a dependency graph. On the source side, indexDependencies
 * skips any task whose status differs from one fixed status literal. It then loads the task's
 * attributes, predecessors, documents and checklist through ITaskLoader and links the task's
 * reference to each referenced project or template, task type, owner, assignee, attribute,
 * workflow dependency and document version. On import, beforeImportDependents reloads the same
 * details for a task that already exists in the target. afterImportDependents then resets runtime
 * state and rewrites source identifiers to their target counterparts, and DocumentReferenceHandler
 * handles document references inside attribute values in both phases.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlImporter;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlIndexer;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.indexer.nested.DocumentReferenceHandler;
import com.dorviza.webcenter.graph.loader.ITaskLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.graph.utils.IsGhostValue;
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationView;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskIndexer implements IIndex<ProjectWcTask>, IImport<ProjectWcTask> {
    private static final Logger logger = LogMgr.getLogger(TaskIndexer.class);

    @Inject
    protected ITaskLoader taskLoader;

    @Inject
    protected DocumentReferenceHandler docRefHandler;

    @Inject
    IProjectDocLoader projectDocLoader;
    
    @Inject
    IWorkflowXmlIndexer workflowIndexer;

    @Override
    public EntityReference getReference(ProjectWcTask data) {
        return EntityTypes.task.reference(data);
    }

    @Override
    public void indexDependencies(ProjectWcTask data, EntityReference ref, DependencyIndexer indexer) {
    	// Only tasks whose status equals this literal are indexed; any other status marks the
    	// reference as ignored and adds no edges. afterImportDependents writes this same literal
    	// back onto imported tasks.
    	String createdStatus = "00001_0000000001";
    	if(!Objects.equals(createdStatus, data.getStatusID())) {
    		indexer.ignoreReference(ref);
    		return;
    	}
    	
        // The task type is linked first because its reference, if one is found, feeds
        // IsGhostValue.fromTaskType below; an empty Optional is passed on as it is.
        Optional<EntityReference> taskType = EntityTypes.taskType.linkTargetByID(ref, data.getTaskTypeID(), indexer);

        // Load attributes only - except ghost values occur when requested; otherwise reject them
        Predicate<ProjectWcTaskSpecification> isGhostValue = IsGhostValue.fromTaskType(taskType,indexer);
        taskLoader.loadAttributes(data, isGhostValue.negate());

        // link attribute id
        for (ProjectWcTaskSpecification spec : data.getSpecificationViews()) {
            EntityTypes.attribute.linkTargetByID(ref, spec.getAttributeID(), EdgeType.SPECIFICATION, indexer);
            // Each loaded specification adds a SPECIFICATION edge to its attribute, and the
            // handler adds any document references held in its value, with the task's project ID
            // as context.
            docRefHandler.indexDependencies(ref, spec, data.getProjectID(), indexer);

        }
        
        // isIDFormat guards each optional reference below, so blank or non-ID values add no edge;
        // the project ID may match either a project or a template node.
        if (IdGenerator.isIDFormat(data.getProjectID()))
        	IndexUtils.linkTargetByID(ref, data.getProjectID(), indexer, EntityTypes.project, EntityTypes.template);

        if (IdGenerator.isIDFormat(data.getTaskTypeID()))
            EntityTypes.taskType.linkTargetByID(ref, data.getTaskTypeID(), indexer);

        if (IdGenerator.isIDFormat(data.getOwnerID())) {
            // A group-owned or role-owned task links its owner as a role or a group; otherwise the
            // owner ID is linked as a user.
            if (data.isOwnerGroup() || data.isOwnerRole()) {
            	IndexUtils.linkTargetByID(ref,data.getOwnerID(), indexer, EntityTypes.role, EntityTypes.group);
            } else {
            	EntityTypes.user.linkTargetByID(ref, data.getOwnerID(), indexer);
            }
        }

        if (IdGenerator.isIDFormat(data.getNewProjectStatusID()))
            EntityTypes.projectStatus.linkTargetByID(ref, data.getNewProjectStatusID(), indexer);
        
        if (IdGenerator.isIDFormat(data.getMainAssigneeID()))
        	IndexUtils.linkTargetByID(ref, data.getMainAssigneeID(), indexer, EntityTypes.role, EntityTypes.group);
        
        // Workflow dependencies are read from the XML only for workflow tasks that carry it, and
        // each returned reference is linked to the task directly.
        if (data.isWorkflowTask() && data.getWorkflowXML() != null) {
        	for (EntityReference wfDependency : workflowIndexer.getWorkflowDependencies(data.getWorkflowXML(), data)) {
        		IndexUtils.linkTarget(ref, wfDependency, indexer);
        	}
        }

        if (IdGenerator.isIDFormat(data.getDueDateAttributeID()))
        	EntityTypes.attribute.linkTargetByID(ref, data.getDueDateAttributeID(), EdgeType.DUEDATE, indexer);

        // Predecessors are loaded apart from the task itself, and each one gives a PREDECESSOR
        // edge to the preceding task.
        for (WcTaskRelation task_relation : taskLoader.loadPredecessors(data)) {
            EntityTypes.task.linkTargetByID(ref, task_relation.getPredecessorID(), EdgeType.PREDECESSOR, indexer);
        }

        for (ProjectWcTaskDoc taskDoc : taskLoader.loadTaskDocuments(data)) {
            // Task documents add no edge here; each version ID in ID format is handed to the
            // shared IndexDocumentStore instance together with the document's own project ID.
            if (IdGenerator.isIDFormat(taskDoc.getVersionID()))
                indexer.getInstance(IndexDocumentStore.class).includeDocumentVersion(ref, taskDoc.getProjectID(),
                        taskDoc.getVersionID());
        }
        // The checklist is loaded last and adds no edge here.
        taskLoader.loadTaskChecklist(data);
    }

    @Override
    public void beforeImportDependents(EntityReference sourceReference, Optional<ImportData<ProjectWcTask>> existingData,
                                       DependencyImporter importer) {
    	// Reload the attributes, documents and checklist of the existing task in the target system
    	existingData.map(ImportData::getData).ifPresent(data -> taskLoader.loadAttributes(data,spec -> IdGenerator.isIDFormat(spec.getObjectID())));
        // Each load runs only when an existing target task is present, and attributes are limited
        // to specifications whose object ID has ID format.
        existingData.map(ImportData::getData).ifPresent(data -> taskLoader.loadTaskDocuments(data, false));
        existingData.map(ImportData::getData).ifPresent(taskLoader::loadTaskChecklist);
    }

    @Override
    public void afterImportDependents(EntityReference ref, ProjectWcTask data, DependencyImporter importer) {

        // Clear status
        data.setStatusID("00001_0000000001");

        // The start and completion dates are cleared along with the status, so none from the
        // source remain on the imported task.
        data.setActualCompletedDate(null);
        data.setStartedDate(null);

        // Find parent to match referred entity
        EntityReference projectRef = importer.getSourceGraph().getNode(EntityType.PROJECT, data.getProjectID())
                .or(() -> importer.getSourceGraph().getNode(EntityType.TEMPLATE, data.getProjectID()))
                .orElseThrow( () -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, String.format("Could not load the parent project/template referred by %s from the source system", ref)));

        // The parent lookup above must run before this line: it searches the source graph by the
        // source project ID, which this call replaces with the target ID. projectRef is later
        // passed to the workflow importer.
        ImportUtils.requireTargetIdentifier(data::getProjectID, data::setProjectID, importer, ref, EntityTypes.project, EntityTypes.template);
        ImportUtils.requireTargetIdentifier(data::getTaskTypeID, data::setTaskTypeID, importer, ref, EntityTypes.taskType);

        // Workflow XML is imported only when it is present and non-empty; the signature is cleared
        // afterwards in every case.
        if (data.getWorkflowXML() != null && data.getWorkflowXML().length > 0) {
            importer.getInstance(IWorkflowXmlImporter.class).importData(ref, data::getWorkflowXML, data::setWorkflowXML, importer, projectRef);
        }
        
        data.setWorkflowSignature("");

        // These two IDs are mapped with the convert variant and an empty-string argument, whereas
        // the project and task type go through requireTargetIdentifier.
        ImportUtils.convertTargetIdentifier(data::getNewProjectStatusID, data::setNewProjectStatus, importer, "", ref, EntityType.PROJECT_STATUS);

        ImportUtils.convertTargetIdentifier(data::getDueDateAttributeID, data::setDueDateAttributeID, importer, "", ref, EntityType.ATTRIBUTE);
        
        data.setPreviousOwner("", false);

        // Only a group-flagged owner with an ID-format value is remapped, to a group or a role,
        // and written back through setOwner with true; other owners keep their source ID here.
        if (IdGenerator.isIDFormat(data.getOwnerID()) && data.isOwnerGroup()) {
        	ImportUtils.requireTargetIdentifier(data::getOwnerID, v -> data.setOwner(v, true), importer, ref, EntityTypes.group, EntityTypes.role);
        }
        
        ImportUtils.tryConvertTargetIdentifier(data::getMainAssigneeID, data::setMainAssigneeID, importer, "", ref, EntityTypes.group, EntityTypes.role);
        
        // set document references
        for (ProjectWcTaskDoc doc : data.getProjectWcTaskDocList()) {
        	ImportUtils.convertTargetIdentifier(doc::getProjectID, doc::setProjectID, importer, "", ref, EntityType.PROJECT, EntityType.TEMPLATE);
        	ImportUtils.requireTargetIdentifier(EntityTypes.documentVersion, doc::getVersionID, doc::setVersionID, importer, ref);
        }
        
        convertTaskSpecifications(ref, data, importer);

        // The predecessor list may be null, in which case no predecessor is touched.
        if (data.getPredecessors() != null) {
        	data.getPredecessors().forEach(predecessor -> {
        		// Predecessors are converted to their target task identifiers and relinked to this task
        		ImportUtils.convertTargetIdentifier(EntityTypes.task, predecessor::getPredecessorID, predecessor::setPredecessorID, importer, "", ref);
        		predecessor.setTaskID(data.getObjectID());
        	});
        }
        
    }

    private void convertTaskSpecifications(EntityReference ref, ProjectWcTask data, DependencyImporter importer) {
        docRefHandler.handleClearedDocRefWarnings(ref, importer);
        // Remove entries based on logic
        Iterator<ProjectWcTaskSpecificationView> it = data.getSpecificationViews().iterator();
        while (it.hasNext()) {
            ProjectWcTaskSpecificationView spec = it.next();
            // Exclude specifications without value
            if (spec.isEmptyValue(true)) {
                it.remove(); 
                // The SEVERE message is logged once per empty specification, so a task with three
                // empty values logs it three times.
                if(logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, String.format("Task %s refers attribute(s) without value, those attribute references are excluded from the import", data.getName()));
            } else {
            	// The document-reference handler may clear a value, so emptiness is checked again
            	// before mapping; a specification emptied here is dropped without a log entry.
            	docRefHandler.afterImportDependents(ref, spec, importer);
            	if (spec.isEmptyValue(true)) { // the value has been changed / cleared
            		it.remove();
            	} else {
                    // Only surviving specifications reach this point; each has its project ID
                    // mapped and its attribute required in the target.
                    ImportUtils.convertTargetIdentifier(spec::getProjectID, spec::setProjectID, importer, "", ref, EntityType.PROJECT, EntityType.TEMPLATE);
            		ImportUtils.requireTargetIdentifier(EntityTypes.attribute, spec::getAttributeID, spec::setAttributeID, importer, ref);
            	}
            }
        }
    }
}
