/*
 * Base for OpenSearch connection settings, held as typed property wrappers on TypeAwareProperties.
 * It covers the host, the total and per-route connection limits (defaults 50 and 10) and the idle
 * timeout in seconds (default 120). Subclasses choose the host default and which wrappers to
 * expose through initValueWrappers.
 */
package com.dorviza.webcenter.search.opensearch.loader;

import static com.dorviza.webcenter.search.opensearch.Constants.OPENSEARCH_HOST;
import static com.dorviza.webcenter.search.opensearch.Constants.OPENSEARCH_IDLE_CONNECTION_TIMEOUT_SECONDS;
import static com.dorviza.webcenter.search.opensearch.Constants.OPENSEARCH_MAX_CONNECTIONS;
import static com.dorviza.webcenter.search.opensearch.Constants.OPENSEARCH_MAX_CONNECTIONS_PER_ROUTE;

import com.dorviza.webcenter.typeaware.TypeAwareProperties;
import com.dorviza.webcenter.typeaware.valuewrapper.IntValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.StringValueWrapper;

public abstract class OpenSearchConfig extends TypeAwareProperties {

  private static final long serialVersionUID = 1L;

  /**
   * Not initialized inline because each subclass supplies its default host through a constructor.
   */
  protected final StringValueWrapper host;
  protected final IntValueWrapper maxConnections =
    new IntValueWrapper(OPENSEARCH_MAX_CONNECTIONS, 50);
  protected final IntValueWrapper maxConnectionsPerRoute =
    new IntValueWrapper(OPENSEARCH_MAX_CONNECTIONS_PER_ROUTE, 10);
  protected final IntValueWrapper idleTimeOutSeconds =
    new IntValueWrapper(OPENSEARCH_IDLE_CONNECTION_TIMEOUT_SECONDS, 120);

  /**
   * Package-private constructors, so only subclasses in this package can extend it.
   */
  OpenSearchConfig(String defaultHost) {
    this.host = new StringValueWrapper(OPENSEARCH_HOST, defaultHost);
  }

  OpenSearchConfig() {
    // Leaves the host default as null, which is what AWSConfig gets through its implicit super
    // call.
    this(null);
  }

  public int getMaxConnections() {
    return this.maxConnections.get();
  }

  public int getMaxConnectionsPerRoute() {
    return this.maxConnectionsPerRoute.get();
  }

  public String getHost() {
    return this.host.get();
  }
}
