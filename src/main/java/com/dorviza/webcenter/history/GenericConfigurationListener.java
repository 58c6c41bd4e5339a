/*
 * Records administrative configuration events in the audit trail: the watcher base class calls one
 * override per event type, and each override turns its event into a history entry. Change events
 * pass old and new values to a history comparison object, built lazily inside
 * compareWithinTransaction. Create, delete and action events compose text with a
 * HistoryStringBuilder inside executewithinTransaction. Static GenericHistoryListener lambdas, one
 * per event family, supply the fixed label string, and the connection families share three private
 * helpers whose label depends on the connection's provider. The only instance state is the
 * injected SSO manager, read when naming an SSO plug-in.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.wcr.sso.mgmt.SSOSystemConfig;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.customization.Customization;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.MBConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.MBConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.MBConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.WCRConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.WCRConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.WCRConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.chiliconfiguration.CHILIConfigurationChangedEvent;
import com.dorviza.webcenter.eventbus.event.chiliconfiguration.CHILIConfigurationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.chiliconfiguration.CHILIConfigurationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.chiliconfiguration.CHILIConfigurationEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIChangedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPICreatedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIDeletedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CleanupToolStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CleanupToolStoppedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationThemeInstalledEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DefaultCustomizationRestoredEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestCanceledEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocumentTypesChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatDeletedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.EmailEnvironmentSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.GeneralPreferencesChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.LoginTrackingCleanupStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.NotificationsSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PCMConfigurationChangeEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PasswordSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PasswordsForceExpiredEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.ProjectHistoryOffloadingStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SavedSearchResultTemplateUploadedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedByIDsEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedByIndex;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedByModifiedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedBySupportEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedByTransactionLogEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedFullRebuildEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchIndexBackupStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchIndexRestoreStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SecuritySettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.StructuredContentConfigurationChangeEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.TasksPluginPreferencesChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WFEngineRestartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WFEngineStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WFEngineStoppedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelRemovedEvent;
import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ApprovalStampSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ProofReportSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.pushthroughconfig.PushThroughConfigChangedEvent;
import com.dorviza.webcenter.eventbus.event.pushthroughconfig.PushThroughConfigCreatedEvent;
import com.dorviza.webcenter.eventbus.event.pushthroughconfig.PushThroughConfigDeletedEvent;
import com.dorviza.webcenter.eventbus.event.pushthroughconfig.PushThroughConfigEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolChangedEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolCreatedEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolDeletedEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceChangedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceCreatedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceDeletedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOSystemSettingChangedEvent;
import com.dorviza.webcenter.eventbus.event.tunnelclient.TunnelClientChangedEvent;
import com.dorviza.webcenter.eventbus.event.tunnelclient.TunnelClientCreatedEvent;
import com.dorviza.webcenter.eventbus.event.tunnelclient.TunnelClientDeletedEvent;
import com.dorviza.webcenter.eventbus.event.tunnelclient.TunnelClientEvent;
import com.dorviza.webcenter.eventbus.event.workflowcon.WorkflowConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.workflowcon.WorkflowConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.workflowcon.WorkflowConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.workflowcon.WorkflowConnectionEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllGenericConfigurationEvents;
import com.dorviza.webcenter.history.compare.ApprovalStampSettingsHistoryComparison;
import com.dorviza.webcenter.history.compare.CHILIConfigurationHistoryComparison;
import com.dorviza.webcenter.history.compare.CustomizationHistoryComparison;
import com.dorviza.webcenter.history.compare.DAMConnectionHistoryComparison;
import com.dorviza.webcenter.history.compare.DocumentTypeSettingsHistoryComparison;
import com.dorviza.webcenter.history.compare.DownloadFormatHistoryComparison;
import com.dorviza.webcenter.history.compare.EmailConfigHistoryComparison;
import com.dorviza.webcenter.history.compare.ExternalAPIHistoryComparison;
import com.dorviza.webcenter.history.compare.ExternalWebConnectionHistoryComparison;
import com.dorviza.webcenter.history.compare.IndexCrawlConfigHistoryComparison;
import com.dorviza.webcenter.history.compare.LoginTrackingAutomatedCleanupPropertiesHistoryComparison;
import com.dorviza.webcenter.history.compare.NotificationSettingsHistoryComparison;
import com.dorviza.webcenter.history.compare.PCMConfigurationHistoryComparison;
import com.dorviza.webcenter.history.compare.PasswordSettingsHistoryComparison;
import com.dorviza.webcenter.history.compare.ProfileDefaultHistoryComparison;
import com.dorviza.webcenter.history.compare.ProofReportSettingsHistoryComparison;
import com.dorviza.webcenter.history.compare.PushThroughConfigHistoryComparison;
import com.dorviza.webcenter.history.compare.QAToolHistoryComparison;
import com.dorviza.webcenter.history.compare.RegistrationOptionHistoryComparison;
import com.dorviza.webcenter.history.compare.SSOInstanceConfigRecordHistoryComparison;
import com.dorviza.webcenter.history.compare.SSOSystemConfigHistoryComparison;
import com.dorviza.webcenter.history.compare.SecuritySettingsHistoryComparison;
import com.dorviza.webcenter.history.compare.StructuredContentConfigHistoryComparison;
import com.dorviza.webcenter.history.compare.TasksPluginPreferencesHistoryComparison;
import com.dorviza.webcenter.history.compare.TunnelClientHistoryComparison;
import com.dorviza.webcenter.history.compare.WildFlyLogLevelHistoryComparison;
import com.dorviza.webcenter.history.compare.WorkflowConnectionHistoryComparison;
import com.dorviza.webcenter.history.util.ExternalWebConnectionHistoryWriterUtil;
import com.dorviza.webcenter.history.util.PushThroughConfigHumanReadableUtil;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.logintracking.LoginTrackingAutomatedCleanupProperties;
import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.ProfileDefaultBlob;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.SecuritySettings;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.structuredcontent.StructuredContentConfig;
import com.dorviza.webcenter.tasksplugin.TasksPluginPreferencesData;
import com.dorviza.webcenter.viewer.Workspace;
import com.dorviza.webcenter.viewer.WorkspaceDB;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A stateless, no-interface session bean, so the container may pool instances and hand any call to
 * any of them; no handler keeps state between events, and the shared listeners are static. With
 * bean-managed transactions the container opens no transaction around these methods, so any
 * transaction must be started by the code the listeners call.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class GenericConfigurationListener extends EventBusWatcherAllGenericConfigurationEvents {

    /**
     * Static logger shared by all pooled instances; in this class it is written to in only two
     * places, the workspace lookup failure and the saved-search name lookup failure.
     */
    private static final Logger log = LogMgr.getLogger(GenericConfigurationListener.class);

    /**
     * Injected by the container before any callback runs; only getSSOPlugin reads it, to turn an
     * SSO instance's type class into a readable plug-in name when an instance is created.
     */
    @EJB
    private SSOManagerBean ssoManagerBean;

    /**
     * The custom handler that is used for all simple string messages that need to be stored in the audit trail.
     */
    private final class CustomHandler {}

    /**
     * Listener for events that carry no settings object of their own, such as engine starts,
     * crawler starts and cleanup runs. The empty CustomHandler type only fills the second type
     * argument, and handlers using this listener produce their whole text through
     * getCustomMessage.
     */
    private static final GenericHistoryListener<SystemEvent, CustomHandler> customListener = e -> "N/A";
    /**
     * Each of these lambdas implements GenericHistoryListener's single abstract method, mapping an
     * event to a fixed label string. The first type argument is the event type the handlers pass
     * in, and the second is the type of settings object the entry concerns.
     */
    private static final GenericHistoryListener<GeneralPreferencesChangedEvent, ProfileDefault> generalPreferencesListener = (
            event) -> "General Preferences";
    private static final GenericHistoryListener<PasswordSettingsChangedEvent, PasswordSettings> passwordSettingsListener = (
            event) -> "Password settings";
    /**
     * Typed on the WildFlyLogLevelEvent base type, so this one listener serves the changed,
     * created and removed handlers alike.
     */
    private static final GenericHistoryListener<WildFlyLogLevelEvent, LogLevel> wildFlyLogLevelListener = (
            event) -> "WildFly logger";
    private static final GenericHistoryListener<SecuritySettingsChangedEvent, SecuritySettings> securitySettingsListener = (
            event) -> "Security settings";
    private static final GenericHistoryListener<NotificationsSetupChangedEvent, NotificationSettings> notificationSettingsListener = (
            event) -> "Notifications Setup";
    /**
     * Typed on the CustomizationEvent base type, so the change handler, the restore-to-default
     * handler and the theme-install handler all share this listener and its label.
     */
    private static final GenericHistoryListener<CustomizationEvent, Customization> customizationSettingsListener = (
            event) -> "Customization settings";
    private static final GenericHistoryListener<EmailEnvironmentSetupChangedEvent, EmailConfig> emailEnvConfigChangedListener = e -> "E-Mail Environment Setup";
    private static final GenericHistoryListener<SearchCrawlerSetupChangedEvent, IndexCrawlConfig> searchCrawlerSetupListener = (e) -> "Search Crawler Setup";
    private static final GenericHistoryListener<ExternalWebConnectionEvent, ExternalWebConnection> externalWebConnectionListener = (e) -> "External Web Connection";
    /**
     * Works with the same PushThroughconfig type as pushThroughListener but gives the workflow
     * connection events their own label, so the two kinds of entry stay apart even though they
     * concern the same class of object.
     */
    private static final GenericHistoryListener<WorkflowConnectionEvent, PushThroughconfig> workflowConnectionListener = (e) -> "Workflow Connection";
    /**
     * Unlike the other listeners, the label is derived from the event: the connection's provider
     * string is matched against eight known keys, and any other provider string is returned
     * unchanged as the label. For example, a provider of "Acme" yields the label "Acme". A null
     * provider makes the string switch throw NullPointerException, so every connection reaching
     * this listener needs a provider.
     */
    private static final GenericHistoryListener<AssetManagementConnectionEvent, DAMConnection> damConnectionListener = (e) -> {
        switch (e.getConnection().getProvider()) {
            case "MediaBeacon": return "MediaBeacon Connection";
            case "WebCenter": return "WebCenter Connection";
            case "EskoCloud-Archiving": return "Esko Cloud Connection (Archive)";
            case "EskoCloud-Packshots": return "Esko Cloud Connection (Packshots)";
            case "EskoCloud-OpenID-Connect": return "Esko Cloud Connection (OpenID Connect)";
            case "EskoCloud-Color": return "Esko Cloud Connection (Color)";
            case "EskoCloud-Convert": return "Esko Cloud Connection (Convert)";
            case "EskoCloud-Usage-Tracking": return "Esko Cloud Connection (Usage Tracking)";
            default: return e.getConnection().getProvider();
        }
    };
    private static final GenericHistoryListener<PushThroughConfigEvent, PushThroughconfig> pushThroughListener = (e) -> "Push Through Configuration";
    /**
     * The compared object is a plain JMSBaseObject, and the create and delete handlers identify
     * the client only by its user ID, not by a name.
     */
    private static final GenericHistoryListener<TunnelClientEvent, JMSBaseObject> tunnelClientListener = (e) -> "Workflow Approval and Tunnel Client";
    private static final GenericHistoryListener<SSOInstanceEvent, SSOInstanceConfigRecord> ssoInstanceListener = (e) -> "SSO Instance";
    private static final GenericHistoryListener<SSOSystemSettingChangedEvent, SSOSystemConfig> ssoSystemSettingListener = (e) -> "SSO Global settings";
    private static final GenericHistoryListener<DocumentTypesChangedEvent, DocumentTypeSettings> docTypeSettingsListener = (e) -> "Document Type Settings";
    private static final GenericHistoryListener<QAToolEvent, QATool> qaToolListener = e-> "Assisted QA Tool";
    private static final GenericHistoryListener<StructuredContentConfigurationChangeEvent, StructuredContentConfig> structuredContentConfigChangeListener = (e) -> "Structured Content Configuration";
    private static final GenericHistoryListener<PCMConfigurationChangeEvent, PCMConfig> pcmConfigChangeListener = (e) -> "Packaging Content Management Configuration";
    private static final GenericHistoryListener<ExternalAPIEvent, ExternalAPI> externalAPIListener = e -> "External API Connection";
    private static final GenericHistoryListener<CHILIConfigurationEvent, ChiliSetup> chiliConfigurationListener = e -> "CHILI Configuration";
    private static final GenericHistoryListener<TasksPluginPreferencesChangedEvent, TasksPluginPreferencesData> taskPluginPreferenceChangeListener = e -> "Tasks Plugin Preferences";
    private static final GenericHistoryListener<ApprovalStampSettingsChangedEvent, ProfileDefault> approvalStampSettingsListener = (
            event) -> "PDF Approval Stamp Settings";
    private static final GenericHistoryListener<ProofReportSettingsChangedEvent, ProfileDefaultBlob> proofReportSettingsListener = (
            event) -> "Proof Report Settings";
    private static final GenericHistoryListener<DownloadFormatEvent, DownloadPresetsData> downloadFormatListener = (
            event) -> "Download Format Settings";
    private static final GenericHistoryListener<RegistrationOptionEvent, RegistrationOption> registrationOptionListener = (e) -> "Registration Option";
    /**
     * The three DocTask regeneration listeners share the same label but differ in event type, so
     * each of the created, canceled and status-changed events has its own typed listener.
     */
    private static final GenericHistoryListener<DocTaskRegenRequestCreatedEvent, DocTaskRegenerationRequest> docTaskRegenRequestListener = e -> "DocTask Regeneration Request";
    private static final GenericHistoryListener<DocTaskRegenRequestCanceledEvent, DocTaskRegenerationRequest> docTaskRegenRequestCanceledListener = e -> "DocTask Regeneration Request";
    private static final GenericHistoryListener<DocTaskRegenRequestStatusChangedEvent, DocTaskRegenerationRequest> docTaskRegenRequestStatusChangedListener = e -> "DocTask Regeneration Request";
    /**
     * Serves only the minimum-age change event; the manual cleanup start uses customListener
     * instead, because it carries a request rather than a settings pair.
     */
    private static final GenericHistoryListener<LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent, LoginTrackingAutomatedCleanupProperties> loginTrackingAutomatedCleanupMinimumAgeDaysChangedListener = (e) -> "Login Tracking Automatic Cleanup settings";

    /**
     * Reads old and new settings from the event before the call, so the comparison lambda only
     * captures local values. The lambda's context argument is not used here, and the event's
     * import flag is passed on to the comparison unchanged.
     */
    @Override
    public void onPasswordSettingsChangedEvent(PasswordSettingsChangedEvent event) {
        PasswordSettings oldPwdSetting = event.getOldPasswordSettings();
        PasswordSettings newPwdSetting = event.getNewPasswordSettings();
        passwordSettingsListener.compareWithinTransaction(event, (ctx) -> new PasswordSettingsHistoryComparison(oldPwdSetting, newPwdSetting, event.isImport()));
    }

    @Override
    public void onPasswordsForceExpiredEvent(PasswordsForceExpiredEvent event) {
        // Expiring all passwords produces no settings pair to compare, so a single fixed sentence
        // is written through the generic listener.
        customListener.executewithinTransaction(event, (ctx, util) -> util.getCustomMessage((hsb) -> hsb.append("All passwords were expired")));
    }

    @Override
    public void onSecuritySettingsChangedEvent(SecuritySettingsChangedEvent event) {
        // Security settings come from two sources, the default profile and the download-link
        // settings. Each side is combined into one SecuritySettings object, so a single comparison
        // covers changes in either source.
        ProfileDefault oldDefault = event.getOldDefault();
        ProfileDefault newDefault = event.getNewDefault();
        DownloadLinkSettingsConfig oldLinkSettings = event.getOldDownloadLinkSettingsConfig();
        DownloadLinkSettingsConfig newLinkSettings = event.getNewDownloadLinkSettingsConfig();
        boolean isImport = event.isImport();
        // New and old objects are built in the same way, so a change in only one source, for
        // example the link settings, still shows up as a difference between the two combined
        // objects.
        SecuritySettings newSettings = new SecuritySettings(newDefault, newLinkSettings);
        SecuritySettings oldSettings = new SecuritySettings(oldDefault, oldLinkSettings);
        securitySettingsListener.compareWithinTransaction(event, (c) -> new SecuritySettingsHistoryComparison(oldSettings, newSettings, isImport));
    }

    @Override
    public void onGeneralPreferencesChangedEvent(GeneralPreferencesChangedEvent event) {
        ProfileDefault oldDefault = event.getOldDefault();
        ProfileDefault newDefault = event.getNewDefault();
        boolean isImport = event.isImport();
        // Unlike most comparisons here, this one receives the context supplied by
        // compareWithinTransaction, alongside the old and new profile and the import flag.
        generalPreferencesListener.compareWithinTransaction(event, (ctx) -> new ProfileDefaultHistoryComparison(ctx, oldDefault, newDefault, isImport));
    }

    @Override
    public void onWildFlyLogLevelChangedEvent(WildFlyLogLevelChangedEvent event) {
        // The expiry is optional on the event; orElse(null) turns an absent expiry into null, so
        // the comparison receives null when the logger level has no expiry.
        wildFlyLogLevelListener.compareWithinTransaction(event, (ctx) -> new WildFlyLogLevelHistoryComparison(event.getLoggerName(), event.getOldLevel(), event.getNewLevel(), event.getExpiresAt().orElse(null)));
    }

    @Override
    public void onWildFlyLogLevelCreatedEvent(WildFlyLogLevelCreatedEvent event) {
        // The created entry names the logger and adds a dashed level line. The expiry line is
        // added only when the Optional holds a value, for example a logger created at level label
        // "DEBUG" with no expiry gets just one detail line, "With log level: DEBUG".
        wildFlyLogLevelListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(event.getLoggerName(), hsb -> {
            hsb.addNewLineWithDash().append("With log level: ").append(event.getNewLevel().getLabel());
            // The Instant is converted with Date.from and formatted with HistoryUtil.DATEFORMAT
            // plus a time zone, so the expiry is written as a readable date rather than raw epoch
            // seconds.
            event.getExpiresAt().ifPresent(expiresAt -> hsb.addNewLineWithDash().append("Expires at: ").append(TimestampUtility.getFormattedDateTimeWithTimeZone(Date.from(expiresAt), HistoryUtil.DATEFORMAT)));
        }));
    }

    @Override
    public void onWildFlyLogLevelRemovedEvent(WildFlyLogLevelRemovedEvent event) {
        // A removal entry names only the logger; the old level is not written.
        wildFlyLogLevelListener.executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getLoggerName()));
    }

    @Override
    public void onNotificationsSetupChangedEvent(NotificationsSetupChangedEvent event) {
        // Like security settings, notification settings pair the default profile with the list of
        // notification events, and the old and new pairs are compared as whole objects.
        ProfileDefault newDefault = event.getNewDefaultProfile();
        ProfileDefault oldDefault = event.getOldDefaultProfile();
        List<WcEvent> newEvents = event.getNewNotificationsSetup();
        List<WcEvent> oldEvents = event.getOldNotificationsSetup();
        boolean isImport = event.isImport();
        NotificationSettings newNotificationSettings = new NotificationSettings(newDefault, newEvents);
        NotificationSettings oldNotificationSettings = new NotificationSettings(oldDefault, oldEvents);
        notificationSettingsListener.compareWithinTransaction(event, (c) -> new NotificationSettingsHistoryComparison(oldNotificationSettings, newNotificationSettings, isImport));
    }

    /**
     * Returns a display text for a viewer workspace option. A value in ID format is loaded from
     * the database and replaced by the workspace name if the load finds it; if nothing is loaded,
     * or a SQLException is caught and logged, the raw ID is returned. A value not in ID format
     * returns an empty string. Other exceptions from the load are not caught and reach the caller.
     */
    public static String getViewerWorkspaceOption(AppContext ctx, String id) {
        String workspaceName = id;
        if(IdGenerator.isIDFormat(id)) {
            try {
                WorkspaceDB db = new WorkspaceDB();
                Workspace workspace = new Workspace();
                db.load(ctx, id, workspace);
                // A missing workspace leaves workspace unloaded, so workspaceName keeps the ID it
                // was initialised with.
                if(workspace.isLoaded()) {
                    workspaceName = workspace.getName();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, "Failed to load the Viewer Workspace with ID " + id);
            }
        } else {
            // Anything not shaped like an ID is shown as empty rather than echoed back.
            workspaceName = "";
        }

        return workspaceName;
    }

    @Override
    public void onCustomizationChangedEvent(CustomizationChangedEvent event) {
        Customization oldCustomization = event.getOldCustomization();
        Customization newCustomization = event.getNewCustomization();
        // The import flag is fixed to false here; the event's unpacked path strings and instance
        // name are passed in, so the comparison can report the affected files and instance along
        // with the settings difference.
        customizationSettingsListener.compareWithinTransaction(event, (c) -> new CustomizationHistoryComparison(oldCustomization, newCustomization, false, event.getRelativeUnpackedPathStrings(), event.getInstanceName()));
    }

    @Override
    public void onDefaultCustomizationRestoredEvent(DefaultCustomizationRestoredEvent event) {
        // Restoring defaults is written as one fixed sentence instead of a comparison, though it
        // uses the customization label rather than the generic one.
        customizationSettingsListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> hsb.append("Customization settings were reset to default")));
    }

    @Override
    public void onCustomizationThemeInstalledEvent(CustomizationThemeInstalledEvent event) {
        // For a theme named "Blue" the entry reads "Customization settings were changed:" followed
        // by a dashed line "Theme "Blue" was installed".
        customizationSettingsListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> hsb.append("Customization settings were changed:").addNewLineWithDash().append("Theme \"").append(event.getThemeName()).append("\" was installed")));
    }

    @Override
    public void onEmailEnvironmentSetupChangedEvent(EmailEnvironmentSetupChangedEvent event) {
        // The email comparison always gets false for the import flag; this handler has no import
        // case.
        emailEnvConfigChangedListener.compareWithinTransaction(event, (c) -> new EmailConfigHistoryComparison(event.getOldEmailConfig(), event.getNewEmailConfig(), false));
    }

    @Override
    public void onSearchCrawlerSetupChangedEvent(SearchCrawlerSetupChangedEvent event) {
        searchCrawlerSetupListener.compareWithinTransaction(event, (c) -> new IndexCrawlConfigHistoryComparison(event.getOldConfig(), event.getNewConfig(), false));
    }

    @Override
    public void onSearchCrawlerStartedByIDsEvent(SearchCrawlerStartedByIDsEvent event) {
        // The shared helper writes the header, index and index/queue lines, and the consumer adds
        // the count in the middle; for an event with three IDs the detail line reads "A total of 3
        // items were recrawled".
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage((
                h) -> this.appendSearchCrawlerSupportStartDetails("ID based", event, h, (
                hsb) -> hsb.addNewLineWithDash().append("A total of ").append(event.getIDs().size()).append(" items were recrawled"))));
    }

    @Override
    public void onSearchCrawlerStartedByModifiedEvent(SearchCrawlerStartedByModifiedEvent event) {
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage((
                h) -> this.appendSearchCrawlerSupportStartDetails("Time based", event, h, (hsb) -> {
            // Start and end are epoch milliseconds wrapped in java.sql.Timestamp, whose toString
            // prints "yyyy-mm-dd hh:mm:ss.f..." in the JVM's default time zone.
            hsb.addNewLineWithDash().append("All items with a modified date between ").append(new Timestamp(
                    event.getModifiedStart())).append(" and ").append(new Timestamp(event.getModifiedEnd())).append(" were recrawled");
            // The sentence is built in pieces: "Deleted items were " then "not " only when deleted
            // items are excluded, then "included", giving either "were included" or "were not
            // included".
            hsb.addNewLineWithDash().append("Deleted items were ");
            if (!event.isModifiedDeleted()) {
                hsb.append("not ");
            }

            hsb.append("included");
        })));
    }

    @Override
    public void onSearchCrawlerStartedByIndex(SearchCrawlerStartedByIndex event) {
        // The details consumer is empty, so this entry holds only the header with the "Full
        // Recrawl" label, the index name and the index and queue lines from the helper.
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage((
                h) -> this.appendSearchCrawlerSupportStartDetails("Full Recrawl", event, h, (hsb) -> {
        })));
    }

    /**
     * Appends well formed information about the start of a partial recrawl, including the details written by the given consumer.
     *
     * @param label
     *            the type of recrawl
     * @param event
     *            the event with the information
     * @param hsb
     *            the string to which the message is written
     * @param detailsWriter
     *            a consumer that appends the detailed information about this specific refresh
     */
    private void appendSearchCrawlerSupportStartDetails(String label, SearchCrawlerStartedBySupportEvent event, HistoryStringBuilder hsb, Consumer<HistoryStringBuilder> detailsWriter) {
        // The output order is fixed: header, index, caller-supplied details, then the index
        // deletion line and possibly the queue line. With label "Time based" the first line is
        // "Partial (Time based) search index rebuild was started".
        hsb.append("Partial (").append(label).append(") search index rebuild was started");
        // The index is written by its enum constant name, not by a display label.
        hsb.addNewLineWithDash().append("For Search Index: ").append(event.getIndex().name());
        // The caller's details are placed after the index line and before the deletion line, so
        // every recrawl variant keeps the same framing around its specific lines.
        detailsWriter.accept(hsb);
        hsb.addNewLineWithDash().append("The index was ");
        if (!event.destroyIndex()) {
            hsb.append("not ");
        }

        hsb.append("deleted before starting");
        // The queue line is written only when the index was not deleted. With destroyIndex false
        // and cleanQueue true the entry ends "The index was not deleted before starting" and "The
        // index queue was cleared before starting"; with destroyIndex true only the first of these
        // lines appears.
        if (!event.destroyIndex()) {
            hsb.addNewLineWithDash().append("The index queue was ");
            if (!event.cleanQueue()) {
                hsb.append("not ");
            }

            hsb.append("cleared before starting");
        }

    }

    @Override
    public void onSearchCrawlerStartedByTransactionLogEvent(SearchCrawlerStartedByTransactionLogEvent event) {
        customListener.executewithinTransaction(event, (ctx, util) -> util.getCustomMessage((hsb) -> {
            hsb.append("Search index repair was started");
            // The start point is epoch milliseconds shown as a Timestamp. Unlike the support
            // crawls, this entry is a standalone message and does not go through the shared
            // recrawl helper.
            hsb.addNewLineWithDash().append("All items with an index date later than ").append(new Timestamp(event.getFromTime())).append(" will be recrawled");
        }));
    }

    @Override
    public void onSearchCrawlerStartedFullRebuildEvent(SearchCrawlerStartedFullRebuildEvent event) {
        customListener.executewithinTransaction(event, (ctx, util) -> util.getCustomMessage((hsb) -> {
            hsb.append("Full search index rebuild was started");
        }));
    }

    @Override
    public void onSearchIndexBackupStartedEvent(SearchIndexBackupStartedEvent event) {
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> hsb.append("The Search Index Backup was started")));
    }

    @Override
    public void onSearchIndexRestoreStartedEvent(SearchIndexRestoreStartedEvent event) {
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> hsb.append("The Search Index Restore was started")));
    }

    @Override
    public void onExternalWebConnectionChangedEvent(ExternalWebConnectionChangedEvent event) {
        // The web connection comparison always gets false for the import flag.
        externalWebConnectionListener.compareWithinTransaction(event, c -> new ExternalWebConnectionHistoryComparison(event.getOldConnection(), event.getNewConnection(), false));
    }

    @Override
    public void onExternalWebConnectionCreatedEvent(ExternalWebConnectionCreatedEvent event) {
        ExternalWebConnection connection = event.getConnection();
        // The connection is read once outside the lambda. The URL and type detail lines use plain
        // new lines rather than the dashed ones used elsewhere, and the numeric or coded type is
        // turned into readable text by the writer utility.
        externalWebConnectionListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(connection.getName(), (hsb) -> {
            hsb.addNewLine().append("With URL: ").append(connection.getUrl());
            hsb.addNewLine().append("With Type: ").append(ExternalWebConnectionHistoryWriterUtil.getExternalConnectionType(connection.getType()));
        }));
    }

    @Override
    public void onExternalWebConnectionDeletedEvent(ExternalWebConnectionDeletedEvent event) {
        // Deletion records only the connection name taken from the event.
        externalWebConnectionListener.executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getConnection().getName()));
    }

    @Override
    public void onWorkflowConnectionChangedEvent(WorkflowConnectionChangedEvent event) {
        workflowConnectionListener.compareWithinTransaction(event, c -> new WorkflowConnectionHistoryComparison(event.getOldConfig(), event.getNewConfig(), false));
    }

    @Override
    public void onWorkflowConnectionCreatedEvent(WorkflowConnectionCreatedEvent event) {
        PushThroughconfig conn = event.getConfig();
        // The JDF service and ZIP folder lines appear only when StringUtils.checkForValue accepts
        // the value, while the active line is always written. For example, a connection with only
        // a destination set and inactive gives "With JDF Service: ..." and "The Configuration is
        // not active".
        workflowConnectionListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(conn.getName(), (hsb) -> {
            if(StringUtils.checkForValue(conn.getDestinationUNC())) {
                hsb.addNewLine().append("With JDF Service: ").append(conn.getDestinationUNC());
            }
            if(StringUtils.checkForValue(conn.getDocArchiveUNC())) {
                hsb.addNewLine().append("With ZIP Folder: ").append(conn.getDocArchiveUNC());
            }
            hsb.addNewLine().append("The Configuration is ");
            if(!conn.isActive()) {
                hsb.append("not ");
            }
            hsb.append("active");
        }));
    }

    @Override
    public void onWorkflowConnectionDeletedEvent(WorkflowConnectionDeletedEvent event) {
        workflowConnectionListener.executewithinTransaction(event, (c, util) -> util.getGenericDeletedString(event.getConfig().getName()));
    }

    /**
     * Shared by all eight connection families below; each family's event classes are passed here
     * as AssetManagementConnection events, and the label comes from the provider switch in
     * damConnectionListener.
     */
    private void onDAMConnectChangedEvent(AssetManagementConnectionChangedEvent event) {
        // The import flag is fixed to false for all connection comparisons routed through here.
        damConnectionListener.compareWithinTransaction(event, c -> new DAMConnectionHistoryComparison(event.getOldConnection(), event.getNewConnection(), false));
    }

    private void onDAMConnectionCreatedEvent(AssetManagementConnectionCreatedEvent event) {
        DAMConnection connection = event.getConnection();
        // A created connection records its name and a single URL line, whichever provider it
        // belongs to.
        damConnectionListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(connection.getName(), (hsb) -> hsb.addNewLine().append("With URL: ").append(connection.getUrl())));
    }

    private void onDAMConnectionDeletedEvent(AssetManagementConnectionDeletedEvent event) {
        // Deletion records only the connection name.
        damConnectionListener.executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getConnection().getName()));
    }

    @Override
    public void onECArchiveConnectionChangedEvent(ECArchiveConnectionChangedEvent event) {
        // Each family's changed, created and deleted overrides simply forward to the matching
        // private helper, so entries for all providers share one format and differ only in the
        // provider label.
        onDAMConnectChangedEvent(event);
    }

    @Override
    public void onECArchiveConnectionCreatedEvent(ECArchiveConnectionCreatedEvent event) {
        onDAMConnectionCreatedEvent(event);
    }

    @Override
    public void onECArchiveConnectionDeletedEvent(ECArchiveConnectionDeletedEvent event) {
        onDAMConnectionDeletedEvent(event);
    }

    @Override
    public void onECPackshotsConnectionCreatedEvent(ECPackshotsConnectionCreatedEvent event) {
        // Packshots connections use the same created-entry format, with name and URL only.
        onDAMConnectionCreatedEvent(event);
    }

    @Override
    public void onECPackshotsConnectionDeletedEvent(ECPackshotsConnectionDeletedEvent event) {
        onDAMConnectionDeletedEvent(event);
    }

    @Override
    public void onECPackshotsConnectionChangedEvent(ECPackshotsConnectionChangedEvent event) {
        onDAMConnectChangedEvent(event);
    }

    @Override
    public void onECConvertConnectionChangedEvent(ECConvertConnectionChangedEvent event) {
        // Convert connections go through the same change comparison as every other provider
        // family.
        onDAMConnectChangedEvent(event);
    }

    @Override
    public void onECConvertConnectionCreatedEvent(ECConvertConnectionCreatedEvent event) {
        onDAMConnectionCreatedEvent(event);
    }

    @Override
    public void onECConvertConnectionDeletedEvent(ECConvertConnectionDeletedEvent event) {
        onDAMConnectionDeletedEvent(event);
    }

    @Override
    public void onECUsageTrackingConnectionChangedEvent(ECUsageTrackingConnectionChangedEvent event) {
        onDAMConnectChangedEvent(event);
    }

    @Override
    public void onECUsageTrackingConnectionCreatedEvent(ECUsageTrackingConnectionCreatedEvent event) {
        // Usage-tracking connections are recorded exactly like the other providers; only the label
        // from the provider switch tells them apart.
        onDAMConnectionCreatedEvent(event);
    }

    @Override
    public void onECUsageTrackingConnectionDeletedEvent(ECUsageTrackingConnectionDeletedEvent event) {
        onDAMConnectionDeletedEvent(event);
    }

    @Override
    public void onECOpenIDConnectConnectionCreatedEvent(ECOpenIDConnectConnectionCreatedEvent event) {
        // OpenID Connect connections are logged as plain connections with name and URL, through
        // the same helper.
        onDAMConnectionCreatedEvent(event);
    }

    @Override
    public void onECOpenIDConnectConnectionDeletedEvent(ECOpenIDConnectConnectionDeletedEvent event) {
        onDAMConnectionDeletedEvent(event);
    }

    @Override
    public void onECOpenIDConnectConnectionChangedEvent(ECOpenIDConnectConnectionChangedEvent event) {
        onDAMConnectChangedEvent(event);
    }

    @Override
    public void onECColorConnectionChangedEvent(ECColorConnectionChangedEvent event) {
        // Color connections share the same comparison path as the other families.
        onDAMConnectChangedEvent(event);
    }

    @Override
    public void onECColorConnectionCreatedEvent(ECColorConnectionCreatedEvent event) {
        onDAMConnectionCreatedEvent(event);
    }

    @Override
    public void onECColorConnectionDeletedEvent(ECColorConnectionDeletedEvent event) {
        onDAMConnectionDeletedEvent(event);
    }

    @Override
    public void onMBConnectionChangedEvent(MBConnectionChangedEvent event) {
        // The MB family's three overrides forward to the same helpers.
        onDAMConnectChangedEvent(event);
    }

    @Override
    public void onMBConnectionCreatedEvent(MBConnectionCreatedEvent event) {
        onDAMConnectionCreatedEvent(event);
    }

    @Override
    public void onMBConnectionDeletedEvent(MBConnectionDeletedEvent event) {
        onDAMConnectionDeletedEvent(event);
    }

    @Override
    public void onWCRConnectionChangedEvent(WCRConnectionChangedEvent event) {
        // The WCR family's three overrides forward to the same helpers.
        onDAMConnectChangedEvent(event);
    }

    @Override
    public void onWCRConnectionCreatedEvent(WCRConnectionCreatedEvent event) {
        onDAMConnectionCreatedEvent(event);
    }

    @Override
    public void onWCRConnectionDeletedEvent(WCRConnectionDeletedEvent event) {
        onDAMConnectionDeletedEvent(event);
    }

    @Override
    public void onPushThroughConfigChangedEvent(PushThroughConfigChangedEvent event) {
        pushThroughListener.compareWithinTransaction(event, c -> new PushThroughConfigHistoryComparison(event.getOldConfig(), event.getNewConfig(), false));
    }

    @Override
    public void onPushThroughConfigCreatedEvent(PushThroughConfigCreatedEvent event) {
        PushThroughconfig config = event.getConfig();
        // Unlike the workflow connection entry, the destination UNC line is appended without
        // checking for a value. File naming and workflow type codes are turned into readable text
        // by the push-through utility, and the entry ends with the active or not active sentence.
        pushThroughListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(config.getName(), (hsb) -> {
            hsb.addNewLine().append("With Destination UNC: ").append(config.getDestinationUNC());
            hsb.addNewLine().append("With File Naming: ").append(PushThroughConfigHumanReadableUtil.getPushThroughFileNaming(config.getRenameTo()));
            hsb.addNewLine().append("With Workflow Type: ").append(PushThroughConfigHumanReadableUtil.getPushThroughWFType(config.getType()));
            hsb.addNewLine().append("The Configuration is ");
            if (!config.isActive()) {
                hsb.append("not ");
            }
            hsb.append("active");
        }));
    }

    @Override
    public void onPushThroughConfigDeletedEvent(PushThroughConfigDeletedEvent event) {
        pushThroughListener.executewithinTransaction(event, (c, util) -> util.getGenericDeletedString(event.getConfig().getName()));
    }

    @Override
    public void onTunnelClientChangedEvent(TunnelClientChangedEvent event) {
        // The tunnel client comparison always gets false for the import flag.
        tunnelClientListener.compareWithinTransaction(event, c -> new TunnelClientHistoryComparison(event.getOldClient(), event.getNewClient(), false));
    }

    @Override
    public void onTunnelClientCreatedEvent(TunnelClientCreatedEvent event) {
        JMSBaseObject client = event.getClient();
        // A tunnel client has no separate name in these entries, so its user ID is used as the
        // subject of both the created and the deleted entry.
        tunnelClientListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(client.getUserID()));
    }

    @Override
    public void onTunnelClientDeletedEvent(TunnelClientDeletedEvent event) {
        tunnelClientListener.executewithinTransaction(event, (c, util) -> util.getGenericDeletedString(event.getClient().getUserID()));
    }

    @Override
    public void onSavedSearchResultTemplateUploadedEvent(SavedSearchResultTemplateUploadedEvent event) {
        // The same event covers both new and replaced templates; isOverwritten chooses
        // "overwritten" over "created", for example ""report.xlsx" was overwritten".
        customListener.executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
            hsb.append("The Saved Search Results Template \"").append(event.getFileName()).append("\" was ");
            if(event.isOverwritten()) {
                hsb.append("overwritten");
            } else {
                hsb.append("created");
            }
        }));
    }

    @Override
    public void onWFEngineStartedEvent(WFEngineStartedEvent event) {
        // The start, stop and restart of the engine are each written as one fixed sentence through
        // the generic listener.
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> hsb.append("The Workflow Engine was started")));
    }

    @Override
    public void onWFEngineStoppedEvent(WFEngineStoppedEvent event) {
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> hsb.append("The Workflow Engine was stopped")));
    }

    @Override
    public void onWFEngineRestartedEvent(WFEngineRestartedEvent event) {
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> hsb.append("The Workflow Engine was restarted")));
    }

    @Override
    public void onLoginTrackingCleanupStartedEvent(LoginTrackingCleanupStartedEvent event) {
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> {
            hsb.append("Login Tracking cleanup was started");
            // The record types are joined from two request flags: both set gives "Archiving Login
            // Session and Failed Login records older than: ...", only the failed-login flag gives
            // "Archiving Failed Login records ...", and neither gives "Archiving records ...".
            hsb.addNewLine().append("Archiving ");
            if (event.getRequest().isCleanupSessionTrackers()) {
                hsb.append("Login Session ");
            }

            if (event.getRequest().isCleanupFailedLoginRecords()) {
                if (event.getRequest().isCleanupSessionTrackers()) {
                    hsb.append("and ");
                }

                hsb.append("Failed Login ");
            }

            // Joda's Instant prints ISO-8601 in UTC, for example 1700000000000 gives
            // "2023-11-14T22:13:20.000Z".
            hsb.append("records older than: ").append(org.joda.time.Instant.ofEpochMilli(event.getRequest().getTimestamp()).toString());
        }));
    }

    @Override
    public void onProjectHistoryOffloadingStartedEvent(ProjectHistoryOffloadingStartedEvent event) {
        customListener.executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
            hsb.append("Project history offloading was started");
            // The cutoff is epoch milliseconds shown through Date.toString, which uses the JVM
            // default time zone, unlike the UTC text used for the login tracking cleanup.
            hsb.addNewLine().append("Offloading project history records older than: ").append(new Date(event.getCutoffInEpochMilli()));
        }));
    }

    @Override
    public void onLoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent(LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent event) {
        // The event exposes its old and new properties through record-style accessors; the import
        // flag is fixed to false.
        loginTrackingAutomatedCleanupMinimumAgeDaysChangedListener.compareWithinTransaction(event, (c) ->
                new LoginTrackingAutomatedCleanupPropertiesHistoryComparison(
                        event.oldAutomatedCleanupProperties(), event.newAutomatedCleanupProperties(), false));
    }

    @Override
    public void onCleanupToolStartedEvent(CleanupToolStartedEvent event) {
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> {
            hsb.append("The Cleanup Tool was started");
            // The age is written as a bare number followed by " Hours", so an age of 48 gives
            // "With clean up items older than: 48 Hours".
            hsb.addNewLine().append("With clean up items older than: ").append(event.getAge()).append(" Hours");
        }));
    }

    @Override
    public void onCleanupToolStoppedEvent(CleanupToolStoppedEvent event) {
        customListener.executewithinTransaction(event, (c, util) -> util.getCustomMessage(hsb -> hsb.append("The Cleanup Tool was stopped")));
    }

    @Override
    public void onSSOInstanceChangedEvent(SSOInstanceChangedEvent event) {
        // The SSO instance comparison always gets false for the import flag.
        ssoInstanceListener.compareWithinTransaction(event, (c) -> new SSOInstanceConfigRecordHistoryComparison(event.getOldInstance(),
                event.getNewInstance(), false));
    }

    @Override
    public void onSSOInstanceCreatedEvent(SSOInstanceCreatedEvent event) {
        SSOInstanceConfigRecord instance = event.getInstance();
        // The plug-in line shows a readable name looked up from the instance's type class, falling
        // back to the class name itself when the map has no entry.
        ssoInstanceListener.executewithinTransaction(event, (c, util) -> util.getGenericCreatedString(instance.getName(), (hsb) -> hsb.addNewLine().append("With Plug-in: ").append(getSSOPlugin(instance.getTypeClass()))));
    }

    @Override
    public void onSSOInstanceDeletedEvent(SSOInstanceDeletedEvent event) {
        // Deletion records only the instance name.
        ssoInstanceListener.executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getInstance().getName()));
    }

    @Override
    public void onSSOSystemSettingChangedEvent(SSOSystemSettingChangedEvent event) {
        SSOSystemConfig oldConfig = event.getOldConfig();
        SSOSystemConfig newConfig = event.getNewConfig();
        // The global SSO settings are compared as one object pair, separate from the per-instance
        // entries.
        ssoSystemSettingListener.compareWithinTransaction(event, c -> new SSOSystemConfigHistoryComparison(oldConfig, newConfig, false));
    }

    /**
     * Reads the SSO manager's in-memory plug-in map on each call. A known type class returns its
     * mapped name; an unknown one is returned unchanged, so the entry still shows something. A key
     * present but mapped to null returns null.
     */
    private String getSSOPlugin(String typeclass) {
        Map<String, String> ssoProviders = ssoManagerBean.getSSOPluginMapFromMemory();

        if(ssoProviders.containsKey(typeclass)) {
            return ssoProviders.get(typeclass);
        }
        return typeclass;
    }

    @Override
    public void onDocumentTypesChangedEvent(DocumentTypesChangedEvent event) {
        // Document type settings combine the system configuration with the list of per-type
        // wrappers; both sides are paired the same way and then compared, with the context and the
        // import flag passed on.
        DocTypeSystemConfig oldSystemConfig = event.getOldSystemConfig();
        DocTypeSystemConfig newSystemConfig = event.getNewSystemConfig();
        List<DocTypeWrapper> oldDocTypesConfig = event.getOldDocTypesConfig();
        List<DocTypeWrapper> newDocTypesConfig = event.getNewDocTypesConfig();
        boolean isImport = event.isImport();
        DocumentTypeSettings oldSettings = new DocumentTypeSettings(oldSystemConfig, oldDocTypesConfig);
        DocumentTypeSettings newSettings = new DocumentTypeSettings(newSystemConfig, newDocTypesConfig);
        docTypeSettingsListener.compareWithinTransaction(event, ctx -> new DocumentTypeSettingsHistoryComparison(ctx, oldSettings, newSettings, isImport));
    }

    @Override
    public void onQAToolChangedEvent(QAToolChangedEvent event) {
        // The QA tool comparison always gets false for the import flag.
        qaToolListener.compareWithinTransaction(event,
            c -> new QAToolHistoryComparison(event.getOldQATool(), event.getNewQATool(), false));
    }

    @Override
    public void onQAToolCreatedEvent(QAToolCreatedEvent event) {
        QATool qaTool = event.getQATool();
        // A created QA tool records its name and one URL line.
        qaToolListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(qaTool.getName(),
            (hsb) -> hsb.addNewLine().append("With URL: ").append(qaTool.getUrl())));
    }

    @Override
    public void onQAToolDeletedEvent(QAToolDeletedEvent event) {
        qaToolListener.executewithinTransaction(event,
            (ctx, util) -> util.getGenericDeletedString(event.getQATool().getName()));
    }

    @Override
    public void onStructuredContentConfigChangeEvent(StructuredContentConfigurationChangeEvent event) {
        // Receives both the context and the event's import flag, unlike most comparisons here,
        // which pass false.
        structuredContentConfigChangeListener.compareWithinTransaction(event,
                (ctx) -> new StructuredContentConfigHistoryComparison(ctx, event.getOldConfig(),
                        event.getNewConfig(), event.isImport()));
    }

    @Override
    public void onPCMConfigChangeEvent(PCMConfigurationChangeEvent event) {
        // The PCM comparison passes the event's import flag through but does not use the context.
        pcmConfigChangeListener.compareWithinTransaction(event,
                (ctx) -> new PCMConfigurationHistoryComparison(event.getOldConfig(), event.getNewConfig(), event.isImport()));
    }

    @Override
    public void onExternalAPIChangedEvent(ExternalAPIChangedEvent event) {
        // The external API comparison always gets false for the import flag.
        externalAPIListener.compareWithinTransaction(event,
                (ctx) -> new ExternalAPIHistoryComparison(event.getOldExternalApi(), event.getNewExternalApi(), false));
    }

    @Override
    public void onExternalAPICreatedEvent(ExternalAPICreatedEvent event) {
        ExternalAPI api = event.getExternalApi();
        externalAPIListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(api.getName(), hsb -> {
            // The base URL, timeout and authentication method are written as dashed lines. The
            // comparison's static difference writer is then called with null as the old API, and
            // its output follows these three lines.
            hsb.addNewLineWithDash().append("With Base URL: ").append(api.getBaseUrl());
            hsb.addNewLineWithDash().append("With Timeout: ").append(api.getTimeout());
            hsb.addNewLineWithDash().append("With Authentication Method: ").append(api.getAuthenticationMethod());
            ExternalAPIHistoryComparison.writeConfigurationDifference(hsb, null, api);
        }));
    }

    @Override
    public void onExternalAPIDeletedEvent(ExternalAPIDeletedEvent event) {
        externalAPIListener.executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getExternalApi().getName()));
    }

    @Override
    public void onCHILIConfigurationCreatedEvent(CHILIConfigurationCreatedEvent event) {
        ChiliSetup setup = event.getSetup();
        // A created setup records its name with dashed server URL and environment name lines.
        chiliConfigurationListener.executewithinTransaction(event,
                (ctx, util) -> util.getGenericCreatedString(setup.getName(), hsb -> {
                    hsb.addNewLineWithDash().append("With Server URL: ").append(setup.getUrl());
                    hsb.addNewLineWithDash().append("With Environment Name: ").append(setup.getEnvironmentName());
                }));
    }

    @Override
    public void onCHILIConfigurationDeletedEvent(CHILIConfigurationDeletedEvent event) {
        chiliConfigurationListener.executewithinTransaction(event,
                (ctx, util) -> util.getGenericDeletedString(event.getSetup().getName()));
    }

    @Override
    public void onCHILIConfigurationChangedEvent(CHILIConfigurationChangedEvent event) {
        // The setup comparison always gets false for the import flag.
        chiliConfigurationListener.compareWithinTransaction(event,
                ctx -> new CHILIConfigurationHistoryComparison(event.getOldChiliSetup(), event.getNewChiliSetup(), false));
    }

    @Override
    public void onTasksPluginPreferencesChangedEvent(TasksPluginPreferencesChangedEvent event) {
        // The tasks plugin comparison always gets false for the import flag.
        taskPluginPreferenceChangeListener.compareWithinTransaction(event,
                c -> new TasksPluginPreferencesHistoryComparison(event.getOldPreferences(), event.getNewPreferences(), false));
    }

    @Override
    public void onApprovalStampSettingsChangedEvent(ApprovalStampSettingsChangedEvent event) {
        // Approval stamp and proof report settings pass the event's import flag to their
        // comparisons.
        approvalStampSettingsListener.compareWithinTransaction(event,
                (c) -> new ApprovalStampSettingsHistoryComparison(event.getOldApprovalStampSettings(),
                        event.getNewApprovalStampSettings(),
                        event.isImport()));
    }

    @Override
    public void onProofReportSettingsChangedEvent(ProofReportSettingsChangedEvent event) {
        proofReportSettingsListener.compareWithinTransaction(event,
                (c) -> new ProofReportSettingsHistoryComparison(event.getOldProofReportSettings(),
                        event.getNewProofReportSettings(),
                        event.isImport()));
    }

    @Override
    public void onDownloadFormatChangedEvent(DownloadFormatChangedEvent event) {
        // The download format comparison always gets false for the import flag.
        downloadFormatListener.compareWithinTransaction(event,
                ctx -> new DownloadFormatHistoryComparison(event.getOldFormat(), event.getNewFormat(), false));
    }

    @Override
    public void onDownloadFormatCreatedEvent(DownloadFormatCreatedEvent event) {
        // Maps stored status codes to labels. The int fields are turned into strings with
        // String.valueOf before lookup, and an unknown code gives an empty label, for example
        // ""Graphic: """.
        Map<String, String> downloadFormatStatusMap = Map.of("0", "Disabled", "1", "Enabled for All Users", "2",
                "Enabled for Selected Users/Groups");

        downloadFormatListener.executewithinTransaction(event,
                (ctx, util) -> util.getGenericCreatedString(event.getNewFormat().getName(),
                        (hsb -> {
                            int scale = event.getNewFormat().getScale();
                            int factor = event.getNewFormat().getFactor();
                            String dimensions = event.getNewFormat().getDimension();
                            String unit = event.getNewFormat().getUnit();
                            String graphicExt = event.getNewFormat().getGraphicExtensions();
                            String imageExt = event.getNewFormat().getImageExtensions();
                            String otherExt = event.getNewFormat().getOtherExtensions();
                            // The colon is appended straight after the generic created text, and
                            // the detail lines follow. Graphic, image and other each get a status
                            // line, plus an extensions line only when their extensions are
                            // non-null and not blank.
                            hsb.append(":").addNewLineWithDash().append("Graphic: \""
                                    + downloadFormatStatusMap.getOrDefault(String.valueOf(event.getNewFormat().getGraphic()), "")
                                    + "\"");
                            if (graphicExt != null && !graphicExt.isBlank())
                                hsb.addNewLineWithDash().append("Graphic Extensions: \"" + graphicExt + "\"");
                            hsb.addNewLineWithDash()
                                    .append("Image: \""
                                            + downloadFormatStatusMap.getOrDefault(String.valueOf(event.getNewFormat().getImage()), "")
                                            + "\"");
                            if (imageExt != null && !imageExt.isBlank())
                                hsb.addNewLineWithDash().append("Image Extensions: \"" + imageExt + "\"");
                            hsb.addNewLineWithDash().append("Other: \""
                                    + downloadFormatStatusMap.getOrDefault(String.valueOf(event.getNewFormat().getOther()), "")
                                    + "\"");
                            if (otherExt != null && !otherExt.isBlank())
                                hsb.addNewLineWithDash().append("Other Extensions: \"" + otherExt + "\"");
                            hsb.addNewLineWithDash().append("Output Format: \"" + event.getNewFormat().getFormat() + "\"");
                            // A non-zero scale wins: scale 50 gives "Modification Type: "Scale""
                            // and "Scale Factor: "50"". Dimensions are reported only when scale is
                            // 0 and the dimension text is non-empty, and then factor and unit
                            // follow. With neither, no modification lines are written.
                            if (scale != 0) {
                                hsb.addNewLineWithDash().append("Modification Type: \"Scale\"");
                                hsb.addNewLineWithDash().append("Scale Factor: \"" + scale + "\"");
                            } else if (dimensions != null && !dimensions.isEmpty()) {
                                hsb.addNewLineWithDash().append("Modification Type: \"Dimensions\"");
                                hsb.addNewLineWithDash().append("Dimensions: \"" + dimensions + "\"");
                                hsb.addNewLineWithDash().append("Factor: \"" + factor + "\"");
                                hsb.addNewLineWithDash().append("Unit: \"" + unit + "\"");
                            }
                        })));
    }

    @Override
    public void onDownloadFormatDeletedEvent(DownloadFormatDeletedEvent event) {
        // Deletion takes the name from the event's old format, since there is no new one.
        downloadFormatListener.executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getOldFormat().getName()));
    }

    @Override
    public void onRegistrationOptionChangedEvent(RegistrationOptionChangedEvent event) {
        // The registration option comparison always gets false for the import flag.
        registrationOptionListener.compareWithinTransaction(event, c -> new RegistrationOptionHistoryComparison(event.getOldRegistrationOption(), event.getNewRegistrationOption(), false));
    }

    @Override
    public void onRegistrationOptionCreatedEvent(RegistrationOptionCreatedEvent event) {
        RegistrationOption registrationOption = event.getRegistrationOption();
        // The document type is resolved to its type name when the ID is known; otherwise the raw
        // ID is shown. This is done once, outside the entry lambda.
        String docType = DocumentTypes.getByID(registrationOption.getDocTypeId())
                .map(DocumentTypes::getTypeName)
                .orElse(registrationOption.getDocTypeId());

        registrationOptionListener.executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(registrationOption.getName(), (hsb) -> {
            hsb.addNewLineWithDash().append("With DocType: ").append(docType);
            hsb.addNewLineWithDash().append("With Extension(s): ").append(registrationOption.getExtensions());
            hsb.addNewLineWithDash().append("With Metadata: ").append(registrationOption.getMetadata());
            hsb.addNewLineWithDash().append("With Priority: ").append(registrationOption.getPriority());
        }));
    }

    @Override
    public void onRegistrationOptionDeletedEvent(RegistrationOptionDeletedEvent event) {
        registrationOptionListener.executewithinTransaction(event, (c, util) -> util.getGenericDeletedString(event.getRegistrationOption().getName()));
    }

    @Override
    public void onDocTaskRegenRequestCreatedEvent(DocTaskRegenRequestCreatedEvent event) {
        DocTaskRegenerationRequest request = event.getDocTaskRegenerationRequest();
        String savedSearchDisplay;
        try {
            // Resolving the saved search name may query the database. A SQLException is logged as
            // a warning and treated as an empty name, so a failed lookup is recorded the same way
            // as having no saved search.
            savedSearchDisplay = event.resolveSavedSearchDisplay();
        } catch (SQLException e) {
            log.log(Level.WARNING, "Failed to resolve saved search name for audit", e);
            savedSearchDisplay = "";
        }
        // A final copy is needed because the lambda can capture only effectively final locals, and
        // savedSearchDisplay is assigned in two places.
        final String finalSavedSearchDisplay = savedSearchDisplay;
        docTaskRegenRequestListener.executewithinTransaction(event,
                (ctx, util) -> util.getGenericCreatedString(request.getName(), hsb -> {
                    // A non-empty saved search name gives the document count and saved search
                    // lines; an empty one gives the single line "With Regenerate All".
                    if (!finalSavedSearchDisplay.isEmpty()) {
                        hsb.addNewLineWithDash().append("With Document Count: ").append(request.getDocumentCount());
                        hsb.addNewLineWithDash().append("With Saved Search: ").append(finalSavedSearchDisplay);
                    } else {
                        hsb.addNewLineWithDash().append("With Regenerate All");
                    }
                }));
    }

    @Override
    public void onDocTaskRegenRequestCanceledEvent(DocTaskRegenRequestCanceledEvent event) {
        DocTaskRegenerationRequest request = event.getDocTaskRegenerationRequest();
        docTaskRegenRequestCanceledListener.executewithinTransaction(event,
                (ctx, util) -> util.getCustomMessage(hsb -> {
                    // Cancellation is written as a custom sentence naming the request, not as a
                    // generic deleted entry.
                    hsb.append("DocTask Regeneration Request \"").append(request.getName()).append("\" has been canceled.");
                }));
    }

    @Override
    public void onDocTaskRegenRequestStatusChangedEvent(DocTaskRegenRequestStatusChangedEvent event) {
        DocTaskRegenerationRequest request = event.getDocTaskRegenerationRequest();
        docTaskRegenRequestStatusChangedListener.executewithinTransaction(event,
                (ctx, util) -> util.getGenericChangedString(request.getName(), hsb -> {
                    hsb.addNewLineWithDash().append("Status has changed");
                    if (event.getFromStatus() != null) {
                        hsb.append(" from ").append(event.getFromStatus().getDisplayName());
                    }
                    if (event.getToStatus() != null) {
                        hsb.append(" to ").append(event.getToStatus().getDisplayName());
                    }
                }));
    }
}
