/*
 * Builds the dependency-graph edges for a project: each related user, project or template, status,
 * category, attribute, company, location, characteristic, folder, document version and task
 * becomes a link from the project's reference through the given DependencyIndexer. Most ID fields
 * are checked with IdGenerator.isIDFormat before linking. The injected loader supplies the child
 * records. The category link found early on is reused to filter attribute values. Non-started
 * tasks are linked and then have their predecessor relations pruned to that same task set.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.graph.utils.IsGhostValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Abstract and generic over Project subtypes, so every project-like entity shares one dependency
 * walk in indexDependencies.
 */
public abstract class AbstractProjectIndexer<T extends Project> implements IIndex<T> {

    /**
     * Injected loader that must be set before indexDependencies runs; it supplies characteristics,
     * attributes, folders, documents and tasks.
     */
    @Inject
    protected IProjectLoader projectLoader;

    @Override
    public void indexDependencies(T data, EntityReference ref, DependencyIndexer indexer) {

        if (IdGenerator.isIDFormat(data.getCreatorID())) {
            EntityTypes.user.linkTargetByID(ref, data.getCreatorID(), EdgeType.CREATOR, indexer);
        }
        if (IdGenerator.isIDFormat(data.getCreatorDelegateID())) {
            EntityTypes.user.linkTargetByID(ref, data.getCreatorDelegateID(), EdgeType.CREATOR_DELEGATE, indexer);
        }
        if (IdGenerator.isIDFormat(data.getSalespersonID())) {
            EntityTypes.user.linkTargetByID(ref, data.getSalespersonID(), EdgeType.SALESPERSON, indexer);
        }
        if (IdGenerator.isIDFormat(data.getManagerID())) {
            EntityTypes.user.linkTargetByID(ref, data.getManagerID(), EdgeType.MANAGER, indexer);
        }
        // A source ID equal to the project's own ID is skipped, so a project copied from itself
        // gets no edge to itself. Both project and template are passed as candidate types, project
        // first here and template first for the three template-style IDs below.
        if (IdGenerator.isIDFormat(data.getSrcProjectID()) && !data.getSrcProjectID().equals(data.getObjectID())) {
            IndexUtils.linkTargetByID(ref, data.getSrcProjectID(), indexer, EntityTypes.project, EntityTypes.template);
        }
        if (IdGenerator.isIDFormat(data.getSrcTemplateID()) && !data.getSrcTemplateID().equals(data.getObjectID())) {
            IndexUtils.linkTargetByID(ref, data.getSrcTemplateID(), indexer, EntityTypes.template, EntityTypes.project);
        }
        if (IdGenerator.isIDFormat(data.getTemplateConfigID()) && !data.getTemplateConfigID().equals(data.getObjectID())) {
            IndexUtils.linkTargetByID(ref, data.getTemplateConfigID(), indexer, EntityTypes.template, EntityTypes.project);
        }
        if (IdGenerator.isIDFormat(data.getDocTemplateLibraryID()) && !data.getDocTemplateLibraryID().equals(data.getObjectID())) {
            IndexUtils.linkTargetByID(ref, data.getDocTemplateLibraryID(), indexer, EntityTypes.template, EntityTypes.project);
        }
        if (IdGenerator.isIDFormat(data.getStatusID())) {
            EntityTypes.projectStatus.linkTargetByID(ref, data.getStatusID(), indexer);
        }
        // Stays empty unless the category ID is well formed and linkTargetByID returns a
        // reference; the result feeds the ghost-value predicate below.
        Optional<EntityReference> categoryReference = Optional.empty();
        if (IdGenerator.isIDFormat(data.getCategoryID())) {
            categoryReference = EntityTypes.category.linkTargetByID(ref, data.getCategoryID(), indexer);
        }
        if (IdGenerator.isIDFormat(data.getDueDateAttributeID())) {
            EntityTypes.attribute.linkTargetByID(ref, data.getDueDateAttributeID(), EdgeType.DUEDATE, indexer);
        }
        if (IdGenerator.isIDFormat(data.getCustomerID())) {
            EntityTypes.company.linkTargetByID(ref, data.getCustomerID(), indexer);
        }
        if (IdGenerator.isIDFormat(data.getLocationID())) {
            EntityTypes.location.linkTargetByID(ref, data.getLocationID(), indexer);
        }
        // The characteristic ID is linked without an isIDFormat check, unlike the customer and
        // salesperson IDs stored on the same record.
        for (ProjectCharacteristic pc : projectLoader.loadProjectCharacteristics(data)) {
            EntityTypes.characteristic.linkTargetByID(ref, pc.getCharacteristicID(), indexer);
            if (IdGenerator.isIDFormat(pc.getCustomerID())) {
                EntityTypes.company.linkTargetByID(ref, pc.getCustomerID(), indexer);
            }
            if (IdGenerator.isIDFormat(pc.getSalespersonID())) {
                EntityTypes.user.linkTargetByID(ref, pc.getSalespersonID(), EdgeType.SALESPERSON, indexer);
            }
        }
        Predicate<ProjectAttribute> isGhostValue = IsGhostValue.fromCategory(categoryReference, indexer);

        // The predicate is negated, so only attribute values not judged ghost for this category
        // get SPECIFICATION edges.
        for (ProjectAttribute att : projectLoader.loadProjectAttributes(data, isGhostValue.negate())) {
            EntityTypes.attribute.linkTargetByID(ref, att.getAttributeID(), EdgeType.SPECIFICATION, indexer);
        }
        for (Folder folder : projectLoader.loadProjectFolders(data)) {
            EntityTypes.folder.linkTargetByID(ref, folder.getObjectID(), indexer);
        }
        // Documents are loaded only when the indexer accepts DOCUMENT_VERSION edges from this
        // project. The loop then reads data.getDocumentList() instead of a return value, so the
        // load call must come first.
        if (indexer.acceptEdge(ref, EntityType.DOCUMENT_VERSION)) {
            projectLoader.loadProjectDocuments(data);
            for (ProjectDoc document : data.getDocumentList()) {
                Optional<EntityReference> documentVersionReference = EntityTypes.documentVersion.linkTargetByID(ref, document.getVersionID(), indexer);
                // The folder edge starts at the document version's reference, not the project's,
                // and is added only when the version link produced a reference.
                documentVersionReference.ifPresent(docRef -> {
                    if (IdGenerator.isIDFormat(document.getFolderID())) {
                        EntityTypes.folder.linkTargetByID(docRef, document.getFolderID(), indexer);
                    }
                });
            }
        }

        // Loaded once and iterated twice: first to link each task, then to prune predecessors
        // against the IDs of this same collection.
        Collection<ProjectWcTask> tasks = projectLoader.loadNonStartedTasks(data);
        for (ProjectWcTask task : tasks) {
            EntityTypes.task.linkTarget(ref, task, indexer);
        }
        Set<String> acceptedTasks = tasks.stream()
                .map(BaseObject::getObjectID)
                .collect(Collectors.toSet());
        // drop predecessor relations that point to tasks outside the indexed set
        for (ProjectWcTask task : tasks) {
            // Skips tasks whose predecessor collection CollectionUtils.checkForValue rejects.
            if (!CollectionUtils.checkForValue(task.getPredecessors())) {
                continue;
            }
            // Removing through the iterator avoids the ConcurrentModificationException that a
            // remove inside a for-each would raise. Example: non-started tasks A and B, where B
            // has predecessors A and C; C is not in acceptedTasks, so B's relation to C is removed
            // and the one to A is kept.
            Iterator<WcTaskRelation> it = task.getPredecessors().iterator();
            while (it.hasNext()) {
                if (!acceptedTasks.contains(it.next().getPredecessorID())) {
                    it.remove();
                }
            }
        }
    }
}
