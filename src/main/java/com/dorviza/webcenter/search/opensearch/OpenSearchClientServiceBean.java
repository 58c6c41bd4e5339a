/*
 * Exposes the CDI-produced OpenSearchClientService through a stateless, no-interface EJB, so EJB
 * callers reach the same application-scoped service that OpenSearchClientProvider creates.
 */
package com.dorviza.webcenter.search.opensearch;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class OpenSearchClientServiceBean {

  @Inject
  private OpenSearchClientService searchClientSevice;

  public OpenSearchClientService getService() {
    return searchClientSevice;
  }

}
