/*
 * Declares one operation that checks an access token.
 */
package com.dorviza.wcr.ssoapi.instance;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface SSOInstanceWithTokenValidation {

    /**
     * Result may be null, so callers must check it.
     */
    @CheckForNull
    String validateAccessToken(@Nonnull final String accessToken);

}
