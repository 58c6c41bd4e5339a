/*
 * Holds the AWS OpenSearch settings, loaded into an AWSConfig by ProfileDefaultTMBean.loadLocal.
 * createClient reads them through a supplier that reloads them at most every five minutes.
 */
package com.dorviza.webcenter.search.opensearch.loader;

import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.google.common.base.Suppliers;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.opensearch.client.opensearch.OpenSearchClient;

@ApplicationScoped
public class AWSClientLoader {
  @Inject
  private ProfileDefaultTMBean profileDefaults;
  /**
   * The method reference only reaches profileDefaults when get is first called, which happens
   * after injection.
   */
  private final Supplier<AWSConfig> configSupplier = Suppliers.memoizeWithExpiration(this::loadConfig, 5, TimeUnit.MINUTES);

  private AWSConfig loadConfig() {
    AWSConfig config = new AWSConfig();
    profileDefaults.loadLocal(config);
    return config;
  }

  public OpenSearchClient createClient() {
    AWSConfig config = this.configSupplier.get();
    throw new UnsupportedOperationException("AWS OpenSearch not yet supported");
  }

}
