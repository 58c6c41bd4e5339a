/*
 * Declares the callback contract for a listener of configuration events. There is one void method
 * per event class, and each takes that event as its only parameter. No two methods share a
 * parameter type, so each event class maps to exactly one method. The events come from many event
 * packages: asset management and other connection kinds, SSO, tunnel clients, QA tools, CHILI
 * configuration, PDF download options, search crawling and indexing, workflow engine state and
 * more. Most configurable items appear as a created, changed and deleted set of methods, while
 * operational actions such as crawler starts or cleanups have a single method each.
 */
package com.dorviza.webcenter.eventbus.watcher;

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
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIChangedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPICreatedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIDeletedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.externalwebconn.ExternalWebConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CleanupToolStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CleanupToolStoppedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationThemeInstalledEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DefaultCustomizationRestoredEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestCanceledEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocumentTypesChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatDeletedEvent;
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
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelRemovedEvent;
import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ApprovalStampSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ProofReportSettingsChangedEvent;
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
 * Public, so classes outside this package can implement it. No method has a default body, so an
 * implementer must define every one, even as an empty body. Adding a method here without a default
 * body stops every implementer compiling until it defines that method too.
 */
public interface EBAllGenericConfigurationEvents {

  /**
   * Changing password settings and forcing passwords to expire are separate event classes, so a
   * class that reacts to both must implement both methods.
   */
  void onPasswordSettingsChangedEvent(PasswordSettingsChangedEvent event);

  void onPasswordsForceExpiredEvent(PasswordsForceExpiredEvent event);

  void onSecuritySettingsChangedEvent(SecuritySettingsChangedEvent event);

  /**
   * General preferences have only a changed event, with no created or deleted counterpart to
   * implement.
   */
  void onGeneralPreferencesChangedEvent(GeneralPreferencesChangedEvent event);

  /**
   * This log level set uses Changed, Created and Removed rather than Deleted, so a search for the
   * Deleted pattern used elsewhere in this interface misses the removal method.
   */
  void onWildFlyLogLevelChangedEvent(WildFlyLogLevelChangedEvent event);

  void onWildFlyLogLevelCreatedEvent(WildFlyLogLevelCreatedEvent event);

  void onWildFlyLogLevelRemovedEvent(WildFlyLogLevelRemovedEvent event);

  void onNotificationsSetupChangedEvent(NotificationsSetupChangedEvent event);

  /**
   * Changing the customization, restoring the default and installing a theme are three different
   * event classes. Any state an implementer derives from customization therefore has three entry
   * points that may need to refresh it.
   */
  void onCustomizationChangedEvent(CustomizationChangedEvent event);

  void onDefaultCustomizationRestoredEvent(DefaultCustomizationRestoredEvent event);

  void onCustomizationThemeInstalledEvent(CustomizationThemeInstalledEvent event);

  /**
   * Email environment setup has a single changed method, like notifications setup above.
   */
  void onEmailEnvironmentSetupChangedEvent(EmailEnvironmentSetupChangedEvent event);

  /**
   * Crawler setup has its own method, separate from the start methods below, and shares no
   * parameter type with them.
   */
  void onSearchCrawlerSetupChangedEvent(SearchCrawlerSetupChangedEvent event);

  /**
   * Each of the five crawler start variants has its own event class and method, with no common
   * parameter type here. Code that treats every crawl start alike must route all five methods to
   * shared logic.
   */
  void onSearchCrawlerStartedByIDsEvent(SearchCrawlerStartedByIDsEvent event);

  void onSearchCrawlerStartedByModifiedEvent(SearchCrawlerStartedByModifiedEvent event);

  /**
   * Both the method and its parameter type lack the Event suffix carried by the neighbouring
   * methods, so a search for SearchCrawlerStartedByIndexEvent finds nothing.
   */
  void onSearchCrawlerStartedByIndex(SearchCrawlerStartedByIndex event);

  void onSearchCrawlerStartedByTransactionLogEvent(SearchCrawlerStartedByTransactionLogEvent event);

  void onSearchCrawlerStartedFullRebuildEvent(SearchCrawlerStartedFullRebuildEvent event);

  /**
   * Backup and restore of the search index each have only a started method here; this interface
   * declares no finished or failed method for either.
   */
  void onSearchIndexBackupStartedEvent(SearchIndexBackupStartedEvent event);

  void onSearchIndexRestoreStartedEvent(SearchIndexRestoreStartedEvent event);

  /**
   * From here each connection kind follows the same order of changed, created and deleted, with
   * one event class per kind and operation, so an implementer writes three methods for every kind.
   */
  void onExternalWebConnectionChangedEvent(ExternalWebConnectionChangedEvent event);

  void onExternalWebConnectionCreatedEvent(ExternalWebConnectionCreatedEvent event);

  void onExternalWebConnectionDeletedEvent(ExternalWebConnectionDeletedEvent event);

  void onWorkflowConnectionChangedEvent(WorkflowConnectionChangedEvent event);

  void onWorkflowConnectionCreatedEvent(WorkflowConnectionCreatedEvent event);

  void onWorkflowConnectionDeletedEvent(WorkflowConnectionDeletedEvent event);

  /**
   * The EC-prefixed connections, MB and WCR all come from the assetmanagementconn event package,
   * even though they sit among the other connection kinds here.
   */
  void onECArchiveConnectionChangedEvent(ECArchiveConnectionChangedEvent event);

  void onECArchiveConnectionCreatedEvent(ECArchiveConnectionCreatedEvent event);

  void onECArchiveConnectionDeletedEvent(ECArchiveConnectionDeletedEvent event);

  void onECPackshotsConnectionChangedEvent(ECPackshotsConnectionChangedEvent event);

  void onECPackshotsConnectionCreatedEvent(ECPackshotsConnectionCreatedEvent event);

  void onECPackshotsConnectionDeletedEvent(ECPackshotsConnectionDeletedEvent event);

  void onECConvertConnectionChangedEvent(ECConvertConnectionChangedEvent event);

  void onECConvertConnectionCreatedEvent(ECConvertConnectionCreatedEvent event);

  void onECConvertConnectionDeletedEvent(ECConvertConnectionDeletedEvent event);

  void onECUsageTrackingConnectionChangedEvent(ECUsageTrackingConnectionChangedEvent event);

  void onECUsageTrackingConnectionCreatedEvent(ECUsageTrackingConnectionCreatedEvent event);

  void onECUsageTrackingConnectionDeletedEvent(ECUsageTrackingConnectionDeletedEvent event);

  /**
   * OpenID Connect connection events belong to the assetmanagementconn package. They are kept
   * apart from the SSO instance methods further down, which take different event classes.
   */
  void onECOpenIDConnectConnectionChangedEvent(ECOpenIDConnectConnectionChangedEvent event);

  void onECOpenIDConnectConnectionCreatedEvent(ECOpenIDConnectConnectionCreatedEvent event);

  void onECOpenIDConnectConnectionDeletedEvent(ECOpenIDConnectConnectionDeletedEvent event);

  void onECColorConnectionChangedEvent(ECColorConnectionChangedEvent event);

  void onECColorConnectionCreatedEvent(ECColorConnectionCreatedEvent event);

  void onECColorConnectionDeletedEvent(ECColorConnectionDeletedEvent event);

  void onMBConnectionChangedEvent(MBConnectionChangedEvent event);

  void onMBConnectionCreatedEvent(MBConnectionCreatedEvent event);

  void onMBConnectionDeletedEvent(MBConnectionDeletedEvent event);

  void onWCRConnectionChangedEvent(WCRConnectionChangedEvent event);

  void onWCRConnectionCreatedEvent(WCRConnectionCreatedEvent event);

  void onWCRConnectionDeletedEvent(WCRConnectionDeletedEvent event);

  /**
   * Push-through configurations and tunnel clients reuse the changed, created and deleted set,
   * each drawing its events from its own package.
   */
  void onPushThroughConfigChangedEvent(PushThroughConfigChangedEvent event);

  void onPushThroughConfigCreatedEvent(PushThroughConfigCreatedEvent event);

  void onPushThroughConfigDeletedEvent(PushThroughConfigDeletedEvent event);

  void onTunnelClientChangedEvent(TunnelClientChangedEvent event);

  void onTunnelClientCreatedEvent(TunnelClientCreatedEvent event);

  void onTunnelClientDeletedEvent(TunnelClientDeletedEvent event);

  /**
   * A single upload method, with no matching changed or deleted method for these templates.
   */
  void onSavedSearchResultTemplateUploadedEvent(SavedSearchResultTemplateUploadedEvent event);

  /**
   * A restart has its own event class and method, distinct from started and stopped, so logic tied
   * to engine state has three methods to keep consistent.
   */
  void onWFEngineStartedEvent(WFEngineStartedEvent event);

  void onWFEngineStoppedEvent(WFEngineStoppedEvent event);

  void onWFEngineRestartedEvent(WFEngineRestartedEvent event);

  /**
   * The cleanup tool has both started and stopped methods, whereas login tracking cleanup below
   * has only a started one.
   */
  void onCleanupToolStartedEvent(CleanupToolStartedEvent event);

  void onCleanupToolStoppedEvent(CleanupToolStoppedEvent event);

  void onLoginTrackingCleanupStartedEvent(LoginTrackingCleanupStartedEvent event);

  /**
   * SSO instances follow the changed, created and deleted set, while the SSO system setting has
   * one separate method. A change to that setting and a change to one instance therefore reach
   * different methods.
   */
  void onSSOInstanceChangedEvent(SSOInstanceChangedEvent event);

  void onSSOInstanceCreatedEvent(SSOInstanceCreatedEvent event);

  void onSSOInstanceDeletedEvent(SSOInstanceDeletedEvent event);

  void onSSOSystemSettingChangedEvent(SSOSystemSettingChangedEvent event);

  /**
   * Document types have only a changed method.
   */
  void onDocumentTypesChangedEvent(DocumentTypesChangedEvent event);

  /**
   * QA tools also use the changed, created and deleted set, from the qatool package.
   */
  void onQAToolChangedEvent(QAToolChangedEvent event);

  void onQAToolCreatedEvent(QAToolCreatedEvent event);

  void onQAToolDeletedEvent(QAToolDeletedEvent event);

  /**
   * The method name shortens Configuration to Config, unlike its parameter type, so search by the
   * type name when tracing where this event is handled.
   */
  void onStructuredContentConfigChangeEvent(StructuredContentConfigurationChangeEvent event);

  /**
   * Same shortening as the method above: the parameter type spells out Configuration in full.
   */
  void onPCMConfigChangeEvent(PCMConfigurationChangeEvent event);

  /**
   * These come from the externalapi package, not externalwebconn, so they are a separate set from
   * the external web connection methods above.
   */
  void onExternalAPIChangedEvent(ExternalAPIChangedEvent event);

  void onExternalAPICreatedEvent(ExternalAPICreatedEvent event);

  void onExternalAPIDeletedEvent(ExternalAPIDeletedEvent event);

  /**
   * The CHILI methods are declared in the order created, deleted, changed rather than the
   * changed-first order used elsewhere. Declaration order in a Java interface implies no call
   * order, so this only affects reading.
   */
  void onCHILIConfigurationCreatedEvent(CHILIConfigurationCreatedEvent event);

  void onCHILIConfigurationDeletedEvent(CHILIConfigurationDeletedEvent event);

  void onCHILIConfigurationChangedEvent(CHILIConfigurationChangedEvent event);

  /**
   * Tasks plugin preferences have a single changed method.
   */
  void onTasksPluginPreferencesChangedEvent(TasksPluginPreferencesChangedEvent event);

  /**
   * Approval stamp and proof report settings both come from the pdfdownloadoptions package, and
   * each has only a changed method.
   */
  void onApprovalStampSettingsChangedEvent(ApprovalStampSettingsChangedEvent event);

  void onProofReportSettingsChangedEvent(ProofReportSettingsChangedEvent event);

  /**
   * Registration option events are imported from the document event package rather than
   * genericconfiguration, though they follow the same changed, created and deleted set.
   */
  void onRegistrationOptionChangedEvent(RegistrationOptionChangedEvent event);

  void onRegistrationOptionCreatedEvent(RegistrationOptionCreatedEvent event);

  void onRegistrationOptionDeletedEvent(RegistrationOptionDeletedEvent event);

  /**
   * The download format set follows the same pattern, with events taken from the
   * genericconfiguration package.
   */
  void onDownloadFormatChangedEvent(DownloadFormatChangedEvent event);

  void onDownloadFormatCreatedEvent(DownloadFormatCreatedEvent event);

  void onDownloadFormatDeletedEvent(DownloadFormatDeletedEvent event);

  /**
   * This method is separate from the login tracking cleanup started method above, so changing this
   * setting and starting a cleanup reach different methods.
   */
  void onLoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent(LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent event);

  /**
   * Project history offloading has only a started method here.
   */
  void onProjectHistoryOffloadingStartedEvent(ProjectHistoryOffloadingStartedEvent event);

  /**
   * Regeneration requests declare created, canceled and status changed methods instead of the
   * usual changed and deleted ones. There is no deleted method for them.
   */
  void onDocTaskRegenRequestCreatedEvent(DocTaskRegenRequestCreatedEvent event);

  void onDocTaskRegenRequestCanceledEvent(DocTaskRegenRequestCanceledEvent event);

  void onDocTaskRegenRequestStatusChangedEvent(DocTaskRegenRequestStatusChangedEvent event);

}
