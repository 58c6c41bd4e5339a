/*
 * Settings for a plain HTTP OpenSearch node. The host defaults to localhost and the port, read
 * under OPENSEARCH_PORT, to 9200, while the protocol is fixed to http.
 */
package com.dorviza.webcenter.search.opensearch.loader;

import static com.dorviza.webcenter.search.opensearch.Constants.OPENSEARCH_PORT;

import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.IntValueWrapper;

import java.util.Arrays;
import java.util.List;

public class LocalClientConfig extends OpenSearchConfig {

  private static final long serialVersionUID = 1L;

  private final IntValueWrapper port;
  private final String protocol;

  public LocalClientConfig() {
    super("localhost");
    this.port = new IntValueWrapper(OPENSEARCH_PORT, 9200);
    this.protocol = "http";
  }

  public String getProtocol() {
    return protocol;
  }

  public int getPort() {
    return this.port.get();
  }

  @Override
  protected List<AValueWrapper<?>> initValueWrappers() {
    // All five wrappers are listed, so the port and idle timeout can be overridden alongside the
    // shared settings.
    return Arrays.asList(host, maxConnections, maxConnectionsPerRoute, idleTimeOutSeconds, port);
  }

}
