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
        // With no name, the heading is just the label followed by "was".
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    public void handleEnabledDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        // Only the new state is read, so the line states the resulting setting whatever the old
        // one was.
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
        // Concatenating with "" turns the numeric port into text, so 587 becomes "587".
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Service Port", () -> "" + oldConfig.getHostPort(),
                () -> "" + newConfig.getHostPort()));
    }

    public void handleFromAddressDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The FROM address", oldConfig::getFromAddress, newConfig::getFromAddress));
    }

    public void handleTLSVersionDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The TLS version", oldConfig::getTLSVersion, newConfig::getTLSVersion));
    }

    public void handleEmailAuthenticationProtocolDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        // The protocol's label is shown, not the constant name.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Email Authentication protocol",
                () -> oldConfig.getEmailAuthProtocol().getLabel(),
                () -> newConfig.getEmailAuthProtocol().getLabel()));
    }

    public void handleOffice365EntraIDDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Office365 Entra ID", oldConfig::getEntraId, newConfig::getEntraId));
    }

    public void handleOffice365ApplicationIDDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Office365 Application ID",
                oldConfig::getApplicationId, newConfig::getApplicationId));
    }

    /**
     * The secret itself never enters the history. The line only tells "removed" (when
     * StringUtils.checkForValue rejects the new value) apart from "changed".
     */
    public void handleOffice365ClientSecretDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        if (!StringUtils.checkForValue(newConfig.getClientSecret())) {
            hsb.addNewLineWithDash().append("The Office365 Client Secret was removed");
        } else {
            hsb.addNewLineWithDash().append("The Office365 Client Secret was changed");
        }
    }

    public void handleBasicAuthenticationUsernameDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Basic Authentication Username", oldConfig::getUsername,
                newConfig::getUsername));
    }

    public void handleBasicAuthenticationPasswordDifference(EmailConfig oldConfig, EmailConfig newConfig) {
        // As with the client secret, the password value is never written; only whether it was
        // removed or changed.
        if (!StringUtils.checkForValue(newConfig.getPassword())) {
            hsb.addNewLineWithDash().append("The Basic Authentication Password was removed");
        }else {
            hsb.addNewLineWithDash().append("The Basic Authentication Password was changed");
        }
    }
}
