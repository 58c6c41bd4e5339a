/*
 * Keeps one OpenSearchClient per JVM and rebuilds it whenever a ping fails. getClient pings the
 * current client; on failure it takes the instance lock, rechecks, and calls connect. connect
 * closes the old transport, asks the loader for a new client and retries the ping up to five
 * times. A static flag allows only one instance, and a JVM shutdown hook sets isShutdown and
 * closes the transport, after which getClient throws.
 */
package com.dorviza.webcenter.search.opensearch.impl;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.opensearch.OpenSearchClientService;
import com.dorviza.webcenter.search.opensearch.loader.OpenSearchClientLoaderBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opensearch.client.opensearch.OpenSearchClient;

public class SearchClientServiceImpl implements OpenSearchClientService {

  private static final Logger logger = LogMgr.getLogger(OpenSearchClientService.class);

  /**
   * Volatile, so the unlocked read in getClient sees the client written by connect or the null
   * written by cleanup.
   */
  private volatile OpenSearchClient client;
  private final OpenSearchClientLoaderBean loader;
  private final AtomicBoolean isShutdown = new AtomicBoolean(false);

  /**
   * Static and shared: the first constructor flips it, any later construction throws, and nothing
   * here resets it.
   */
  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  public SearchClientServiceImpl(OpenSearchClientLoaderBean loader) {
    boolean wasInitialized = initialized.getAndSet(true);
    if (wasInitialized) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "A SearchClientService already exists");
    }
    this.loader = loader;
    // Closes the transport on JVM exit through shutdown.
    Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown, "OpenSearch-ShutdownHook"));
  }

  @Override
  public OpenSearchClient getClient() {
    if (isShutdown.get()) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "OpenSearch client has been shutdown");
    }
    // The ping runs on every call outside the lock, on the client read once here, and that same
    // client is returned; the second check inside stops threads queued on the lock from
    // reconnecting again.
    OpenSearchClient current = client;
    if (!isHealthy(current)) {
      // client missing or unhealthy, double-checked lock:
      synchronized (this) {
        if (!isHealthy(client)) {
          logger.log(Level.INFO, "Initializing OpenSearch client...");
          connect();
        }
        current = client;
      }
    }
    return current;
  }

  /**
   * Called under the lock in getClient. If the retries fail, the new client stays assigned, so the
   * next getClient pings it again and reconnects if it is still unhealthy.
   */
  private void connect() {
    cleanup();

    client = loader.createClient();

    // Fails with NullPointerException before any ping if the loader returned null.
    Objects.requireNonNull(client);
    try {
      // With a wait increment of 1 second and 5 attempts, the waits after failed pings are 0, 1, 2
      // and 3 seconds. That is about 6 seconds of waiting plus ping time before giving up.
      SearchClientServiceImpl.executelimitedFixedWaitIncreaseRetry(() -> isHealthy(client), 1, 5);
    } catch (Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to connect to the open search service", e);
    }
    // The supplier, and so this extra ping, runs only when INFO logging is enabled.
    logger.info(()-> "Connected to the OpenSearch Server, healthy: "+ isHealthy(client));
  }

  /**
   * Returns true only for a non-null client whose ping answers true. Any exception is logged at
   * INFO and becomes false, so callers never see ping errors.
   */
  public boolean isHealthy(OpenSearchClient client) {
    try {
      return (client != null) && client.ping().value();
    } catch (Exception e) {
      logger.log(Level.INFO, () -> "Health check failed with message: %s".formatted(e.getMessage()));
      return false;
    }
  }

  /**
   * Releases all resources used by the current client. This is used to release
   * the current client
   */
  private void cleanup() {
    if (client != null) {
      try {
        // Closing the transport releases its HTTP connection pool. An IOException is only logged,
        // and the field is cleared either way.
        client._transport().close();
      } catch (IOException e) {
        logger.log(Level.WARNING, "Error trying to close the open search client", e);
      }
    }
    this.client = null;
  }

  private void shutdown() {
    // compareAndSet lets cleanup run at most once, even if shutdown is called again.
    if (isShutdown.compareAndSet(false, true)) {
      cleanup();
    }
  }

  private static boolean executelimitedFixedWaitIncreaseRetry(Callable<Boolean> function, long waitTimeIncrease, int maxAttempts) throws Exception {
    // Retries on a null or false result and on any exception, and stops after maxAttempts. The
    // call then throws, and connect wraps that in WebCenterRemoteException.
    Retryer<Boolean> retrier = RetryerBuilder.<Boolean>newBuilder()
      .retryIfResult(result -> (result == null) || !result)
      .retryIfException()
      .retryIfRuntimeException()
      .withWaitStrategy(WaitStrategies.incrementingWait(0,  TimeUnit.SECONDS, waitTimeIncrease, TimeUnit.SECONDS))
      .withStopStrategy(StopStrategies.stopAfterAttempt(maxAttempts))
      .build();
    return retrier.call(function);
  }

}
