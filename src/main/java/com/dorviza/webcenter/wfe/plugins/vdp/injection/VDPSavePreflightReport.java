/*
 * Serializes a preflight worker result to JSON in a new blank file of the OTHER document type,
 * then places that file in a project and returns the stored version. save writes the file first
 * and only then calls uploadDoc. uploadDoc either checks the file in as a new version of a
 * same-named document or adds it to the given folder. Both paths then generate viewer data and
 * reload the version by ID. The injected bean providers are resolved on each call.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.document.CheckinWriterWorkerTMBean;
import com.dorviza.webcenter.document.DocWriterWorkerBean;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.dorviza.webcenter.vdp.dto.VDPWorkerResult;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class VDPSavePreflightReport implements IVDPSavePreflightReport {

    private static final Logger logger = LogMgr.getLogger(VDPSavePreflightReport.class);

    @Inject
    AppContext ctx;

    @Inject
    private IDocumentVersionLoader documentVersionLoader;

    @Inject
    private Provider<ViewerTMBean> viewerTMBean;

    @Inject
    private Provider<ApprovalBean> approvalBean;

    @Inject
    private Provider<CheckinWriterWorkerTMBean> checkinWriter;

    @Inject
    private Provider<DocWriterWorkerBean> docWriter;

    /**
     * Used for the blank file, the autonaming check, storage and viewer data; it is never
     * reassigned here, so it always holds the OTHER type's ID.
     */
    private String docTypeID = DocumentTypes.OTHER.getId();

    @Override
    public DocVersion save(VDPWorkerResult preflightReport, String fileName, String folderId, String projectID) {
        // A random UUID makes each stored file name distinct; the name matched against existing
        // project documents is the separate fileName argument.
        RemoteFile file = ctx.fileAPI().createBlankDocumentVersion(docTypeID,
                "PreflightReport_" + UUID.randomUUID().toString() + ".json");

        // Closing the writer before the stream flushes the buffered JSON, so the file is complete
        // before the upload starts.
        try (OutputStream stream = file.openOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);) {

            GSONProvider.gson.toJson(preflightReport, writer);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to save preflight report", e);
            throw new WFEngineNodeExecutionException("vdp.failedpreflightsave");
        }

        // Any Exception from uploadDoc is logged and rethrown under the wferror.nodocumentuploaded
        // key; attribute values are passed as null, so no category reaches the writer.
        try {
            return uploadDoc(fileName, file, folderId, null, projectID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to upload the preflight report to the project", e);
            throw new WFEngineNodeExecutionException("wferror.nodocumentuploaded");
        }
    }

    /**
     * Example: for a non-autonamed type whose fileName matches a project document with an
     * ID-format object ID, the version recorded on that match is loaded and the file is checked in
     * as a new version of it. For an autonamed type, or with no such match, the file is added to
     * folderID instead.
     */
    protected DocVersion uploadDoc(String fileName,
            RemoteFile file,
            String folderID,
            @Nullable AttrValuesContainer attrValues,
            String projectID) throws Exception {

        ProjectMgrDB projectMgrDB = new ProjectMgrDB();
        boolean doctypeAutonamed = DocumentDB.isDocTypeAutonamed(ctx, projectID, docTypeID);
        String versionID = null;
        ProjectDoc projectDoc = new ProjectDoc();
        // The name lookup runs only for non-autonamed types; otherwise the blank ProjectDoc is
        // never read, because the condition below short-circuits.
        if (!doctypeAutonamed) {
            projectDoc = projectMgrDB.doesDocAlreadyExistInProject(ctx, projectID, fileName);
        }

        BackendDocArchive docArchive = new BackendDocArchive(file, fileName, file.getFileName());
        if (!doctypeAutonamed && IdGenerator.isIDFormat(projectDoc.getObjectID())) {
            DocVersion oldVersion = documentVersionLoader
                    .loadId(projectDoc.getVersionID())
                    .orElseThrow(() -> new WFEngineNodeExecutionException("wferror.nodocversion"));

            versionID = checkInArchiveToProject(docArchive, projectDoc.getDocumentID(), false, projectID, oldVersion);
        } else {
            versionID = addArchiveToProject(docArchive, projectID, folderID, attrValues);
        }
        // Rejects a version ID from either path that is not in ID format before viewer data is
        // generated for it.
        if (!(IdGenerator.isIDFormat(versionID)))
            throw new WFEngineNodeExecutionException("wferror.nodocumentuploaded");

        viewerTMBean.get().generateDocViewData(ctx, versionID, docTypeID);

        return documentVersionLoader.loadId(versionID)
                .orElseThrow(() -> new WFEngineNodeExecutionException("wferror.nodocversion"));
    }

    /**
     * Approval starts only if the old version's profile approval settings return true. The lambda
     * accepts every operator and version ID, and the result yields the new version ID or throws.
     */
    protected String checkInArchiveToProject(BackendDocArchive archive, String documentID, boolean bUseNextRevision,
            String projectId, DocVersion oldDocVersion) throws Exception {
        boolean startApproval = approvalBean.get().getProfileApprovalSettingsLocal(oldDocVersion);
        List<String> projectIDs = Collections.singletonList(projectId);
        CheckinWriterWorkerTMBean.CheckinResult checkinResult = checkinWriter.get().storeBackendArchive(ctx,
                new Operator("00001_0000000001"),
                documentID,
                "",
                archive,
                projectIDs,
                startApproval,
                (operator, docVersionID) -> true,
                null,
                bUseNextRevision,
                false,
                false);

        return checkinResult.getDocVersionIDOrThrowException();
    }

    /**
     * The category comes from the categoryId property, or null when attributes is null; the method
     * returns null when the writer gives back no pair.
     */
    protected String addArchiveToProject(BackendDocArchive docArchive, String projectID, String folderID,
            AttrValuesContainer attributes) throws Exception {

        String categoryId = attributes != null ? attributes.getProperty("categoryId") : null;

        DocVersionPair docVersionPair = docWriter.get()
                .storeBackendDocArchive(ctx,
                        new Operator("00001_0000000001"),
                        docArchive,
                        projectID,
                        folderID,
                        docTypeID,
                        categoryId,
                        attributes);

        return docVersionPair == null ? null : docVersionPair.getVersionID();

    }

}
