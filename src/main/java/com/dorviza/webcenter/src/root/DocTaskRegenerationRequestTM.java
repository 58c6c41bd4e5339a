/*
 * Declares creating document task regeneration requests, either for one request or for all
 * documents, listing every request, and cancelling all of them.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.document.DocTaskRegenerationRequest;

import java.util.List;

public interface DocTaskRegenerationRequestTM {

    public final static String JNDI_NAME = "DocTaskRegenerationRequestTM";

    public DocTaskRegenerationRequest createRegenerationRequest(DocTaskRegenerationRequest request);
    public DocTaskRegenerationRequest createRegenerationRequestForAllDocuments();
    public List<DocTaskRegenerationRequest> getAllRegenerationRequests();
	public void cancelAll();
}
