/*
 * Mutable state passed between upload phases. The request, file name and configuration options are
 * fixed at construction. Project, document type, existing document, folder and task are filled in
 * as phases run. The file data, linked file and require-file flag hold the working set. The start
 * time taken in the constructor lets the logger report elapsed milliseconds.
 */
package com.dorviza.wcrsdk.v1.handler;

import com.dorviza.wcrsdk.v1.mixins.IUploadDocumentRequest;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentFileOptions;
import com.dorviza.webcenter.document.dto.UploadConfigurationOptions;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcTaskType;

import java.util.Optional;

/**
 * The class carries the upload handler state through the different processing phases
 *
 * <p>
 * simple getters + setters, values that may be unavailable are returned as an Optional
 */
public class UploadHandlerState {

    // upload scenario immutable
    private final IUploadDocumentRequest request;
    /**
     * Also the fallback name when the request gives no document name.
     */
    private final String fileName;
    private final UploadConfigurationOptions options;
    // optional objects
    private Project project;
    private DocumentTypes documentType;
    private Document existingDocument;
    private DocVersion latestVersion;
    private Folder folder;
    private ProjectWcTask task;
    private WcTaskType taskType;
    // workingset
    private UploadDocumentFileOptions documentOptions;
    private boolean requireFile;
    private byte[] fileData;
    private RemoteFile linkedFile;
    private long startTime;

    /**
     * Timing starts here, so logged durations include every phase after construction.
     */
    public UploadHandlerState(IUploadDocumentRequest request, String fileName, UploadConfigurationOptions options) {
        this.startTime = System.currentTimeMillis();
        this.request = request;
        this.fileName = fileName;
        this.options = options;
        // Without document options in the request, a default built instance is used, so
        // documentOptions() is never empty for that reason.
        this.documentOptions = request.document().orElse(UploadDocumentFileOptions.builder().build());
    }

    //
    // Request fields
    //

    public UploadDocumentFileOptions documentOptions() {
        return documentOptions;
    }

    public String fileName() {
        return fileName;
    }

    public IUploadDocumentRequest request() {
        return request;
    }

    public UploadConfigurationOptions options() {
        return options;
    }

    //
    // Project
    //

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Precondition: setProject must have run first, or this throws IllegalStateException; the
     * logger depends on this.
     */
    public Project project() {
        if (project == null) {
            throw new IllegalStateException();
        }
        return project;
    }

    //
    // Document type
    //

    public void setDocumentType(DocumentTypes documentType) {
        this.documentType = documentType;
    }

    public DocumentTypes documentType() {
        // Same rule as project(): reading before setDocumentType throws.
        if (documentType == null) {
            throw new IllegalStateException();
        }
        return documentType;
    }

    //
    // Existing documents
    //

    public void setExistingDocument(Document existingDocument, DocVersion latestVersion) {
        // The document and its latest version are set together; either may be null, and the
        // getters then return empty.
        this.existingDocument = existingDocument;
        this.latestVersion = latestVersion;
    }

    public Optional<Document> existingDocument() {
        return Optional.ofNullable(existingDocument);
    }

    public Optional<DocVersion> latestVersion() {
        return Optional.ofNullable(latestVersion);
    }

    public String documentName() {
        // Example: no name in the document options and file name "label.pdf" gives "label.pdf".
        return request.document().flatMap(UploadDocumentFileOptions::name).orElse(fileName);
    }

    //
    // Folder
    //

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public Optional<Folder> folder() {
        return Optional.ofNullable(folder);
    }

    //
    // Tasks
    //

    public void setTask(ProjectWcTask task, WcTaskType taskType) {
        // Task and task type are stored together and read back through separate Optionals.
        this.task = task;
        this.taskType = taskType;
    }

    public Optional<ProjectWcTask> task() {
        return Optional.ofNullable(task);
    }

    public Optional<WcTaskType> taskType() {
        return Optional.ofNullable(taskType);
    }

    public boolean isPDFforProofing() {
        // Always answers false, whatever the state.
        return false;
    }

    //
    // Flow
    //

    public void setRequireFile(boolean requireFile) {
        this.requireFile = requireFile;
    }

    public boolean isRequireFile() {
        // False until a phase sets it.
        return requireFile;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public Optional<byte[]> fileData() {
        return Optional.ofNullable(fileData);
    }

    public void setLinkedFile(RemoteFile linkedFile) {
        this.linkedFile = linkedFile;
    }

    public Optional<RemoteFile> linkedFile() {
        return Optional.ofNullable(linkedFile);
    }

    public boolean hasLinkedFile() {
        // Decides whether UploadLogger labels the run as a relink or an upload.
        return linkedFile != null;
    }

    public long startTime() {
        return startTime;
    }
}
