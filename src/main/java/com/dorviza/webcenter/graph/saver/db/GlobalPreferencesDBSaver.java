/*
 * Returns the saver for one kind of global preference, chosen by the preference type. Each
 * supported type maps to its own injected saver. A type with no case throws.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.saver.IGlobalPreferencesSaver;
import com.dorviza.webcenter.graph.saver.db.preferences.DocTypesDBSaver;
import com.dorviza.webcenter.graph.saver.db.preferences.GeneralPreferencesDBSaver;
import com.dorviza.webcenter.graph.saver.db.preferences.NotificationSettingsDBSaver;
import com.dorviza.webcenter.graph.saver.db.preferences.PCMConfigurationDBSaver;
import com.dorviza.webcenter.graph.saver.db.preferences.PDFDownloadOptionsDBSaver;
import com.dorviza.webcenter.graph.saver.db.preferences.PasswordSettingsDBSaver;
import com.dorviza.webcenter.graph.saver.db.preferences.SecuritySettingsDBSaver;
import com.dorviza.webcenter.graph.saver.db.preferences.StructuredContentConfigurationDBSaver;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

public class GlobalPreferencesDBSaver extends AbstractDBSaver<GlobalPreferences> implements IGlobalPreferencesSaver {

    @Inject
    private GeneralPreferencesDBSaver generalPreferencesDBSaver;

    @Inject
    private DocTypesDBSaver docTypesDBSaver;

    @Inject
    private PasswordSettingsDBSaver passwordSettingsDBSaver;

    @Inject
    private SecuritySettingsDBSaver securitySettingsDBSaver;

    @Inject
    private NotificationSettingsDBSaver notificationDBSaver;

    @Inject
    private StructuredContentConfigurationDBSaver structuredContentConfigurationDBSaver;

    @Inject
    private PCMConfigurationDBSaver pcmConfigurationDBSaver;

    @Inject
    private PDFDownloadOptionsDBSaver pdfDownloadOptionsDBSaver;

    @Override
    public GlobalPreferencesDBSaver getPreferencesSaver(GlobalPreferenceType preferenceType) {
        // Each case returns the field injected for that type, so adding a preference type needs
        // both a new injected field and a new case here.
        switch (preferenceType) {
            case GENERAL_PREFERENCES:
                return this.generalPreferencesDBSaver;
            case DOC_TYPES:
                return this.docTypesDBSaver;
            case PASSWORD_SETTINGS:
                return this.passwordSettingsDBSaver;
            case SECURITY_SETTINGS:
                return this.securitySettingsDBSaver;
            case NOTIFICATIONS:
                return this.notificationDBSaver;
            case STRUCTURED_CONTENT_CONFIGURATION:
                return this.structuredContentConfigurationDBSaver;
            case PCM_CONFIGURATION:
                return this.pcmConfigurationDBSaver;
            case PDF_DOWNLOAD_OPTIONS:
                return this.pdfDownloadOptionsDBSaver;
            // Any enum value without a case, including ones added later, fails with an
            // INVALIDPARAMETER_TAG error naming the type instead of returning null.
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("No saver for type %s", preferenceType));
        }
    }
}
