/*
 * Receives one document file written directly into a new document version file.
 * setUploadDocProperties must be called first, because getOutputStream needs the original name and
 * the target doc type, and getUploadData pairs the written file with its names. deleteEverything
 * removes that file if one was created.
 */
package com.dorviza.webcenter.filewriter.docupload;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.OutputStream;
import java.util.Optional;
import java.util.UUID;

public class SingleFileUpload implements DocUploadTypeWrapper {
    private final String docTypeID;
    /**
     * Protected so subclasses can read it, and null until setUploadDocProperties is called.
     */
    protected UploadDocProperties uploadProps;
    /**
     * Set by getOutputStream, and null if no file was created.
     */
    protected RemoteFile uploadedFile;

    public SingleFileUpload(String docTypeID) {
        this.docTypeID = docTypeID;
    }

    public void setUploadDocProperties(UploadDocProperties props) {
        this.uploadProps = props;
    }

    @Override
    public OutputStream getOutputStream(AppContext ctx) {
        if (uploadProps == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Upload properties must be set before starting to write when using Single Upload");
        }
        // The stored name is a random UUID followed by the original name's extension.
        try {
            // For single documents, use the given original name, to determine the asset type
            uploadedFile = ctx.fileAPI().createBlankDocumentVersion(
                    getTargetDocTypeID().orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "When uploading a single file the doc Type must be known")),
                    UUID.randomUUID().toString() + FileUtils.getFileExtension(uploadProps.getOriginalDocName()));
            return uploadedFile.openOutputStream();
        } catch (WebCenterRemoteException e) {
            // If the file was created but opening its stream failed, it is deleted so no empty
            // version remains. If creation itself failed, uploadedFile may still be null.
            if (uploadedFile != null) {
                uploadedFile.delete(ctx);
            }
            throw e;
        }
    }

    @Override
    public BackendDocArchive getUploadData(AppContext ctx) {
        return new BackendDocArchive(uploadedFile, uploadProps.getDocName(), uploadProps.getOriginalDocName());
    }

    @Override
    public void releaseResources(AppContext ctx) {
        // Nothing to do
    }

    @Override
    public void deleteEverything(AppContext ctx) {
        // Null when getOutputStream never created a file, in which case nothing is deleted.
        if (uploadedFile != null) {
            uploadedFile.delete(ctx);
        }
    }

    /**
     * Requires uploadProps to be set. A client target ID that fails the ID format check falls back
     * to the constructor's docTypeID, and the Optional is empty only when that fallback is null.
     */
    public Optional<String> getTargetDocTypeID() {
        // the targetDocTypeID sent by the client takes priority over the docTypeID attached to this instance
        return Optional.ofNullable(IdGenerator.isIDFormat(uploadProps.getTargetDocTypeId()) ? uploadProps.getTargetDocTypeId() : this.docTypeID);
    }
}
