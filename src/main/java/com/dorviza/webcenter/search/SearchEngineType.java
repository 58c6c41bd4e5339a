/*
 * Picks the search engine from the JVM system property named by Constants.ENGINE_TYPE, defaulting
 * to LUCENE when it is unset. OpenSearchClientLoaderBean re-reads it on every client creation, so
 * a change takes effect at the next reconnect.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.search.opensearch.Constants;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public enum SearchEngineType {
  LUCENE, LOCAL_OPENSEARCH, OPENSEARCH_AWS;

  public static SearchEngineType getType() {
    String engineType = System.getProperty(Constants.ENGINE_TYPE, LUCENE.name());
    try {
      // valueOf matches names exactly and is case-sensitive, so "local_opensearch" fails and lands
      // in the catch below.
      return valueOf(engineType);
    }
    catch(Exception e) {
      StringBuilder b = new StringBuilder("Improper search engine type configured: '")
        .append(engineType).append("'\n\tAllowed values are: ");
      int ct=0;
      for(SearchEngineType t : values()) {
        // Adds a separator only before the second and later entries, giving "Allowed values are:
        // LUCENE, LOCAL_OPENSEARCH, OPENSEARCH_AWS".
        if(ct++>0)
          b.append(", ");
        b.append(t);
      }
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, b.toString());
    }
  }

}
