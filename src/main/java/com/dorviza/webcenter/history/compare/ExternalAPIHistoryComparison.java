/*
 * Writes the differences between two external API definitions into the history builder. Name,
 * description, URL, authentication method and timeout each become one old/new line, and the token
 * configuration gets its own block. That block is produced by static methods that take the builder
 * as a parameter, so they can write into a builder other than this instance's hsb. Only APIs whose
 * new authentication method is the token type produce configuration output, and only the first
 * entry of each configurations list is compared.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.ExternalAPIComparator;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.externalapi.ExternalAPIConfiguration;
import com.dorviza.webcenter.src.externalapi.data.AuthenticationType;

import java.util.Optional;

public class ExternalAPIHistoryComparison extends HistoryComparison<ExternalAPI> implements ExternalAPIComparator {

    public ExternalAPIHistoryComparison(ExternalAPI oldValue, ExternalAPI newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    protected Optional<String> getName() {
        // ofNullable leaves the heading without a quoted name when the new API has none.
        return Optional.ofNullable(newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    public void handleNameDifference(ExternalAPI obj1, ExternalAPI obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", obj1::getName, obj2::getName));
    }

    public void handleDescriptionDifference(ExternalAPI obj1, ExternalAPI obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Description", obj1::getDescription, obj2::getDescription));
    }

    public void handleBaseUrlDifference(ExternalAPI obj1, ExternalAPI obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The URL", obj1::getBaseUrl, obj2::getBaseUrl));
    }

    public void handleMethodDifference(ExternalAPI obj1, ExternalAPI obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Authentication Method",
                obj1::getAuthenticationMethod, obj2::getAuthenticationMethod));
    }

    public void handleTimeoutDifference(ExternalAPI obj1, ExternalAPI obj2) {
        // The timeout is turned into text by concatenating it with an empty string, so the
        // supplier overload can be used.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Timeout", () -> "" + obj1.getTimeout(), () -> "" + obj2.getTimeout()));
    }

    public void handleConfigurationDifference(ExternalAPI obj1, ExternalAPI obj2) {
        // Delegates to the static form, passing this comparison's own builder.
        writeConfigurationDifference(hsb, obj1, obj2);
    }

    public static void writeConfigurationDifference(HistoryStringBuilder hsb, ExternalAPI obj1, ExternalAPI obj2) {
        // Only the new API's method decides the outcome. If it is not the TOKEN constant's string
        // form, nothing is written, even when the old API used tokens.
        String authMethod = obj2.getAuthenticationMethod();
        if (AuthenticationType.TOKEN.toString().equals(authMethod)) {
            handleConfigurationDifferenceTokenAuth(hsb, obj1, obj2);
        }
    }

    public static void handleConfigurationDifferenceTokenAuth(HistoryStringBuilder hsb, ExternalAPI oldApi, ExternalAPI newApi) {
        // An old API that did not use token authentication is treated as absent, so the full new
        // token setup is listed. A method string that is not a constant name, or null, counts as
        // not using token authentication.
        if (oldApi != null && !AuthenticationType.TOKEN.name().equals(oldApi.getAuthenticationMethod())) {
            oldApi = null;
        }
        // An old API with an empty configurations list yields no old configuration, which also
        // leads to the full listing of the new token setup.
        ExternalAPIConfiguration oldConfig = oldApi != null && oldApi.getConfigurations().size() >= 1 ? oldApi.getConfigurations().get(0)
                : null;
        // The new API must have at least one configuration, because List.get(0) on an empty list
        // throws IndexOutOfBoundsException.
        ExternalAPIConfiguration newConfig = newApi.getConfigurations().get(0);

        if (oldConfig == null) {
            hsb.addNewLineWithDash().append("With token configuration:");
            hsb.addNewLineWithArrow().append("Token Type: " + newConfig.getType());
            hsb.addNewLineWithArrow().append("Token Name: " + newConfig.getName());
            // A secret token value is masked as "***"; otherwise the plain value is listed.
            hsb.addNewLineWithArrow().append("Token Value: " + (newConfig.isSecret() ? "***" : newConfig.getValue()));
        } else {
            // Name and value are compared with StringUtils.equals and the type with !=. A heading
            // is written only if at least one of the three differs, followed by indented arrow
            // lines in the order type, name, value.
            boolean nameChanged = !StringUtils.equals(oldConfig.getName(), newConfig.getName());
            boolean typeChanged = oldConfig.getType() != newConfig.getType();
            boolean valueChanged = !StringUtils.equals(oldConfig.getValue(), newConfig.getValue());
            if (nameChanged || typeChanged || valueChanged) {
                hsb.addNewLineWithDash().append("Token configuration changes:");
                if (typeChanged) {
                    hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("Token Type",
                            () -> oldConfig.getType().toString(),
                            () -> newConfig.getType().toString()));
                }
                if (nameChanged) {
                    hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("Token Name", oldConfig::getName, newConfig::getName));
                }
                if (valueChanged) {
                    // In the change case the token value itself is never written, only the fact
                    // that it changed, whether or not it is secret.
                    hsb.addNewLineWithArrow().append("Token Value was changed");
                }
            }
        }

    }
}
