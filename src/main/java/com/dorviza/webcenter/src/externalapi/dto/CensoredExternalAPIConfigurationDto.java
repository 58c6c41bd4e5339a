/*
 * Carries one configuration entry between server and client.
 * ExternalAPIConfiguration.toCensoredExternalAPIConfiguration builds it on the way out, and
 * UpdateExternalAPI reads it on the way back in.
 */
package com.dorviza.webcenter.src.externalapi.dto;

import com.dorviza.webcenter.src.externalapi.data.ConfigurationType;

import java.io.Serializable;

/**
 * A configuration entry as clients see it; the value is null for a secret entry.
 */
public class CensoredExternalAPIConfigurationDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final ConfigurationType type;
    private final String name;
    /**
     * For a secret entry on the way back in, null here means "keep the stored value", not "clear
     * it".
     */
    private final String value;
    private final boolean secret;

    public CensoredExternalAPIConfigurationDto(String id, ConfigurationType type, String name, String value, boolean secret) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.value = value;
        this.secret = secret;
    }

    public String getId() {
        return id;
    }

    public ConfigurationType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSecret() {
        return secret;
    }
}
