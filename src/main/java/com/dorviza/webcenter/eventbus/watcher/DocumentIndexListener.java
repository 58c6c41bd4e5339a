/*
 * Keeps the search index in step with document, version, approval, folder and project events by
 * reindexing the affected document versions. Almost every handler defers its work through
 * event.afterTransaction and then opens an application context with EjbSetup.withContextNoReturn.
 * Reference-aware handlers widen the set of version IDs by following document references to
 * referenced (child) versions, referencing (parent) versions or both, either per version through
 * the direct DocumentDB lookups or in one bulk lookup. Every reindex path ends in one of the two
 * updateDocumentVersionIndex overloads, which pass the IDs to the injected IndexModifierBean and
 * log failures instead of rethrowing them.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalForwardEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalRevokeEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DeleteOlderVersionsEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionShareViewerLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stateless local bean with bean-managed transactions: it keeps no per-call fields, so each
 * handler works only from the event and the locals its lambdas capture.
 */
@Stateless(name = "DocumentIndexListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentIndexListener extends EventBusWatcherSpecificEvents {

    private final static Logger logger = LogMgr.getLogger(DocumentIndexListener.class);
    public static final String JNDI_NAME = "DocumentIndexListener";

    /**
     * Container-injected index writer; both updateDocumentVersionIndex overloads call it, so all
     * reindexing goes through this one bean.
     */
    @EJB
    private IndexModifierBean _indexModifier;

    /**
     * Deferred reindex step that receives the non-latest-referenced flag as a parameter instead of
     * reading CrawlSingleton itself.
     */
    @FunctionalInterface
    private interface ReferenceReindexActionListener {
        void executeAction(final boolean includeNonLatestReferencedVersions);
    }

    /**
     * Reads the CrawlSingleton flag at once, while the event is being handled, and captures it in
     * the after-transaction callback, so the deferred action uses the setting as it was when the
     * event arrived.
     */
    private void handleDocumentReferenceUpdateEvent(final EBEvent event, final ReferenceReindexActionListener listener) {
        final boolean includeNonLatestReferencedVersions = CrawlSingleton.getDoIndexNonLatestReferenced();
        event.afterTransaction(() -> listener.executeAction(includeNonLatestReferencedVersions));
    }

    /**
     * Collects the downloaded versions into a set, so a version that appears twice in one event is
     * reindexed once, and sends them all in a single bulk call.
     */
    @Override
    public void onDocumentDownloadedEvent(final DocumentDownloadedEvent event) {
        event.afterTransaction(() -> {
            final Set<String> docVersionIds = event.getDownloadedDocuments().stream()
                    .map(downloadedDocumentData -> downloadedDocumentData.getDocVersion().getObjectID())
                    .collect(Collectors.toSet());
            EjbSetup.withContextNoReturn(ctx -> updateDocumentVersionIndex(ctx, docVersionIds));
        });
    }

    /**
     * Loads every version of the removed document and reindexes the versions they reference;
     * childrenOnly is true, so versions that refer to the removed ones are not looked up.
     */
    @Override
    public void onDocumentRemovedEvent(final DocumentRemovedEvent event) {
        handleDocumentReferenceUpdateEvent(event, includeNonLatestReferencedVersions -> EjbSetup.withContextNoReturn(ctx -> {
            final DocumentDB documentDB = new DocumentDB();
            final Set<String> versionIDs = new HashSet<>();
            final Vector<DocVersion> versionList = new Vector<>();
            documentDB.loadVersionsList(ctx, event.getDocument().getObjectID(), versionList,true);
            for (final DocVersion docVersion : versionList) {
                versionIDs.add(docVersion.getObjectID());
            }
            updateDocumentReferenceIndexForDeletion(ctx, versionIDs, includeNonLatestReferencedVersions, true);
        }));
    }

    /**
     * Same as document removal, but for the one removed version ID, again limited to children.
     */
    @Override
    public void onDocVersionRemovedEvent(final DocVersionRemovedEvent event) {
        handleDocumentReferenceUpdateEvent(event, includeNonLatestReferencedVersions ->
                EjbSetup.withContextNoReturn(ctx -> updateDocumentReferenceIndexForDeletion(ctx, Collections.singleton(event.getDocVersionId()),
                includeNonLatestReferencedVersions, true)));
    }

    /**
     * Handles the renaming of a document and updates related indexes.
     *
     * @param event The event triggered by the renaming of the document.
     * @param doc The document that has been renamed.
     */
    private void handleDocumentRenamed(final EBEvent event, final Document doc) {
        // The map from loadVersions is read with documentId and then dereferenced, so this relies
        // on loadVersions returning an entry for the requested document.
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
            final DocumentDB documentDB = new DocumentDB();

            final String documentId = doc.getObjectID();
            final Map<String, Vector<DocVersion>> versionsMap = documentDB.loadVersions(
                    ctx, Collections.singleton(documentId));
            final Vector<DocVersion> versions = versionsMap.get(documentId);
            final Set<String> versionIds = versions.stream().map(BaseObject::getObjectID).collect(Collectors.toSet());

            // Reindexes the document's versions together with their direct children (deleted ones
            // included) and their direct referencing versions.
            updateDirectReferenceIndex(ctx, versionIds, true, true);
        }));
    }
    /**
     * Only a name change between the source and target documents triggers reindexing. For example,
     * moving "A.pdf" elsewhere as "A.pdf" does nothing here, while moving it as "B.pdf" reindexes
     * it.
     */
    @Override
    public void onDocumentMovedEvent(final DocumentMovedEvent event) {
        final String oldDocName = event.getFromDocument().getName();
        final String newDocName = event.getToDocument().getName();
        if (!oldDocName.equals(newDocName)) {
            handleDocumentRenamed(event, event.getDocument());
        }
    }

    /**
     * Reindexes only the changed version, without following any references.
     */
    @Override
    public void onDocumentAttributeCategoryChangedEvent(final DocumentAttributeCategoryChangedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    /**
     * Keys the old and new attribute values by attribute ID; a later value with the same ID
     * replaces an earlier one. For each changed attribute whose unit type ID equals the fixed
     * constant, it collects the versions referenced before and after the change, plus the edited
     * version itself, so that both removed and added reference targets are reindexed.
     */
    @Override
    public void onDocumentAttributeChangedEvent(final DocumentAttributesChangedEvent event) {
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
            final Map<String, BaseAttrValue> oldAttributes = new HashMap<>();
            final Map<String, BaseAttrValue> newAttributes = new HashMap<>();
            for (final BaseAttrValue baseAttrValue : event.getOldDocumentAttributes()) {
                oldAttributes.put(baseAttrValue.getAttributeID(), baseAttrValue);
            }
            for (final BaseAttrValue baseAttrValue : event.getNewDocumentAttributes()) {
                newAttributes.put(baseAttrValue.getAttributeID(), baseAttrValue);
            }
            final Map<String, OldNewValueContainer> attributeMap = event.getChangedAttributes();
            final Set<String> versionIDs = new HashSet<>();
            for (final String attributeID : attributeMap.keySet()) {
                // The result of getAttribute is dereferenced directly, so every changed attribute
                // ID must resolve to an attribute.
                final Attribute attribute = AttributeDB.getAttribute(attributeID);
                if ("00001_0000000022".equals(attribute.getUnitTypeID())) {
                    final BaseAttrValue oldAttribute = oldAttributes.get(attributeID);
                    if (oldAttribute != null) {
                        final Vector<DocumentReferenceAttributeView> docRefs = oldAttribute.getDocReferences();
                        if (docRefs != null) {
                            for (final DocumentReferenceAttributeView drav : docRefs) {
                                versionIDs.add(drav.getDocVersionID());
                            }
                        }
                    }
                    final BaseAttrValue newAttribute = newAttributes.get(attributeID);
                    if (newAttribute != null) {
                        final Vector<DocumentReferenceAttributeView> docRefs = newAttribute.getDocReferences();
                        if (docRefs != null) {
                            for (final DocumentReferenceAttributeView drav : docRefs) {
                                versionIDs.add(drav.getDocVersionID());
                            }
                        }
                    }
                    // The edited version is added only when at least one changed attribute matches
                    // the unit type. When none matches, versionIDs stays empty and an empty set
                    // reaches the index call.
                    versionIDs.add(event.getDocVersionId());
                }
            }
            // The flag is read here, after the transaction, rather than captured at event time.
            // Either way parents are never added, and the flag only decides whether children of
            // the collected versions are pulled in.
            if (CrawlSingleton.getDoIndexNonLatestReferenced()) {
                // reindex referenced versions that are not latest version also
                updateDocumentReferenceIndexInternal(ctx, versionIDs, true, false);
            } else {
                // reindex only the collected versions
                updateDocumentReferenceIndexInternal(ctx, versionIDs, false,false);
            }
        }));
    }

    @Override
    public void onInitialDocumentAttributesEvent(final InitialDocumentAttributesEvent event) {
        // With the flag on, the reindex starts from the new version and expands to its children.
        // With it off, only versions referenced by doc-reference values, selected by
        // isDocRefValueType rather than the unit type check, are reindexed, and the new version
        // itself is not in that set.
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
            if (CrawlSingleton.getDoIndexNonLatestReferenced()) {
                // reindex referenced versions that are not latest version also
                updateDocumentReferenceIndexInternal(ctx, Collections.singleton(event.getDocVersionId()), true, false);
            } else {
                // reindex only the versions referenced by the new attribute values
                final Set<String> versionIDs = new HashSet<>();
                for (final BaseAttrValue baseAttrValue : event.getNewDocumentAttributes()) {
                    if (baseAttrValue.isDocRefValueType()) {
                        final Vector<DocumentReferenceAttributeView> docRefs = baseAttrValue.getDocReferences();
                        if (docRefs != null) {
                            for (final DocumentReferenceAttributeView drav : docRefs) {
                                versionIDs.add(drav.getDocVersionID());
                            }
                        }
                    }
                }
                updateDocumentVersionIndex(ctx, versionIDs);
            }
        }));
    }


    @Override
    public void onDocumentVersionUploadEvent(final DocVersionUploadEvent event) {
        // With the captured flag on, children are found through the bulk referenced lookup. With
        // it off, only direct children are used, deleted ones included. Parents are not reindexed
        // in either case.
        handleDocumentReferenceUpdateEvent(event, includeNonLatestReferencedVersions -> EjbSetup.withContextNoReturn(ctx -> {
            final String docVersionId = event.getDocVersion().getObjectID();
            if (includeNonLatestReferencedVersions) {
                // reindex referenced versions that are not latest version also
                updateDocumentReferenceIndexInternal(ctx, Collections.singleton(docVersionId), true, false);
            } else {
                updateDirectReferenceIndex(ctx, Collections.singleton(docVersionId), true, false);
            }
        }));
    }
    /**
     * Objects.equals treats two null names as equal, so only a real difference in names, a null
     * one included, counts as a rename.
     */
    @Override
    public void onDocumentInfoChangedEvent(final DocumentInfoChangedEvent event) {
        final String origName = event.getOldDocument().getName();
        final String newName = event.getNewDocument().getName();
        if (!Objects.equals(origName, newName)) {
            handleDocumentRenamed(event, event.getDocument());
        }
    }

    @Override
    public void onProjectDeletedEvent(final ProjectDeletedEvent event) {
        // Queues one version load per document on a shared FetchHandler, with errors bubbling into
        // returnValue, and the consume callbacks add to versionIDs. The reindex is called only
        // after loadAllAndGet, and a failure there is logged but still leaves the reindex of
        // whatever IDs were collected.
        handleDocumentReferenceUpdateEvent(event, includeNonLatestReferencedVersions -> EjbSetup.withContextNoReturn(ctx -> {
            final FetchHandler fh = new FetchHandler();
            FetchResult<Void> returnValue = FetchResult.nop();
            final DocumentDB documentDB = new DocumentDB();
            final Set<String> versionIDs = new HashSet<>();
            for (final String documentId : event.getDocumentIDs()) {
                documentDB.loadVersionsList(fh, ctx, documentId, true).errorsBubbleTo(returnValue).consume(docVersions -> {
                            for (final DocVersion docVersion : docVersions) {
                                versionIDs.add(docVersion.getObjectID());
                            }
                        }
                );
            }
            try {
                fh.loadAllAndGet(returnValue);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "DocumentIndexListener::onProjectDeletedEvent for projectID:" + event.getProjectId(), e);
            }
            // childrenOnly is false here, so versions that refer to the deleted project's versions
            // are reindexed as well.
            updateDocumentReferenceIndexForDeletion(ctx, versionIDs, includeNonLatestReferencedVersions, false);
        }));
    }

    /**
     * Gathers the direct children of each given version (deleted ones included) and, unless
     * childrenOnly is set, the referencing versions taken from the third element of each Triplet.
     * The given IDs themselves are never added to actualIDs. For example, deleting V1, which
     * references C1 and is referenced by P1, with childrenOnly false and the flag off, reindexes
     * {C1, P1}.
     */
    private void updateDocumentReferenceIndexForDeletion(final AppContext ctx, final Set<String> docVersionIDs,
            final boolean includeNonLatestReferencedVersions,
            final boolean childrenOnly) throws SQLException {
        final Set<String> actualIDsChildren = new HashSet<>();
        final Set<String> actualIDsParents = new HashSet<>();
        final DocumentDB documentDB = new DocumentDB();

        for (final String docVersionID : docVersionIDs) {
            actualIDsChildren.addAll(documentDB.getDirectReferencedDocVersionIDsIncludeDeleted(ctx, docVersionID));
            if (!childrenOnly) {
                actualIDsParents.addAll(documentDB.getDirectReferencingDocVersionIDs(ctx, docVersionID,
                    Collections.emptyList(), true).stream().map(Triplet::getC).collect(Collectors.toSet()));
            }
        }

        // Referenced (child) versions are reindexed first, the referencing (parent) versions are added afterwards
        final Set<String> actualIDs = new HashSet<>();
        actualIDs.addAll(actualIDsChildren);
        // With the flag on, the children and their own children are reindexed here, and the
        // children are then sent again with the parents below.
        if (includeNonLatestReferencedVersions) {
            updateDocumentReferenceIndexInternal(ctx, actualIDs, true, false);
        }
        actualIDs.addAll(actualIDsParents);
        updateDocumentVersionIndex(ctx, actualIDs);
    }

    /**
     * Starts from a copy of the given IDs and, depending on the flags, adds every key and every
     * value of the bulk referenced or referencing map, then reindexes the union in one call. For
     * example, {V1} with includeChildren and a result of {V1: [C1, C2]} gives {V1, C1, C2}. Every
     * caller in this class passes false for includeParents.
     */
    private void updateDocumentReferenceIndexInternal(final AppContext ctx,
            final Set<String> docVersionIDs,
            final boolean includeChildren,
            final boolean includeParents) throws SQLException {
        final DocumentDB documentDB = new DocumentDB();
        final Set<String> ids = new HashSet<>(docVersionIDs);
        if (includeChildren) {
            final Map<String, Set<String>> result = documentDB.getReferencedDocVersionIDs(ctx, docVersionIDs, Collections.emptyList());
            for (final String sourceID : result.keySet()) {
                ids.add(sourceID);
                for (final String referenceID : result.get(sourceID)) {
                    ids.add(referenceID);
                }
            }
        }
        if (includeParents) {
            final Map<String, Set<String>> result = documentDB.getReferencingDocVersionIDs(ctx, docVersionIDs, Collections.emptyList());
            for (final String sourceID : result.keySet()) {
                ids.add(sourceID);
                for (final String referenceID : result.get(sourceID)) {
                    ids.add(referenceID);
                }
            }
        }
        updateDocumentVersionIndex(ctx, ids);
    }

    /**
     * Builds the same kind of union as updateDocumentReferenceIndexInternal, but makes one lookup
     * per version for each direction requested. Children come from the deleted-inclusive direct
     * lookup and parents from the third element of each Triplet.
     */
    private void updateDirectReferenceIndex(final AppContext ctx, final Set<String> docVersionIDs,
                                            final boolean includeChildren,
                                            final boolean includeParents) throws SQLException {
        final DocumentDB documentDB = new DocumentDB();
        final Set<String> ids = new HashSet<>(docVersionIDs);
        for (String docVersionID : docVersionIDs) {
            if (includeChildren) {
                ids.addAll(documentDB.getDirectReferencedDocVersionIDsIncludeDeleted(ctx, docVersionID));
            }
            if (includeParents) {
                documentDB.getDirectReferencingDocVersionIDs(ctx, docVersionID, Collections.emptyList(), true).stream()
                        .map(Triplet::getC)
                        .forEach(ids::add);
            }
        }
        updateDocumentVersionIndex(ctx, ids);
    }

    /**
     * Each approval handler from here on, unless its body says otherwise, reindexes only the
     * single affected version after the transaction, through the single-ID overload.
     */
    @Override
    public void onDocumentApprovalSetupChangedEvent(final DocumentApprovalSetupChangedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onDocumentApprovalSetupDueDateChangedEvent(final DocumentApprovalSetupDueDateChangedEvent event) {
        // no reindex for this event
    }

    @Override
    public void onDocumentApprovalSetupClearedEvent(final DocumentApprovalSetupClearedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalStartedEvent(final ApprovalStartedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalActionEvent(final ApprovalActionEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalCycleFinishedEvent(final ApprovalCycleFinishedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalStageFinishedEvent(final ApprovalStageFinishedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalStoppedEvent(final ApprovalStoppedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalRejectedEvent(final ApprovalRejectedEvent event) {
        // no reindex for this event
    }

    /**
     * Unlike a due date change on the approval setup, which is ignored, a due date change on a
     * running approval does trigger a reindex.
     */
    @Override
    public void onApprovalDueDateChangeEvent(final ApprovalDueDateChangedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onDocForwardApprovalLinkEvent(final DocumentApprovalForwardEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onDocRevokeApprovalLinkEvent(final DocumentApprovalRevokeEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    /**
     * Sharing a viewer link reindexes the shared version in the same way.
     */
    @Override
    public void onDocShareViewerLinkEvent(final DocVersionShareViewerLinkEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    /**
     * Reindexes the post-change ID of each changed version one at a time, directly in the handler
     * rather than through afterTransaction, with each call opening its own context.
     */
    @Override
    public void onDeleteOlderVersionsEvent(final DeleteOlderVersionsEvent event) {
        event.getChangedDocVersions().stream()
                .map(docVersionMapper -> docVersionMapper.getDocVersionAfterChanges().getObjectID())
                .forEach(this::updateDocumentVersionIndex);
    }

    /**
     * Loads the project documents filed in the changed folder and reindexes their version IDs as a
     * list; duplicate IDs are passed through unchanged.
     */
    @Override
    public void onFolderChangedEvent(final FolderChangedEvent event) {
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
            final Vector<ProjectDoc> projectDocs = new Vector<>();

            new ProjectDocMgrDB().loadByFolderId(ctx, event.getFolder().getObjectID(), projectDocs);

            if (projectDocs != null)
                updateDocumentVersionIndex(ctx, projectDocs.stream().map(ProjectDoc::getVersionID).collect(Collectors.toList()));
        }));
    }

    /**
     * Single-ID path that opens its own context. Any exception, one from context setup included,
     * is logged at SEVERE and swallowed, so it never reaches the event handler.
     */
    private void updateDocumentVersionIndex(final String docVerId) {
        try {
            EjbSetup.withContextNoReturn(ctx -> _indexModifier.updateDocVersionByID(ctx, docVerId));
        } catch (final Exception e) {
            logger.log(Level.SEVERE,
                    "DocumentIndexListener::updateDocVerIndex for referencingDocVersionID:" + docVerId, e);
        }
    }

    /**
     * Bulk path that reuses the caller's context. Failures are logged with the whole ID collection
     * and swallowed, so callers declaring SQLException only see exceptions raised before this
     * call, such as those from reference lookups.
     */
    private void updateDocumentVersionIndex(final AppContext ctx, final Collection<String> ids) {
        try {
            _indexModifier.updateDocVersionByIDs(ctx, ids);
        } catch (final Exception e) {
            logger.log(Level.SEVERE,
                    "DocumentIndexListener::updateDocumentReferenceIndexForDocVersion for referencingDocVersionID:" + ids, e);
        }
    }

}
