/*
 * Holds the request and target version of a content stream upload, fixed at construction, plus a
 * file result that a later step fills in.
 */
package com.dorviza.wcrsdk.v1.handler;

import com.dorviza.wcrsdk.v1.requests.UploadContentStreamRequest;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.DocVersion;

public class UploadContentStreamHandlerState {
    private final UploadContentStreamRequest request;
    private final DocVersion version;
    // result
    private RemoteFile fileResult;

    public UploadContentStreamHandlerState(UploadContentStreamRequest request, DocVersion version) {
        this.request = request;
        this.version = version;
    }

    public DocVersion getVersion() {
        return version;
    }

    public UploadContentStreamRequest getRequest() {
        return request;
    }

    public void setFileResult(RemoteFile fileResult) {
        this.fileResult = fileResult;
    }

    /**
     * Returns null until setFileResult has been called.
     */
    public RemoteFile getFileResult() {
        return fileResult;
    }
}
