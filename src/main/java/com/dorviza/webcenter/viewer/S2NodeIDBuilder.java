/*
 * Resolves, once at construction, an OAuth client registration and a host URL from
 * OAuthRegistryBean, and derives node ids for document versions from them. The registration is
 * chosen by DAM connection id when one is given, otherwise the registry's primary registration is
 * taken. getNodeID then combines the registration's repo id, the host URL and the document version
 * id.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.cloud.core.directory.id.NameSegment;
import com.dorviza.cloud.core.directory.id.RepositoryID;
import com.dorviza.cloud.core.repofabric.id.RepoNamed;
import com.dorviza.util.StringUtils;
import com.dorviza.util.UrlUtil;
import com.dorviza.webcenter.oauth.ClientRegistration;
import com.dorviza.webcenter.oauth.OAuthRegistryBean;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.Nullable;

import java.util.Optional;

public class S2NodeIDBuilder {

    private final @Nullable ClientRegistration clientRegistration;

    private final @Nullable String hostURL;

    S2NodeIDBuilder(OAuthRegistryBean oAuthRegistryBean) {
        this(oAuthRegistryBean, null);
    }

    S2NodeIDBuilder(OAuthRegistryBean oAuthRegistryBean, @Nullable String damConnectionId) {
        Optional<ClientRegistration> registration;
        // A supplied id must pass IdGenerator.isIDFormat or construction throws; an id without a
        // value selects the primary registration, if any.
        if (StringUtils.checkForValue(damConnectionId)) {
            if (!IdGenerator.isIDFormat(damConnectionId)) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid DAM Connection ID format");
            }
            registration = oAuthRegistryBean.getRegistrationByDAMConnection(damConnectionId);
        } else {
            registration = oAuthRegistryBean.getPrimaryRegistrationIfAny();
        }
        clientRegistration = registration.orElse(null);
        hostURL = oAuthRegistryBean.getHostURL();
    }

    public Optional<ClientRegistration> getClientRegistration() {
        return Optional.ofNullable(clientRegistration);
    }

    public Optional<String> getHostURL() {
        return StringUtils.optionalValue(hostURL);
    }

    /**
     * Returns empty instead of throwing for a malformed document version id, a missing
     * registration or repo id, or a blank host URL.
     */
    public Optional<String> getNodeID(String docVersionID) {

        if (!IdGenerator.isIDFormat(docVersionID)) {
            return Optional.empty();
        }

        Optional<String> repoID = getClientRegistration().flatMap(ClientRegistration::getRepoId);
        if (repoID.isEmpty()) {
            return Optional.empty();
        }

        if (!StringUtils.checkForValue(hostURL)) {
            return Optional.empty();
        }

        return Optional.of(constructNodeId(repoID.get(), hostURL, docVersionID));
    }

    private String constructNodeId(String repoId, String webcenterPath, String docVersionId) {
        return RepoNamed.apply(RepositoryID.apply(repoId), NameSegment.apply("wcr$%s$dv$%s".formatted(UrlUtil.getWithoutScheme(webcenterPath), docVersionId))).asString();
    }
}
