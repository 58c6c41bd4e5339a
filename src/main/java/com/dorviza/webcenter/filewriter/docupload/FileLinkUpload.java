/*
 * Wraps a file that already exists in the file store, so nothing is written and nothing is cleaned
 * up. getUploadData only pairs that file with the names from the upload properties.
 */
package com.dorviza.webcenter.filewriter.docupload;

import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.OutputStream;

public class FileLinkUpload implements DocUploadTypeWrapper {

    private final UploadDocProperties uploadProps;
    private final RemoteFile file;

    public FileLinkUpload(RemoteFile file, UploadDocProperties uploadProps) {
        this.file = file;
        this.uploadProps = uploadProps;
    }

    @Override
    public OutputStream getOutputStream(AppContext ctx) {
        // Writing is refused because the content comes from the existing linked file.
        throw new UnsupportedOperationException("Not allowed to write to a linked file");
    }

    @Override
    public BackendDocArchive getUploadData(AppContext ctx) {
        return new BackendDocArchive(this.file, this.uploadProps.getDocName(), this.uploadProps.getOriginalDocName());
    }

    @Override
    public void releaseResources(AppContext ctx) {
        // Nothing to do
    }

    @Override
    public void deleteEverything(AppContext ctx) {
        // Nothing to do
    }

}
