/*
 * Compares two GlobalPreferences across seven sections: general, doc types, security, password,
 * notifications, structured content and PCM configuration. Each section has its own list
 * collection, created from the field list of the comparison class that fills it. Each handler
 * wraps both sides in Optional.of and passes a constructor reference, and addDifference uses it to
 * build that section's comparison.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.GlobalPreferencesComparator;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.preferences.PCMConfigurationComparison;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.SecuritySettings;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;

import java.util.Optional;

public class GlobalPreferencesComparison extends ConfigWithSubListsComparison<GlobalPreferences> implements GlobalPreferencesComparator {

    /**
     * Java runs these initializers after the super constructor returns and before this
     * constructor's body. Each field list must come from the same class whose constructor the
     * matching handler passes. For example, the general section pairs
     * GenericGeneralPreferencesComparison.fields with GenericGeneralPreferencesComparison::new.
     */
    private final DifferenceCollection generalPreferencesDifference    = this.createListCollection(Constants.LanguageTag.GENERAL_PREFERENCES, GenericGeneralPreferencesComparison.fields);
    private final DifferenceCollection docTypesDifference              = this.createListCollection(Constants.LanguageTag.DOC_TYPES, DocumentTypeSettingsComparison.fields);
    private final DifferenceCollection securitySettingsDifference      = this.createListCollection(Constants.LanguageTag.SECURITY_SETTINGS, SecuritySettingsComparison.fields);
    private final DifferenceCollection passwordSettingsDifference      = this.createListCollection(Constants.LanguageTag.PASSWORD_SETTINGS, PasswordSettingsComparison.fields);
    private final DifferenceCollection notificationSettingsDifference  = this.createListCollection(Constants.LanguageTag.NOTIFICATION_SETTINGS, NotificationSettingsComparison.fields);
    private final DifferenceCollection scmConfigsDifference            = this.createListCollection(Constants.LanguageTag.STRUCTURED_CONTENT_CONFIGURATION, StructuredContentConfigWithLicenseComparison.fields);
    private final DifferenceCollection pcmConfigsDifference            = this.createListCollection(Constants.LanguageTag.PCM_CONFIGURATION, PCMConfigurationComparison.fields);

    public GlobalPreferencesComparison(final GlobalPreferences source, final GlobalPreferences target) {
        super(source, target);
    }

    @Override
    public void handleGeneralPreferences(final ProfileDefault obj1, final ProfileDefault obj2) {
        // Optional.of throws a NullPointerException on null, so both sides must be non-null here
        // and in every handler below. The generic comparison is used, so site host URLs and
        // trusted domains are not compared in this section.
        this.addDifference(this.generalPreferencesDifference, Optional.of(obj1), Optional.of(obj2), GenericGeneralPreferencesComparison::new);
    }

    @Override
    public void handleDocTypes(final DocumentTypeSettings obj1, final DocumentTypeSettings obj2) {
        this.addDifference(this.docTypesDifference, Optional.of(obj1), Optional.of(obj2), DocumentTypeSettingsComparison::new);
    }

    @Override
    public void handleSecuritySettings(final SecuritySettings obj1, final SecuritySettings obj2) {
        this.addDifference(this.securitySettingsDifference, Optional.of(obj1), Optional.of(obj2), SecuritySettingsComparison::new);
    }

    @Override
    public void handlePasswordSettings(final PasswordSettings obj1, final PasswordSettings obj2) {
        this.addDifference(this.passwordSettingsDifference, Optional.of(obj1), Optional.of(obj2), PasswordSettingsComparison::new);
    }

    @Override
    public void handleNotificationsSettings(final NotificationSettings obj1, final NotificationSettings obj2) {
        this.addDifference(this.notificationSettingsDifference, Optional.of(obj1), Optional.of(obj2), NotificationSettingsComparison::new);
    }

    @Override
    public void handleStructuredContentConfigs(final ResolvedStructuredContentConfig obj1, final ResolvedStructuredContentConfig obj2) {
        // Structured content is compared through StructuredContentConfigWithLicenseComparison,
        // matching the field list used for scmConfigsDifference.
        this.addDifference(this.scmConfigsDifference, Optional.of(obj1), Optional.of(obj2), StructuredContentConfigWithLicenseComparison::new);
    }

    @Override
    public void handlePCMConfigurations(final ResolvedPCMConfiguration obj1, final ResolvedPCMConfiguration obj2) {
        // PCM configurations use PCMConfigurationComparison from the preferences package, again
        // matching the field list used for their collection.
        this.addDifference(this.pcmConfigsDifference, Optional.of(obj1), Optional.of(obj2), PCMConfigurationComparison::new);
    }
}
