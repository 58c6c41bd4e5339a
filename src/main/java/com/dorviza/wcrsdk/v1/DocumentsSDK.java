package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.mixins.IDocumentVersionOptions;
import com.dorviza.wcrsdk.v1.requests.DocumentDataRequest;
import com.dorviza.wcrsdk.v1.responses.DocumentDataResponse;
import com.dorviza.wcrsdk.v1.responses.DocumentVersionsListResponse;

import jakarta.annotation.Nullable;

/**
 * Both methods accept a null options argument. getVersions takes the IDocumentVersionOptions
 * mixin, so any request type that implements it can be passed.
 */
public interface DocumentsSDK {

	String JNDI_NAME = "WCRSDK.DocumentsSDK";
    
    /**
	 * Gets the Document Versions of Document.
	 * @param objectID The ObjectID.
	 * @param request A DocumentVersionOptions containing data options.
	 * @return A DocumentVersionsListResponse.
	 */
    DocumentVersionsListResponse getVersions(ObjectID objectID, @Nullable IDocumentVersionOptions request);

	/**
	 * Gets the Document data.
	 * @param objectID The ObjectID.
	 * @param request A DocumentDataRequest containing data options.
	 * @return A DocumentDataResponse.
	 */
	DocumentDataResponse getData(ObjectID objectID, @Nullable DocumentDataRequest request);

}
