/*
 * Abstract base that adds the per-user configuration contract to the provider-holding base,
 * leaving evaluate and both user-config methods to subclasses.
 */
package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.SSOProvider;

/**
 * base implementation for {@linkplain SSOInstanceWithUserConf} instances
 */
public abstract class AbstractSSOInstanceWithUserConfig extends AbstractSSOInstance implements SSOInstanceWithUserConf {

	/**
	 * Only forwards the provider to the parent, which keeps it for getProvider.
	 */
	public AbstractSSOInstanceWithUserConfig(SSOProvider provider) {
		super(provider);
	}
}
