/*
 * Gives callers a shared OpenSearchClient, which SearchClientServiceImpl reconnects as needed.
 */
package com.dorviza.webcenter.search.opensearch;

import org.opensearch.client.opensearch.OpenSearchClient;

public interface OpenSearchClientService {
  /**
   * @return the OpenSearch-client.
   */
  OpenSearchClient getClient();
}
