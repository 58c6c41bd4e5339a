package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpResponse;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Login;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Return type for SSO authentication.
 */
public class LoginResponse implements Serializable {
    /**
     * Changing this breaks deserialization of instances serialized with the current value.
     */
    private static final long serialVersionUID = 3903820823357830690L;

    public enum Status {
        /**
         * Login succeeded, continue to application.
         */
        LOGGED_IN,
        /**
         * Login not data is return to client (SSOI_CUSTOMRESPONSE)
         */
        SSOI_CUSTOM_RESP,

        /**
         * Send user to login page (e.g. client is not logged in)
         */
        LOGIN_PAGE,
    }

    public final Status status;
    public final Login login;
    public final SSOHttpResponse httpResonse;
    /**
     * Triplet<ssoiid, error tag, additional msg>
     */
    public final List<Triplet<String, ErrorTag, String>> ssoiidErrorTagMessageTriplets;
    public final boolean validationInstance;
    /**
     * The newly seen valid urlwanted for the user. This is only relevant in login URL status.
     */
    public final String urlwanted;

    /**
     * Returns a mutable one-element list; the constructor copies it, so later changes to it don't
     * reach the response.
     */
    public static List<Triplet<String, ErrorTag, String>> singleEntryError(String ssoiid, ErrorTag tag,
            String addonMessage) {
        List<Triplet<String, ErrorTag, String>> resp = new ArrayList<>();
        resp.add(new Triplet<>(ssoiid, tag, addonMessage));
        return resp;
    }

    public LoginResponse(Status status, Login login, SSOHttpResponse httpResonse,
            List<Triplet<String, ErrorTag, String>> ssoiidErrorTagMessageTriplets,
            String urlwanted, boolean validationInstance) {
        this.status = status;
        this.login = login;
        this.httpResonse = httpResonse;
        // A null list stays null rather than becoming empty, so readers must null-check. Otherwise
        // it is copied and read-only, so the caller's later edits are not seen.
        this.ssoiidErrorTagMessageTriplets = ssoiidErrorTagMessageTriplets == null ? null
                : Collections.unmodifiableList(new ArrayList<>(ssoiidErrorTagMessageTriplets));
        this.urlwanted = urlwanted;
        this.validationInstance = validationInstance;
    }

    /**
     * Only status and HTTP response are set. Login, errors and urlwanted are null and
     * validationInstance is false.
     */
    public LoginResponse(Status status, SSOHttpResponse httpResonse) {
        this(status, null, httpResonse, null, null, false);
    }

    /**
     * No HTTP response and no error list. Both stay null.
     */
    public LoginResponse(Status status, Login login, String urlwanted,
            boolean validationInstance) {
        this(status, login, null, null, urlwanted, validationInstance);
    }

    /**
     * Error-only outcome, where login, HTTP response and urlwanted are null.
     */
    public LoginResponse(Status status,
            List<Triplet<String, ErrorTag, String>> ssoiidErrorTagMessageTriplets) {
        this(status, null, null, ssoiidErrorTagMessageTriplets, null, false);
    }
}
