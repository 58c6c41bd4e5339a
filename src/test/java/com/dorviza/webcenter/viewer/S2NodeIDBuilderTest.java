package com.dorviza.webcenter.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.oauth.ClientRegistration;
import com.dorviza.webcenter.oauth.OAuthRegistryBean;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The cloud viewer's node id of a document version, from the registry's primary client and host URL. */
class S2NodeIDBuilderTest {

	private static OAuthRegistryBean registry(String repoId, String hostURL) {
		ClientRegistration client = new ClientRegistration();
		client.setRepoId(repoId);
		// The anonymous registry always returns the one client as primary and the given host URL.
		return new OAuthRegistryBean() {
			@Override
			public Optional<ClientRegistration> getPrimaryRegistrationIfAny() {
				return Optional.of(client);
			}

			@Override
			public String getHostURL() {
				return hostURL;
			}
		};
	}

	@Test
	void nodeIdNamesTheVersionUnderTheRepositoryAndNeedsAllParts() {
		S2NodeIDBuilder builder = new S2NodeIDBuilder(registry("repo1", "https://host/wcr"));
		assertEquals(Optional.of("repo1/wcr$host/wcr$dv$00001_0000000123"), builder.getNodeID("00001_0000000123"));
		assertEquals(Optional.empty(), builder.getNodeID("not-an-id"));
		assertEquals(Optional.empty(), new S2NodeIDBuilder(registry("repo1", " ")).getNodeID("00001_0000000123"));
		assertEquals(Optional.empty(), new S2NodeIDBuilder(registry(null, "https://host/wcr")).getNodeID("00001_0000000123"));
	}
}
