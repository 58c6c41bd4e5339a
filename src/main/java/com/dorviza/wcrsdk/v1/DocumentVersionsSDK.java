package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.requests.DocumentVersionDataRequest;
import com.dorviza.wcrsdk.v1.responses.DocumentVersionDataResponse;

import jakarta.annotation.Nullable;

public interface DocumentVersionsSDK {

	String JNDI_NAME = "WCRSDK.DocumentVersionsSDK";
    
    /**
	 * Gets the DocVersion data.
	 * @param objectID The ObjectID.
	 * @param request A DocumentVersionDataRequest containing data options.
	 * @return A DocumentVersionDataResponse.
	 */
    DocumentVersionDataResponse getData(ObjectID objectID, @Nullable DocumentVersionDataRequest request);

}
