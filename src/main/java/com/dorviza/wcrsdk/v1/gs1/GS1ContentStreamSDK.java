package com.dorviza.wcrsdk.v1.gs1;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.requests.DownloadGS1ContentStreamRequest;
import com.dorviza.wcrsdk.v1.requests.GS1ContentStreamRequest;

import javax.annotation.Nullable;

/**
 * Stream content comes back whole as a byte array, so it is held fully in memory.
 */
public interface GS1ContentStreamSDK {

	String JNDI_NAME = "WCRSDK.GS1ContentStreamSDK";
	
	/**
	 * Fetches a GS1 docversion content stream
	 * @param docVersionID docversion ID
	 * @param contentStreamType the type of the content stream
	 * @param request the request containing optional additional parameters
	 * @return the content of the stream
	 */
	byte[] getContentStream(ObjectID docVersionID, String contentStreamType, @Nullable GS1ContentStreamRequest request);
	
    /**
	 * Creates a download token that is valid only a while.
	 * @param request A DownloadGS1ContentStreamRequest containing mandatory parameters
	 * @param expiryMinutes The minutes for the token to expire. May be null to use the default setting.
	 * @return The CompactSerialized JWT Token.
	 */
	String createDownloadToken(DownloadGS1ContentStreamRequest request, @Nullable Long expiryMinutes);
	
	/**
	 * Counterpart of createDownloadToken. It returns the plain request carried by the token, not a
	 * token-data wrapper as DocumentDownloadSDK does.
	 */
	DownloadGS1ContentStreamRequest parseDownloadToken(String token);

}
