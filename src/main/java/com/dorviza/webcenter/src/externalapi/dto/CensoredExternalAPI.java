/*
 * Holds an external API in the form sent to clients. Every field is set once in the constructor
 * and only read afterwards. The configurations arrive already censored. UpdateExternalAPI extends
 * this class to carry what a client sends back.
 */
package com.dorviza.webcenter.src.externalapi.dto;

import java.io.Serializable;
import java.util.List;

/**
 * An external API as clients see it, with censored configurations.
 */
public class CensoredExternalAPI implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String name;
    private final String baseUrl;
    /**
     * Kept as text, unlike the AuthenticationType held by ExternalAPICallRequestDB; nothing here
     * checks that it names a constant.
     */
    private final String authenticationMethod;
    private final String description;
    private final List<CensoredExternalAPIConfigurationDto> configurations;
    private final int timeout;

    public CensoredExternalAPI(String id, String name, String baseUrl, String authenticationMethod, String description,
                               List<CensoredExternalAPIConfigurationDto> configurations, int timeout) {
        this.id = id;
        this.name = name;
        this.baseUrl = baseUrl;
        this.authenticationMethod = authenticationMethod;
        this.description = description;
        // The list reference is kept as passed. It may be null, which UpdateExternalAPI reads as
        // having no configurations.
        this.configurations = configurations;
        this.timeout = timeout;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    public String getDescription() {
        return description;
    }

    public List<CensoredExternalAPIConfigurationDto> getConfigurations() {
        return configurations;
    }

    public int getTimeout() {
        return timeout;
    }
}
