package com.dorviza.wcr.ssoapi;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.instance.SSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;

import javax.annotation.Nonnull;

/**
 * Service interface found by SSOAPI through ServiceLoader. An implementation therefore needs a
 * public no-argument constructor and an entry under META-INF/services that names this interface.
 * name() is called and logged during discovery, before any instance is created.
 */
public interface SSOProvider {

    /**
     * 
     * @return the name of this SSO Provider. This name is usually visible to the user.
     */
    @Nonnull
    public String name();

    /**
     * Create an instance of this SSO provider that is responsible for handling authentication.
     * 
     * @param callback
     *            SSOManagerCallbackAPI provided by manager for calling instances
     * @param cfg
     *            the {@link SSOInstanceConfig} for the to be created instance
     * @return the created {@link SSOInstance} based on the given config
     * @throws Exception
     *             any thrown exception
     */
    public SSOInstance instance(@Nonnull final SSOManagerCallbackAPI callback, @Nonnull final SSOInstanceConfig cfg)
            throws Exception;

    /**
     * Get the configuration html template for this SSO Provider. The HTML from this method is expected to be a
     * "simple" HTML template.
     * 
     * @param callback
     *            SSOManagerCallbackAPI provided by manager for calling instances
     * @param cfg
     *            the config for which the HTML is required
     * @return the html string
     * @throws Exception
     *             any thrown exception
     */
    public String getInstanceConfigXHTML(@Nonnull final SSOManagerCallbackAPI callback,
            @Nonnull final SSOInstanceConfig cfg) throws Exception;

    /**
     * Process the data for a given form that was retrieved by
     * {@link #getInstanceConfigXHTML(SSOManagerCallbackAPI, SSOInstanceConfig)}.
     * 
     * @param callback
     *            SSOManagerCallbackAPI provided by manager for calling instances
     * @param cfg
     *            the configuration for which the form was displayed
     * @param request
     *            the client request
     * @return the result of processing the form for this SSO instance
     * @throws Exception
     *             any thrown exception
     */
    public String processInstanceConfig(@Nonnull SSOManagerCallbackAPI callback, @Nonnull SSOInstanceConfig cfg,
            @Nonnull SSOHttpRequest request) throws Exception;
}
