package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.filestore.RemoteFile;

/**
 * The result of a download from the cloud: the original filename, the document type ID
 *  and the resulting remote file.
 */
public class CloudDownloadResult {
    private final String originalFileName;
    private final String docTypeID;
    private final RemoteFile file;

    /**
     * The fileName argument is stored as the original filename. The accessors use field-style
     * names without a get prefix.
     */
    public CloudDownloadResult(final String fileName, final String docTypeID, final RemoteFile file) {
        originalFileName = fileName;
        this.docTypeID = docTypeID;
        this.file = file;
    }

    public String originalFilename() {
        return originalFileName;
    }

    public RemoteFile remoteFile() {
        return file;
    }

    public String docTypeID() {
        return docTypeID;
    }
}
