package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.v1.requests.DownloadDocumentRequest;
import com.dorviza.webcenter.jwt.PublicSDKTokenData;

import jakarta.annotation.Nullable;

public interface DocumentDownloadSDK {

	String JNDI_NAME = "WCRSDK.DocumentDownloadSDK";
    
    /**
	 * Creates a download token that is valid only a while.
	 * @param request A DownloadDocumentRequest containing mandatory 'objectId' parameter.
	 * @param expiryMinutes The minutes for the token to expire. May be null to use the default setting.
	 * @return The CompactSerialized JWT Token.
	 */
    String createDownloadToken(DownloadDocumentRequest request, @Nullable Long expiryMinutes);


	/**
	 * Counterpart of createDownloadToken. The result is typed with the DownloadDocumentRequest
	 * that the token carries.
	 */
	PublicSDKTokenData<DownloadDocumentRequest> parseDownloadToken(String token);

}
