package com.dorviza.wcr.sso.mgmt;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

/**
 * Implementing classes can receive a request for authentication from a desktop application.
 * Implementors usually implement a check to see and determine if the request is valid enough to generate a URL to redirect to a desktop application!
 */
public interface IDesktopAuthentication {
    /**
     * Will return something when we have determined the request is valid enough to return a URL string for the application to re-direct to
     *
     * @param request the request to process
     * @return a string URL ... maybe
     */
    Optional<String> getWantedURL(HttpServletRequest request);
    
    /**
     * Here implementing class can adapt wantedURL right before the very redirect occurs.
     *
     * @param urlWanted typically get from {@link #getWantedURL(HttpServletRequest)}
     * @return a string URL ... maybe adapted
     */
    default String adaptUrlWantedBeforeRedirectImpl(String urlWanted) {
        // By default the URL is returned unchanged. In DesktopAuthenticationProtocol only
        // EskoCloudSingleApp overrides this, rebuilding the URL from its embedded JSON.
        return urlWanted;
    }
}
