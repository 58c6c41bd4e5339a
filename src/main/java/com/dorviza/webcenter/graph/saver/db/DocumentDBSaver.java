/*
 * Persists imported documents and their characteristics, resetting local versioning and checkout
 * fields so that they come from the stored document or from defaults, not from the import. Inserts
 * require a unique document name unless the context allows duplicates. updateDocumentAfterVersion
 * aligns a document with a newly stored version, releases its checkout and stops approvals still
 * running on its other versions.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.chili.proxy.ChiliErrorTags;
import com.dorviza.webcenter.configuration.migration.db.DocumentMigrationDB;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IDocumentSaver;
import com.dorviza.webcenter.graph.saver.db.nested.DocumentCharacteristicDBSaver;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentDBSaver extends AbstractDBSaver<Document> implements IDocumentSaver {

    @Inject
    private DocumentMigrationDB db;

    /**
     * Provider defers resolving the bean until get() is called at the point of use.
     */
    @Inject
    private Provider<ProjectDocMgrDB> projectDocMgrDB;

    @Inject
    private Provider<ApprovalCycleUtilsBean> approvalCycleUtilsBean;

    @Inject
    private DocumentCharacteristicDBSaver characteristicSaver;

    private static final Logger _logger = LogMgr.getLogger(DocumentDBSaver.class);

    /**
     * With no stored document the fields start at last revision 0, last version index 0, version
     * index 1 and no checked date; otherwise they are copied from the stored document. The
     * checkout owner is always cleared.
     */
    private void clearLocalInfo(Document data, Document existing) {
        data.setLastRevision(existing == null ? 0 : existing.getLastRevision());
        data.setLastVersionIndex(existing == null ? 0 : existing.getLastVersionIndex());
        data.setVersionIndex(existing == null ? 1 : existing.getVersionIndex());
        data.setCheckedDate(existing == null ? null : existing.getCheckedOutTimestamp());
        data.setCheckedOwnerID(null);
    }

    @Override
    public Document update(Document data, ImportData<Document> existing) throws Exception {
        // A placeholder counts as no stored document, so the defaults apply.
        clearLocalInfo(data, existing.isPlaceHolder() ? null : existing.getData());

        db.update(data);

        // Characteristics are saved after the document row, with the stored document passed as the
        // previous state.
        characteristicSaver.saveCharacteristics(data, existing.getData());

        return data;
    }

    @Override
    public Document insert(Document data) throws Exception {
        clearLocalInfo(data, null);

        // The name check runs before anything is written, so a conflict leaves the database
        // untouched, although clearLocalInfo has already reset the object.
        if (!ctx.isAllowDuplicateDocName()
                && !projectDocMgrDB.get().isDocNameUnique(ctx, data.getName())) {
            throw new NameConflictException(
                    "A document with the name - " + data.getName() + " - already exists in the system.");
        }

        db.insert(data);

        characteristicSaver.saveCharacteristics(data, null);

        return data;
    }

    public void updateDocumentAfterVersion(Document document, DocVersion version, Map<String, RemoteFile> perspectives)
            throws Exception {
        if (DocTypeIdUtils.isArtiosCADDocument(version.getDocTypeID())) {
            document.setEncodedThumbnailUrl("");
        }

        document.setLastRevision(version.getRevision());
        document.setVersionIndex(version.getVersionCounter());
        document.setLastVersionIndex(version.getVersionCounter());
        // Only a perspective under the key "thumbnail" replaces the thumbnail file; other entries
        // are ignored.
        if (perspectives.containsKey("thumbnail")) {
            document.setThumbnailFile(perspectives.get("thumbnail"));
        }

        db.update(document);

        try {
            db.undoCheckout(ctx, document.getObjectID());
        } catch (WebCenterRemoteException ex) {
            // Chili service exceptions are only logged; all other exceptions are rethrown.

            if (!ChiliErrorTags.CHILI_SERVICE_EXCEPTION.equals(ex.getTag())) {
                throw ex;
            }

            _logger.log(Level.SEVERE, ex.getMessage());
        }

        // A version counter of 1 means the first version, so there are no other versions to check.
        // Version IDs are compared case-insensitively, and only versions other than the new one
        // that have an ongoing approval are stopped.
        if (version.getVersionCounter() > 1) {
            Vector<DocVersion> versionList = new Vector<>();

            db.loadVersionsList(ctx, document.getObjectID(), versionList);

            for (DocVersion v : versionList) {
                if (!v.getObjectID().equalsIgnoreCase(version.getObjectID()) && v.isApprovalOngoing()) {
                    approvalCycleUtilsBean.get().stopOngoingStageAndNotify(ctx, operator, v);
                }
            }
        }
    }
}
