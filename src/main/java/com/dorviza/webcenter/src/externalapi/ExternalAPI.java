/*
 * Holds the stored settings of an outside HTTP API (name, base URL, authentication method text,
 * description, timeout and configuration entries) and turns them into two other forms.
 * toExternalAPICallRequestDB parses the authentication text into an AuthenticationType and spreads
 * the configuration entries into default headers and query parameters, and createBuilder wraps
 * that result in a builder. toCensoredExternalAPI produces a copy whose entries go through each
 * configuration's own censoring conversion. Scalar setters flag the object as modified through
 * BaseObject only when the value actually changes.
 */
package com.dorviza.webcenter.src.externalapi;

import com.dorviza.webcenter.src.externalapi.data.AuthenticationType;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestDB;
import com.dorviza.webcenter.src.externalapi.dto.CensoredExternalAPI;
import com.dorviza.webcenter.src.externalapi.dto.CensoredExternalAPIConfigurationDto;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ExternalAPI extends BaseObject {
    private static final long serialVersionUID = 1L;
    private String name;
    private String baseUrl;
    private String authenticationMethod;
    private String description;
    /**
     * Starts empty for the no-argument constructor; the other constructors replace it with the
     * caller's list reference, which may be null, and addConfiguration then writes into that same
     * list.
     */
    private List<ExternalAPIConfiguration> configurations = new ArrayList<>();
    private int timeout;

    public ExternalAPI() {
    }


    /**
     * Sets the inherited _ObjectId for an API that already has an identity; the next constructor
     * does not touch it.
     */
    public ExternalAPI(String _ObjectId, String name, String baseUrl, String authenticationMethod, String description, List<ExternalAPIConfiguration> configurations, int timeout) {
        this._ObjectId = _ObjectId;
        this.name = name;
        this.baseUrl = baseUrl;
        this.authenticationMethod = authenticationMethod;
        this.description = description;
        this.configurations = configurations;
        this.timeout = timeout;
    }

    public ExternalAPI(String name, String baseUrl, String authenticationMethod, String description, List<ExternalAPIConfiguration> configurations, int timeout) {
        this.name = name;
        this.baseUrl = baseUrl;
        this.authenticationMethod = authenticationMethod;
        this.description = description;
        this.configurations = configurations;
        this.timeout = timeout;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // Objects.equals treats two nulls as equal, so setting null over null leaves the modified
        // flag alone; the other scalar setters follow the same compare-then-flag pattern.
        if (!Objects.equals(this.description, description)) {
            this.description = description;
            this.setModified(true);
        }
    }

    public void setName(String name) {
        if (!Objects.equals(this.name, name)) {
            this.name = name;
            this.setModified(true);
        }
    }

    public String getName() {
        return name;
    }

    public void setBaseUrl(String url) {
        if (!Objects.equals(this.baseUrl, url)) {
            this.baseUrl = url;
            this.setModified(true);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(String method) {
        if (!Objects.equals(this.authenticationMethod, method)) {
            this.authenticationMethod = method;
            this.setModified(true);
        }
    }

    /**
     * Unlike the scalar setters, replacing or adding configurations never calls setModified.
     */
    public void setConfigurations(List<ExternalAPIConfiguration> configurations) {
        this.configurations = configurations;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        if (this.timeout != timeout) {
            this.timeout = timeout;
            this.setModified(true);
        }
    }

    public List<ExternalAPIConfiguration> getConfigurations() {
        return configurations;
    }

    public void addConfiguration(ExternalAPIConfiguration config) {
        this.configurations.add(config);
    }

    public ExternalAPICallRequestDB toExternalAPICallRequestDB() {

        // Uppercasing lets stored text such as bearer_token match BEARER_TOKEN; Enum.valueOf
        // throws IllegalArgumentException for text with no matching constant, and a null method
        // fails on toUpperCase with NullPointerException.
        AuthenticationType authenticationType = AuthenticationType.valueOf(this.authenticationMethod.toUpperCase());

        Map<String, String> defaultQueryParams = new HashMap<>();
        Map<String, String> defaultHeaders = new HashMap<>();

        // Types other than TOKEN and BEARER_TOKEN leave both maps empty, so configuration entries
        // are ignored for them.
        switch (authenticationType) {
            case TOKEN: {
                getConfigurations().forEach(config -> {
                    // Each entry goes into headers or query parameters by its type; with duplicate
                    // names the later entry in the list wins, since HashMap.put replaces.
                    switch (config.getType()) {
                        case HEADER: {
                            defaultHeaders.put(config.getName(), config.getValue());
                            break;
                        }
                        case QUERY: {
                            defaultQueryParams.put(config.getName(), config.getValue());
                            break;
                        }
                        default: {
                            Logger.getLogger(ExternalAPI.class.getName())
                                    .warning("Configuration for TOKEN based authentication of unknown type " + config.getType());
                            break;
                        }
                    }
                });
                break;
            }
            case BEARER_TOKEN: {
                // Every entry becomes a header whatever its type, e.g. name Authorization with
                // value abc gives the header Authorization: Bearer abc.
                getConfigurations().forEach(config -> {
                    defaultHeaders.put(config.getName(), "Bearer " + config.getValue());
                });
                break;
            }
            default: {
                break;
            }
        }

        return new ExternalAPICallRequestDB(_ObjectId, name, baseUrl, authenticationType, defaultQueryParams, defaultHeaders, timeout);

    }

    /**
     * A builder over this API's call defaults, for callers that replace the base URL or add headers.
     */
    public ExternalAPICallRequestDB.Builder createBuilder() {
        // The defaults are rebuilt on each call, so the builder starts from fresh maps and the
        // same exceptions as toExternalAPICallRequestDB apply.
        return new ExternalAPICallRequestDB.Builder(toExternalAPICallRequestDB());
    }

    public CensoredExternalAPI toCensoredExternalAPI() {

        // The authentication method is passed on below as raw text, not parsed, so this conversion
        // does not fail on unknown method names.
        List<CensoredExternalAPIConfigurationDto> list = configurations.stream()
                .map(ExternalAPIConfiguration::toCensoredExternalAPIConfiguration)
                .collect(Collectors.toList());

        return new CensoredExternalAPI(_ObjectId, name, baseUrl, authenticationMethod, description, list, timeout);
    }
}
