/*
 * Compares two email configurations setting by setting, recording each difference under a fixed
 * key. createDifferences registers the nine keys in fields on the collection built by the
 * superclass. Each comparator callback then adds one entry through the inherited addDifference
 * helper, either from a getter reference or from explicit values. The password is never read; its
 * entry carries a masked placeholder on both sides.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.EmailConfigComparator;
import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;

public class EmailConfigComparison extends ConfigComparison<EmailConfig> implements EmailConfigComparator {
    /**
     * Keys registered on the difference collection in createDifferences, in this array's order;
     * each handler below writes under one of them.
     */
    public static final String[] fields = new String[] {
            "ENABLED",
            "DEBUG",
            "HOST_URL",
            "HOST_PORT",
            "FROM_ADDRESS",
            "TLS_VERSION",
            "AUTHENTICATE",
            "USERNAME",
            "PASSWORD"
    };

    public EmailConfigComparison(EmailConfig source, EmailConfig target) {
        super(source, target);
    }

    @Override
    protected DifferenceCollection createDifferences() {
        // Extends the collection the superclass builds instead of replacing it, so the base setup
        // is kept before these keys are added.
        var coll = super.createDifferences();
        coll.addFields(fields);
        return coll;
    }

    @Override
    public void handleEnabledDifference(EmailConfig obj1, EmailConfig obj2) {
        addDifference("ENABLED", EmailConfig::isEnabled);
    }

    @Override
    public void handleDebugDifference(EmailConfig obj1, EmailConfig obj2) {
        addDifference("DEBUG", EmailConfig::isDebug);
    }

    @Override
    public void handleHostUrlDifference(EmailConfig obj1, EmailConfig obj2) {
        addDifference("HOST_URL", EmailConfig::getHostUrl);
    }

    @Override
    public void handleHostPortDifference(EmailConfig obj1, EmailConfig obj2) {
        addDifference("HOST_PORT", EmailConfig::getHostPort);
    }

    @Override
    public void handleFromAddressDifference(EmailConfig obj1, EmailConfig obj2) {
        addDifference("FROM_ADDRESS", EmailConfig::getFromAddress);
    }

    @Override
    public void handleTLSVersionDifference(EmailConfig obj1, EmailConfig obj2) {
        addDifference("TLS_VERSION", EmailConfig::getTLSVersion);
    }

    @Override
    public void handleAuthenticateDifference(EmailConfig obj1, EmailConfig obj2) {
        addDifference("AUTHENTICATE", EmailConfig::isAuthenticate);
    }

    @Override
    public void handleUsernameDifference(EmailConfig obj1, EmailConfig obj2) {
        addDifference("USERNAME", EmailConfig::getUsername);
    }

    @Override
    public void handlePasswordDifference(EmailConfig obj1, EmailConfig obj2) {
        // Both sides get the same masked text, so the password field is recorded as differing
        // without either real value entering the collection.
        addDifference("PASSWORD", "********", "********");
    }
}
