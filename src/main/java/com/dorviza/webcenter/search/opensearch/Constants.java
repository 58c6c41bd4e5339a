/*
 * Holds the property keys this search setup reads. ENGINE_TYPE is looked up as a JVM system
 * property by SearchEngineType.getType. The host, port, pool and idle-timeout keys name the value
 * wrappers in OpenSearchConfig and LocalClientConfig, which supply their own defaults.
 */
package com.dorviza.webcenter.search.opensearch;

public class Constants {
  public static final String ENGINE_TYPE = "esko.webcenter.search.engine";
  public static final String OPENSEARCH_HOST = "opensearch.host";
  public static final String OPENSEARCH_PORT = "opensearch.port";
  public static final String OPENSEARCH_MAX_CONNECTIONS = "opensearch.pool.max.connections";
  public static final String OPENSEARCH_MAX_CONNECTIONS_PER_ROUTE = "opensearch.pool.max.connections.per.route";
  public static final String OPENSEARCH_IDLE_CONNECTION_TIMEOUT_SECONDS = "opensearch.idle.timeout.seconds";

  public static final String OPENSEARCH_MAX_DEEP_REF_RESULTS = "esko.webcenter.opensearch.deep.references.max.results";
  public static final String MAX_DEEP_DOC_NAME_LOOKUP = "esko.webcenter.deep.references.max.document.name.lookup";
}
