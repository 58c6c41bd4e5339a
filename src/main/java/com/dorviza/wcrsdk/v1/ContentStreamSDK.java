package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.requests.DownloadContentStreamRequest;
import com.dorviza.wcrsdk.v1.requests.UploadContentStreamRequest;
import com.dorviza.wcrsdk.v1.responses.ContentStreamListResponse;
import com.dorviza.webcenter.document.dto.ContentStreamDownloadConfiguration;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;

import jakarta.annotation.Nullable;

/**
 * Content streams of an object can be listed, downloaded directly, or reached through short-lived
 * JWT tokens for download and upload. A download configuration comes either from an ObjectID plus
 * request or from a token, so both overloads must describe the same stream. A null expiryMinutes
 * means the default lifetime. getDocVersionContentStream returns null rather than throwing when
 * nothing matches.
 */
public interface ContentStreamSDK {

	/**
	 * Lookup name of this service.
	 */
	String JNDI_NAME = "WCRSDK.ContentStreamSDK";
	
	/**
	 * Gets the content streams of an object.
	 * @param objectID The ObjectID.
	 * @return A ContentStreamListResponse that contains an array of ContentStreamInfo.
	 */
	ContentStreamListResponse getContentStreams(ObjectID objectID);
	
	/**
	 * Creates a download token that is valid only a while.
	 * @param objectID The ObjectID to create token for.
	 * @param request A DownloadContentStreamRequest containing mandatory 'contentstreamtype' and optional 'index' parameter.
	 * @param expiryMinutes The minutes for the token to expire. May be null to use the default setting.
	 * @return The CompactSerialized JWT Token.
	 */
	String createDownloadToken(ObjectID objectID, DownloadContentStreamRequest request, @Nullable Long expiryMinutes);

	/**
	 * Gets the 'download configuration' for the content stream to provide the name, mimetype and the download content
	 * @param objectID The ObjectID.
	 * @param request A DownloadContentStreamRequest containing mandatory 'contentstreamtype' value and optional 'index' parameter.
	 * @return A ContentStreamDownloadConfiguration.
	 */
	ContentStreamDownloadConfiguration getDownloadConfiguration(ObjectID objectID, DownloadContentStreamRequest request);

	/**
	 * Gets the 'download configuration' for the content stream to provide the name, mimetype and the download content
	 * @param token The JWT token containing settings.
	 * @return A ContentStreamDownloadConfiguration.
	 */
	ContentStreamDownloadConfiguration getDownloadConfiguration(String token);

	/**
	 * Creates an upload token for a content stream of a given objectID.
	 * @param objectID The ObjectID.
	 * @param request The upload parameters.
	 * @param expiryMinutes The minutes for the token to expire. May be null to use the default setting.
	 * @return The CompactSerialized JWT Token.
	 */
	String createUploadToken(ObjectID objectID, UploadContentStreamRequest request, @Nullable Long expiryMinutes);

	/**
	 * fetches a content stream for a docversion and returns null instead of throwing an exception if it's not found
	 */
	@Nullable
	DocVersionContentStream getDocVersionContentStream(ObjectID docVersionID, String originalFilename, String type, int index);

}
