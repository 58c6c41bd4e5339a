/*
 * Writes imported document versions into the database during a migration import. It handles
 * placeholder rows, updates of an existing target version, and fresh inserts. An update either
 * rewrites the existing row or inserts a new row when the incoming data is an upversion. Both
 * update paths resolve the mapped target document and the stored file, then stamp the current
 * operator as author and persist the row. They then save attributes, register the file as the
 * "datadoc" perspective, regenerate viewer data and refresh the search index. New row IDs come
 * from the site's ID generator, and search-index failures are only logged.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.configuration.migration.ImportFileStore;
import com.dorviza.webcenter.configuration.migration.db.DocumentVersionMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.ProjectMgrMigrationDB;
import com.dorviza.webcenter.document.DocumentWorkerUtilities;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IDocumentVersionSaver;
import com.dorviza.webcenter.graph.saver.db.nested.DocumentVersionAttributeDBSaver;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeDB;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

public class DocumentVersionDBSaver extends AbstractDBSaver<DocVersion> implements IDocumentVersionSaver {

    private static final Logger _logger = LogMgr.getLogger(DocumentVersionDBSaver.class);

    @Inject
    private ImportFileStore fileStore;

    @Inject
    private Provider<ViewerTMBean> viewerTMBean;

    @Inject
    private ProjectMgrMigrationDB projectMgrDB;

    @Inject
    private DocumentVersionMigrationDB db;

    @Inject
    private DocumentDBSaver documentSaver;

    @Inject
    private Provider<IndexModifierBean> indexModifier;

    @Inject
    private DocumentVersionAttributeDBSaver attributeSaver;

    @Override
    public DocVersion insertPlaceholder(EntityReference ref, Optional<DocVersion> sourceData) throws Exception {
        // A row is written only when source data is present; otherwise the empty object is
        // returned without touching the database.
        DocVersion docVersion = createEmpty(ref, sourceData);

        docVersion.setAuthorID(operator.getUserID());
        if (sourceData.isPresent()) {
            updateDocVersionFromSourceData(docVersion, sourceData.get(), importer);
            db.insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), docVersion);
        }

        return docVersion;
    }

    @Override
    public DocVersion update(EntityReference sourceReference, DocVersion data, ImportData<DocVersion> existing)
            throws Exception {

        DocVersion existingData = existing.getData();

        Document document = importer
                .tryGetTargetObject(EntityTypes.document, data.getDocumentID())
                .map(ImportData::getData)
                .orElseThrow(() ->
                        new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                "Unable to find the mapped target document"));

        RemoteFile file = fileStore
                .getRemoteFile(data.getEncodedName())
                .orElseThrow(() ->
                        new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG,
                                "Could not retrieve the associated file for the document version"));

        Map<String, RemoteFile> perspectives = new HashMap<>();
        perspectives.put("datadoc", file);

        data.setAuthorID(operator.getUserID());
        data.setDelegateId(operator.getDelegateID());
        // The approval cycle and status are carried over from the current target, so an in-place
        // update keeps them; the new-row branch below resets them.
        data.setApprovalCycle(existingData.getApprovalCycle());
        data.setApprovalStatus(existingData.getApprovalStatus());

        // This flag decides whether the incoming data becomes a new version of the document or
        // overwrites the existing one.
        boolean isUpversion = isUpversion(sourceReference, existingData, importer);

        // On an upversion no previous version is passed, so updateVersion treats the data as new
        // for the document rather than as a revision of the existing row.
        updateVersion(data, isUpversion? null : existing.getData(), document);

        // When the existing target is a placeholder, its row is updated instead of a second row
        // being inserted. The document is still refreshed as an upversion further down.
        if(isUpversion && !existing.isPlaceHolder()){

            onUpversion(sourceReference, importer);

            String newDocVersionID = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());

            // The object ID is cleared for the insert and set to the generated ID afterwards. The
            // attribute, perspective, viewer and index steps that follow then refer to the new
            // row.
            data.setObjectID(null);

            // A new version starts with approval cycle -1 and no approval status, as in insert.
            data.setApprovalCycle((short) -1);

            data.setApprovalStatus(null);

            db.insert(ctx, newDocVersionID, data);

            data.setObjectID(newDocVersionID);

        }else{

            db.update(ctx, data);
        }

        // Attributes are compared against the existing target even on an upversion, so only
        // differences from it are saved.
        attributeSaver.saveAttributes(data, existing.getData());

        // Only an upversion refreshes the parent document with this version and its datadoc file.
        if (isUpversion)
            documentSaver.updateDocumentAfterVersion(document, data, perspectives);

        projectMgrDB.createAndInsertPerspectives(perspectives, document, data, existing.getData());

        // These sets start empty and are filled by updateDocRefAttributes with the IDs whose
        // document-reference attributes changed. They are then passed on for search reindexing.
        HashSet<String> changedDocVersionIDs = new HashSet<>();
        HashSet<String> changedProjectIDs = new HashSet<>();
        HashSet<String> changedTaskIDs = new HashSet<>();
        DocumentReferenceAttributeDB.updateDocRefAttributes(ctx, existing.getData(), data, changedDocVersionIDs, changedProjectIDs, changedTaskIDs);

        viewerTMBean.get().generateDocViewData(ctx, data.getObjectID(), data.getDocTypeID());

        // A reindexing failure is logged and swallowed, so the database changes made above are
        // kept and the method still returns the data.
        try {
            DocumentWorkerUtilities.updateSearchIndexForAttributeChanges(indexModifier.get(), ctx, changedDocVersionIDs, changedProjectIDs, changedTaskIDs);
        } catch (Exception e) {
            _logger.severe(e.getMessage());
        }

        // Only a newly inserted row has to be added to the index; an in-place update is covered by
        // the attribute reindex above.
        if (isUpversion && !existing.isPlaceHolder()) {
            try {
                indexModifier.get().addDocVersionByIDAndDocumentType(ctx, data.getDocTypeID(), data.getObjectID());
            } catch (Exception e) {
                _logger.severe(e.getMessage());
            }
        }

        return data;
    }

    @Override
    public DocVersion update(DocVersion data, ImportData<DocVersion> existing) throws Exception {
        // The overload without a source reference cannot tell whether the data is an upversion, so
        // it refuses the call.
        throw new UnsupportedOperationException();
    }

    @Override
    public DocVersion insert(DocVersion data) throws Exception {

        Document document = importer.tryGetTargetObject(EntityTypes.document, data.getDocumentID())
                .map(ImportData::getData)
                .orElseThrow(() ->
                        new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                "Unable to find the mapped target document"));

        RemoteFile file = fileStore
                .getRemoteFile(data.getEncodedName())
                .orElseThrow(() ->
                        new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG,
                                "Could not retrieve the associated file for the document version"));

        Map<String, RemoteFile> perspectives = new HashMap<>();
        perspectives.put("datadoc", file);

        data.setAuthorID(operator.getUserID());
        data.setDelegateId(operator.getDelegateID());
        // A fresh version never inherits approval state: the cycle is -1 and the status is null.
        data.setApprovalCycle((short) -1);
        data.setApprovalStatus(null);

        String docVersionID = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());

        data.setObjectID(null);

        // Passing no previous version makes updateVersion treat this as the document's new
        // version.
        updateVersion(data, null, document);

        db.insert(ctx, docVersionID, data);

        data.setObjectID(docVersionID);

        // With no existing data, every attribute of the version is saved as new.
        attributeSaver.saveAttributes(data, null);

        documentSaver.updateDocumentAfterVersion(document, data, perspectives);

        projectMgrDB.createAndInsertPerspectives(perspectives, document, data , null);

        viewerTMBean.get().generateDocViewData(ctx, docVersionID, data.getDocTypeID());

        try {
            // Indexing errors are logged only; the inserted version stays in the database.
            indexModifier.get().addDocVersionByIDAndDocumentType(ctx, data.getDocTypeID(), data.getObjectID());
        } catch (Exception e) {
            _logger.severe(e.getMessage());
        }

        return data;
    }
}
