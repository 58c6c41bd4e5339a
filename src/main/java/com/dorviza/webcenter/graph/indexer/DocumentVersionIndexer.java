/*
 * Indexes a document version's dependencies and prepares it for import. Indexing links the owning
 * document, the attribute category, the source version of a copy, the non-ghost attributes and the
 * file pointer. On import, getSourceContext finds the owning project or template.
 * beforeImportDependents brings in the file, the attribute references and any lower version first.
 * afterImportDependents clears author data, converts IDs to the target system and drops attributes
 * left empty. indexExternalDocumentVersion serves callers such as DashboardIndexer that reference
 * a version from outside: it links the source to the version's project or template and records the
 * version in the IndexDocumentStore.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.configuration.migration.DocumentVersionFileImporter;
import com.dorviza.webcenter.configuration.migration.ImportDocumentVersionStore;
import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.indexer.nested.DocumentReferenceHandler;
import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.graph.utils.IsGhostValue;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Indexes and imports document versions
 */
public class DocumentVersionIndexer implements IIndex<DocVersion>, IImport<DocVersion> {
    private static final Logger logger = LogMgr.getLogger(DocumentVersionIndexer.class);
    /**
     * Loads versions by ID and loads their attributes through a filter predicate.
     */
    @Inject
    private IDocumentVersionLoader documentVersionLoader;
    /**
     * Handles document references nested in attribute values, in indexing and in both import
     * phases.
     */
    @Inject
    protected DocumentReferenceHandler docRefHandler;
    @Inject
    protected IProjectLoader projectLoader;

    @Override
    public EntityReference getReference(DocVersion data) {
        return EntityTypes.documentVersion.reference(data);
    }

    @Override
    public void indexDependencies(DocVersion data, EntityReference ref, DependencyIndexer indexer) {
        // Versions the options mark as automatically excluded get no outgoing links at all.
        if (indexer.getOptions().isAutomaticallyExcluded(ref)) {
            return;
        }

        // A document ID that is not in ID format is skipped, not reported as a failed lookup.
        if (IdGenerator.isIDFormat(data.getDocumentID())) {
            EntityTypes.document.linkTargetByID(ref, data.getDocumentID(), indexer);
        }

        // Attribute category (might be ghost)
        Optional<EntityReference> categoryReference = Optional.empty();
        if (IdGenerator.isIDFormat(data.getAttributeCategoryID())) {
            // The returned reference is kept because ghost detection for the attributes below is
            // derived from it. It stays empty when the category ID is not in ID format.
            categoryReference = EntityTypes.category.linkTargetByID(ref, data.getAttributeCategoryID(), indexer);
        }

        // If we are a copy (revision) of something, we should record that
        if (IdGenerator.isIDFormat(data.getSourceID()) && !data.getSourceID().equals(data.getObjectID())) {
            // A source ID equal to the version's own object ID is not linked, so a version never
            // points at itself.
            EntityTypes.documentVersion.linkTargetByID(ref, data.getSourceID(), indexer);
        }

        // The predicate is negated when loading, so only attributes that are not ghost values get
        // linked.
        Predicate<DocVerAttrValue> isGhostValue = IsGhostValue.fromCategory(categoryReference, indexer);

        // Attributes
        for (DocVerAttrValue att : documentVersionLoader.loadAttributes(data, isGhostValue.negate())) {
            // Attributes use a SPECIFICATION edge, unlike the default edges used above.
            EntityTypes.attribute.linkTargetByID(ref, att.getAttributeID(), EdgeType.SPECIFICATION, indexer);
            docRefHandler.indexDependencies(ref, att, indexer);
        }

        if (IdGenerator.isIDFormat(data.getDocumentDataRemoteID())) {
            EntityTypes.filePointer.linkTargetByID(ref, data.getDocumentDataRemoteID(), EdgeType.FILE, indexer);
        }
    }


    @Override
    public Optional<EntityReference> getSourceContext(EntityReference sourceReference, DependencyImporter importer) {
        // Prefers a project or template reached through a PROJECT_DOC edge. Otherwise it falls
        // back to any incoming project or template, and returns empty when neither exists.
        return importer.getSourceGraph().incomingWithEdge(sourceReference, EdgeType.PROJECT_DOC)
                .filter(EntityType.PROJECT.or(EntityType.TEMPLATE))
                .findFirst()
                .or(() -> importer.getSourceGraph().incoming(sourceReference)
                        .filter(EntityType.PROJECT.or(EntityType.TEMPLATE))
                        .findFirst());
    }

    @Override
    public void beforeImportDependents(EntityReference sourceReference, Optional<ImportData<DocVersion>> existingData, DependencyImporter importer) {
        // This code is only needed when we are importing a file from the export
        if (importer.getOptions().isBoundaryReference(sourceReference)) {
            // Boundary references return here, before any export lookup, so they need neither a
            // source object nor an accompanying file.
            return;
        }

        // Load the actual document version
        DocVersion version = importer.tryGetSourceObject(EntityTypes.documentVersion, sourceReference.getId())
                .orElseThrow(() -> new WebCenterRemoteException(
                        GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                        String.format("Documentversion <%s> could not be found in export file", sourceReference)));
        // The document type check runs before the file import, so a version without one fails
        // before its file is brought in.
        if (!IdGenerator.isIDFormat(version.getDocTypeID())) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    String.format("No document type specified for document version %s", sourceReference));
        }
        // Import the file
        importer.getInstance(DocumentVersionFileImporter.class).importFile(sourceReference, version)
                .orElseThrow(() -> new WebCenterRemoteException(
                        GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                        String.format("Documentversion <%s> has no accompanying file in the export", sourceReference)));

        // Handle any references contained in the attribute list
        List<DocVerAttrValue> attributes = new ArrayList<>();
        // Attributes come from the existing data, not the exported version, and only those whose
        // object ID is in ID format. With no existing data the list stays empty.
        existingData.map(ImportData::getData).ifPresent(data -> documentVersionLoader.loadAttributes(
                        data, attr -> IdGenerator.isIDFormat(attr.getObjectID())
                ).forEach(attributes::add)
        );
        for (DocVerAttrValue value : attributes) {
            docRefHandler.beforeImportDependents(sourceReference, value, importer);
        }

        // If version is copy of previous one, we need to make sure the previous one is imported before
        importer.getInstance(ImportDocumentVersionStore.class).getLowerVersion(sourceReference)
                .ifPresent(importer::importReference);
    }

    @Override
    public void afterImportDependents(EntityReference ref, DocVersion data, DependencyImporter importer) {
        // Author, delegate and ROMD data are cleared before any ID conversion.
        data.setAuthorID("");
        data.setDelegateId(null);
        data.clearROMD();

        // The source version conversion may fail quietly, but the document conversion below throws
        // when the document has no target.
        ImportUtils.tryConvertTargetIdentifier(EntityTypes.documentVersion,
                data::getSourceID, data::setSourceID, importer, "", ref);

        final Document document = ImportUtils.convertTargetIdentifier(EntityTypes.document,
                data::getDocumentID, data::setDocumentID, importer, "", ref)
                .orElseThrow(() -> new WebCenterRemoteException(
                        GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Document Reference not found in target system")
                );

        ImportUtils.convertTargetIdentifier(EntityTypes.category, data::getAttributeCategoryID, data::setAttributeCategoryID,
                importer, "", ref);

        // An explicit iterator is used so that attributes can be removed while looping without a
        // ConcurrentModificationException.
        for (Iterator<DocVerAttrValue> it = data.getAttributeList().iterator(); it.hasNext(); ) {
            DocVerAttrValue attribute = it.next();
            // Attributes already empty are removed and logged with the document name, and never
            // reach the reference handler.
            if (attribute.isEmptyValue(true)) {
                it.remove();
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, String.format("Document version %s refers attribute(s) without value, " +
                                    "those attribute references are excluded from the import",
                            document.getName()));
                }
                continue;
            }
            this.docRefHandler.afterImportDependents(ref, attribute, importer);

            // Checked again because the handler may have emptied the value while remapping its
            // reference.
            if (attribute.isEmptyValue(true)) {
                it.remove();
            } else {
                ImportUtils.convertTargetIdentifier(EntityTypes.document, attribute::getDocumentID,
                        attribute::setDocumentID, importer, ref);

                //Make sure attributeID can be resolved in target set up, throw exception if it's not
                ImportUtils.requireTargetIdentifier(EntityTypes.attribute, attribute::getAttributeID,
                        attribute::setAttributeID, importer, ref);
            }
        }
    }


    private Optional<EntityReference> createDocVersionBoundaryRef(
            EntityReference ref, DependencyIndexer indexer) {

        // Returns empty when the version cannot be loaded, but throws when the version loads and
        // its document does not.
        Optional<DocVersion> data = documentVersionLoader.loadId(ref.getId());
        if (data.isPresent()) {
            DocVersion docVersion = data.get();
            IDocumentLoader docLoader = indexer.getInstance(IDocumentLoader.class);
            final Document actualDocument = docLoader.loadId(docVersion.getDocumentID()).orElseThrow(()
                    -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    String.format("Could not load the document for a document version referred by %s",
                            docVersion.getOrigFileName())));

            // Built from the owning document's name plus the original reference's type and ID.
            return Optional.of(new EntityReference(actualDocument.getName(), ref.getType(), ref.getId()));
        }
        return Optional.empty();
    }

    /**
     * Links the source to the project or template context of an external document version,
     * handles the boundary of that context and records the document version in the index document store
     */
    public void indexExternalDocumentVersion(DependencyIndexer indexer, EntityReference sourceReference,
                                             EntityReference docVersionReference, Optional<EntityReference> projectContextReference) {
        // Without a project or template context nothing is linked or recorded; only a
        // warning-level failed lookup is logged.
        if (!projectContextReference.isPresent()) {
            // Must always have a project context
            indexer.failedLookup(docVersionReference, sourceReference, FailedLookup.Level.WARNING);
            return;
        }

        EntityReference projectContext = projectContextReference.get();
        // Just refer towards the referenced external project or template
        IndexUtils.linkTarget(sourceReference, projectContext, indexer,
                projectContext.getType() == EntityType.PROJECT ? EntityTypes.project : EntityTypes.template);

        // Runs before the version is recorded in the store, so boundary handling happens for each
        // external reference first.
        processExternalDocVersionBoundary(indexer, docVersionReference, projectContext);
        indexer.getInstance(IndexDocumentStore.class)
                .includeDocumentVersion(sourceReference, projectContext.getId(), docVersionReference.getId());
    }

    private void processExternalDocVersionBoundary(
            DependencyIndexer indexer, EntityReference docVersionReference, EntityReference projectContext) {

        // Acts only when the project context is a boundary and the version itself is not
        // automatically excluded.
        if (!indexer.getOptions().isBoundary(projectContext)) {
            return;
        }
        if (!indexer.getOptions().isAutomaticallyExcluded(docVersionReference)) {
            Optional<EntityReference> docVersionBoundaryRef = this.createDocVersionBoundaryRef(
                    docVersionReference, indexer
            );
            if (docVersionBoundaryRef.isPresent()) {
                // Track we made an addition
                indexer.getOptions().addAutomaticallyExcludedBoundary(docVersionBoundaryRef.get());
            }

            // We want to show that we refer towards the external document version
            // However we do not go further down towards a project
            IndexUtils.linkTargetByID(
                    projectContext, docVersionReference.getId(), indexer,
                            EdgeType.PROJECT_DOC, EntityTypes.documentVersion
            );
        }
    }

}
