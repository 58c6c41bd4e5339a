/*
 * Static helpers that read and change an OpenSearch index's limit on total mapped fields, and tell
 * keyword fields apart by their name prefix. The update sends a settings request and treats an
 * unacknowledged reply as failure, while the fetch walks the returned settings for the named
 * index. Both turn every failure into an IOException that names the index.
 */
package com.dorviza.webcenter.renderfw.engine.opensearch;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.util.Optional;
import java.util.logging.Logger;

import org.opensearch.client.opensearch.OpenSearchClient;
import org.opensearch.client.opensearch._types.OpenSearchException;
import org.opensearch.client.opensearch.indices.IndexSettings;
import org.opensearch.client.opensearch.indices.IndexSettingsMapping;
import org.opensearch.client.opensearch.indices.IndexSettingsMappingLimit;
import org.opensearch.client.opensearch.indices.IndexState;

public class SEOpenSearchUtils {

    private static final Logger log = LogMgr.getLogger(SEOpenSearchUtils.class);

    private SEOpenSearchUtils() {
        // Private constructor to prevent instantiation
    }

    // Update the total fields limit for a specific index
    public static void updateSettingsTotalFields(OpenSearchClient client, String name, Long newLimit) throws IOException {
        // This check runs before the try block, so a null or negative limit fails with an
        // unwrapped IllegalArgumentException and no request is sent; zero is accepted.
        if (newLimit == null || newLimit < 0) {
            throw new IllegalArgumentException("Total fields limit must be a non-negative value");
        }

        try {
            log.info(() -> "Updating total fields limit for index " + name + " to: " + newLimit);
            // The nested builders set only the index.mapping.total_fields.limit setting, leaving
            // the index's other settings out of the request.
            var response = client.indices()
                    .putSettings(r -> r.index(name)
                            .settings(s -> s.index(i -> i.mapping(m -> m.totalFields(tf -> tf.limit(newLimit))))));

            if (!response.acknowledged()) {
                throw new IOException("Settings update was not acknowledged for index: " + name);
            }

            log.info(() -> "Successfully updated total fields limit for index " + name + " to: " + newLimit);

        } catch (OpenSearchException e) {
            throw new IOException("Failed to update total fields limit for index " + name + ": " + e.getMessage(), e);
        } catch (Exception e) {
            // This also catches the IOException thrown above for an unacknowledged reply, so that
            // error arrives wrapped in a second IOException whose cause is the first.
            throw new IOException("Failed to update total fields limit for index " + name + ": " + e.getMessage(), e);
        }
    }

    // Get the total fields limit for a specific index
    public static Long fetchSettingsTotalFields(OpenSearchClient client, String name) throws IOException {
        try {
            // The result map is keyed by index name, so this is null when the response has no
            // entry under exactly this name.
            IndexState settings = client.indices().getSettings(r -> r.index(name)).result().get(name);

            // Each map step gives an empty Optional when its level is null, so a missing entry or
            // absent limit ends in the IOException below.
            Long limit = Optional.ofNullable(settings)
                    .map(IndexState::settings)
                    .map(IndexSettings::index)
                    .map(IndexSettings::mapping)
                    .map(IndexSettingsMapping::totalFields)
                    .map(IndexSettingsMappingLimit::limit)
                    .orElseThrow(() -> new IOException("Missing total fields limit for index: " + name));

            return limit;

        } catch (OpenSearchException e) {
            throw new IOException("OpenSearch error for index " + name + ": " + e.getMessage(), e);
        } catch (Exception e) {
            // The missing-limit IOException from the chain above is caught here and wrapped again.
            throw new IOException("Unexpected error for index " + name + ": " + e.getMessage(), e);
        }
    }

    // Prefix added to tokenized text fields with simplified analysis
    public static final String TOKENIZEDTEXTSIMPLIFIEDPREFIX = "ts_";

    // Prefix added to tokenized text fields with identity analysis
    public static final String TOKENIZEDTEXTIDENTITYPREFIX = "ti_";

    // Prefix added to non-tokenized string fields
    public static final String NONTOKENIZEDSTRINGPREFIX = "kw_";

    // Utility method to check if a field is non-tokenized
    public static boolean isNonTokenizedField(String field) {
        // The match is case-sensitive: "kw_title" is true, while "ts_title" and "KW_title" are
        // false; a null field throws NullPointerException.
        return field.startsWith(NONTOKENIZEDSTRINGPREFIX);
    }

}
