/*
 * Contract each provider connector fulfils: report its name, test a URL with a provider-specific
 * data string, and build an optional compare URL for a current document against reference
 * versions, using the request id, JWT and timeout that QAToolBean prepares.
 */
package com.dorviza.webcenter.src.qatools;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

public interface QAToolConnector {

	String getToolName();

	String checkConnection(final String url, final String data);

	public Optional<String> getCompareUrl(final String userIdentity,
									final AppContext ctx,
									final String sessionUUID,
									final String requestId,
									final QATool qaTool,
									final List<DocVersion> refDocVersions,
									final DocVersion currentDocVersion,
									final String jwtToken,
									final long sessionTimeoutMilliseconds) throws SQLException, Exception;
}
