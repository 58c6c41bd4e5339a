/*
 * Sets, removes and lists logger levels through a LogLevelProvider taken from the injected
 * Provider and closed by try-with-resources on each call, while keeping the expiry timer bean in
 * step and recording each change as an audit event. Each change first resolves names, reads the
 * provider's current entries so old levels can go into the audit, applies the change, then updates
 * timers and submits events. Audit failures are only logged, so they never undo a level change
 * that was already applied.
 */
package com.dorviza.webcenter.logging;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.WildFlyLogLevelRemovedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logging.entry.LoggerEntry;
import com.dorviza.webcenter.logging.expiry.LogLevelExpiryTimerBean;
import com.dorviza.webcenter.logging.provider.LogLevelProvider;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stateless EJB that orchestrates audit trail recording and expiry timer management around log-level changes,
 * delegating the actual WildFly logging operations to {@link LogLevelProvider}.
 */
@Stateless(name = "LogLevelTM")
@LocalBean
@Remote(LogLevelTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
@WCRAdmin
public class WildflyLogLevelTMBean implements LogLevelTM {

  private static final Logger LOG = LogMgr.getLogger(WildflyLogLevelTMBean.class);

  @Inject
  private AppContext ctx;
  @Inject
  private Provider<LogLevelProvider> providerInstance;
  @Inject
  private EventBusBean eventbus;

  @EJB
  private LogLevelExpiryTimerBean expiryTimerBean;

  @Override
  public void setLogLevel(String loggerName, LogLevel level, String userIdentity) {
    // A null expiry means any existing expiry timer for this logger is cancelled rather than
    // scheduled.
    setLogLevel(loggerName, level, userIdentity, null);
  }

  @Override
  public void setLogLevel(String loggerName, LogLevel level, String userIdentity, Instant expiresAt) {
    var resolvedName = resolveLoggerName(loggerName);

    // The check runs after case normalisation, so "root" with an expiry is rejected too, before
    // the provider is touched.
    if ("ROOT".equals(resolvedName) && expiresAt != null) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Expiry is not supported for the root logger");
    }

    try (var provider = providerInstance.get()) {
      // The lookup happens before the level is set; it decides between a Changed and a Created
      // audit event and supplies the old level.
      var existing = provider.getLoggerEntries().stream()
          .filter(e -> resolvedName.equals(e.name()))
          .findFirst()
          .orElse(null);
      var loggerExistedBefore = existing != null;
      var oldLevel = existing != null ? existing.level() : null;

      var predefined = PredefinedLogger.findByName(resolvedName);

      // A predefined logger stands for several underlying logger names, and each one gets the same
      // level.
      if (predefined.isPresent()) {
        for (var name : predefined.get().loggerNames()) {
          provider.setLevel(name, level);
        }
      } else {
        provider.setLevel(resolvedName, level);
      }

      // The timer entry is keyed by the predefined primary name (or the resolved name).
      // cancelExpiry matches by equality, so later calls must build an equal entry to find this
      // timer.
      var timerLoggerName = predefined.map(PredefinedLogger::primaryName).orElse(resolvedName);
      var timerEntry = LoggerEntry.resolve(timerLoggerName, new LoggerConfig(level, expiresAt));
      // scheduleExpiry cancels any earlier timer itself. Without an expiry, the old timer is
      // cancelled so a previously temporary level becomes permanent.
      if (expiresAt != null) {
        expiryTimerBean.scheduleExpiry(timerEntry);
      } else {
        expiryTimerBean.cancelExpiry(timerEntry);
      }

      // For predefined loggers, the audit trail shows the display name instead of the logger name.
      var displayName = predefined.isPresent() ? predefined.get().displayName() : resolvedName;
      if (loggerExistedBefore) {
        submitAuditEvent(userIdentity, (ctx, operator) -> new WildFlyLogLevelChangedEvent(ctx, operator,
            new HistoryVersionComment(), displayName, oldLevel, level, expiresAt));
      } else {
        submitAuditEvent(userIdentity, (ctx, operator) -> new WildFlyLogLevelCreatedEvent(ctx, operator,
            new HistoryVersionComment(), displayName, level, expiresAt));
      }
    }
  }

  @Override
  public List<String> removeLoggers(List<String> loggerNames, String userIdentity) {
    var resolvedNames = resolveLoggerNamesForRemoval(loggerNames);

    try (var provider = providerInstance.get()) {
      // The merge function keeps the first level if the provider lists a name twice; without it,
      // toMap would throw on the duplicate key.
      var existingLevelsByName = provider.getLoggerEntries().stream()
          .collect(Collectors.toMap(LoggerEntry::name, LoggerEntry::level, (left, right) -> left));

      // Old levels were captured above because the removed entries are gone after this call. A
      // name the provider never listed gets a null old level, yet is still cancelled and audited.
      provider.removeLoggers(resolvedNames);

      for (var resolvedName : resolvedNames) {
        var oldLevel = existingLevelsByName.get(resolvedName);
        expiryTimerBean.cancelExpiry(LoggerEntry.resolve(resolvedName, new LoggerConfig(oldLevel, null)));
        submitAuditEvent(userIdentity, (ctx, operator) -> new WildFlyLogLevelRemovedEvent(ctx, operator,
            new HistoryVersionComment(), resolvedName, oldLevel));
      }
    }

    return resolvedNames;
  }

  @Override
  public List<LoggerEntry> getLoggerEntries() {
    try (var provider = providerInstance.get()) {
      var entries = provider.getLoggerEntries();

      // Expiries are looked up by LoggerEntry equality and written into the config of the returned
      // entries only.
      var expiries = expiryTimerBean.getAllExpiries();
      if (!expiries.isEmpty()) {
        for (var entry : entries) {
          var expiresAt = expiries.get(entry);
          if (expiresAt != null) {
            entry.config().setExpiresAt(expiresAt);
          }
        }
      }

      return entries;
    }
  }

  private void submitAuditEvent(String userIdentity,
      BiFunction<AppContext, Operator, WildFlyLogLevelEvent> eventFactory) {
    // A null or blank identity skips the audit entirely.
    if (!StringUtils.checkForValue(userIdentity)) {
      return;
    }
    try {
      var operator = AccessControlMgr.getInstance().getOperator(userIdentity);
      // The event is submitted inside a transaction on the context's connection.
      TransactionUtil.withTransaction(LOG, ctx.getConnection(), t -> {
        eventbus.submitEvent(eventFactory.apply(ctx, operator));
        return null;
      });
    } catch (Exception e) {
      LOG.log(Level.WARNING, "Failed to record log-level change in audit trail", e);
    }
  }

  private String resolveLoggerName(String loggerName) {
    if (!StringUtils.checkForValue(loggerName)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Logger name must not be empty");
    }
    // Any casing of "root", such as "Root", becomes "ROOT"; other names are kept exactly as given.
    if ("ROOT".equalsIgnoreCase(loggerName)) {
      return "ROOT";
    }
    return loggerName;
  }

  private List<String> resolveLoggerNamesForRemoval(List<String> loggerNames) {
    // The LinkedHashSet drops duplicates while keeping first-seen order, so ["a","b","a"] becomes
    // ["a","b"].
    var resolvedNames = new LinkedHashSet<String>();
    for (var loggerName : loggerNames) {
      var resolvedName = resolveLoggerName(loggerName);
      // One invalid name rejects the whole request before the provider is opened, so no partial
      // removal happens.
      if ("ROOT".equals(resolvedName)) {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot remove the root logger");
      }
      if (PredefinedLogger.isPredefined(resolvedName)) {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
            "Cannot remove predefined logger [" + resolvedName + "]");
      }
      resolvedNames.add(resolvedName);
    }
    // This branch is reached only for an empty input list, since every other name is either added
    // or throws.
    if (resolvedNames.isEmpty()) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "At least one logger is required");
    }
    // The caller receives an unmodifiable list.
    return List.copyOf(resolvedNames);
  }
}
