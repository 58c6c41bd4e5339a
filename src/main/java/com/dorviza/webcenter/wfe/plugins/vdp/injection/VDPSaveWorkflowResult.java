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
import com.dorviza.webcenter.src.root.DocTypeAutonamingDB;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

/**
 * Stores VDP workflow outputs as project documents. A document with the same name becomes a new
 * version, otherwise a new document is added to the folder.
 */
public class VDPSaveWorkflowResult implements IVDPSaveWorkflowResult {

    private static final Logger logger = LogMgr.getLogger(VDPSaveWorkflowResult.class);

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
     * Documents saved without an explicit type get the OTHER type.
     */
    private final String defaultDocTypeID = DocumentTypes.OTHER.getId();

    /**
     * Saves a VDP Worker Result
     *
     * @param preflightReport the VDP Worker Result
     * @param fileName        the name of the document to store within the document folder
     * @param folderID        the ID of the folder to save the document to
     * @param projectID       the ID of the project to attach the document to
     * @return the stored document version
     */
    public DocVersion save(VDPWorkerResult preflightReport, String fileName, String folderID, String projectID) {

        // Serialize the preflight report to JSON
        RemoteFile file = ctx.fileAPI().createBlankDocumentVersion(defaultDocTypeID, "PreflightReport_" + UUID.randomUUID().toString() + ".json");

        // The report is written as UTF-8 JSON. The stored file name gets a random UUID so it is
        // unique. fileName is only the document name used in the project.
        try (OutputStream stream = file.openOutputStream(); OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8)) {
            GSONProvider.gson.toJson(preflightReport, writer);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to save preflight report", e);
            throw new WFEngineNodeExecutionException("vdp.failedpreflightsave");
        }
        // Any upload failure is logged and rethrown as a single workflow error.
        try {
            return uploadDoc(fileName, file, folderID, null, projectID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to upload the preflight report to the project", e);
            throw new WFEngineNodeExecutionException("wferror.nodocumentuploaded");
        }
    }

    /**
     * Save the expansion result as a single zip document
     *
     * @param data      the stream containing the zip data
     * @param displayName the name of the document to save
     * @param folderID  the ID of the folder where the document will be saved
     * @param projectID the ID of the project
     * @return DocVersion of the saved document
     */
    public DocVersion   saveExpansionResult(InputStream data, String displayName, String folderID, String projectID) {
        RemoteFile file = ctx.fileAPI().createBlankDocumentVersion(defaultDocTypeID, "Expansion_" + UUID.randomUUID() + ".zip");

        file.copyFrom(data);
        try {
            return uploadDoc(displayName, file, folderID, null, projectID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to upload the expansion result to the project", e);
            throw new WFEngineNodeExecutionException("wferror.nodocumentuploaded");
        }
    }


    /**
     * Save the expansion result for multiple PDF files
     *
     * @param data      the stream containing the zip data
     * @param folderID  the ID of the folder where the PDF file will be saved
     * @param projectID the ID of the project
     * @return Map of PDFFile displayName and its DocVersion
     */
    public Map<String, DocVersion> saveDecompressedExpansionResult(InputStream data, String folderID, String projectID) {
        String docType = DocumentTypes.GRAPHIC_DESIGN.getId();
        Map<String, DocVersion> result = new HashMap<>();
        // Closing the zip stream also closes the caller's data stream.
        try (ZipInputStream zis = new ZipInputStream(data)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Only non-directory entries ending in lower-case ".pdf" are uploaded. All other
                // entries are skipped.
                if (!entry.isDirectory() && entry.getName().endsWith(".pdf")) {
                    // Create a valid filename by stripping the path (if any)
                    Path filePath = Paths.get(entry.getName()).getFileName();
                    String fileName = filePath.toString();

                    // Create a new RemoteFile for each PDF entry
                    RemoteFile file = ctx.fileAPI().createBlankDocumentVersion(docType, java.util.UUID.randomUUID() + "_" + fileName);
                    // The zip stream reports end-of-stream at the end of the current entry, so
                    // only this entry's bytes are copied.
                    file.copyFrom(zis);  // Copy the content of the zip entry into the RemoteFile
                    DocVersion docVersion = uploadDoc(fileName, file, folderID, null, projectID, docType);
                    result.put(fileName, docVersion);
                }
            }
        } catch (Exception e) {
            // One failed entry stops the loop. PDFs uploaded before it remain in the project, but
            // the partly filled map is not returned.
            logger.log(Level.SEVERE, "Failed to upload the expansion result to the project", e);
            throw new WFEngineNodeExecutionException("wferror.nodocumentuploaded");
        }
        return result;
    }


    protected DocVersion uploadDoc(String fileName, RemoteFile file, String folderID, @Nullable AttrValuesContainer attrValues, String projectID) throws Exception {
        return uploadDoc(fileName, file, folderID, attrValues, projectID, defaultDocTypeID);
    }

    /**
     * Returns the newly created version. Throws if no valid version ID comes back or the version
     * cannot be loaded.
     */
    protected DocVersion uploadDoc(String fileName, RemoteFile file, String folderID, @Nullable AttrValuesContainer attrValues, String projectID, String docTypeId) throws Exception {
        // Check if file already exists in project
        ProjectMgrDB projectMgrDB = new ProjectMgrDB();
        // Auto-named types get a generated name, so no name lookup is done and a new document is
        // always added.
        boolean doctypeAutonamed = new DocTypeAutonamingDB().isProjectUsingAutonamingForDocType(ctx, projectID, docTypeId);

        ProjectDoc projectDoc = new ProjectDoc();

        // Don't check for auto-named doctypes
        if (!doctypeAutonamed) {
            projectDoc = projectMgrDB.doesDocAlreadyExistInProject(ctx, projectID, fileName);
        }
        String versionID = null;

        BackendDocArchive docArchive = new BackendDocArchive(file, fileName, file.getFileName());

        // Check in a new version if the document already exists in the project, otherwise upload a new file
        if (!doctypeAutonamed && IdGenerator.isIDFormat(projectDoc.getObjectID())) {
            DocVersion docVersion = this.documentVersionLoader.loadId(projectDoc.getVersionID()).orElseThrow(() -> new WFEngineNodeExecutionException("wferror.nodocversion"));
            versionID = checkInArchiveToProject(docArchive, projectDoc.getDocumentID(), false, projectID, docVersion);
        } else {
            versionID = addArchiveToProject(docArchive, projectID, folderID, attrValues, docTypeId);
        }

        // Both paths can return null or a malformed ID, so the ID is checked before any view data
        // is generated.
        if (!IdGenerator.isIDFormat(versionID)) {
            throw new WFEngineNodeExecutionException("wferror.nodocumentuploaded");
        }

        // Generate the view data of the new version
        this.viewerTMBean.get().generateDocViewData(this.ctx, versionID, docTypeId);

        // Return the new document version
        return this.documentVersionLoader.loadId(versionID).orElseThrow(() -> new WFEngineNodeExecutionException("wferror.nodocversion"));

    }

    protected String checkInArchiveToProject(BackendDocArchive archive, String docId, boolean raiseRevision, String projectId, DocVersion docVersion) throws Exception {
        // The approval profile of the existing version decides whether this check-in starts
        // approval.
        boolean startApproval = this.approvalBean.get().getProfileApprovalSettingsLocal(docVersion);
        List<String> projectIDs = Collections.singletonList(projectId);

        // The check-in runs as the workflow operator, and the callback passed here accepts every
        // version.
        CheckinWriterWorkerTMBean.CheckinResult checkinResult = this.checkinWriter.get()
          .storeBackendArchive(
            ctx,
            Operator.getWorkflowOperator(),
            docId,
            "",
            archive,
            projectIDs,
            startApproval,
            (operator, docVersionID) -> true,
            null,
            raiseRevision,
            false,
            false
          );
        // Throws when the check-in produced no version.
        return checkinResult.getDocVersionIDOrThrowException();
    }

    protected String addArchiveToProject(BackendDocArchive docArchive, String projectID, String folderID, AttrValuesContainer attributes, String docTypeId)
      throws Exception {

        // Without attributes, no category is set.
        final String categoryID = attributes != null ? attributes.getProperty("categoryId") : null;

        final DocVersionPair docVersionPair = this.docWriter.get()
          .storeBackendDocArchive(
            ctx,
            Operator.getWorkflowOperator(),
            docArchive,
            projectID, folderID,
            docTypeId,
            categoryID,
            attributes);

        // A null result is passed on to uploadDoc, which rejects it.
        return docVersionPair == null ? null : docVersionPair.getVersionID();
    }
}
