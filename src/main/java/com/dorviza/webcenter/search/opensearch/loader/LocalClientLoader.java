/*
 * Builds an OpenSearchClient over an Apache HttpClient 5 transport from a LocalClientConfig. The
 * config is read through ProfileDefaultTMBean.loadLocal and cached for five minutes, so a property
 * change reaches only clients built after the cache expires. SearchClientServiceImpl calls
 * createClient only when it reconnects, so a changed setting needs both a cache expiry and a
 * reconnect.
 */
package com.dorviza.webcenter.search.opensearch.loader;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.google.common.base.Suppliers;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManager;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManagerBuilder;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.util.TimeValue;
import org.opensearch.client.opensearch.OpenSearchClient;
import org.opensearch.client.transport.OpenSearchTransport;
import org.opensearch.client.transport.httpclient5.ApacheHttpClient5Transport;
import org.opensearch.client.transport.httpclient5.ApacheHttpClient5TransportBuilder;
import org.opensearch.client.transport.httpclient5.internal.Node;

@ApplicationScoped
public class LocalClientLoader {

  private static final Logger logger = LogMgr.getLogger(LocalClientLoader.class);

  @Inject
  private ProfileDefaultTMBean profileDefaults;
  /**
   * The first get runs loadConfig and later gets reuse that result for five minutes. loadConfig
   * runs lazily, after profileDefaults has been injected.
   */
  private final Supplier<LocalClientConfig> configSupplier = Suppliers.memoizeWithExpiration(this::loadConfig, 5, TimeUnit.MINUTES);

  private LocalClientConfig loadConfig() {
    LocalClientConfig config = new LocalClientConfig();
    profileDefaults.loadLocal(config);
    return config;
  }

  public OpenSearchClient createClient() {
    LocalClientConfig config = this.configSupplier.get();
    HttpHost host = new HttpHost(config.getProtocol(), config.getHost(), config.getPort());
    final ApacheHttpClient5TransportBuilder builder = ApacheHttpClient5TransportBuilder.builder(host);

    builder.setFailureListener(new ApacheHttpClient5Transport.FailureListener() {
      @Override
      public void onFailure(Node node) {
        // Only logs the failure; the node is not included in the message.
        logger.log(Level.SEVERE, "Failed to setup a connection to the opensearch node");
      }
    });

    // Caps pooled connections per client, by default at 50 in total and 10 per route.
    final PoolingAsyncClientConnectionManager connectionManager =
            PoolingAsyncClientConnectionManagerBuilder.create()
              .setMaxConnTotal(config.getMaxConnections())
              .setMaxConnPerRoute(config.getMaxConnectionsPerRoute())
              .build();

    // Installs the pool and drops connections idle longer than idleTimeOutSeconds (default 120),
    // as well as expired ones. It uses the same config snapshot as the host.
    builder.setHttpClientConfigCallback(httpClientBuilder -> {
      return httpClientBuilder.setConnectionManager(connectionManager)
        .evictIdleConnections(TimeValue.ofSeconds(config.idleTimeOutSeconds.get()))
        .evictExpiredConnections();
    });

    final OpenSearchTransport transport = builder.build();

    // The client owns this transport, and SearchClientServiceImpl.cleanup closes it through
    // _transport().
    return new OpenSearchClient(transport);
  }

}
