/*
 * Two unit tests compare pairs of EmailConfig objects through EmailConfigHistoryComparison and
 * check the text that resolve builds under a given label.
 */
package com.dorviza.webcenter.history.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.mail.EmailConfig;
import org.junit.jupiter.api.Test;

class EmailConfigHistoryComparisonTest {

    @Test
    void changedPasswordYieldsOneEntryWithoutTheSecret() {
        EmailConfig oldConfig = new EmailConfig();
        oldConfig.setPassword("old-secret");
        EmailConfig newConfig = new EmailConfig();
        newConfig.setPassword("new-secret");

        String history = new EmailConfigHistoryComparison(oldConfig, newConfig, false).resolve("E-Mail settings").toString();

        assertTrue(history.startsWith("E-Mail settings was changed:"), history);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of matches: one match gives two parts, hence 1.
        assertEquals(1, history.split("Password was changed", -1).length - 1, history);
        // Neither password may appear in the text, and the absence of any "secret" substring
        // proves this for both values.
        assertFalse(history.contains("secret"), history);
    }

    @Test
    void equalSettingsAreSavedWithoutChanges() {
        EmailConfigHistoryComparison comparison = new EmailConfigHistoryComparison(new EmailConfig(), new EmailConfig(), false);

        assertEquals("E-Mail settings was saved without making changes", comparison.resolve("E-Mail settings").toString());
        assertFalse(comparison.hasChanges());
    }
}
