package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.requests.DocumentVersionOptions;
import com.dorviza.wcrsdk.v1.requests.FindDocumentRequest;
import com.dorviza.wcrsdk.v1.responses.ProjectDocumentListResponse;

import jakarta.annotation.Nullable;

public interface ProjectsSDK {

	String JNDI_NAME = "WCRSDK.ProjectsSDK";
    
    /**
	 * Gets the Documents of Project.
	 * @param objectID The ObjectID.
	 * @param options A DocumentVersionOptions containing arguments. May be null to use default configuration.
	 * @return A ProjectDocumentListResponse.
	 */
    ProjectDocumentListResponse getDocuments(ObjectID objectID, @Nullable DocumentVersionOptions options);

	ProjectDocumentListResponse findDocuments(FindDocumentRequest request);
}
