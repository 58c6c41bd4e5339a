package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Optional;

/**
 * Interface that should be implemented by UploadableDAMProviders that want to do an async upload
 */
public interface AsyncUploadableDAMProvider extends UploadableDAMProvider {

    /**
     * Run a (long) asynchronous job in separate thread that will perform the actual upload
     *
     * @param ctx Active appcontext
     * @param uploadedDocs Document metadata
     * @param projectID Source project ID
     * @return An Optional wrapping the DAMDocumentUploadResult object; either empty if upload failed or containing externalID(s)
     * @throws Exception When errors occur
     */
    Optional<DAMDocumentUploadResult> doAsyncUpload(AppContext ctx,
                                                    List<DAMDocumentUploadImpl> uploadedDocs,
                                                    String projectID) throws Exception;
}
