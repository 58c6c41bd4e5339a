package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.v1.requests.UploadDocumentRequest;

import jakarta.annotation.Nullable;

/**
 * Uploads through this interface go through a token from createUploadToken. No direct upload
 * method is declared.
 */
public interface DocumentUploadSDK {

	String JNDI_NAME = "WCRSDK.DocumentUploadSDK";
    
    /**
	 * Creates a upload token that is valid only a while.
	 * @param request A UploadDocumentRequest containing optional arguments.
	 * @param expiryMinutes The minutes for the token to expire. May be null to use the default setting.
	 * @return The CompactSerialized JWT Token.
	 */
    String createUploadToken(UploadDocumentRequest request, @Nullable Long expiryMinutes);

}
