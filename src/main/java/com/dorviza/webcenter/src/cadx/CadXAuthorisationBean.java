/*
 * Supplies what CadX integration needs to reach the cloud: the cloud CAD URL, an HTTP client
 * authenticated as the current user, the site host URL and the configured CadX implementation key.
 * Values come from the OAuth client registration and the default profile. Each is fetched through
 * an injected bean and cached after first use. The authenticated client is built fresh on each
 * call from the cached registration, the caller's resolved user id and the site URL.
 */
package com.dorviza.webcenter.src.cadx;

import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.cadxserver.CadXAuthorisationSupplier;
import com.dorviza.webcenter.cloud.auth.EskoCloudAuthenticationProvider;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.oauth.ClientRegistration;
import com.dorviza.webcenter.oauth.OAuthRegistryBean;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.http.impl.client.CloseableHttpClient;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class CadXAuthorisationBean implements CadXAuthorisationSupplier {

    // Beans
    @EJB
    private OAuthRegistryBean oAuthRegistryBean;
    @EJB
    private ProfileDefaultTMBean profileDefaultTMBean;

    // Suppliers
    private Supplier<ClientRegistration> registrationSupplier;
    private Supplier<ProfileDefault> profileDefaultSupplier;

    /**
     * Memoizing defers each bean call to the first get() and then reuses the result, so later
     * registration or profile changes are not seen by this instance.
     */
    @PostConstruct
    private void postConstruct() {
        registrationSupplier = Suppliers.memoize(oAuthRegistryBean::getRegistration);
        profileDefaultSupplier = Suppliers.memoize(profileDefaultTMBean::loadLocal);
    }

    public String getCloudURL() {
        return registrationSupplier.get().getTargetURL("cad", null);
    }

    public CloseableHttpClient getCloudAuthenticatedClient() {
        return new EskoCloudAuthenticationProvider(
                registrationSupplier.get(),
                getUserId(),
                getWebCenterURL()).getAuthenticatedHttpClient();
    }

    /**
     * Resolves the caller's user id by authenticating the encrypted id of the current Urid.
     */
    private String getUserId() {
        String userIdentity = UridUtil.getUrid().getEncryptedID().toString();
        return AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
    }

    public String getWebCenterURL() {
        return profileDefaultSupplier.get().getSiteHostURL();
    }

    public String getCadxImplementationKey() {
        return profileDefaultSupplier.get().getCadxImplementation();
    }

    public static CadXAuthorisationSupplier doNotUseThisMethod() {
        return LocalBeanFinder.find(CadXAuthorisationBean.class);
    }

}
