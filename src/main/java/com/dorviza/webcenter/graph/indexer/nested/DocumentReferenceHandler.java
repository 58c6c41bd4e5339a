/*
 * Records and rewrites the dependencies that document reference attributes hold on document
 * versions, documents and attributes in the dependency graph. During indexing, indexDependencies
 * links each document version ID that is in ID format from the source entity. It then looks up the
 * projects holding that version and either warns of an old or external version or includes the
 * version in the document store of one visited project. During import, beforeImportDependents
 * hands linked document versions to the importer's root context, and handleClearedDocRefWarnings
 * reports references that will be dropped. afterImportDependents then removes those hanging
 * references and converts the remaining IDs to target IDs. The two injected loaders are used only
 * on the indexing side.
 */
package com.dorviza.webcenter.graph.indexer.nested;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.loader.ITemplateLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DocumentReferenceHandler {

    /**
     * Resolves a document version to the projects holding it, and loads a project by ID when an
     * external project warning is built.
     */
    @Inject
    protected IProjectLoader projectLoader;

    /**
     * Fallback for addToDocRefWarning when the ID is not found as a project.
     */
    @Inject
    protected ITemplateLoader templateLoader;

    /**
     * Indexes without a known source project, so the source's projects are later taken from the
     * graph's incoming edges.
     */
    public void indexDependencies(EntityReference sourceReference, BaseAttrValue attribute, DependencyIndexer indexer) {
        indexDependencies(sourceReference, attribute, null, indexer);
    }

    public void indexDependencies(EntityReference sourceReference, BaseAttrValue attribute, String projectID, DependencyIndexer indexer) {
        // An attribute without document references adds nothing to the graph.
        if (!attribute.hasDocReferences()) {
            return;
        }
        for (DocumentReferenceAttributeView view : attribute.getDocReferences()) {
            // Views whose version ID is not in ID format are skipped with neither a link nor a
            // warning.
            if (!IdGenerator.isIDFormat(view.getDocVersionID())) {
                continue;
            }
            // Links the source to the document version with a DOC_REF edge; project handling runs
            // only when this yields a reference.
            Optional<EntityReference> docVerReference = EntityTypes.documentVersion.linkTargetByID(
                    sourceReference,
                    view.getDocVersionID(),
                    EdgeType.DOC_REF,
                    indexer);
            docVerReference.ifPresent(reference -> processDocumentReferences(indexer, view, sourceReference, projectID, reference));
        }
    }

    private void processDocumentReferences(DependencyIndexer indexer, DocumentReferenceAttributeView view, EntityReference sourceReference, String projectID, EntityReference reference) {
        // Every project doc that holds this document version, found by its version ID.
        List<ProjectDoc> projectDocs = projectLoader.fetchProjectDocsWithVersionID(view.getDocVersionID());
        // When the loader finds no project docs, the version is reported as an old document
        // version with the view's name and version counter, and nothing is included.
        if (!CollectionUtils.checkForValue(projectDocs)) {
            indexer.addOldDocVersionWarning(sourceReference, reference, view.getDocumentName(), view.getVersionCounter());
            return;
        }
        handleUseByRef(indexer, projectDocs, view, sourceReference, projectID, reference);
    }

    /**
     * Keeps the projects of the document version that were visited and are not a boundary.
     * If none remain, an external project warning is added for every project of the document version.
     * <p>
     * If some of the remaining projects are among the projects of the source, only those are kept;
     * otherwise all remaining projects are kept. The document version is then included in the first one.
     *
     * @param indexer         - DependencyIndexer
     * @param projectDocs     - list of projects from the DocumentDocRef
     * @param view            - DocRef attribute
     * @param sourceReference - <code>EntityReference</code> of the <code>DocumentReferenceAttributeView</code>
     * @param projectID       - project of the source, or null to take the projects linking to the source
     * @param reference       - <code>EntityReference</code> of the referenced document version
     */
    private void handleUseByRef(DependencyIndexer indexer, List<ProjectDoc> projectDocs, DocumentReferenceAttributeView view, EntityReference sourceReference, String projectID, EntityReference reference) {
        // Order follows projectDocs and is kept by the filtering below, so projectDocs order
        // decides which project receives the version.
        List<EntityReference> visitedProjects = getFilteredProjectReferences(indexer, projectDocs);
        if (visitedProjects.isEmpty()) {
            // Every project doc is warned here, including those that were visited but marked as a
            // boundary.
            projectDocs.forEach(projectDoc -> addToDocRefWarning(indexer, projectDoc.getProjectID(), reference));
            return;
        }

        List<String> sourceProjectIDs = getSourceProjectIDs(sourceReference, projectID, indexer);
        // True when no visited project is one of the source's projects, so the version is used
        // from another project by reference.
        boolean isUseByReference = visitedProjects.stream().map(EntityReference::getId)
                .noneMatch(sourceProjectIDs::contains);
        if (!isUseByReference) {
            // Example: visited [P1, P2] with source projects [P2] leaves [P2]; with source
            // projects [P3] nothing is removed and P1, the first, receives the version.
            visitedProjects.removeIf(proj -> !sourceProjectIDs.contains(proj.getId()));
        }
        if (visitedProjects.isEmpty()) {
            return;
        }
        // The first remaining project is passed both as the owning reference and, through its ID,
        // as the project under which the store records the version and its document.
        EntityReference projectRef = visitedProjects.getFirst();
        indexer.getInstance(IndexDocumentStore.class).includeDocumentVersion(projectRef, projectRef.getId(), view.getDocVersionID(), view.getDocumentId());
    }

    private Optional<EntityReference> getVisitedProjectsFromProjectDoc(DependencyIndexer indexer, ProjectDoc projectDoc) {
        // A project ID may name a visited project or a visited template; the project lookup wins
        // when both exist.
        return indexer.getVisitedId(projectDoc.getProjectID(), EntityType.PROJECT)
                .or(() -> indexer.getVisitedId(projectDoc.getProjectID(), EntityType.TEMPLATE));
    }

    private List<String> getSourceProjectIDs(EntityReference sourceReference, String projectID, DependencyIndexer indexer) {
        // Without an explicit project ID, the source's projects are the project and template
        // entities with edges into it. If there are none, the list is empty and every visited
        // project counts as use by reference.
        if (!StringUtils.checkForValue(projectID)) {
            return indexer.getGraph().incoming(sourceReference)
                    .filter(EntityType.PROJECT.or(EntityType.TEMPLATE))
                    .map(EntityReference::getId)
                    .toList();
        }
        return List.of(projectID);
    }

    private List<EntityReference> getFilteredProjectReferences(DependencyIndexer indexer, List<ProjectDoc> projectDocs) {
        List<EntityReference> visitedProjects = new ArrayList<>();
        for (ProjectDoc projectDoc : projectDocs) {
            Optional<EntityReference> projectRef = getVisitedProjectsFromProjectDoc(indexer, projectDoc);
            // Entities that the indexer options mark as a boundary are dropped, so a version held
            // only by boundary projects ends in the warning branch.
            if (projectRef.isPresent() && !indexer.getOptions().isBoundary(projectRef.get())) {
                visitedProjects.add(projectRef.get());
            }
        }
        return visitedProjects;
    }

    private void addToDocRefWarning(DependencyIndexer indexer, String projectID, EntityReference docVerReference) {
        // The ID is looked up as a project first, then as a template; an ID found by neither
        // produces no warning.
        Project refProject = projectLoader.loadId(projectID).orElse(templateLoader.loadId(projectID).orElse(null));
        if (refProject == null) {
            return;
        }
        // The type follows the loaded object's isTemplate flag, not which loader found it.
        EntityReference externalProjectRef = new EntityReference(
                refProject.getName(),
                refProject.isTemplate() ? EntityType.TEMPLATE : EntityType.PROJECT,
                refProject.getObjectID());
        // Passes the project's object ID and the version ID to the store's retainDocs before the
        // warning is added.
        indexer.getInstance(IndexDocumentStore.class).retainDocs(
                refProject.getObjectID(),
                docVerReference.getId());
        indexer.addExternalProjectWarning(externalProjectRef, docVerReference);
    }

    public void beforeImportDependents(EntityReference sourceReference, BaseAttrValue attribute, DependencyImporter importer) {
        if (!attribute.hasDocReferences()) {
            return;
        }
        // Only DOCUMENT_VERSION children of the source in the source graph go to
        // handleRootContext; other outgoing edges are ignored.
        importer.getSourceGraph().outgoing(sourceReference).forEach(child -> {
            if (child.getType() == EntityType.DOCUMENT_VERSION) {
                importer.handleRootContext(child);
            }
        });
    }

    /**
     * Warns, before a task's specifications are imported, of each document reference that is
     * cleared from them because its document version is a hanging reference left out of the import.
     */
    public void handleClearedDocRefWarnings(EntityReference sourceReference, DependencyImporter importer) {
        Set<EntityReference> allHangingDocRefReferences = importer.getAllHangingDocRefReferences();
        // With no hanging references, nothing can be cleared.
        if (!CollectionUtils.checkForValue(allHangingDocRefReferences)) {
            return;
        }
        // Each reference is built from the doc version ID as both name and ID, the same way
        // removeHangingDocVersions builds it, so both methods test the same set entries. Warnings
        // are sent only when the importer has a source object and an import listener is present.
        importer.<ProjectWcTask>getSourceObject(sourceReference).ifPresent(task -> task.getSpecificationViews().stream()
                .filter(BaseAttrValue::hasDocReferences)
                .flatMap(spec -> spec.getDocReferences().stream())
                .map(view -> new EntityReference(view.getDocVersionID(), EntityType.DOCUMENT_VERSION, view.getDocVersionID()))
                .filter(allHangingDocRefReferences::contains)
                .forEach(docVersionRef -> importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.WARNING, sourceReference, docVersionRef,
                        "The document reference is cleared: its document version is not part of the import"))));
    }

    public void afterImportDependents(EntityReference sourceReference, BaseAttrValue docRefAttribute, DependencyImporter importer) {
        if (!docRefAttribute.hasDocReferences()) {
            return;
        }
        // This must run before the conversions below, because the match uses each view's current
        // doc version ID, which those conversions overwrite; removed views are then not converted.
        removeHangingDocVersions(docRefAttribute, importer);
        for (DocumentReferenceAttributeView view : docRefAttribute.getDocReferences()) {
            // A doc ref pointing to the source document version itself is cyclic
            // and its version ID is not converted
            if (isNotACyclicDocRef(sourceReference, view)) {
                ImportUtils.convertTargetIdentifier(
                        EntityTypes.documentVersion,
                        view::getDocVersionID,
                        view::setDocVersionID,
                        importer,
                        sourceReference);
            }
            // The document ID is converted for every remaining view, cyclic or not.
            ImportUtils.convertTargetIdentifier(
                    EntityTypes.document,
                    view::getDocumentId,
                    view::setDocumentId,
                    importer,
                    sourceReference);
            // Attribute IDs in each view's properties are converted last.
            convertTargetIdentifiersForReferenceProperties(sourceReference, view.getDocRefProperties(), importer);
        }
    }

    private boolean isNotACyclicDocRef(EntityReference sourceReference, DocumentReferenceAttributeView view) {
        // Example: a source of type DOCUMENT_VERSION with ID X and a view whose doc version ID is
        // X gives false; any other source type gives true, whatever the view holds.
        return !sourceReference.getType().equals(EntityType.DOCUMENT_VERSION) ||
                (sourceReference.getType().equals(EntityType.DOCUMENT_VERSION) &&
                        !view.getDocVersionID().equals(sourceReference.getId()));
    }

    private void removeHangingDocVersions(BaseAttrValue docRefAttribute, DependencyImporter importer) {
        Set<EntityReference> allHangingDocRefReferences = importer.getAllHangingDocRefReferences();
        if (!CollectionUtils.checkForValue(allHangingDocRefReferences)) {
            return;
        }
        // Removes matching views from the collection the attribute returns, so they are absent
        // from the loop in afterImportDependents.
        docRefAttribute.getDocReferences().removeIf(view -> {
            EntityReference docVersionRef = new EntityReference(view.getDocVersionID(), EntityType.DOCUMENT_VERSION, view.getDocVersionID());
            return allHangingDocRefReferences.contains(docVersionRef);
        });
    }

    private void convertTargetIdentifiersForReferenceProperties(EntityReference sourceReference, Collection<DocumentRefAttrProperty> docRefProperties, DependencyImporter importer) {
        // With no properties, there is nothing to convert.
        if (!CollectionUtils.checkForValue(docRefProperties)) {
            return;
        }
        for (DocumentRefAttrProperty attributeProperty : docRefProperties) {
            ImportUtils.convertTargetIdentifier(
                    EntityTypes.attribute,
                    attributeProperty::getAttributeID,
                    attributeProperty::setAttributeID,
                    importer,
                    sourceReference);
        }
    }
}
