/*
 * Maps each global preference type to the database loader that handles it. All sub-loaders are
 * injected in advance and returned as they are. Callers first ask this class for a loader and then
 * call that loader to get the actual preference data. A type with no case here ends in an
 * invalid-parameter error that names the type.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.loader.IGlobalPreferencesLoader;
import com.dorviza.webcenter.graph.loader.db.preferences.DocumentTypePreferencesDBLoader;
import com.dorviza.webcenter.graph.loader.db.preferences.GeneralPreferencesDBLoader;
import com.dorviza.webcenter.graph.loader.db.preferences.NotificationSettingsDBLoader;
import com.dorviza.webcenter.graph.loader.db.preferences.PCMConfigurationDBLoader;
import com.dorviza.webcenter.graph.loader.db.preferences.PDFDownloadOptionsDBLoader;
import com.dorviza.webcenter.graph.loader.db.preferences.PasswordSettingsDBLoader;
import com.dorviza.webcenter.graph.loader.db.preferences.SecuritySettingsDBLoader;
import com.dorviza.webcenter.graph.loader.db.preferences.StructuredContentConfigurationDBLoader;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

public class GlobalPreferencesDBLoader implements IGlobalPreferencesLoader {

    @Inject
    protected ProfileDefaultDB profileDefaultDB;

    @Inject
    protected AppContext ctx;

    //DB
    @Inject
    private GeneralPreferencesDBLoader generalPreferencesDBLoader;

    @Inject
    private DocumentTypePreferencesDBLoader documentTypePreferencesDBLoader;

    @Inject
    private PasswordSettingsDBLoader passwordSettingsDBLoader;

    @Inject
    private SecuritySettingsDBLoader securitySettingsDBLoader;

    @Inject
    private StructuredContentConfigurationDBLoader structuredContentConfigDBLoader;

    @Inject
    private PCMConfigurationDBLoader pcmConfigurationDBLoader;

    @Inject
    private NotificationSettingsDBLoader notificationSettingsDBLoader;

    @Inject
    private PDFDownloadOptionsDBLoader pdfDownloadOptionsDBLoader;

    @Override
    public IGlobalPreferencesLoader getPreferencesLoader(GlobalPreferenceType type) {
        switch (type) {
            case GENERAL_PREFERENCES:
                return generalPreferencesDBLoader;
            case DOC_TYPES:
                return documentTypePreferencesDBLoader;
            case PASSWORD_SETTINGS:
                return passwordSettingsDBLoader;
            case SECURITY_SETTINGS:
                return securitySettingsDBLoader;
            case STRUCTURED_CONTENT_CONFIGURATION:
                return structuredContentConfigDBLoader;
            case PCM_CONFIGURATION:
                return pcmConfigurationDBLoader;
            case NOTIFICATIONS:
                return notificationSettingsDBLoader;
            case PDF_DOWNLOAD_OPTIONS:
                return pdfDownloadOptionsDBLoader;
            // Reached by any enum constant not listed above, and the type's name goes into the
            // error message.
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("No loader for type %s", type.getName()));
        }
    }
}
