/*
 * Turns a client's censored form back into an ExternalAPI. The insert path creates it with a given
 * id, and the update path keeps the object id of the API being replaced. Both paths rebuild every
 * configuration through toConfigurations. Only the update path can restore secret values, because
 * only it has stored configurations to search.
 */
package com.dorviza.webcenter.src.externalapi.dto;

import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.externalapi.ExternalAPIConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An external API as a client saves it. The configurations come in their censored form: a secret
 * entry sent back without a value keeps the value stored for its id.
 */
public class UpdateExternalAPI extends CensoredExternalAPI {
    private static final long serialVersionUID = 1L;

    public UpdateExternalAPI(String objectID, String name, String baseUrl, String authenticationMethod, String description,
                             List<CensoredExternalAPIConfigurationDto> configurations, int timeout) {
        super(objectID, name, baseUrl, authenticationMethod, description, configurations, timeout);
    }

    public String getObjectID() {
        return getId();
    }

    public ExternalAPI toExternalAPIForInsert(String apiId) {
        // With nothing stored to search, a secret entry sent without a value is saved with a null
        // value.
        return new ExternalAPI(apiId, getName(), getBaseUrl(), getAuthenticationMethod(), getDescription(), toConfigurations(null), getTimeout());
    }

    public ExternalAPI toExternalAPIForUpdate(ExternalAPI existing) {
        // The id carried in this payload is not used; the object id always comes from existing.
        return new ExternalAPI(existing.getObjectID(), getName(), getBaseUrl(), getAuthenticationMethod(), getDescription(), toConfigurations(existing), getTimeout());
    }

    /**
     * Returns an empty list rather than null when the client sent no configurations.
     */
    private List<ExternalAPIConfiguration> toConfigurations(ExternalAPI existing) {
        List<ExternalAPIConfiguration> result = new ArrayList<>();
        if (getConfigurations() == null) {
            return result;
        }
        for (CensoredExternalAPIConfigurationDto dto : getConfigurations()) {
            ExternalAPIConfiguration config = new ExternalAPIConfiguration();
            config.setObjectID(dto.getId());
            config.setType(dto.getType());
            config.setName(dto.getName());
            config.setSecret(dto.isSecret());
            String value = dto.getValue();
            // The stored value is looked up only for a secret entry sent back with a null value,
            // and only when existing is given; a secret sent with a new value overwrites the
            // stored one. Example: the client sends id "c1", secret, null value, and the stored c1
            // holds "k", so the saved value is "k". If no stored entry has that id, the value
            // stays null. existing.getConfigurations() must not be null on this path.
            if (value == null && dto.isSecret() && existing != null) {
                value = existing.getConfigurations().stream()
                        .filter(stored -> Objects.equals(stored.getObjectID(), dto.getId()))
                        .map(ExternalAPIConfiguration::getValue)
                        .findFirst().orElse(null);
            }
            config.setValue(value);
            result.add(config);
        }
        return result;
    }
}
