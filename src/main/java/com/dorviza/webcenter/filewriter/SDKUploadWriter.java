/*
 * Declares an upload writer for SDK requests with three open methods. One links a file from a
 * LinkFileRequest, one uploads from an UploadDocumentRequest with a content type, and one takes
 * only a content type. Each also takes UploadConfigurationOptions, and getResult returns a
 * ProjectDocumentListResponse.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.wcrsdk.v1.requests.LinkFileRequest;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentRequest;
import com.dorviza.wcrsdk.v1.responses.ProjectDocumentListResponse;
import com.dorviza.webcenter.document.dto.UploadConfigurationOptions;

public interface SDKUploadWriter extends GenericFileWriter {
	
	String JNDI_NAME = "SDKUploadWriter";
	
	public void open(final LinkFileRequest request, final UploadConfigurationOptions uploadConfigurationOptions);
	
	public void open(final UploadDocumentRequest request, final String contentType, final UploadConfigurationOptions uploadConfigurationOptions);
	
	public void open(final String contentType, final UploadConfigurationOptions uploadConfigurationOptions);
	
	public ProjectDocumentListResponse getResult();
}
