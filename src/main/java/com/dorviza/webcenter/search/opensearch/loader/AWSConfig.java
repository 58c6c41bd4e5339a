/*
 * OpenSearch settings for the AWS engine type. It uses the no-argument base constructor, so its
 * host has no default value.
 */
package com.dorviza.webcenter.search.opensearch.loader;

import com.amazonaws.services.s3.model.Region;
import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;

import java.util.Arrays;
import java.util.List;

public class AWSConfig extends OpenSearchConfig {

  private static final long serialVersionUID = 1L;

  public String getSigningServiceName() {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public Region getRegion() {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  protected List<AValueWrapper<?>> initValueWrappers() {
    // Only the host and the two pool limits are listed as this config's wrappers.
    return Arrays.asList(host, maxConnections, maxConnectionsPerRoute);
  }

}
