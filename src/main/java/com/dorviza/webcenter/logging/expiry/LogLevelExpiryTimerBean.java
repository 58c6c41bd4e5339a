package com.dorviza.webcenter.logging.expiry;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.logging.entry.CustomLoggerEntry;
import com.dorviza.webcenter.logging.entry.LoggerEntry;
import com.dorviza.webcenter.logging.entry.PredefinedLoggerEntry;
import com.dorviza.webcenter.logging.provider.LogLevelProvider;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.Resource;
import jakarta.ejb.LocalBean;
import jakarta.ejb.NoSuchObjectLocalException;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.time.Instant;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton EJB that manages EJB timers for log-level expiry.
 * When a timer fires, the expiry is applied via {@link LogLevelProvider}.
 */
@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class LogLevelExpiryTimerBean {

  private static final Logger LOG = LogMgr.getLogger(LogLevelExpiryTimerBean.class);

  @Resource
  private TimerService timerService;

  @Inject
  private Provider<LogLevelProvider> providerInstance;

  /**
   * This holds expiries whose timer fired while the provider was unreachable. The queue is
   * concurrent because timer callbacks and other callers can touch it at the same time.
   */
  private final Queue<LoggerEntry> pendingEntries = new ConcurrentLinkedQueue<>();

  /**
   * Schedules a timer that fires when the given entry's expiry time is reached.
   * Any existing timer for the same entry is cancelled first.
   */
  public void scheduleExpiry(LoggerEntry entry) {
    // Callers must pass an entry with a non-null expiry time.
    var expiresAt = entry.config().expiresAt();

    // Cancelling first keeps at most one timer per entry.
    cancelExpiry(entry);

    // The timer is persistent, so it survives a server restart, with the entry stored as its info.
    var config = new TimerConfig(entry, true);
    timerService.createSingleActionTimer(Date.from(expiresAt), config);
    LOG.log(Level.FINE, "Scheduled log-level expiry for [{0}] at {1}", new Object[]{entry.name(), expiresAt});
  }

  /**
   * Cancels any existing expiry timer for the given entry, matching by entry equality.
   */
  public void cancelExpiry(LoggerEntry target) {
    // A cancelled expiry is also dropped from the pending queue so it is not applied later.
    pendingEntries.remove(target);

    for (var timer : timerService.getTimers()) {
      try {
        var info = timer.getInfo();
        if (info instanceof LoggerEntry entry && target.equals(entry)) {
          timer.cancel();
          LOG.log(Level.FINE, "Cancelled log-level expiry timer for [{0}]", target.name());
        }
      } catch (NoSuchObjectLocalException | IllegalStateException e) {
        LOG.log(Level.FINE, "Timer already expired or cancelled during iteration", e);
      }
    }
  }

  /**
   * Returns a copy of all active expiry timers, merging timer-persisted and pending (startup-deferred) entries.
   */
  public Map<LoggerEntry, Instant> getAllExpiries() {
    var expiries = new LinkedHashMap<LoggerEntry, Instant>();
    for (var timer : timerService.getTimers()) {
      try {
        var info = timer.getInfo();
        if (info instanceof LoggerEntry entry) {
          expiries.put(entry, timer.getNextTimeout().toInstant());
        }
      } catch (NoSuchObjectLocalException | IllegalStateException e) {
        LOG.log(Level.FINE, "Timer expired during iteration", e);
      }
    }
    for (var entry : pendingEntries) {
      // A live timer's timeout takes precedence over a pending entry for the same logger.
      expiries.putIfAbsent(entry, entry.config().expiresAt());
    }
    return Map.copyOf(expiries);
  }

  /**
   * Applies all queued expiry entries that were deferred during startup.
   * Must be called once the provider is guaranteed to be reachable (e.g. from {@code ProjectCenterBean.deferred}).
   */
  public void processPendingExpiries() {
    if (pendingEntries.isEmpty()) {
      return;
    }
    LOG.log(Level.INFO, "Processing {0} pending log-level expiry entries", pendingEntries.size());
    LoggerEntry entry;
    // poll drains the queue. Entries added concurrently are picked up in the same loop.
    while ((entry = pendingEntries.poll()) != null) {
      applyExpiry(entry);
    }
  }

  @Timeout
  void onTimeout(Timer timer) {
    var info = timer.getInfo();
    if (info instanceof LoggerEntry entry) {
      handleExpiry(entry);
    } else {
      LOG.log(Level.WARNING, "Unexpected timer info type: {0}", info);
    }
  }

  private void handleExpiry(LoggerEntry entry) {
    LOG.log(Level.FINE, "Log-level expiry fired for [{0}]", entry.name());

    // If the provider is unreachable, the entry is kept for processPendingExpiries.
    if (!applyExpiry(entry)) {
      pendingEntries.add(entry);
      LOG.log(Level.INFO,
          "Provider not available during startup, queued expiry for [{0}] (will be processed from ProjectCenterBean.deferred)",
          entry.name());
    }
  }

  /**
   * Attempts to apply expiry. Returns {@code true} if the provider was reachable,
   * {@code false} if it was not (caller should retry later).
   */
  private boolean applyExpiry(LoggerEntry entry) {
    try (var provider = providerInstance.get()) {
      // An expired custom logger is removed. A predefined logger is reset to the root level.
      switch (entry) {
        case CustomLoggerEntry custom -> provider.removeLoggers(List.of(custom.name()));
        case PredefinedLoggerEntry predefined -> {
          var rootLevel = getRootLevel(provider);
          for (var name : predefined.loggerNames()) {
            provider.setLevel(name, rootLevel);
          }
        }
      }
      return true;
    } catch (WebCenterRemoteException e) {
      LOG.log(Level.FINE, "Provider not reachable for [{0}]: {1}", new Object[]{entry.name(), e.getMessage()});
      return false;
    } catch (Exception e) {
      LOG.log(Level.WARNING, e, () -> "Failed to apply log-level expiry for [" + entry.name() + "]");
      return true;
    }
  }

  private LogLevel getRootLevel(LogLevelProvider provider) {
    return provider.getLoggerEntries().stream()
        .filter(e -> "ROOT".equals(e.name()))
        .findFirst()
        .map(LoggerEntry::level)
        .orElse(LogLevel.INFO);
  }
}
