/*
 * Stateless EJB that offers viewer clients two lookups: the user's first DAM connection whose
 * provider is the OpenID Connect cloud provider, and a node ID for a document version. The node ID
 * path first validates the ID, then builds an S2NodeIDBuilder only when the S2 bridge feature flag
 * is on. When the flag is off or the builder yields nothing, callers get null.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.oauth.OAuthRegistryBean;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionBean;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.List;
import java.util.Optional;

@Stateless(name = "CloudViewerTM")
@Remote(CloudViewerTM.class)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class CloudViewerTMBean implements CloudViewerTM {

  @Inject OAuthRegistryBean oAuthRegistryBean;
  @Inject DAMConnectionBean damConnectionMgr;

  /**
   * @return the first OpenID Connect cloud connection, and null if none available
   */
  @WCRUser
  @Override
  @Nullable
  public DAMConnection getOpenIDDAMConnection(String userIdentity) {
    List<DAMConnection> configs = damConnectionMgr.getDAMConnections(userIdentity, null);
    // The provider match is exact and case-sensitive, and the order returned by getDAMConnections
    // decides which match comes first.
    List<DAMConnection> relevantConfigs =
        configs.stream()
            .filter(c -> "EskoCloud-OpenID-Connect".equals(c.getProvider()))
            .toList();
    if (relevantConfigs.isEmpty()) return null;
    return relevantConfigs.getFirst();
  }

  @WCRUser
  @Override
  @Nullable
  public String constructNodeId(String userIdentity, String docVersionId) {
    // A malformed ID fails fast with an invalid-parameter error instead of returning null, so a
    // null result means no node ID could be built.
    if (!IdGenerator.isIDFormat(docVersionId)) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.INVALIDPARAMETER_TAG, "DocVersion Id not valid ");
    }

    return constructNodeIDBuilder()
        .flatMap(builder -> builder.getNodeID(docVersionId))
        .orElse(null);
  }

  public Optional<S2NodeIDBuilder> constructNodeIDBuilder() {
    // A new builder is created on each call, and nothing is cached between calls.
    if (!ProfileDefaultFeatureFlags.WC_S2_WCR_BRIDGE_AVAILABLE.value()) {
      return Optional.empty();
    }

    S2NodeIDBuilder builder = new S2NodeIDBuilder(oAuthRegistryBean);
    return Optional.of(builder);
  }
}
