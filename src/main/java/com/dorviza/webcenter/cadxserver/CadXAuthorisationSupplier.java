/*
 * Supplies the web center and cloud URLs, an authenticated HTTP client, and the implementation key
 * that CadXImplementation.load reads.
 */
package com.dorviza.webcenter.cadxserver;

import org.apache.http.impl.client.CloseableHttpClient;

public interface CadXAuthorisationSupplier {
    String getWebCenterURL();
    String getCloudURL();
    CloseableHttpClient getCloudAuthenticatedClient();
    String getCadxImplementationKey();
}
