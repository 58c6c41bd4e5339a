/*
 * Round-trips an ExternalAPI through its censored form. toCensoredExternalAPI blanks secret
 * values, and the client edits that list. UpdateExternalAPI then merges it onto the stored object
 * with toExternalAPIForUpdate, or builds a new one with toExternalAPIForInsert. The results are
 * checked by position, in the order the client sent them.
 */
package com.dorviza.webcenter.src.externalapi.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.externalapi.ExternalAPIConfiguration;
import com.dorviza.webcenter.src.externalapi.data.ConfigurationType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Saving an external API edited from its censored form: a secret the client never saw keeps its
 * stored value, while what the client changed is taken over.
 */
class UpdateExternalAPITest {

    /**
     * c1 is made secret and c2 not, which decides what the censored form hides.
     */
    private static ExternalAPIConfiguration config(String id, String name, String value, boolean secret) {
        ExternalAPIConfiguration config = new ExternalAPIConfiguration();
        config.setObjectID(id);
        config.setType(ConfigurationType.HEADER);
        config.setName(name);
        config.setValue(value);
        config.setSecret(secret);
        return config;
    }

    @Test
    void updateFromCensoredFormKeepsStoredSecrets() {
        List<ExternalAPIConfiguration> stored = new ArrayList<>(List.of(
                config("c1", "X-Token", "s3cret", true),
                config("c2", "X-Client", "old", false)));
        ExternalAPI existing = new ExternalAPI("a1", "api", "https://old", "TOKEN", "d", stored, 10);

        CensoredExternalAPI censored = existing.toCensoredExternalAPI();
        // The secret c1 reaches the client with a null value.
        assertNull(censored.getConfigurations().get(0).getValue());

        // c1 goes back untouched with its null value, c2 changes type, name and value, and a new
        // secret header comes with no id and no value.
        List<CensoredExternalAPIConfigurationDto> edited = List.of(
                censored.getConfigurations().get(0),
                new CensoredExternalAPIConfigurationDto("c2", ConfigurationType.QUERY, "client", "new", false),
                new CensoredExternalAPIConfigurationDto(null, ConfigurationType.HEADER, "X-Key", null, true));
        UpdateExternalAPI update = new UpdateExternalAPI("a1", "api2", "https://new", "TOKEN", "d2", edited, 20);

        ExternalAPI saved = update.toExternalAPIForUpdate(existing);
        assertEquals("a1", saved.getObjectID());
        assertEquals("https://new", saved.getBaseUrl());
        assertEquals(20, saved.getTimeout());
        // The untouched secret gets its stored value back and keeps the id c1, while c2 takes the
        // client's value and type.
        assertEquals("s3cret", saved.getConfigurations().get(0).getValue());
        assertEquals("c1", saved.getConfigurations().get(0).getObjectID());
        assertEquals("new", saved.getConfigurations().get(1).getValue());
        assertEquals(ConfigurationType.QUERY, saved.getConfigurations().get(1).getType());
        // The new secret entry has nothing stored to restore, so its value stays null.
        assertNull(saved.getConfigurations().get(2).getValue());

        // An insert under a9 restores nothing, so even the c1 entry stays without a value.
        ExternalAPI inserted = update.toExternalAPIForInsert("a9");
        assertEquals("a9", inserted.getObjectID());
        assertNull(inserted.getConfigurations().get(0).getValue());
    }
}
