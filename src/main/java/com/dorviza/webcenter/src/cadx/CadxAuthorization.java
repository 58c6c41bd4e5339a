/*
 * Supplies a CAD service with the cloud URL, an authenticated HTTP client, the site URL and the
 * implementation key, using an OAuth client registration and a profile-defaults record. Both are
 * fetched lazily on first use through memoized suppliers and then cached for the life of the
 * instance, so an existing instance never sees later changes to either. Every authenticated client
 * is built fresh for the current user, whose id is resolved through access control.
 */
package com.dorviza.webcenter.src.cadx;

import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.cadxserver.CadXAuthorisationSupplier;
import com.dorviza.webcenter.cloud.auth.EskoCloudAuthenticationProvider;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.oauth.ClientRegistration;
import com.dorviza.webcenter.oauth.OAuthRegistryBean;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import org.apache.http.impl.client.CloseableHttpClient;

public class CadxAuthorization implements CadXAuthorisationSupplier {
	private final Supplier<ClientRegistration> registrationSupplier;
	private final Supplier<ProfileDefault> profileDefaultSupplier;
	
	public CadxAuthorization(OAuthRegistryBean oAuthRegistryBean, ProfileDefaultTMBean profileDefaultTMBean) {
		// Guava's memoize defers the bean call to the first get() and caches that result
		// afterwards, so constructing this class does no lookup work.
		registrationSupplier    = Suppliers.memoize(oAuthRegistryBean::getRegistration);
		profileDefaultSupplier  = Suppliers.memoize(profileDefaultTMBean::loadLocal);
	}
	
	@Override
	public String getCloudURL() {
		return registrationSupplier.get().getTargetURL("cad", null);
	}
	@Override
	public CloseableHttpClient getCloudAuthenticatedClient() {

		// Each call builds a new authentication provider and client from the cached registration,
		// the current user's id and the cached site URL.
		return new EskoCloudAuthenticationProvider(registrationSupplier.get(), getUserId(), 
				getWebCenterURL()).getAuthenticatedHttpClient();
	}
	/**
     * create the user Id, with which the request authentication is made
     * @return the user id
     */
    private String getUserId() {
    	// The current URID's encrypted id is authenticated through AccessControlMgr, and the user
    	// id is read from the result.
    	String userIdentity = UridUtil.getUrid().getEncryptedID().toString();
        return AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
    } 
    @Override
	public String getWebCenterURL() {
		return profileDefaultSupplier.get().getSiteHostURL();
	}
	@Override
	public String getCadxImplementationKey() {
		return profileDefaultSupplier.get().getCadxImplementation();
	}
	/**
	 * Builds an instance from beans found through LocalBeanFinder, not from beans passed in by a
	 * caller.
	 */
	public static CadXAuthorisationSupplier doNotUseThisMethod() {
		return new CadxAuthorization(LocalBeanFinder.find(OAuthRegistryBean.class), 
				LocalBeanFinder.find(ProfileDefaultTMBean.class));
	}
}
