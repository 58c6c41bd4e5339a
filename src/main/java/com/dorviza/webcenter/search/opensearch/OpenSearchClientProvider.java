/*
 * A CDI producer that builds the application's OpenSearchClientService on top of the injected
 * OpenSearchClientLoaderBean.
 */
package com.dorviza.webcenter.search.opensearch;

import com.dorviza.webcenter.search.opensearch.impl.SearchClientServiceImpl;
import com.dorviza.webcenter.search.opensearch.loader.OpenSearchClientLoaderBean;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.inject.Inject;

/**
 * Bean that enables the @Inject of the {@link OpenSearchClientService}
 */
@ApplicationScoped
public class OpenSearchClientProvider {

  @Inject
  private OpenSearchClientLoaderBean loader;

  @ApplicationScoped
  @Produces
  public OpenSearchClientService getService() {
    // SearchClientServiceImpl throws if a second instance is built in the same JVM, so this relies
    // on @ApplicationScoped calling the producer once.
    return new SearchClientServiceImpl(loader);
  }
}
