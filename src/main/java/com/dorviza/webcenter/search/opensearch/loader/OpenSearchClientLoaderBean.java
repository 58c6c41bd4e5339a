/*
 * Chooses how the OpenSearch client is built from the engine type, re-reading it on every call.
 * Local and AWS types go to their injected loaders; any other type fails.
 */
package com.dorviza.webcenter.search.opensearch.loader;

import com.dorviza.webcenter.search.SearchEngineType;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import org.opensearch.client.opensearch.OpenSearchClient;

/**
 * Class responsible for creating the OpenSearch client connection
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class OpenSearchClientLoaderBean {

  @Inject
  LocalClientLoader localLoader;

  @Inject
  AWSClientLoader awsLoader;

  public OpenSearchClient createClient() {
    // Throws on an unknown property value before any loader runs.
    SearchEngineType type = SearchEngineType.getType();
    OpenSearchClient client;
    switch(type) {
      case LOCAL_OPENSEARCH: client = localLoader.createClient(); break;
      case OPENSEARCH_AWS: client = awsLoader.createClient(); break;
      // LUCENE, the default when the property is unset, lands here, so getClient fails unless an
      // OpenSearch type is configured.
      default: throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No openSearch engine configured in the system");
    }
    return client;
  }
}
