package com.dorviza.webcenter.jaxrs;

import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * Context that can be injected into a jaxrs endpoint method. This class contains the additional data from an injected {@link HttpServletRequest}
 * that has been extracted for more convenient use.
 */
public class EndpointContext {
    private final HttpServletRequest servletRequest;
    private String callID;

    public EndpointContext(HttpServletRequest servletRequest) {
        this.servletRequest = servletRequest;
    }

    public EndpointContext(HttpServletRequest servletRequest, String callID) {
        this.servletRequest = servletRequest;
        this.callID = callID;
    }

    public boolean isCloudCall() {
        return callID != null || SDKUtils.isCloudCall(getRequest());
    }

    /**
     * Get the {@link HttpServletRequest}
     *
     * @return the request
     */
    public HttpServletRequest getRequest() {
        return servletRequest;
    }

    /**
     * Get the {@link HttpSession}, created if not yet existing
     *
     * @return the session
     */
    public HttpSession getSession() {
        return servletRequest.getSession();
    }

    /**
     * Get the {@link LoginMgr}
     *
     * @return the login manager
     */
    public LoginMgr getLoginManager() {
        return LoginMgr.getLoginMgr(getSession());
    }

    /**
     * Get the Login ID of the logged in user.
     *
     * @return the login ID
     */
    public String getLoginID() {
        return getLoginManager().getLoginID();
    }

    /**
     * Get the username of the logged in user.
     *
     * @return the username
     */
    public String getUserName() {
        return getLoginManager().getUserName();
    }

    /**
     * Find a bean from its interface class using the {@link RemoteBeanFinder}.
     *
     * @param clazz bean class type, must match the registered bean interface
     * @return the found bean
     */
    public <T> T getBean(Class<T> clazz) {
        return RemoteBeanFinder.find(clazz);
    }

    /**
     * Resolve a translation tag with the language of the logged in user.
     *
     * @param tag the translation tag
     * @return the translation
     */
    public String translate(String tag) {
        return LanguageMgr.getStr(getLoginManager().getLangKey(getSession()), tag);
    }
}
