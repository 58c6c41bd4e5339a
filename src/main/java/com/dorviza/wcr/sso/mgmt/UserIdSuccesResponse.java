/*
 * Immutable SSO response carrying a user ID and an optional wanted URL, which the one-argument
 * constructor leaves null.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;

public final class UserIdSuccesResponse implements SSOResponse {
    public final String userID;
    public final String urlwanted;
    public UserIdSuccesResponse(String _userID) {
        this(_userID,null);
    }
    public UserIdSuccesResponse(String _userID, String _urlwanted) {
        this.userID=_userID;
        this.urlwanted=_urlwanted;
    }
}
