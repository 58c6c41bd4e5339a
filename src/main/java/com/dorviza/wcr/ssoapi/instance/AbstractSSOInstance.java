package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.SSOProvider;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.plugapi.SSOAuthenticatonFailure;
import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;

/**
 * base class for {@linkplain SSOInstance} instances. Subclasses provide
 * evaluate; {@linkplain #logout(SSOManagerCallbackAPI, SSOHttpRequest, String)}
 * returns {@link SSOAuthenticatonFailure} by default.
 */
public abstract class AbstractSSOInstance implements SSOInstance {

	/**
	 * Set once by the constructor and returned as is by getProvider; a null provider is not
	 * rejected.
	 */
	protected final SSOProvider provider;

	public AbstractSSOInstance(final SSOProvider provider) {
		this.provider = provider;
	}

	/** {@inheritDoc} */
	@Override
	public SSOProvider getProvider() {
		return this.provider;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <br>
	 * Default implementation returns an {@link SSOAuthenticatonFailure} without
	 * message.
	 */
	@Override
	public SSOResponse logout(SSOManagerCallbackAPI manager, SSOHttpRequest request, String userID) throws Exception {
		// Logout is refused unless a subclass overrides this; the failure's message is null, so
		// readers of it must handle null.
		return new SSOAuthenticatonFailure(null);
	}
}
