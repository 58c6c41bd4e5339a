/*
 * Compares two global preference entries by forwarding their settings payloads to one typed
 * handler. compare reads the preference type of each entry and checks a fixed list of types in
 * order; the first type that both entries share, with both payloads non-null where checked, gets
 * its handler called and the method ends. When the entries have different types or a checked
 * payload is null, no handler is called at all, so a type mismatch is not reported here.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.SecuritySettings;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;

public interface GlobalPreferencesComparator extends ConfigurationComparator<GlobalPreferences> {

    @Override
    default void compare(GlobalPreferences obj1, GlobalPreferences obj2) {
        // Checks below call equals on the constant, so a null preference type simply fails every
        // branch instead of throwing.
        GlobalPreferenceType type1 = obj1.getPreferenceType();
        GlobalPreferenceType type2 = obj2.getPreferenceType();

        // General Preferences
        if (GlobalPreferenceType.GENERAL_PREFERENCES.equals(type1) && GlobalPreferenceType.GENERAL_PREFERENCES.equals(type2)) {
            // This branch has no null check on the payloads, so handleGeneralPreferences may
            // receive null values.
            handleGeneralPreferences(
                    obj1.getGeneralPreferences(),
                    obj2.getGeneralPreferences());
            // Each matching branch returns, so at most one handler runs per call.
            return;
        }

        // Doc Types
        if (GlobalPreferenceType.DOC_TYPES.equals(type1) && GlobalPreferenceType.DOC_TYPES.equals(type2) &&
                obj1.getDocTypes() != null && obj2.getDocTypes() != null) {
            handleDocTypes(obj1.getDocTypes(), obj2.getDocTypes());
            return;
        }

        // Password Settings
        if (GlobalPreferenceType.PASSWORD_SETTINGS.equals(obj1.getPreferenceType()) && GlobalPreferenceType.PASSWORD_SETTINGS.equals(obj2.getPreferenceType()) &&
                obj1.getPasswordSettings() != null && obj2.getPasswordSettings() != null) {
            handlePasswordSettings(obj1.getPasswordSettings(), obj2.getPasswordSettings());
            return;
        }

        // Security Settings
        if (GlobalPreferenceType.SECURITY_SETTINGS.equals(obj1.getPreferenceType()) && GlobalPreferenceType.SECURITY_SETTINGS.equals(obj2.getPreferenceType()) &&
                obj1.getSecuritySettings() != null && obj2.getSecuritySettings() != null) {
            handleSecuritySettings(obj1.getSecuritySettings(), obj2.getSecuritySettings());
            return;
        }

        // Notifications
        if (GlobalPreferenceType.NOTIFICATIONS.equals(obj1.getPreferenceType()) && GlobalPreferenceType.NOTIFICATIONS.equals(obj2.getPreferenceType()) &&
                obj1.getNotifications() != null && obj2.getNotifications() != null) {
            handleNotificationsSettings(obj1.getNotifications(), obj2.getNotifications());
            return;
        }

        // Structured Content Configs
        if (GlobalPreferenceType.STRUCTURED_CONTENT_CONFIGURATION.equals(type1) && GlobalPreferenceType.STRUCTURED_CONTENT_CONFIGURATION.equals(type2) &&
                obj1.getStructuredContentConfigs() != null && obj2.getStructuredContentConfigs() != null) {
            handleStructuredContentConfigs(
                    obj1.getStructuredContentConfigs(),
                    obj2.getStructuredContentConfigs());
            return;
        }

        // PCM Configurations
        if (GlobalPreferenceType.PCM_CONFIGURATION.equals(type1) && GlobalPreferenceType.PCM_CONFIGURATION.equals(type2) &&
                obj1.getPCMConfigurations() != null && obj2.getPCMConfigurations() != null) {
            // As the last branch it needs no return, and falling out of the method means nothing
            // matched.
            handlePCMConfigurations(obj1.getPCMConfigurations(), obj2.getPCMConfigurations());
        }
    }

    /**
     * Handlers receive the extracted payloads rather than the GlobalPreferences wrappers, so they
     * never see the preference type.
     */
    void handleSecuritySettings(SecuritySettings obj1, SecuritySettings obj2);

    void handleGeneralPreferences(ProfileDefault obj1, ProfileDefault obj2);

    void handleDocTypes(DocumentTypeSettings obj1, DocumentTypeSettings obj2);

    void handlePasswordSettings(PasswordSettings obj1, PasswordSettings obj2);

    void handleNotificationsSettings(NotificationSettings obj1, NotificationSettings obj2);

    void handleStructuredContentConfigs(ResolvedStructuredContentConfig obj1, ResolvedStructuredContentConfig obj2);

    void handlePCMConfigurations(ResolvedPCMConfiguration obj1, ResolvedPCMConfiguration obj2);
}
