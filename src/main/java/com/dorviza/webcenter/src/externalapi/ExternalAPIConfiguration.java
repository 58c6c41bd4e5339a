/*
 * Holds one configuration entry of an external API and tracks whether it has changed. Each setter
 * writes its field and marks the object modified only when the new value differs, so setting a
 * value it already holds leaves the modified flag as it was. toCensoredExternalAPIConfiguration
 * copies the entry, with its inherited object id, into the form sent to clients.
 */
package com.dorviza.webcenter.src.externalapi;

import com.dorviza.webcenter.src.externalapi.data.ConfigurationType;
import com.dorviza.webcenter.src.externalapi.dto.CensoredExternalAPIConfigurationDto;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Objects;

/**
 * One configuration entry (header or query parameter) of an external API, stored in
 * ExternalAPI_Configuration and linked to its API through API_ID.
 */
public class ExternalAPIConfiguration extends BaseObject {
    private static final long serialVersionUID = 1L;
    private String apiId;
    private ConfigurationType type;
    private String name;
    private String value;
    private boolean secret;

    public ExternalAPIConfiguration() {
    }

    public String getAPIId() {
        return apiId;
    }

    public void setAPIId(String apiId) {
        // Objects.equals counts two nulls as equal, so setting null over null does not mark the
        // object modified.
        if (!Objects.equals(this.apiId, apiId)) {
            this.apiId = apiId;
            this.setModified(true);
        }
    }

    public ConfigurationType getType() {
        return type;
    }

    public void setType(ConfigurationType type) {
        // Enum constants are single instances, so comparing by identity is enough here, and null
        // against null counts as unchanged.
        if (this.type != type) {
            this.type = type;
            this.setModified(true);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (!Objects.equals(this.name, name)) {
            this.name = name;
            this.setModified(true);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            this.setModified(true);
        }
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        // A primitive flag has no null case, so a plain comparison decides whether anything
        // changed.
        if (this.secret != secret) {
            this.secret = secret;
            this.setModified(true);
        }
    }

    /**
     * The form that leaves the server: a secret value is left out.
     */
    public CensoredExternalAPIConfigurationDto toCensoredExternalAPIConfiguration() {
        // Example: a secret entry with value "abc" gives a dto with value null and secret true,
        // while a non-secret entry keeps "abc".
        return new CensoredExternalAPIConfigurationDto(_ObjectId, type, name, secret ? null : value, secret);
    }
}
