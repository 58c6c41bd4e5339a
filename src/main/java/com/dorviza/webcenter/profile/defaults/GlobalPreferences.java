/*
 * Serializable holder for one kind of site-wide preferences: a type plus eight part fields. Each
 * is a reference that starts null and is read and written through plain getters and setters.
 * Nothing here ties a part to the type; every setter works whatever the type is, and getName only
 * reads the type. copy is the one method that moves state between instances. It moves references,
 * so after a copy both instances share the same part objects.
 */
package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.graph.data.ResolvedProfileDefault;
import com.dorviza.webcenter.graph.data.ResolvedSecuritySettings;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.PDFDownloadOptions;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;

/**
 * One kind of site-wide preferences (its GlobalPreferenceType) as the configuration graph loads,
 * compares and saves it: only the part of its type is set.
 */
public class GlobalPreferences implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private GlobalPreferenceType _PreferenceType = null;
    private ResolvedProfileDefault _GeneralPreferences = null;
    private DocumentTypeSettings _DocTypes = null;
    private PasswordSettings _PasswordSettings = null;
    private ResolvedSecuritySettings _SecuritySettings = null;
    private NotificationSettings _Notifications = null;
    private ResolvedStructuredContentConfig _StructuredContentConfigs = null;
    private ResolvedPCMConfiguration _PCMConfigurations = null;
    private PDFDownloadOptions _PdfDownloadOptions = null;

    /**
     * Leaves the type null too, so getName returns null until setPreferenceType is called.
     */
    public GlobalPreferences() {
    }

    /**
     * Sets only the type; the eight parts stay null until their setters run.
     */
    public GlobalPreferences(GlobalPreferenceType preferenceType) {
        _PreferenceType = preferenceType;
    }

    /**
     * The name of the preference type, null while no type is set.
     */
    public String getName() {
        // An instance made with the no-argument constructor gives null here; one made with a type
        // gives that type's getName() result.
        return _PreferenceType == null ? null : _PreferenceType.getName();
    }

    /**
     * Takes every part of source.
     */
    public void copy(GlobalPreferences source) {
        // All nine fields are overwritten, nulls included, so a part this instance held is lost
        // when source lacks it. A null source throws NullPointerException on this first read. Only
        // references move, so a later change inside a shared part object shows through both
        // instances.
        _PreferenceType = source._PreferenceType;
        _GeneralPreferences = source._GeneralPreferences;
        _DocTypes = source._DocTypes;
        _PasswordSettings = source._PasswordSettings;
        _SecuritySettings = source._SecuritySettings;
        _Notifications = source._Notifications;
        _StructuredContentConfigs = source._StructuredContentConfigs;
        _PCMConfigurations = source._PCMConfigurations;
        _PdfDownloadOptions = source._PdfDownloadOptions;
    }

    public GlobalPreferenceType getPreferenceType() {
        return _PreferenceType;
    }

    public void setPreferenceType(GlobalPreferenceType value) {
        // Changing the type leaves every part as it is, so parts set for the former type stay in
        // place.
        _PreferenceType = value;
    }

    public ResolvedProfileDefault getGeneralPreferences() {
        return _GeneralPreferences;
    }

    public void setGeneralPreferences(ResolvedProfileDefault value) {
        _GeneralPreferences = value;
    }

    public DocumentTypeSettings getDocTypes() {
        return _DocTypes;
    }

    public void setDocTypes(DocumentTypeSettings value) {
        _DocTypes = value;
    }

    public PasswordSettings getPasswordSettings() {
        return _PasswordSettings;
    }

    public void setPasswordSettings(PasswordSettings value) {
        _PasswordSettings = value;
    }

    public ResolvedSecuritySettings getSecuritySettings() {
        return _SecuritySettings;
    }

    public void setSecuritySettings(ResolvedSecuritySettings value) {
        _SecuritySettings = value;
    }

    public NotificationSettings getNotifications() {
        return _Notifications;
    }

    public void setNotifications(NotificationSettings value) {
        _Notifications = value;
    }

    public ResolvedStructuredContentConfig getStructuredContentConfigs() {
        return _StructuredContentConfigs;
    }

    public void setStructuredContentConfigs(ResolvedStructuredContentConfig value) {
        _StructuredContentConfigs = value;
    }

    public ResolvedPCMConfiguration getPCMConfigurations() {
        return _PCMConfigurations;
    }

    public void setPCMConfigurations(ResolvedPCMConfiguration value) {
        _PCMConfigurations = value;
    }

    public PDFDownloadOptions getPdfDownloadOptions() {
        return _PdfDownloadOptions;
    }

    public void setPdfDownloadOptions(PDFDownloadOptions value) {
        _PdfDownloadOptions = value;
    }
}
