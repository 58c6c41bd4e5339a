/*
 * Gives every handler of EBAllGenericConfigurationEvents an empty default body, so a class can
 * implement this interface and override only the configuration events it cares about. Each method
 * ignores its event argument and returns at once, and no state is kept or shared between handlers,
 * so they may be called in any order and any number of times. Most handlers come in created,
 * changed and deleted triples for one kind of configuration, and the rest are single started,
 * stopped or changed notifications. A class implementing the parent interface directly must write
 * every handler itself. For a class implementing this one, any abstract handler later added to the
 * parent needs a matching empty default here, or that class stops compiling.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ApprovalStampSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.chiliconfiguration.CHILIConfigurationChangedEvent;
import com.dorviza.webcenter.eventbus.event.chiliconfiguration.CHILIConfigurationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.chiliconfiguration.CHILIConfigurationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECConvertConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECOpenIDConnectConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECUsageTrackingConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIChangedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPICreatedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIDeletedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.LoginTrackingCleanupStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PCMConfigurationChangeEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.ProjectHistoryOffloadingStartedEvent;
import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ProofReportSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedByIDsEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedByIndex;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedByModifiedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedByTransactionLogEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedFullRebuildEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchIndexBackupStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchIndexRestoreStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.TasksPluginPreferencesChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelRemovedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECPackshotsConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.MBConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.MBConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.MBConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.WCRConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.WCRConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.WCRConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CleanupToolStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CleanupToolStoppedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationThemeInstalledEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DefaultCustomizationRestoredEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocumentTypesChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestCanceledEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.EmailEnvironmentSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.GeneralPreferencesChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.NotificationsSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PasswordSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PasswordsForceExpiredEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SavedSearchResultTemplateUploadedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchCrawlerStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SecuritySettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.StructuredContentConfigurationChangeEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WFEngineRestartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WFEngineStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WFEngineStoppedEvent;
import com.dorviza.webcenter.eventbus.event.pushthroughconfig.PushThroughConfigChangedEvent;
import com.dorviza.webcenter.eventbus.event.pushthroughconfig.PushThroughConfigCreatedEvent;
import com.dorviza.webcenter.eventbus.event.pushthroughconfig.PushThroughConfigDeletedEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolChangedEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolCreatedEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolDeletedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceChangedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceCreatedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceDeletedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOSystemSettingChangedEvent;
import com.dorviza.webcenter.eventbus.event.tunnelclient.TunnelClientChangedEvent;
import com.dorviza.webcenter.eventbus.event.tunnelclient.TunnelClientCreatedEvent;
import com.dorviza.webcenter.eventbus.event.tunnelclient.TunnelClientDeletedEvent;
import com.dorviza.webcenter.eventbus.event.workflowcon.WorkflowConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.workflowcon.WorkflowConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.workflowcon.WorkflowConnectionDeletedEvent;

/**
 * Default empty implementation for event handling. This interface is extending {@link EBAllGenericConfigurationEvents}
 * interface and implements all methods with empty default implementation.
 */
public interface EBDefaultGenericConfigurationEvents extends EBAllGenericConfigurationEvents {

    //region GENERIC EVENTS

    @Override
    default void onPasswordSettingsChangedEvent(PasswordSettingsChangedEvent event) {
    }

    /**
     * Kept separate from the password settings handler above, so a listener can react to forced
     * expiry alone and leave settings changes ignored.
     */
    @Override
    default void onPasswordsForceExpiredEvent(PasswordsForceExpiredEvent event) {
    }

    /**
     * No-op default: the event is received and dropped, and since every handler here returns void
     * there is no result for an override to hand back either.
     */
    @Override
    default void onSecuritySettingsChangedEvent(SecuritySettingsChangedEvent event) {
    }

    /**
     * Overriding this handler has no effect on the other defaults; each handler is resolved by its
     * own signature, so one override never silences or triggers another.
     */
    @Override
    default void onGeneralPreferencesChangedEvent(GeneralPreferencesChangedEvent event) {
    }

    @Override
    default void onNotificationsSetupChangedEvent(NotificationsSetupChangedEvent event) {
    }

    /**
     * Customization updates arrive through three separate handlers: changed, default restored and
     * theme installed. A listener that refreshes cached look-and-feel data must override all three
     * to see every kind of update.
     */
    @Override
    default void onCustomizationChangedEvent(CustomizationChangedEvent event) {
    }

    @Override
    default void onDefaultCustomizationRestoredEvent(DefaultCustomizationRestoredEvent event) {
    }

    @Override
    default void onCustomizationThemeInstalledEvent(CustomizationThemeInstalledEvent event) {
    }

    /**
     * Empty unless overridden; an implementor that needs mail settings reloaded on change supplies
     * its own body here.
     */
    @Override
    default void onEmailEnvironmentSetupChangedEvent(EmailEnvironmentSetupChangedEvent event) {
    }

    /**
     * Setup changes to the search crawler are a separate event from the crawler actually starting,
     * which is handled just below.
     */
    @Override
    default void onSearchCrawlerSetupChangedEvent(SearchCrawlerSetupChangedEvent event) {
    }

    default void onSearchCrawlerStartedEvent(SearchCrawlerStartedEvent event) {
    }

    /**
     * Created, changed and deleted each have their own handler, so a listener that mirrors the set
     * of external web connections must override all three to stay in step.
     */
    @Override
    default void onExternalWebConnectionChangedEvent(ExternalWebConnectionChangedEvent event) {
    }

    @Override
    default void onExternalWebConnectionCreatedEvent(ExternalWebConnectionCreatedEvent event) {
    }

    @Override
    default void onExternalWebConnectionDeletedEvent(ExternalWebConnectionDeletedEvent event) {
    }

    /**
     * Same triple pattern for workflow connections; overriding only created and deleted would miss
     * in-place edits, which come through this changed handler.
     */
    @Override
    default void onWorkflowConnectionChangedEvent(WorkflowConnectionChangedEvent event) {
    }

    @Override
    default void onWorkflowConnectionCreatedEvent(WorkflowConnectionCreatedEvent event) {
    }

    @Override
    default void onWorkflowConnectionDeletedEvent(WorkflowConnectionDeletedEvent event) {
    }

    /**
     * Declaration order has no effect on which handler runs: the archive deleted handler sits
     * further down after the packshots group, and each is matched by its parameter type and name.
     */
    @Override
    default void onECArchiveConnectionChangedEvent(ECArchiveConnectionChangedEvent event) {
    }

    @Override
    default void onECArchiveConnectionCreatedEvent(ECArchiveConnectionCreatedEvent event) {
    }

    /**
     * The packshots handlers are declared deleted, changed, created; as elsewhere, that order
     * carries no meaning for dispatch.
     */
    @Override
    default void onECPackshotsConnectionDeletedEvent(ECPackshotsConnectionDeletedEvent event) {
    }

    @Override
    default void onECPackshotsConnectionChangedEvent(ECPackshotsConnectionChangedEvent event) {
    }

    @Override
    default void onECPackshotsConnectionCreatedEvent(ECPackshotsConnectionCreatedEvent event) {
    }

    @Override
    default void onECArchiveConnectionDeletedEvent(ECArchiveConnectionDeletedEvent event) {
    }

    /**
     * Color connection triple; each default discards its event, so an implementor ignoring color
     * connections needs no code for them.
     */
    @Override
    default void onECColorConnectionChangedEvent(ECColorConnectionChangedEvent event) {
    }

    @Override
    default void onECColorConnectionCreatedEvent(ECColorConnectionCreatedEvent event) {
    }

    @Override
    default void onECColorConnectionDeletedEvent(ECColorConnectionDeletedEvent event) {
    }

    /**
     * Triple for MB connections, following the same created, changed, deleted split as the other
     * connection kinds.
     */
    @Override
    default void onMBConnectionChangedEvent(MBConnectionChangedEvent event) {
    }

    @Override
    default void onMBConnectionCreatedEvent(MBConnectionCreatedEvent event) {
    }

    @Override
    default void onMBConnectionDeletedEvent(MBConnectionDeletedEvent event) {
    }

    /**
     * Triple for WCR connections; overriding one of the three leaves the other two as no-ops.
     */
    @Override
    default void onWCRConnectionChangedEvent(WCRConnectionChangedEvent event) {
    }

    @Override
    default void onWCRConnectionCreatedEvent(WCRConnectionCreatedEvent event) {
    }

    @Override
    default void onWCRConnectionDeletedEvent(WCRConnectionDeletedEvent event) {
    }

    /**
     * Push-through configuration handlers; these events come from their own pushthroughconfig
     * package rather than genericconfiguration.
     */
    @Override
    default void onPushThroughConfigChangedEvent(PushThroughConfigChangedEvent event) {
    }

    @Override
    default void onPushThroughConfigCreatedEvent(PushThroughConfigCreatedEvent event) {
    }

    @Override
    default void onPushThroughConfigDeletedEvent(PushThroughConfigDeletedEvent event) {
    }

    /**
     * Tunnel client triple, again one handler per lifecycle step, each empty by default.
     */
    @Override
    default void onTunnelClientChangedEvent(TunnelClientChangedEvent event) {
    }

    @Override
    default void onTunnelClientCreatedEvent(TunnelClientCreatedEvent event) {
    }

    @Override
    default void onTunnelClientDeletedEvent(TunnelClientDeletedEvent event) {
    }

    /**
     * A single upload notification with no matching changed or deleted handler anywhere in this
     * interface.
     */
    @Override
    default void onSavedSearchResultTemplateUploadedEvent(SavedSearchResultTemplateUploadedEvent event) {
    }

    /**
     * The engine has three handlers. Restart has its own, so a listener tracking engine state that
     * overrides only started and stopped will see nothing when a restarted event arrives.
     */
    @Override
    default void onWFEngineStartedEvent(WFEngineStartedEvent event) {
    }

    @Override
    default void onWFEngineStoppedEvent(WFEngineStoppedEvent event) {
    }

    @Override
    default void onWFEngineRestartedEvent(WFEngineRestartedEvent event) {
    }

    /**
     * Cleanup tool start and stop are separate handlers; a listener tracking whether the tool is
     * running must override both.
     */
    @Override
    default void onCleanupToolStartedEvent(CleanupToolStartedEvent event) {
    }

    @Override
    default void onCleanupToolStoppedEvent(CleanupToolStoppedEvent event) {
    }

    /**
     * SSO instance triple covers individual instances.
     */
    @Override
    default void onSSOInstanceChangedEvent(SSOInstanceChangedEvent event) {
    }

    @Override
    default void onSSOInstanceCreatedEvent(SSOInstanceCreatedEvent event) {
    }

    @Override
    default void onSSOInstanceDeletedEvent(SSOInstanceDeletedEvent event) {
    }

    /**
     * System-wide SSO settings arrive here, apart from the per-instance triple above, so an
     * override of the instance handlers alone will not observe these changes.
     */
    @Override
    default void onSSOSystemSettingChangedEvent(SSOSystemSettingChangedEvent event) {
    }

    /**
     * Document type changes arrive as a single changed event, with no separate created or deleted
     * handler.
     */
    @Override
    default void onDocumentTypesChangedEvent(DocumentTypesChangedEvent event) {
    }

    /**
     * QA tool triple; the missing space before the brace has no effect on behaviour.
     */
    @Override
    default void onQAToolChangedEvent(QAToolChangedEvent event){
    }

    @Override
    default void onQAToolCreatedEvent(QAToolCreatedEvent event){
    }

    @Override
    default void onQAToolDeletedEvent(QAToolDeletedEvent event){
    }

    /**
     * The method name shortens the event type name (Config versus Configuration), so an override
     * must use onStructuredContentConfigChangeEvent exactly or it will not match.
     */
    @Override
    default void onStructuredContentConfigChangeEvent(StructuredContentConfigurationChangeEvent event) {
    }

    /**
     * Regeneration requests have created, canceled and status-changed handlers rather than a
     * deleted one; a listener following a request to its end needs the canceled and status
     * handlers.
     */
    @Override
    default void onDocTaskRegenRequestCreatedEvent(DocTaskRegenRequestCreatedEvent event) {
    }

    @Override
    default void onDocTaskRegenRequestCanceledEvent(DocTaskRegenRequestCanceledEvent event) {
    }

    @Override
    default void onDocTaskRegenRequestStatusChangedEvent(DocTaskRegenRequestStatusChangedEvent event) {
    }

    //endregio    @Override
    default void onWildFlyLogLevelChangedEvent(WildFlyLogLevelChangedEvent event) {
    }

    /**
     * Log level entries are handled through changed, created and removed events, each ignored by
     * default.
     */
    @Override
    default void onWildFlyLogLevelCreatedEvent(WildFlyLogLevelCreatedEvent event) {
    }

    /**
     * Removal is named Removed, not Deleted, in both event and method, so an override must match
     * onWildFlyLogLevelRemovedEvent.
     */
    @Override
    default void onWildFlyLogLevelRemovedEvent(WildFlyLogLevelRemovedEvent event) {
    }

    /**
     * Each crawler start mode has its own handler alongside the generic started handler above, and
     * none forwards to another, so a listener wanting every crawler run must override all of them.
     */
    @Override
    default void onSearchCrawlerStartedByIDsEvent(SearchCrawlerStartedByIDsEvent event) {
    }

    @Override
    default void onSearchCrawlerStartedByModifiedEvent(SearchCrawlerStartedByModifiedEvent event) {
    }

    /**
     * Both the method and its event type lack the Event suffix used elsewhere, and an override
     * must keep that exact name.
     */
    @Override
    default void onSearchCrawlerStartedByIndex(SearchCrawlerStartedByIndex event) {
    }

    /**
     * Another start mode of the crawler, handled independently of the by-IDs, by-modified and
     * by-index variants.
     */
    @Override
    default void onSearchCrawlerStartedByTransactionLogEvent(SearchCrawlerStartedByTransactionLogEvent event) {
    }

    /**
     * A full rebuild start is also its own event, so overriding the generic started handler alone
     * does not catch it.
     */
    @Override
    default void onSearchCrawlerStartedFullRebuildEvent(SearchCrawlerStartedFullRebuildEvent event) {
    }

    /**
     * Backup and restore of the search index each have only a started handler here; both are empty
     * by default.
     */
    @Override
    default void onSearchIndexBackupStartedEvent(SearchIndexBackupStartedEvent event) {
    }

    @Override
    default void onSearchIndexRestoreStartedEvent(SearchIndexRestoreStartedEvent event) {
    }

    /**
     * Convert connection triple, part of the same assetmanagementconn event family as the archive,
     * color and packshots handlers.
     */
    @Override
    default void onECConvertConnectionChangedEvent(ECConvertConnectionChangedEvent event) {
    }

    @Override
    default void onECConvertConnectionCreatedEvent(ECConvertConnectionCreatedEvent event) {
    }

    @Override
    default void onECConvertConnectionDeletedEvent(ECConvertConnectionDeletedEvent event) {
    }

    /**
     * Usage tracking connection triple, each default a no-op.
     */
    @Override
    default void onECUsageTrackingConnectionChangedEvent(ECUsageTrackingConnectionChangedEvent event) {
    }

    @Override
    default void onECUsageTrackingConnectionCreatedEvent(ECUsageTrackingConnectionCreatedEvent event) {
    }

    @Override
    default void onECUsageTrackingConnectionDeletedEvent(ECUsageTrackingConnectionDeletedEvent event) {
    }

    /**
     * OpenID Connect connection triple; as with the other connection kinds, edits arrive through
     * the changed handler, not as a delete followed by a create.
     */
    @Override
    default void onECOpenIDConnectConnectionChangedEvent(ECOpenIDConnectConnectionChangedEvent event) {
    }

    @Override
    default void onECOpenIDConnectConnectionCreatedEvent(ECOpenIDConnectConnectionCreatedEvent event) {
    }

    @Override
    default void onECOpenIDConnectConnectionDeletedEvent(ECOpenIDConnectConnectionDeletedEvent event) {
    }

    /**
     * Start of a login tracking cleanup; the minimum-age setting that governs automated cleanup
     * has its own handler near the end.
     */
    @Override
    default void onLoginTrackingCleanupStartedEvent(LoginTrackingCleanupStartedEvent event) {
    }

    /**
     * The method name shortens the type name (Config versus Configuration), so an override must be
     * spelled onPCMConfigChangeEvent.
     */
    @Override
    default void onPCMConfigChangeEvent(PCMConfigurationChangeEvent event) {
    }

    /**
     * External API triple; overriding any subset leaves the rest ignored.
     */
    @Override
    default void onExternalAPIChangedEvent(ExternalAPIChangedEvent event) {
    }

    @Override
    default void onExternalAPICreatedEvent(ExternalAPICreatedEvent event) {
    }

    @Override
    default void onExternalAPIDeletedEvent(ExternalAPIDeletedEvent event) {
    }

    /**
     * CHILI configuration handlers are declared created, deleted, changed; the order does not
     * affect which one an event reaches.
     */
    @Override
    default void onCHILIConfigurationCreatedEvent(CHILIConfigurationCreatedEvent event) {
    }

    @Override
    default void onCHILIConfigurationDeletedEvent(CHILIConfigurationDeletedEvent event) {
    }

    @Override
    default void onCHILIConfigurationChangedEvent(CHILIConfigurationChangedEvent event) {
    }

    /**
     * Tasks plugin preferences arrive as one changed event with no create or delete counterpart.
     */
    @Override
    default void onTasksPluginPreferencesChangedEvent(TasksPluginPreferencesChangedEvent event) {
    }

    /**
     * Approval stamp and proof report settings both come from the pdfdownloadoptions package, yet
     * each needs its own override.
     */
    @Override
    default void onApprovalStampSettingsChangedEvent(ApprovalStampSettingsChangedEvent event) {
    }

    @Override
    default void onProofReportSettingsChangedEvent(ProofReportSettingsChangedEvent event) {
    }

    /**
     * Registration option events live in the document package, while their handlers still sit in
     * this configuration interface.
     */
    @Override
    default void onRegistrationOptionChangedEvent(RegistrationOptionChangedEvent event) {
    }

    @Override
    default void onRegistrationOptionCreatedEvent(RegistrationOptionCreatedEvent event) {
    }

    @Override
    default void onRegistrationOptionDeletedEvent(RegistrationOptionDeletedEvent event) {
    }

    /**
     * Download format triple; all three defaults discard their event.
     */
    @Override
    default void onDownloadFormatChangedEvent(DownloadFormatChangedEvent event) {
    }

    @Override
    default void onDownloadFormatCreatedEvent(DownloadFormatCreatedEvent event) {
    }

    @Override
    default void onDownloadFormatDeletedEvent(DownloadFormatDeletedEvent event) {
    }

    /**
     * Changes to the minimum age in days for automated login tracking cleanup come here, separate
     * from a cleanup actually starting, which the earlier handler receives.
     */
    @Override
    default void onLoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent(LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent event) {
    }

    /**
     * Start of project history offloading, ignored unless an implementor overrides it.
     */
    @Override
    default void onProjectHistoryOffloadingStartedEvent(ProjectHistoryOffloadingStartedEvent event) {
    }

    //endregion
}
