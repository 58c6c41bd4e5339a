/*
 * Keeps a per-version download count. After the transaction that raised a DocumentDownloadedEvent,
 * each version listed in the event either has its tracker row incremented or gets a new row with a
 * count of one. Reads and writes go through DocVersionDownloadTrackerDB, keyed by the version's
 * object ID. Errors are logged per document and do not reach the caller.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.dal.documentversionsubdata.DocVersionDownloadTrackerDB;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersionDownloadTracker;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name = "DocumentActionsListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentActionsListener extends EventBusWatcherSpecificEvents {

    private static final Logger logger = LogMgr.getLogger(DocumentActionsListener.class);

    /**
     * findByDocVersionId returns an Optional, which is empty when the version has no tracker row
     * yet.
     */
    @Inject
    private DocVersionDownloadTrackerDB downloadTrackerDB;

    public static final String JNDI_NAME = "DocumentActionsListener";

    @Override
    public void onDocumentDownloadedEvent(DocumentDownloadedEvent event) {
        // The work is deferred with afterTransaction, as in the upload handler of
        // DocTypeStartTaskListener.
        event.afterTransaction(() ->
                EjbSetup.withContextNoReturn(ctx -> {
                    // Each downloaded entry is handled on its own, and an empty list writes
                    // nothing.
                    event.getDownloadedDocuments().forEach(downloadedDocumentData -> {
                        final String docVersionID = downloadedDocumentData.getDocVersion().getObjectID();
                        final String documentID = downloadedDocumentData.getDocVersion().getDocumentID();
                        try {
                            final Optional<DocVersionDownloadTracker> existingDownloadTracker = downloadTrackerDB.findByDocVersionId(docVersionID);
                            // For example, a tracker holding 4 is updated to 5, while a version
                            // with no row gets a new tracker with count 1 that also stores its
                            // document ID.
                            if (existingDownloadTracker.isPresent()) {
                                final DocVersionDownloadTracker downloadTracker = existingDownloadTracker.get();
                                downloadTracker.setDownloadCount(downloadTracker.getDownloadCount() + 1);
                                downloadTrackerDB.update(downloadTracker);
                            } else {
                                final DocVersionDownloadTracker downloadTracker = new DocVersionDownloadTracker();
                                downloadTracker.setDocVersionId(docVersionID);
                                downloadTracker.setDocumentId(documentID);
                                downloadTracker.setDownloadCount(1);
                                downloadTrackerDB.insert(downloadTracker);
                            }
                        } catch (Exception e) {
                            // The catch sits inside the loop, so a failure for one version is
                            // logged with its ID and the remaining versions are still counted.
                            logger.log(Level.SEVERE, String.format("Error while saving download count for Doc Version ID: %s", docVersionID), e);
                        }
                    });
                }));
    }
}
