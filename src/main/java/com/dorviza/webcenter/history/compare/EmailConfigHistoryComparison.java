/*
 * Describes changes to the e-mail service settings in the inherited history builder, one
 * dash-prefixed line per changed setting. The on/off settings (enabled, debug and authentication)
 * are written as a sentence about the new state only. Text settings go through HistoryUtil's
 * supplier-based old/new change string, and the password is reported only as removed or changed.
 * There is no object name, so resolve's heading is just the label followed by "was".
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.EmailConfigComparator;
import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Optional;

public class EmailConfigHistoryComparison extends HistoryComparison<EmailConfig> implements EmailConfigComparator {

    public EmailConfigHistoryComparison(EmailConfig oldValue, EmailConfig newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    protected Optional<String> getName() {
        // Empty, so resolve appends no quoted name to the label.
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    public void handleEnabledDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        // The old value is not read. A switch to disabled writes "The E-Mail functionality is not
        // enabled", and a switch to enabled writes the same sentence without "not".
        hsb.addNewLineWithDash().append("The E-Mail functionality is ");
        if (!newConfig.isEnabled()) {
                hsb.append("not ");
        }
        hsb.append("enabled");
    }

    public void handleDebugDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append("E-Mail debugging output is ");
        if (!newConfig.isDebug()) {
            hsb.append("not ");
        }
        hsb.append("included in the log");
    }

    public void handleHostUrlDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Service Host", oldConfig::getHostUrl, newConfig::getHostUrl));
    }

    public void handleHostPortDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        // The port is turned into text by concatenating it with an empty string, so it fits the
        // supplier overload used for the string fields.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Service Port", () -> "" + oldConfig.getHostPort(),
                () -> "" + newConfig.getHostPort()));
    }

    public void handleFromAddressDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The FROM address", oldConfig::getFromAddress, newConfig::getFromAddress));
    }

    public void handleTLSVersionDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The TLS version", oldConfig::getTLSVersion, newConfig::getTLSVersion));
    }

    public void handleAuthenticateDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        // This configuration holds authentication as a flag (username and password), so only the
        // new state is read, as for the enabled and debug settings.
        hsb.addNewLineWithDash().append("E-Mail authentication is ");
        if (!newConfig.isAuthenticate()) {
            hsb.append("not ");
        }
        hsb.append("required");
    }

    public void handleUsernameDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Basic Authentication Username", oldConfig::getUsername,
                newConfig::getUsername));
    }

    public void handlePasswordDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        // The password value is never written; only whether it was removed or changed.
        if (!StringUtils.checkForValue(newConfig.getPassword())) {
            hsb.addNewLineWithDash().append("The Basic Authentication Password was removed");
        }else {
            hsb.addNewLineWithDash().append("The Basic Authentication Password was changed");
        }
    }
}
