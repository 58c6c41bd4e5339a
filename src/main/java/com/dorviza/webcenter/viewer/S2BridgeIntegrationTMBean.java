/*
 * Serves EJB calls that link document versions to OpenID-based DAM connections: it finds a user's
 * OpenID DAM connection, builds node ids for document versions and returns OAuth client
 * registrations. A connection named by id or by name is checked by resolveDAMIdentification and
 * turned into a connection id. That id, or null for the registry's primary registration, goes into
 * an S2NodeIDBuilder. Node ids come out only while the WC_S2_WCR_BRIDGE_AVAILABLE feature flag is
 * on; otherwise the constructNodeId calls return null.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.oauth.ClientRegistration;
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

@Stateless(name = "S2BridgeIntegrationTM")
@Remote(S2BridgeIntegrationTM.class)
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class S2BridgeIntegrationTMBean implements S2BridgeIntegrationTM {

    @Inject
    OAuthRegistryBean oAuthRegistryBean;

    @Inject
    DAMConnectionBean damConnectionMgr;

    @WCRUser
    @Override
    public @Nullable DAMConnection getOpenIDDAMConnection(String userIdentity) {
        // Returns null rather than an empty Optional when the user has no connection with the
        // OpenID provider.
        return getPrimaryOpenIdConnection(userIdentity).orElse(null);
    }

    /**
     * Takes the user's DAM connections whose provider equals the OpenID provider string, prefers
     * the first one flagged primary and falls back to the first match. Example: [A non-OpenID, B
     * OpenID not primary, C OpenID primary] yields C; without C it yields B; with only A it is
     * empty.
     */
    private Optional<DAMConnection> getPrimaryOpenIdConnection(String userIdentity) {
        List<DAMConnection> configs = damConnectionMgr.getDAMConnections(userIdentity, null);
        List<DAMConnection> relevantConfigs = configs.stream().filter(c -> "EskoCloud-OpenID-Connect".equals(c.getProvider())).toList();
        var primaryConfigs = relevantConfigs.stream().filter(DAMConnection::isPrimary);
        return primaryConfigs.findFirst().or(() -> relevantConfigs.stream().findFirst());
    }

    @WCRUser
    @Override
    public @Nullable String constructNodeId(String userIdentity, String docVersionId) {
        // No connection id is passed, so the builder uses the registry's primary registration.
        return constructNodeIdImpl(docVersionId, null);
    }

    @WCRUser
    @Override
    public @Nullable String constructNodeId(String userIdentity, String docVersionId, DAMConnectionIdentifiers damConnectionIdentifiers) {
        // Resolution throws if the named connection is missing or unusable; with neither id nor
        // name, damId is null and the primary registration is used.
        String damId = resolveDAMIdentification(userIdentity, damConnectionIdentifiers);
        return constructNodeIdImpl(docVersionId, damId);
    }


    private @Nullable String constructNodeIdImpl(String docVersionId, @Nullable String damConnectionId) {
        // A malformed document version id throws here, whereas S2NodeIDBuilder.getNodeID alone
        // would only return empty.
        if (!IdGenerator.isIDFormat(docVersionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "DocVersion Id not valid ");
        }

        // Yields null when the feature flag is off, no registration with a repo id exists, or the
        // host URL is blank.
        return constructNodeIDBuilder(damConnectionId)
                .flatMap(builder -> builder.getNodeID(docVersionId))
                .orElse(null);
    }

    @WCRUser
    @Override
    public ClientRegistration getClientRegistration(String userIdentity, DAMConnectionIdentifiers identification) {
        String damId = resolveDAMIdentification(userIdentity, identification);
        // Unlike constructNodeId, the builder is created directly here, so the feature flag does
        // not decide whether a registration is returned.
        S2NodeIDBuilder builder = new S2NodeIDBuilder(oAuthRegistryBean, damId);
        return builder.getClientRegistration().orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No S2 OpenID connection registered"));
    }

    private @Nullable String resolveDAMIdentification(String userIdentity, DAMConnectionIdentifiers damConnectionIdentifiers) {
        // An id wins over a name when both are present; the id is returned as given once its
        // connection passes validation.
        if (damConnectionIdentifiers.getID().isPresent()) {
            String damConnId = damConnectionIdentifiers.getID().get();
            validateDAMConnectionIsValidForBridge(damConnectionMgr.getDAMConnectionById(userIdentity, damConnId));
            return damConnId;
        } else if (damConnectionIdentifiers.getName().isPresent()) {
            DAMConnection connection = damConnectionMgr.getDAMConnectionByName(userIdentity, damConnectionIdentifiers.getName().get());
            validateDAMConnectionIsValidForBridge(connection);
            return connection.getObjectID();
        } else {
            return null;
        }
    }

    /**
     * Null, deleted or not loaded counts as unregistered and is checked before the provider, so
     * getProvider is never called on null.
     */
    private void validateDAMConnectionIsValidForBridge(@Nullable DAMConnection damConnection) {
        if (damConnection == null || damConnection.isDeleted() || !damConnection.isLoaded()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No S2 OpenID connection registered");
        } else if (!"EskoCloud-OpenID-Connect".equals(damConnection.getProvider())) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "DAM Connection is not an S2 OpenID connection");
        }
    }

    public Optional<S2NodeIDBuilder> constructNodeIDBuilder() {
        return constructNodeIDBuilder(null);
    }

    public Optional<S2NodeIDBuilder> constructNodeIDBuilder(@Nullable String damConnectionId) {
        if (!ProfileDefaultFeatureFlags.WC_S2_WCR_BRIDGE_AVAILABLE.value()) {
            return Optional.empty();
        }
        S2NodeIDBuilder builder = new S2NodeIDBuilder(oAuthRegistryBean, damConnectionId);
        return Optional.of(builder);
    }
}
