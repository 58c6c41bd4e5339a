package com.dorviza.webcenter.graph;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.diff.EditConfiguration;
import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 
 * Document Reference Warnings stores two types of warnings.
 *  1. docRefWarningMap : It shows all the external document references, that should come from other project.  
 *  2.  oldDocVersionWarnings : It shows all the document references, that has old version.
 *  
 *  This class holds some methods also to find & remove redundant document from Document Reference Warnings.
 *
 */
public class DocumentReferenceWarnings {

    private Set<OldDocVersionWarning> oldDocVersionWarnings = new HashSet<>();

    /** To show Document Reference Warnings */
    private Map<EntityReference, Set<EntityReference>> docRefWarningMap = new HashMap<>();

    private Set<EntityReference> getAllOldDocVersionReferences() {
        if (!CollectionUtils.checkForValue(oldDocVersionWarnings)) {
            return Collections.emptySet();
        }
        /** Retrieve the document version reference of oldDocVersionWarnings */
        return oldDocVersionWarnings.stream().map(OldDocVersionWarning::getDocVersionReference)
                        .collect(Collectors.toSet());
    }

    /** Remove a docVersionRef from docRefWarningMap & oldDocVersionWarnings. */
    private void removeReferenceFromWarnings(EntityReference docVersionRef) {
        // The reference is removed from every project's set. Sets left empty are dropped later by
        // purgeEmptyProjects.
        docRefWarningMap.values().forEach(projDocVerRefs -> projDocVerRefs.remove(docVersionRef));
        if (CollectionUtils.checkForValue(oldDocVersionWarnings)) {
            oldDocVersionWarnings.removeIf(
                            oldVerWarning -> oldVerWarning.getDocVersionReference().equals(docVersionRef));
        }
    }

    /** Clean docRefWarningMap for an already indexed project */
    private void cleanIndexedProjects(DependencyIndexer indexer) {
        Iterator<Map.Entry<EntityReference, Set<EntityReference>>> iterator = docRefWarningMap.entrySet().iterator();
        while (iterator.hasNext()) {
            // A project that is in the graph and is not a boundary was indexed itself, so its
            // documents are not external.
            Optional<EntityReference> indexedProjectReference = indexer.getGraph().getNode(iterator.next().getKey());
            if (indexedProjectReference.isPresent()
                            && !indexer.getOptions().isBoundary(indexedProjectReference.get())) {
                /** If the project is present on EntityGraph (Indexed) and not a boundary, external project warning is invalid */
                iterator.remove();
            }
        }
    }

    /** Get All Hanging Documents (i.e. values) from docRefWarningMap */
    private Set<EntityReference> getAllHangingDocumentReferences() {
        return docRefWarningMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /** Remove redundant version of hanging documents */
    private void removeRedundantDocVersionFromWarning(EntityReference root, DependencyIndexer indexer) {
        // Hanging references whose id is among the referenced doc version ids are dropped from the
        // warnings. The rest, together with every old doc version, become candidates for cleanup.
        Set<String> allIndexedDocVersionIDs = indexer.getInstance(IndexDocumentStore.class)
                        .getAllReferencedDocVersionIDs();
        Set<EntityReference> allHangingDocRefValues = getAllHangingDocumentReferences();
        /**
         * Old document versions and hanging document references which are not indexed should be cleaned
         */
        Set<EntityReference> docVersionsToBeCleaned = new HashSet<>();
        docVersionsToBeCleaned.addAll(getAllOldDocVersionReferences());
        for (EntityReference ref : allHangingDocRefValues) {
            if (!allIndexedDocVersionIDs.contains(ref.getId())) {
                docVersionsToBeCleaned.add(ref);
            } else {
                removeReferenceFromWarnings(ref);
            }
        }
        removeMultiLevelWarnings(root, docVersionsToBeCleaned, indexer);

    }

    private void removeMultiLevelWarnings(EntityReference root, Set<EntityReference> externalDocVersions,
                    DependencyIndexer indexer) {
        // With no candidates there is no graph walk.
        if (externalDocVersions.isEmpty()) {
            return;
        }
        EntityGraph graph = indexer.getGraph();
        // filter out doc versions which are not linked to the NC anymore through other node paths

        Set<EntityReference> unreachedChildren = EditConfiguration.findRemovedNodes(root, externalDocVersions,
                        graph);

        // Must run before the loop below, so that documents of doc versions that are still reached
        // are not ignored.
        skipDocumentsToWarn(externalDocVersions, unreachedChildren, graph);

        for (EntityReference child : unreachedChildren) {
            // Only doc versions are removed from the warnings. Every unreached node, documents
            // included, is marked ignored and later removed from the graph.
            if (child.getType().equals(EntityType.DOCUMENT_VERSION)) {
                removeReferenceFromWarnings(child);

            }
            indexer.ignoreReference(child);
        }

    }

    /**
     * Keeps the documents of doc versions which are still reached: they are removed from the unreached children.
     */

    private void skipDocumentsToWarn(Set<EntityReference> externalDocVersions,
                                     Set<EntityReference> unreachedChildren, EntityGraph graph) {
        externalDocVersions.stream()
                        .filter(docVersion -> !unreachedChildren.contains(docVersion))
                        .map(docVersion -> getOutgoingDocumentReference(docVersion, graph))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .forEach(unreachedChildren::remove);

    }

    private void removeRedundantDocVersionFromWarning(DependencyIndexer indexer) {
        // The root is any NAMED_CONFIGURATION node. With none in the graph this step does nothing;
        // with several, an arbitrary one is used.
        Optional<EntityReference> rootOpt = indexer.getGraph().nodes(EntityType.NAMED_CONFIGURATION).findAny();
        rootOpt.ifPresent(root -> removeRedundantDocVersionFromWarning(root, indexer));
    }

    /** Remove empty projects from docRefWarningMap */
    private void purgeEmptyProjects() {
        docRefWarningMap.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Returns the outgoing document reference for an external DocVersion node
     */
    private Optional<EntityReference> getOutgoingDocumentReference(EntityReference ref, EntityGraph graph) {
        // Only the first DOCUMENT target is used.
        return graph.outgoing(ref).filter(node -> EntityType.DOCUMENT.equals(node.getType())).findFirst();
    }

    public Map<EntityReference, Set<EntityReference>> getDocRefWarningMap() {
        return docRefWarningMap;
    }

    public void addOldDocVersionWarning(EntityReference sourceReference, EntityReference docVersionReference,
                                        String documentName, int version) {
        oldDocVersionWarnings
                        .add(new OldDocVersionWarning(sourceReference, docVersionReference, documentName, version));
    }

    public Set<OldDocVersionWarning> getOldDocVersionWarnings() {
        return oldDocVersionWarnings;
    }

    public void setOldDocVersionWarnings(Set<OldDocVersionWarning> oldDocVersionWarnings) {
        // Replaces the set outright. Later additions go into the given set, so it must accept
        // additions.
        this.oldDocVersionWarnings = oldDocVersionWarnings;
    }

    public void addExternalProjectWarning(EntityReference projectReference, EntityReference docVerReference) {
        docRefWarningMap.computeIfAbsent(projectReference, k -> new HashSet<>()).add(docVerReference);
    }

    public void cleanDocumentReferenceWarnings(DependencyIndexer indexer) {
        // Order matters: indexed projects are dropped first, then redundant doc versions, and the
        // final purge removes the sets that the earlier steps emptied.
        cleanIndexedProjects(indexer);
        removeRedundantDocVersionFromWarning(indexer);
        purgeEmptyProjects();
    }
}
