package com.dorviza.webcenter.oauth;

/**
 * Registry for OAuth2 client registrations and access token helpers.
 */
public interface OAuthRegistry {

	String JNDI_NAME = "OAuthRegistry";

	/**
	 * URL path for the Authorization Server where authorization, token and registration are handled.
	 */
	String OAUTH_PATH = "/oauth/idp";

	/**
	 * Selects the registration by pClientId. The overload below takes no client id.
	 */
	ClientRegistration getRegistration(String pClientId);

	ClientRegistration getRegistration();

	/**
	 * @param pAccessToken an access token referring to a logged-in user (and not to an OAuthClient)
	 * @return the id of the user the access token refers to
	 */
	String getUserId(String pAccessToken);

	String getUserInfoJson(String pAccessToken, String pLang);

	void revokeToken(String pAccessToken);

	/**
	 * Check this before honouring a token that may have been passed to revokeToken.
	 */
	boolean isTokenRevoked(String pAccessToken);

}
