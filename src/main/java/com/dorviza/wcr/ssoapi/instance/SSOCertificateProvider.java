/*
 * Returns the certificates for a given SSO instance configuration.
 */
package com.dorviza.wcr.ssoapi.instance;

import java.util.Collection;
import java.util.Collections;

public interface SSOCertificateProvider {
    public default Collection<SSOCertificate> getSSOCertificates(SSOInstanceConfig config) throws Exception {
        // Default returns an empty list, never null.
        return Collections.emptyList();
    }
}
