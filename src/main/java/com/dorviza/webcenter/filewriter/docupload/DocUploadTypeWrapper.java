/*
 * Contract for one way of receiving a document: where its bytes are written, which stored files
 * result, and how the temporary files, or all stored files, are removed.
 */
package com.dorviza.webcenter.filewriter.docupload;

import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.OutputStream;

public interface DocUploadTypeWrapper {

    OutputStream getOutputStream(AppContext ctx);

    BackendDocArchive getUploadData(AppContext ctx);

    void releaseResources(AppContext ctx);

    void deleteEverything(AppContext ctx);
}
