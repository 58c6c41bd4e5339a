/*
 * Wraps a BackendDocArchive for upload and carries per-upload choices beside it: a document name
 * that starts as the archive's data doc name and can be overridden, an optional target doc type
 * ID, and a flag for calculated-attribute handling after upversion. The archive's files are
 * gathered into a map keyed by perspective name. That map is built on the first getPerspectives
 * call and reused afterwards. The original disk name is read straight from the archive on each
 * call.
 */
package com.dorviza.webcenter.document.upload;

import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.filestore.RemoteFile;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DocumentUploadWrapper {

    private final BackendDocArchive archive;

    /**
     * Whether calculated attributes should be handled after upversion. False by default.
     */
    private boolean processCalculatedAttributes;

    private String targetDocTypeID;

	private String documentName;

    private Map<String, RemoteFile> perspectives;

    public DocumentUploadWrapper(BackendDocArchive archive) {
        this.archive = archive;
        // initial setup; name is by default the name found in the archive
        // optional input can be provided to modify this later

        this.setDocumentName(archive.getDataDocName());
    }

    public final String getDocumentName() {
        return this.documentName;
    }

    /**
     * Final, so the constructor's call cannot reach an overriding subclass method before the
     * subclass is set up.
     */
    public final void setDocumentName(String newName) {
        this.documentName = newName;
    }

    /**
     * Empty when no ID was set, or when null was passed to the setter.
     */
    public Optional<String> getTargetDocTypeID() {
        return Optional.ofNullable(this.targetDocTypeID);
    }

    public void setTargetDocTypeID(String docTypeID) {
        this.targetDocTypeID = docTypeID;
    }

    public Map<String, RemoteFile> getPerspectives() throws IOException, SQLException {
        // Built lazily and cached, so later calls return the same map without reading the archive
        // again.
        if (this.perspectives == null) {
            this.perspectives = this.createAndPersistsPerspectives();
        }
        return this.perspectives;
    }

    public String getOriginalDocumentName() {
        return this.archive.getOriginalDiskName();
    }

    /**
     * Creates a fresh map on every call and does not store it; only getPerspectives caches the
     * result. The "datadoc" key always gets the data file, while each optional file is added under
     * its fixed key only when the archive supplies it.
     */
    public Map<String, RemoteFile> createAndPersistsPerspectives() throws IOException, SQLException {
        Map<String, RemoteFile> perspectives = new HashMap<>();
        perspectives.put("datadoc", this.archive.getDataFile());
        this.archive.getROMDFile().ifPresent((romd) -> {
            RemoteFile file = perspectives.put("romd", romd);
        });
        this.archive.getESVGFile().ifPresent((esvg) -> {
            RemoteFile file = perspectives.put("esvg", esvg);
        });
        this.archive.getThumbnailFile().ifPresent((thumb) -> {
            RemoteFile file = perspectives.put("thumbnail", thumb);
        });
        this.archive.getTicketFile().ifPresent((ticket) -> {
            RemoteFile file = perspectives.put("ticket", ticket);
        });
        this.archive.getPreviewFile().ifPresent((preview) -> {
            RemoteFile file = perspectives.put("preview", preview);
        });
        // Added last, so an unknown perspective with a key such as "preview" replaces the entry
        // placed above.
        perspectives.putAll(this.archive.getUnknownPerspectives());
        return perspectives;
    }

    /**
     * Whether 'upversion' should handle calculated attributes after handling this archive. False by default.
     */
    public boolean handleCalculatedAttributesAfterUpVersion() {
        return processCalculatedAttributes;
    }

    /**
     * Whether calculated attributes should be handled after upversion.
     */
    public void setHandleCalculatedAttributesAfterUpVersion(boolean shouldHandle) {
        this.processCalculatedAttributes = shouldHandle;
    }
}
